/*
 * Builds the end-of-game sharing modal, whose content depends on the round number and whether the
 * player won. get() stores "round" and "is_win" in the arguments, and getParams reads them back
 * and derives the launch type. setupViews uses that type to pick the tournament-win layout or the
 * plain won/lost layout. The share buttons call the onShare handlers, and FacebookPostEvent posts
 * are delivered over the global event bus while the fragment is registered. Close and back both
 * end in onClose, which chooses the next modal from the launch type, the win flag and the feature
 * flags.
 */
package com.solvavex.solitaire.ui.modals;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.events.FacebookPostEvent;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

public class SharingFragment extends BasicSharingFragment {
    View mContainerTop;
    View mContainerBottom;
    View mContainerWon;
    View mContainerLost;
    View mContainerWonTournament;
    View mViewSepparator;

    ImageView mBackgroundImage;
    ImageView mImageHeader;
    ImageView mImageCenter;

    Button btnFacebook;
    Button btnTwitter;
    Button btnEmail;
    Button btnSms;
    // small buttons:
    ImageButton btnSMSSmall;
    ImageButton btnEmailSmall;

    /**
     * Set only in getParams: TournamentEnd for a round-3 win, GameEnd in every other case.
     */
    BaseFragment.LaunchType mType;

    boolean mPlayerWin;

    int roundNumber;

    boolean DEBUG = false;
    boolean mFacebookSharePending = false;

    protected void getParams(Bundle args){
        super.getParams(args);
        // A missing key keeps the current field value, which is 0 or false on a fresh instance.
        roundNumber = args.getInt("round", roundNumber);
        mPlayerWin = args.getBoolean("is_win", mPlayerWin);
        // Example: round 3 with a win gives TournamentEnd, while round 3 with a loss or round 2
        // with a win gives GameEnd.
        mType = (roundNumber == 3 && mPlayerWin)?BaseFragment.LaunchType.TournamentEnd:BaseFragment.LaunchType.GameEnd;
    }

    /**
     * The argument keys must match the ones getParams reads, or the fragment falls back to round 0
     * and a loss.
     */
    public static SharingFragment get(boolean win, int roundNumber){
        SharingFragment fragment = new SharingFragment();
        Bundle args = new Bundle();
        args.putInt("round", roundNumber);
        args.putBoolean("is_win", win);
        fragment.setArguments(args);
        return fragment;
    }

    public SharingFragment setDebug(boolean b){
        DEBUG = b;
        return this;
    }

