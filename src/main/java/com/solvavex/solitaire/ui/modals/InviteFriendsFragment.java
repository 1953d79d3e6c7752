/*
 * Shows the player's Facebook friends in pages of twenty, lets them pick whom to invite, and sends
 * the invitation before closing the way the tourney-won screen does. onViewCreated starts the
 * friends request. onFriendsLoaded parses the answer and installs a pager adapter whose getItem
 * builds FriendListFragment pages and records each one in pages. Selection state travels over
 * GlobalEventBus: the select-all toggle posts a SelectionEvent, selection events from pages enable
 * or disable the invite button, and invite() sends to the union of uids from every recorded page.
 * The bus registration made in onActivityCreated is undone in onDetach.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.SelectionEvent;
import com.solvavex.solitaire.social.facebook.FacebookInviteFriends;
import com.solvavex.solitaire.social.facebook.SelectableFriend;
import com.solvavex.solitaire.ui.views.ListViewPager;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tourney-won screen for Facebook players: pages of friends to invite. Closing it goes on as the
 * tourney-won screen does.
 */
public class InviteFriendsFragment extends TourneyWinFragment {

    /**
     * Page size; for example 45 friends give three pages of 20, 20 and 5.
     */
    private static final int FRIENDS_PER_PAGE = 20;

    /**
     * Only pages that getItem has built are here, so friends on a page not yet built count as
     * unselected in getSelectedUids.
     */
    private final List<FriendListFragment> pages = new ArrayList<>();
    private TextView txtStatus;
    private View btnInvite;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txtStatus = findViewById(R.id.txtStatus, TextView.class);
        btnInvite = findViewById(R.id.btnInvite);
        // Stays disabled until a page reports a non-empty selection through onSelectionChanged.
        btnInvite.setEnabled(false);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });

        // Pages start in select-all mode (FriendListFragment's default); the toggle switches it on
        // every page.
        CompoundButton btnSelectAll = findViewById(R.id.btnSelectAll, CompoundButton.class);
        btnSelectAll.setChecked(true);
        btnSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The event carries this fragment as sender, so this fragment's own
                // onSelectionChanged ignores it.
                GlobalEventBus.get().post(new SelectionEvent(InviteFriendsFragment.this, checked));
            }
        });

        txtStatus.setText(R.string.com_facebook_loading);
        boolean requested = FacebookInviteFriends.tryRequest(getActivity(), AccessToken.getCurrentAccessToken(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                onFriendsLoaded(response);
            }
        });
        // A false result means no request went out, so the loading text is replaced at once.
        if (!requested)
            txtStatus.setText(R.string.invite_no_friends);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed before onSelectionChanged can receive page events; undone in onDetach.
        GlobalEventBus.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }

    private void onFriendsLoaded(GraphResponse response) {
        // The answer may arrive after the screen was closed.
        if (!isAdded())
            return;

        final List<SelectableFriend> friends = new ArrayList<>();
        // On a response error nothing is parsed and the no-friends text follows.
        if (response.getError() == null) {
            try {
                JSONArray data = response.getJSONObject().getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    friends.add(SelectableFriend.make(data.getJSONObject(i)));
                }
            } catch (JSONException e) {
                // Friends parsed before the failing item are kept, so a partly read list is still
                // shown.
                AnalyticsHelper.logCrashlyticsException(e);
            }
        }
        // Covers an error, an empty data array and a parse failure on the first item alike; the
        // pager is then never set up.
        if (friends.isEmpty()) {
            txtStatus.setText(R.string.invite_no_friends);
            return;
        }

        txtStatus.setVisibility(View.GONE);
        // With this behaviour only the page on screen is resumed; the others are held at a lower
        // lifecycle state.
        findViewById(R.id.pager, ListViewPager.class).setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // Ceiling division: 41 friends give (41 + 19) / 20 = 3 pages.
                return (friends.size() + FRIENDS_PER_PAGE - 1) / FRIENDS_PER_PAGE;
            }

            @Override
            public Fragment getItem(int position) {
                FriendListFragment page = new FriendListFragment();
                // Data first: the pager changes the page's visibility right after, which reads
                // its adapter.
                page.setData(friends.subList(position * FRIENDS_PER_PAGE, Math.min(friends.size(), (position + 1) * FRIENDS_PER_PAGE)),
                        getLayoutInflater(), true);
                page.setPosition(position);
                // Each getItem call adds to the list, so a page built twice by the adapter appears
                // twice.
                pages.add(page);
                return page;
            }
        });
    }

    /**
     * Selection changes of the pages enable the invite button while anyone is selected.
     */
    @Subscribe
    public void onSelectionChanged(SelectionEvent e) {
        // Only page senders count; the select-all event posted by this fragment is skipped here.
        if (e.sender instanceof FriendListFragment)
            btnInvite.setEnabled(!getSelectedUids().isEmpty());
    }

    /**
     * Merges the selections of all recorded pages; the set keeps one copy of a uid chosen on more
     * than one page.
     */
    private Set<String> getSelectedUids() {
        Set<String> uids = new HashSet<>();
        for (FriendListFragment page : pages) {
            uids.addAll(page.getSelectedUids());
        }
        return uids;
    }

    private void invite() {
        Set<String> uids = getSelectedUids();
        // The count is tracked before the dialog, whether or not the dialog opens.
        GoogleAnalyticsHandler.trackFriendsInvite(EventDefinitions.ActionInvite.invite, EventDefinitions.LabelFriends.send, uids.size());
        // The screen closes, counting the won tourney through onBackPressed, only when showDialog
        // returns true; otherwise it stays open.
        if (FacebookInviteFriends.showDialog(getActivity(), getString(R.string.invite_message), uids))
            onBackPressed();
    }

    @Override
    public String getScreenName() {
        return "Invite Friends";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_friends;
    }
}
