/*
 * Shows one page of friends in a list whose adapter lays rows out in one or two columns, and keeps
 * the page's select-all state in step with the pager and the invite screen through the global
 * event bus. Data arrives through setData, which may run before or after the view exists: the
 * adapter is built at once and attached to the list once onViewCreated has found it. Selection
 * changes are posted as SelectionEvent with this fragment as sender, while only events sent by
 * InviteFriendsFragment change the mode here, so the fragment's own posts do not feed back into
 * it.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.events.VisibilityChangedEvent;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.adapter.FriendsAdapter;
import com.solvavex.solitaire.ui.adapter.FriendsAdapterDualColumn;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;

public class FriendListFragment extends BaseFragment {

    FriendsAdapter mAdapter;
    List data;
    ListView mListView;
    LayoutInflater inflater;

    private boolean singleColumn = true;
    private int position;

    private boolean mSelectAllEnabled = true;

    public boolean isSelectAllEnabled() {
        return mSelectAllEnabled;
    }

    /**
     * Storing the mode and applying it right away means the adapter and the listeners learn of the
     * change together; a hidden page stays unselected, as setMenuVisibility leaves it.
     */
    public void setSelectAll(boolean value) {
        mSelectAllEnabled = value;
        selectAll(mSelectAllEnabled && isMenuVisible());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; any error while unregistering is reported
        // to Crashlytics instead of breaking teardown.
        GlobalEventBus.get().register(this);
    }

    @Subscribe
    public void onSelectionModeChanged(SelectionEvent e) {
        if (e.sender instanceof InviteFriendsFragment) {
            setSelectAll(e.isEnabled());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try
        {
            GlobalEventBus.get().unregister(this);
        } catch (Exception e){
            AnalyticsHelper.logCrashlyticsException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_list, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each visibility change is posted so listeners can track which page is showing; a page
        // becoming hidden always drops its selection, and a shown page selects all only while the
        // mode is enabled.
        GlobalEventBus.get().post(new VisibilityChangedEvent(this, menuVisible));

        if (!menuVisible)
            selectAll(false);
        else if (isSelectAllEnabled())
            selectAll(true);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = view.findViewById(R.id.list);

        // Rebuilds the adapter from whatever data and inflater setData has stored, since setData
        // may have run before the list view existed.
        initAdapter(isSingleColumn());
    }


    public void setData(List data, LayoutInflater inflater, boolean singleColumn) {
        this.data = data;
        this.inflater = inflater;
        setSingleColumn(singleColumn);
        initAdapter(singleColumn);
    }

    public Set<String> getSelectedUids() {
        // Needs an adapter, which exists once setData or onViewCreated has run.
        return mAdapter.getSelected();
    }


    private void initAdapter(boolean singleColumn) {
        if (singleColumn)
            mAdapter = new FriendsAdapter(data, inflater, this);
        else
            mAdapter = new FriendsAdapterDualColumn(data, inflater, this);


        if (mListView != null)
            mListView.setAdapter(mAdapter);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public void selectAll(boolean selected) {
        if (mAdapter != null)
            mAdapter.setAllSelected(selected);

        // The event is posted even when there is no adapter yet, so listeners still hear of the
        // request.
        GlobalEventBus.get().post(new SelectionEvent(this));
    }

    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    public boolean isSingleColumn() {
        return singleColumn;
    }
}