    private boolean isTourneyWin(){
        return (roundNumber == 3) && mPlayerWin;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnFacebook = findViewById(R.id.btnShareFacebook, Button.class);
        btnTwitter = findViewById(R.id.btnShareTwitter, Button.class);
        btnEmail = findViewById(R.id.btnShareEmail, Button.class);
        btnSms = findViewById(R.id.btnShareSms, Button.class);
        btnEmailSmall = findViewById(R.id.btnShareEmailSmall, ImageButton.class);
        btnSMSSmall = findViewById(R.id.btnShareSmsSmall, ImageButton.class);
        mBackgroundImage = findViewById(R.id.imgBackground, ImageView.class);
        mContainerTop = findViewById(R.id.containerTop);
        mContainerBottom = findViewById(R.id.containerBottom);
        mContainerWon = findViewById(R.id.container_won);
        // All three result containers start hidden so that setupViews can make exactly one of them
        // visible.
        mContainerWon.setVisibility(View.GONE);
        mContainerLost = findViewById(R.id.container_lost);
        mContainerLost.setVisibility(View.GONE);
        mContainerWonTournament = findViewById(R.id.container_won_torunament);
        mContainerWonTournament.setVisibility(View.GONE);
        mViewSepparator = findViewById(R.id.viewSeparator);
        mImageHeader = findViewById(R.id.imgHeader, ImageView.class);
        mImageCenter = findViewById(R.id.imgCenter, ImageView.class);
        getView().findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        btnFacebook.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onShareFacebook();
            }
        });
        btnTwitter.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onShareTwitter();
            }
        });
        btnEmail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    onShareEmail();
                }
            }
        );
        // The small image buttons may be absent from the inflated layout, hence the null checks;
        // each calls the same share action as its large counterpart.
        if (btnEmailSmall != null) {
            btnEmailSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareEmail();
                }
            }
            );
        }
        btnSms.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onShareSms();
            }
        }
        );
        if (btnSMSSmall != null) {
            btnSMSSmall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShareSms();
                }
            }
            );
        }
        // Runs after every lookup above, because the setup methods dereference these fields.
        setupViews();
    }

    public void onActivityCreated(Bundle savedInstances){
        super.onActivityCreated(savedInstances);
        // Registered here and unregistered in onDetach, so onFacebookPost only receives events
        // between those two callbacks.
        GlobalEventBus.get().register(this);
        // Drops any touch interceptors on the host activity and re-enables its touch events before
        // this modal is used.
        getNavManager().clearTouchInterceptListeners();
        getNavManager().setDisableTouchEvents(false);
        // On small or medium screens the large email and SMS buttons are hidden and the compact
        // container is shown instead; its buttons were wired in onViewCreated.
        if (Utils.isSmall(getNavManager()) || Utils.isMedium(getNavManager())){
            btnEmail.setVisibility(View.GONE);
            btnSms.setVisibility(View.GONE);
            View smallButtons = findViewById(R.id.containerBtnSmall);
            if (smallButtons != null) {
                smallButtons.setVisibility(View.VISIBLE);
            }
        }
        // A tournament win is recorded on the tourney helper, and its wait period is started
        // unless the activity disables it for winners.
        if (mType == BaseFragment.LaunchType.TournamentEnd){
            getNavManager().getTourneyHelper().setTourneyWon(true);
            if (!getNavManager().isTourneyWaitDisabledForWinners()) {
                getNavManager().getTourneyHelper().startTourneyWait();
            }
        }
    }

    public void onDetach(){
        super.onDetach();
        GlobalEventBus.get().unregister(this);
    }

    public void setupViews(){
        // TournamentEnd already implies a win, so this branch is the round-3 win case.
        if (mType == BaseFragment.LaunchType.TournamentEnd && mPlayerWin) {
            setTourneyWin();
        } else {
            setEndGame(mPlayerWin);
        }
    }

    private void setTourneyWin(){
        // The modal drawables are applied only when the full background image could not be loaded.
        if (!setBackgroundImage()){
            mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
            mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);
        }
        mImageCenter.setVisibility(View.GONE);
        mContainerWonTournament.setVisibility(View.VISIBLE);
        mContainerWon.setVisibility(View.GONE);
        mContainerLost.setVisibility(View.GONE);
        mContainerBottom.setBackgroundColor(getResources().getColor(R.color.transparrent));
        mContainerTop.setBackgroundColor(getResources().getColor(R.color.transparrent));
        if (mImageHeader != null) {
            mImageHeader.setVisibility(View.GONE);
        }
        View vCup = findViewById(R.id.imgHeaderCup);
        if (vCup != null){
            vCup.setVisibility(View.VISIBLE);
        }
        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.text_black));
        View header = findViewById(R.id.header);
        if (header != null){
            header.setBackgroundResource(R.drawable.bg_modal_header_wt);
        }
   }

    /**
     * Returns true once the tournament background is shown; an OutOfMemoryError while decoding is
     * logged, the image view is hidden and false is returned.
     */
    private boolean setBackgroundImage(){
        try {
            mBackgroundImage.setImageResource(R.drawable.bg_share_won_tourney);
            mBackgroundImage.setVisibility(View.VISIBLE);
        } catch (OutOfMemoryError ex){
            // The error is wrapped in a RuntimeException with its message so it can be passed to
            // the crash logger.
            AnalyticsHelper.logCrashlyticsException(new RuntimeException("OutOfMemoryError " + ex.getMessage()));
            mBackgroundImage.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Shows the won or lost container with the matching like/unlike header, restores the modal
     * drawables and hides the tournament-only images.
     */
    private void setEndGame(boolean bPlayerWin){
        if (bPlayerWin){
            mContainerWon.setVisibility(View.VISIBLE);
            if (mImageHeader != null) {
                mImageHeader.setImageResource(R.drawable.ic_like);
            }
        } else {
            mContainerLost.setVisibility(View.VISIBLE);
            if (mImageHeader != null) {
                mImageHeader.setImageResource(R.drawable.ic_unlike);
            }
        }
        mContainerBottom.setBackgroundResource(R.drawable.bg_modal_body);
        mContainerTop.setBackgroundResource(R.drawable.bg_modal_row);
        mBackgroundImage.setVisibility(View.GONE);
        mImageCenter.setVisibility(View.GONE);
        mViewSepparator.setBackgroundColor(getResources().getColor(R.color.dark_separator));
    }

    /**
     * Logs a "share" event with the round, the win flag and the share channel name; any exception
     * is swallowed so analytics never interrupts sharing.
     */
    protected void trackEvent(String parEvent){
        try {
            AnalyticsHelper.logEvent("share", AnalyticsHelper.getSharingParams(roundNumber, mPlayerWin, parEvent), false);
        } catch (Exception ex){

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onFacebookPost(FacebookPostEvent fpe){
        onFacebookPost(fpe.getGesture());
    }

    @Override
    public boolean onClose(){
        MainActivity main = getNavManager();
        if (main == null){
            return false;
        }
        if (mType == BaseFragment.LaunchType.GameEnd) {
            if (Config.enabled(FeatureDef.FT_LEADERBOARD)) {
                if (mPlayerWin) {
                    main.onEndGame(true);
                } else {
                    main.showModalFragment((new LeaderboardFragment()).setType(LeaderboardFragment.Type.TourneyLost));
                }
            } else {
                main.onEndGame(mPlayerWin);
            }
        } else if (mType == BaseFragment.LaunchType.TournamentEnd){
            // The User is needed only for the Facebook-connected check in the invite branch.
            User u = new User(getNavManager());
            if (Config.enabled(FeatureDef.FT_LEADERBOARD)){
                main.showModalFragment((new LeaderboardFragment()).setType(LeaderboardFragment.Type.TourneyWon));
            } else if (Config.enabled(FeatureDef.FT_NAVIGATION_INVITE_ON_WIN) && u.isFacebookConnected()){
                main.showModalFragment((new InviteFriendsFragment()));
            } else {
                main.showModalFragment((new TourneyWinFragment()));
            }
        }
        return true;
    }

    @Override
    public boolean onBackPressed(){
        return onClose();
    }

    public String getScreenName(){
        // mType must already be set by getParams, or name() throws.
        return "Sharing Screen " + mType.name();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected String getSharingMessage(String hashtag){
        if (hashtag == null){
            hashtag = "";
        }
        String msgStr = getString(R.string.sharing_text_won_tourney);
        if (!mPlayerWin){
            msgStr = getString(R.string.sharing_text_lost);
        } else if (mType == BaseFragment.LaunchType.GameEnd){
            msgStr = getString(R.string.sharing_text_won);
        }

        return msgStr + " " + hashtag + " " + getString(R.string.share_playstore_link);
    }

    @Override
    protected int getLayoutId(){
        return R.layout.fragment_sharing;
    }

    public boolean isTourneyEnd(){
        return mType == BaseFragment.LaunchType.TournamentEnd;
    }
}
