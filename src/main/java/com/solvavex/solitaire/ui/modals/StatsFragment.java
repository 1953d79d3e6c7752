/*
 * Shows the player's statistics as a list built from a map of stat keys to integer counts.
 * onActivityCreated attaches an empty adapter and starts a sync when no "Stats" response is cached
 * or cached games are pending, while onResume renders any cached response straight away. setData
 * turns the map into rows in a fixed key order, inserts one separator row, and fades the list in
 * the first time it fills. The message container and the list swap visibility through showMessage,
 * for both loading and error states.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvavex.async.AsyncCallback;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.social.parse.Constants;
import com.solvavex.solitaire.social.parse.ParseHandler;
import com.solvavex.solitaire.ui.anim.AnimationHelperImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsFragment extends AnalyticsFragment implements Constants{
    ListView mListView;
    LinearLayout mMessageContainer;

    StatsAdapter mAdapter;


    /**
     * Maps each stat key to its title string resource. Every key in keyOrdered has an entry, which
     * setData relies on because a null lookup would fail when unboxed to int.
     */
    static Map<String, Integer> sTitleMap = new HashMap();
    /**
     * This order sets the row order; setData inserts the separator at index 4, after the first
     * four keys.
     */
    static final String[] keyOrdered = {
            "tourneysPlayed",
            "tourneysWon",
            "tourneysPlayedThisWeek",
            "tourneysWonThisWeek",
            "tourneysPlayedLastWeek",
            "tourneysWonLastWeek",
            "tourneysPlayedThisMonth",
            "tourneysWonThisMonth",
            "tourneysPlayedLastMonth",
            "tourneysWonLastMonth",
            "gamesPlayed",
            "gamesWon",
            "gamesWon4K"
    };

    static{
        sTitleMap.put("tourneysPlayed", R.string.stats_total_tourneys_played);
        sTitleMap.put("tourneysWon", R.string.stats_total_tourneys_won);
        sTitleMap.put("tourneysPlayedThisWeek", R.string.stats_played_tourneys_this_week);
        sTitleMap.put("tourneysWonThisWeek", R.string.stats_won_tourneys_this_week);
        sTitleMap.put("tourneysPlayedLastWeek", R.string.stats_played_tourneys_last_week);
        sTitleMap.put("tourneysWonLastWeek", R.string.stats_won_tourneys_last_week);
        sTitleMap.put("tourneysPlayedThisMonth", R.string.stats_played_tourneys_this_month);
        sTitleMap.put("tourneysWonThisMonth", R.string.stats_won_tourneys_this_month);
        sTitleMap.put("tourneysPlayedLastMonth", R.string.stats_played_tourneys_last_month);
        sTitleMap.put("tourneysWonLastMonth", R.string.stats_won_tourneys_last_month);
        sTitleMap.put("gamesPlayed", R.string.stats_total_games_played);
        sTitleMap.put("gamesWon", R.string.stats_total_games_won);
        sTitleMap.put("gamesWon4K", R.string.stats_total_games_won_4k);
    }


    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        ((ImageView)findViewById(R.id.headerIcon)).setImageResource(R.drawable.icon_modal_stats);
        mMessageContainer = findViewById(R.id.messageContainer, LinearLayout.class);
        mListView = findViewById(R.id.listView, ListView.class);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        // Both the header and the footer use the same layout, but each needs its own inflated
        // instance because one view cannot have two parents.
        View fv = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);
        View hv = getNavManager().getLayoutInflater().inflate(R.layout.item_statistics_header, mListView, false);

        mListView.addFooterView(fv);
        mListView.addHeaderView(hv);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Passing true shows the message and hides the list; passing false does the reverse.
     */
    protected void showMessage(boolean loading){
        mMessageContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
        mListView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * The message container is always shown; the loading flag only decides whether the spinner
     * image is visible or just invisible, keeping its space.
     */
    protected void showMessage(int id, boolean loading){
        ((TextView) mMessageContainer.findViewById(R.id.txtMessage)).setText(id);
        mMessageContainer.findViewById(R.id.imgLoading).setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        showMessage(true);
    }

    protected void hideMessage(){
        showMessage(false);
    }


    @Override
    public boolean onBackPressed(){
        if (getActivity() == null){
            return false;
        }
        getNavManager().hideStatistics();
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstances){
        super.onActivityCreated(savedInstances);
        // The adapter starts with a null list, so getCount is 0 and the first successful setData
        // triggers the fade-in.
        mAdapter = new StatsAdapter(null, getNavManager().getLayoutInflater());
        mListView.setAdapter(mAdapter);
        Map<String, Object> responseData = ParseHandler.getInstance().getResponse("Stats");
        // Without a sync, the cached response is rendered by onResume instead.
        if (responseData == null || ParseHandler.getInstance().hasCachedGames()) {
            doLoadStatistics();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        Map<String, Object> responseData = ParseHandler.getInstance().getResponse("Stats");

        if (responseData != null){
            setData(responseData);
        }
    }

    @Override
    public String getScreenName(){
        return "Statistics";
    }


    protected void doLoadStatistics(){
        showMessage(R.string.com_facebook_loading, true);
        // The callback prefers the fresh response, falls back to the cached one, and shows the
        // error message only when both are null.
        ParseHandler.getInstance().doSyncGames(new AsyncCallback<Map<String, Object>>() {
            @Override
            public void onFinish(Map<String, Object> response) {
                Map<String, Object> cachedResponse = ParseHandler.getInstance().getResponse("Stats");
                if (response != null) {
                    setData(response);
                } else if (cachedResponse != null){
                    setData(cachedResponse);
                } else {
                    showError();
                }
            }
        });
    }

    private void showError(){
        // Skips the update when the fragment is no longer attached, for example when the sync
        // finishes after the modal was closed.
        if (getActivity() == null || !this.isAdded()){
            return;
        }
        showMessage(R.string.stats_not_available, false);
    }

    /**
     * A null or empty map shows the "not available" message and leaves the list unchanged.
     */
    private void setData(Map<String, Object> data){
        if (data == null){
            showError();
            return;
        }
        if (data.size() == 0){
            showError();
            return;
        }
        List<StatisticObject> listStats = new ArrayList<StatisticObject>();
        for (String key : keyOrdered){
            // A missing key or a value that is not an Integer leaves the score at 0; the
            // ClassCastException is printed and the row is still added.
            int score = 0;
            try {
                if (data.containsKey(key)) {
                    score = (Integer) (data.get(key));
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            listStats.add(new StatisticObject(sTitleMap.get(key), score));
        }
        // The list always holds 13 rows here, so the separator lands after tourneysWonThisWeek and
        // everything from tourneysPlayedLastWeek onward shifts down by one, giving 14 rows.
        if (listStats.size() > 0){
            listStats.add(4, new StatisticObject());
        }
        // Only the first population animates; later refreshes from onResume or a sync replace the
        // rows without fading.
        boolean doAnimation = (mAdapter.getCount() == 0);
        mAdapter.setList(listStats);
        if (doAnimation){
            animateList();
        }
        showMessage(false);
    }

    private void animateList(){
        // The completion callback is empty, so nothing runs after the 240 fade.
        AnimationHelperImpl.fadeInViewImpl(mListView, 240, new Runnable(){
            @Override
            public void run() {

            }
        });
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_statistics;
    }

    /**
     * Inflates a new row on every getView call instead of reusing convertView, since rows can use
     * either of two layouts.
     */
    class StatsAdapter extends BaseAdapter{
        List<StatisticObject> mList;
        LayoutInflater mInflater;

        StatsAdapter(List<StatisticObject> pList, LayoutInflater inflater){
            mList = pList;
            mInflater = inflater;
        }

        public void setList(List<StatisticObject> pList){
            mList = pList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount(){
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position){
            return mList.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            StatisticObject sto = (StatisticObject)getItem(position);
            // Separator rows use their own layout and skip the title, score and background setup
            // below.
            int layoutId = sto.isSepparator()?R.layout.item_statistics_sepparator : R.layout.item_statistics;
            View v = mInflater.inflate(layoutId, parent, false);
            if (!sto.isSepparator()){
                TextView txtTitle = v.findViewById(R.id.txtTitle);
                TextView txtTotal = v.findViewById(R.id.txtTotal);
                txtTitle.setText(getString(sto.getDescriptionResId()));
                txtTotal.setText(String.valueOf(sto.getScore()));
                View container = v.findViewById(R.id.itemContainer);
                if (container != null)
                    container.setBackgroundColor(getResources().getColor( (position%2 == 0) ? R.color.stats_green_light : R.color.stats_green_dark ));
            }
            return v;
        }

    }


    /**
     * Row model for the adapter; the no-argument constructor makes a separator whose resource id
     * and score stay 0.
     */
    class StatisticObject{
        boolean sepparator;
        int descriptionResId;
        int score;

        StatisticObject(int descriptionResId, int score){
            this.descriptionResId = descriptionResId;
            this.score = score;
            sepparator = false;
        }

        StatisticObject(){
            sepparator = true;
        }

        public boolean isSepparator() {
            return sepparator;
        }

        public void setSepparator(boolean sepparator) {
            this.sepparator = sepparator;
        }

        public int getDescriptionResId() {
            return descriptionResId;
        }

        public void setDescriptionResId(int descriptionResId) {
            this.descriptionResId = descriptionResId;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }

}
