/*
 * Shows the end-of-game score screen. When the activity is created it loads the game result and
 * tourney round from the nav manager, fills in names and avatars, then counts both players' scores
 * up one point per 50 ms tick. When the count-up ends, the totals decide a win, a loss or a draw.
 * A draw spins a wheel that picks a win with probability 0.7. A win or loss posts the result
 * event, restyles the header and starts a three-second countdown. When that countdown ends, the
 * screen reports results, updates the AI level and navigates onward. Navigation also runs on
 * resume, and a non-null tourneyWin marks a result still waiting to be navigated.
 */
package com.solvavex.solitaire.ui.modals;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavex.android.util.ReleaseConfig;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.ai.AiLevel;
import com.solvavex.solitaire.game.ai.AiLevelSequence;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.helpers.ApiHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.User;
import com.solvavex.solitaire.ui.anim.AnimationHelperCompat;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.picasso.Picasso;

import net.zenvevik.android.utils.Logger;

public class EndgameFragment extends AnalyticsFragment {
    /**
     * This is both the tick interval in ms and the time per point. The count-up lasts the higher
     * total × 50 ms, so 120 points take 6000 ms.
     */
    private static final int TIME_PER_POINT = 50;
    private static final int COUNTDOWN_TIME = 3000;
    /**
     * Probability that the draw spinner resolves to a player win.
     */
    private static final float DRAW_WIN_RATE = 0.7f;
    private static final int DRAW_SPIN_TIME = 5000;
    /**
     * Full turns added to the spin so the wheel visibly turns several times before it stops.
     */
    private static final int DRAW_SPINNER_TURNS = 7;

    private TextView txtPlayerName;
    private TextView txtOpName;
    private TextView txtFooter;

    private ImageView imgSpinner;
    private ImageView imgProfileOverlay;
    private ImageView imgPlayer;
    private ImageView imgOpponent;

    private GameResult playerResult;
    private GameResult opponentResult;
    private long gameDurationMs;
    /**
     * The same event object gets its status set and is posted again once the outcome is known.
     */
    private GameResultEvent gameResultEvent;

    /**
     * Saved under "is_win". It decides the results request and the win/loss level update.
     */
    private boolean playerWin;
    /**
     * Set only when the totals tie. It stays true even if the spinner resolves to a loss, so AI
     * estimation still runs for that game.
     */
    private boolean playerDraw;

    private CountDownTimer countDownTimer;
    /**
     * Null means no navigation is pending. showPlayerWin and showPlayerLose set it, and
     * handleNavigation consumes it and resets it to null.
     */
    private Boolean tourneyWin;
    /**
     * Stays null outside a tourney. showPlayerWin and handleNavigation rely on that.
     */
    private Integer currentRound;

    /**
     * Must run before setupUi, because the UI setup and both timers dereference playerResult and
     * opponentResult.
     */
    public void setEvent(GameResultEvent event) {
        this.gameResultEvent = event;
        this.playerResult = event.getPlayerResult();
        this.opponentResult = event.getOpponentResult();
        this.gameDurationMs = event.getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_endgame, container, false);
    }

    @Override
    protected void getParams(Bundle args) {
        super.getParams(args);

        if (args.containsKey("is_win")) {
            playerWin = args.getBoolean("is_win");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putBoolean("is_win", playerWin);
    }

    /**
     * Binds the views, fills in names and avatars, then starts the score count-up. The count-up
     * uses the views bound here, so they must be bound first.
     */
    private void setupUi() {
        txtPlayerName = findViewById(R.id.txtPlayerName, TextView.class);
        txtOpName = findViewById(R.id.txtOpName, TextView.class);

        txtPlayerName.setText(playerResult.getPlayer().getName());

        imgSpinner = findViewById(R.id.imgSpinner, ImageView.class);
        imgProfileOverlay = findViewById(R.id.imgProfileOverlay, ImageView.class);
        imgPlayer = findViewById(R.id.imgPlayer, ImageView.class);
        imgOpponent = findViewById(R.id.imgOpponent, ImageView.class);

        // Facebook users get loaded avatars with defaults as placeholders and the opponent's real
        // name. Everyone else gets fixed drawings and a plain "Opponent" label.
        if(getNavManager().getUser_2().isFacebookConnected()) {
            // Screen density picks the avatar URI size.
            float density = getActivity().getResources().getDisplayMetrics().density;

            Picasso.with(getActivity())
                    .load(playerResult.getPlayer().getLargeAvatarUri(density))
                    .placeholder(playerResult.getPlayer().getDefaultLargeAvatar(getActivity()))
                    .into(imgPlayer);

            Picasso.with(getActivity())
                    .load(opponentResult.getPlayer().getLargeAvatarUri(density))
                    .placeholder(opponentResult.getPlayer().getDefaultLargeAvatar(getActivity()))
                    .into(imgOpponent);

            txtOpName.setText(opponentResult.getPlayer().getName());
        } else {
            imgPlayer.setImageResource(R.drawable.drawing_avatar_player);
            imgOpponent.setImageResource(R.drawable.drawing_avatar_opponent);
            txtOpName.setText("Opponent");
        }

        txtFooter = findViewById(R.id.txtFooter, TextView.class);

        // The spinner stays hidden unless the game ends in a draw.
        imgSpinner.setVisibility(View.GONE);

        imgProfileOverlay.setImageResource(R.drawable.bg_endgame_names_tall);

        setupCountDown();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Resets all eight labels to "0" because each tick parses the current label text and adds one
     * to it.
     */
    private void setupCountDown() {
        txtFooter.setText(R.string.endgame_label_calculating);

        final TextView txtPlayerScore = (TextView) findViewById(R.id.txtPlayerScore);
        final TextView txtOpScore = (TextView) findViewById(R.id.txtOpScore);
        final TextView txtPlayerPoints = (TextView) findViewById(R.id.txtPlayerPoints);
        final TextView txtOpPoints = (TextView) findViewById(R.id.txtOpPoints);
        final TextView txtPlayerBonus = (TextView) findViewById(R.id.txtPlayerBonus);
        final TextView txtOpBonus = (TextView) findViewById(R.id.txtOpBonus);
        final TextView txtPlayerKing = (TextView) findViewById(R.id.txtPlayerKing);
        final TextView txtOpKing = (TextView) findViewById(R.id.txtOpKing);

        txtPlayerScore.setText("0");
        txtOpScore.setText("0");
        txtPlayerPoints.setText("0");
        txtOpPoints.setText("0");
        txtPlayerBonus.setText("0");
        txtOpBonus.setText("0");
        txtPlayerKing.setText("0");
        txtOpKing.setText("0");

        // Timing from the larger total lets both sides reach their final values. Totals of 40 and
        // 55 give a 2750 ms timer with 50 ms ticks, and onFinish writes exact values however many
        // ticks actually ran.
        int maxScore = Math.max(playerResult.getTotalPoints(), opponentResult.getTotalPoints());

        countDownTimer = new CountDownTimer(maxScore * TIME_PER_POINT, TIME_PER_POINT) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick adds one to each total, capped at its final value. It also adds one to
                // the first unfinished part of each breakdown, in the order points, first bonus,
                // then win bonus. With points 3 and first bonus 2, five ticks show 3 and 2.
                try {
                    txtPlayerScore.setText("" + Math.min(Integer.valueOf(txtPlayerScore.getText().toString()) + 1, playerResult.getTotalPoints()));
                    txtOpScore.setText("" + Math.min(Integer.valueOf(txtOpScore.getText().toString()) + 1, opponentResult.getTotalPoints()));

                    // update player card
                    if (Integer.valueOf(txtPlayerPoints.getText().toString()) < playerResult.getPoints()) {
                        txtPlayerPoints.setText(String.valueOf(Integer.valueOf(txtPlayerPoints.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtPlayerBonus.getText().toString()) < playerResult.getFirstBonus()) {
                        txtPlayerBonus.setText(String.valueOf(Integer.valueOf(txtPlayerBonus.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtPlayerKing.getText().toString()) < playerResult.getWinBonus()) {
                        txtPlayerKing.setText(String.valueOf(Integer.valueOf(txtPlayerKing.getText().toString()) + 1));
                    }

                    // update op card
                    if (Integer.valueOf(txtOpPoints.getText().toString()) < opponentResult.getPoints()) {
                        txtOpPoints.setText(String.valueOf(Integer.valueOf(txtOpPoints.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtOpBonus.getText().toString()) < opponentResult.getFirstBonus()) {
                        txtOpBonus.setText(String.valueOf(Integer.valueOf(txtOpBonus.getText().toString()) + 1));
                    } else if (Integer.valueOf(txtOpKing.getText().toString()) < opponentResult.getWinBonus()) {
                        txtOpKing.setText(String.valueOf(Integer.valueOf(txtOpKing.getText().toString()) + 1));
                    }
                } catch (NumberFormatException e) {
                    // If any label fails to parse as an integer, every label jumps straight to its
                    // final value.
                    txtPlayerScore.setText(String.valueOf(playerResult.getTotalPoints()));
                    txtPlayerPoints.setText(String.valueOf(playerResult.getPoints()));
                    txtPlayerBonus.setText(String.valueOf(playerResult.getFirstBonus()));
                    txtPlayerKing.setText(String.valueOf(playerResult.getWinBonus()));

                    txtOpScore.setText(String.valueOf(opponentResult.getTotalPoints()));
                    txtOpPoints.setText(String.valueOf(opponentResult.getPoints()));
                    txtOpBonus.setText(String.valueOf(opponentResult.getFirstBonus()));
                    txtOpKing.setText(String.valueOf(opponentResult.getWinBonus()));
                }
            }

            @Override
            public void onFinish() {
                // Writes exact final values before deciding the outcome, since the count-up may
                // stop short.
                txtPlayerScore.setText(String.valueOf(playerResult.getTotalPoints()));
                txtPlayerPoints.setText(String.valueOf(playerResult.getPoints()));
                txtPlayerBonus.setText(String.valueOf(playerResult.getFirstBonus()));
                txtPlayerKing.setText(String.valueOf(playerResult.getWinBonus()));

                txtOpScore.setText(String.valueOf(opponentResult.getTotalPoints()));
                txtOpPoints.setText(String.valueOf(opponentResult.getPoints()));
                txtOpBonus.setText(String.valueOf(opponentResult.getFirstBonus()));
                txtOpKing.setText(String.valueOf(opponentResult.getWinBonus()));

                onCountDownComplete();
            }
        };

        countDownTimer.start();
    }

    /**
     * The outcome is decided from the totals only; equal totals go to the draw spinner.
     */
    private void onCountDownComplete() {
        if (playerResult.getTotalPoints() > opponentResult.getTotalPoints()) {
            showPlayerWin();
        } else if (playerResult.getTotalPoints() < opponentResult.getTotalPoints()) {
            showPlayerLose();
        } else {
            showDraw();
        }
    }

    /**
     * Reached directly from the count-up or after the draw spinner lands on a win.
     */
    private void showPlayerWin() {
        playerWin = true;

        // Outside a tourney currentRound is null and the win is not a tourney win. A win counts
        // as a tourney win only in round three.
        tourneyWin = currentRound != null && currentRound == 3;

        // The round is re-read from the current tourney only when currentRound was set. It stays
        // null outside a tourney, which skips achievements.
        Integer round = currentRound != null ? getNavManager().getCurrentTourney().getCurrentRound() : null;

        // Every win adds to the tourney helper's win count, including a draw resolved as a win.
        getNavManager().getTourneyHelper().setGamesWins(getNavManager().getTourneyHelper().getGamesWins()+1);

        GameResultEvent.GameStatus status;
        // A positive win bonus marks the win as WON4K instead of WON.
        if (playerResult.getWinBonus() > 0) {
            status = GameResultEvent.GameStatus.WON4K;
        } else {
            status = GameResultEvent.GameStatus.WON;
        }
        // A failure while posting is logged and swallowed, so the screen still moves on to the
        // countdown.
        try {
            gameResultEvent.setGameStatus(status);
            GlobalEventBus.get().post(gameResultEvent);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        findViewById(R.id.header).setVisibility(View.GONE);
        findViewById(R.id.headerWin).setVisibility(View.VISIBLE);

        // A semi-transparent white filter washes out the loser's avatar.
        imgOpponent.setColorFilter(Color.parseColor("#CCFFFFFF"));
        txtOpName.setVisibility(View.GONE);
        txtPlayerName.setVisibility(View.GONE);

        imgSpinner.setVisibility(View.GONE);

        // INVISIBLE hides the overlay but keeps its layout space, so the surrounding views do not
        // shift.
        imgProfileOverlay.setVisibility(View.INVISIBLE);

        if (getNavManager().getMagicHelper() != null) {
            getNavManager().getMagicHelper().onGameFinished(true);
        }

        // Achievements update only on a Play release with a signed-in user inside a tourney.
        if (ReleaseConfig.isPlay() && getNavManager().isSignedIn() && round != null)
            getNavManager().getAchievementHelper().onGameFinished(status, round, getNavManager());

        setupContinueTimer();
    }

    /**
     * Sets tourneyWin to false rather than null, so handleNavigation still navigates: to sharing
     * in a tourney, to the init screen outside one.
     */
    private void showPlayerLose() {
        playerWin = false;
        tourneyWin = false;

        try {
            gameResultEvent.setGameStatus(GameResultEvent.GameStatus.LOST);
            GlobalEventBus.get().post(gameResultEvent);
        } catch (Exception e) {
            AnalyticsHelper.logCrashlyticsException(e);
        }

        findViewById(R.id.header).setVisibility(View.GONE);
        findViewById(R.id.headerLose).setVisibility(View.VISIBLE);
        findViewById(R.id.txtLostLabel).setVisibility(View.VISIBLE);

        imgPlayer.setColorFilter(Color.parseColor("#CCFFFFFF"));

        txtOpName.setVisibility(View.GONE);
        txtPlayerName.setVisibility(View.GONE);

        imgSpinner.setVisibility(View.GONE);

        imgProfileOverlay.setVisibility(View.INVISIBLE);

        setupContinueTimer();
    }

    /**
     * The outcome is drawn first and the spin only shows it. Rotation is a random whole number of
     * degrees in 0–179, plus 180 for a win, plus 2520. For example, 73 with a win gives 2773°,
     * which ends 253° past the start, in the 180–359 half; a loss always stops in the 0–179 half.
     */
    private void showDraw() {
        playerDraw = true;

        txtFooter.setText(R.string.endgame_label_draw);

        imgProfileOverlay.setImageResource(R.drawable.bg_endgame_spinner_names);

        final boolean won = Math.random() < DRAW_WIN_RATE;
        float rotation = 1f * (int) (Math.random() * 180);

        if (won)
            rotation += 180;

        rotation += 360 * DRAW_SPINNER_TURNS;

        RotateAnimation spinAnimation = new RotateAnimation(0f, rotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(DRAW_SPIN_TIME);
        // Deceleration slows the wheel gradually to its stop.
        spinAnimation.setInterpolator(new DecelerateInterpolator());

        spinAnimation.setAnimationListener(new AnimationHelperCompat.AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Resolves the draw through the same win/lose paths; playerDraw stays true.
                if (won)
                    showPlayerWin();
                else
                    showPlayerLose();
            }
        });

        imgSpinner.setVisibility(View.VISIBLE);
        imgSpinner.startAnimation(spinAnimation);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getNavManager().clearTouchInterceptListeners();
        getNavManager().setDisableTouchEvents(false);

        setEvent(getNavManager().getGameResult());

        // currentRound is left null when there is no current tourney.
        if (getNavManager().getCurrentTourney() != null) {
            currentRound = getNavManager().getCurrentTourney().getCurrentRound();
        }

        setupUi();
    }

    private void setupContinueTimer() {
        // The label starts at 3 seconds and is refreshed by one-second ticks.
        txtFooter.setText(getResources().getString(R.string.endgame_label_countdown, 3));

        countDownTimer = new CountDownTimer(COUNTDOWN_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // After removal, getResources would throw, so ticks stop updating the label.
                if (!isAdded())
                    return;

                // millisUntilFinished is the remaining time, so the label reads 2 and then 1; 0 is
                // never shown because onFinish takes over.
                txtFooter.setText(getResources().getString(R.string.endgame_label_countdown, (int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (getNavManager().getUser_2().isFacebookConnected()) {
                    ApiHelper.makeResultsRequest(getActivity(), getNavManager().getUser_2(), playerResult, opponentResult, playerWin, getNavManager().getCurrentTourney(), gameDurationMs / 1000, getNavManager().getMagicHelper().getAvailableMagic());
                }

                // Records whether the AI level was already set this game. If no estimation path
                // set it, the level falls back to a win/loss update.
                boolean handledEstimation = false;

                try {
                    // Estimation runs on a win or a draw, including a draw the spinner turned into
                    // a loss. Any failure is logged and the game falls back to the normal update.
                    if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION)
                            && (playerWin || playerDraw)) {
                        handledEstimation = handleAiDetection(getNavManager().getUser_2());
                    }
                } catch (Exception e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                }

                // In an AI-sequence tourney without a fixed shuffle, the level is reset to the
                // default and an estimate of 0 is tracked. This overrides whatever the estimation
                // step set.
                if(Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION)
                        && !getNavManager().getShuffleHelper().hasFixedShuffle()
                        && getNavManager().getCurrentTourney() != null
                        && getNavManager().getCurrentTourney().isAiSequence()) {
                    getNavManager().getUser_2().setLevel(AiLevel.DEFAULT);
                    GoogleAnalyticsHandler.trackAiEstimate(0, gameResultEvent.getAiLevel(), gameResultEvent.getShuffle(), false, (int) (gameDurationMs / 1000));
                    handledEstimation = true;
                }

                if (!handledEstimation) {
                    getNavManager().getUser_2().updateLevel(AiLevel.update(playerWin));
                }

                // While paused, navigation waits. tourneyWin stays set, so onResume performs it
                // later.
                if (!isPaused())
                    handleNavigation();
            }
        }

                .

                        start();
    }

    /**
     * Does nothing while tourneyWin is null, and clears it after navigating, so each result
     * navigates once. With no round it goes to the init screen; a tourney win ends the game; any
     * other tourney result goes to sharing.
     */
    private void handleNavigation() {
        if (getNavManager() == null)
            return;

        if (currentRound == null && tourneyWin != null) {
            getNavManager().showInitScreen(false);
            tourneyWin = null;
        } else if (tourneyWin != null) {

            if (tourneyWin) {
                getNavManager().onEndGame(true);
            } else {
                getNavManager().showSharing(playerWin, currentRound);
            }

            tourneyWin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        handleNavigation();
    }

    @Override
    public boolean onBackPressed() {
        // back button is consumed on this screen
        return true;
    }

    @Override
    public String getScreenName() {
        return "Endgame";
    }

    /**
     * Feeds this game into the user's AI estimate sequence. It returns true only when this game
     * completes the sequence and the user's final level is set here.
     */
    private boolean handleAiDetection(User user) {
        float lastCardDuration = gameResultEvent.getLastFoundationTime();
        int foundationCards = gameResultEvent.getSentToFoundation();

        boolean isFinished = getNavManager().getUser_2().getAiSequence().isFinished();
        // One-based index of this estimate, used for tracking.
        int estimateIndex = getNavManager().getUser_2().getAiSequence().getCurrentEstimateIndex() + 1;
        int level = getNavManager().getUser_2().getLevel();

        final PlaySequence playSequence = gameResultEvent.getPlaySequence();

        // Skipped once the sequence is finished or when the game has no play sequence result to
        // estimate from.
        if (!isFinished && playSequence != null && playSequence.getResult() != null) {
            Logger.d("gameDuration " + gameDurationMs + " lastCardDuration " + lastCardDuration + " foundationCards " + foundationCards);

            int estimate = gameResultEvent.getPlaySequence().getResult().getEstimatedAiLevel(gameDurationMs, foundationCards, lastCardDuration);

            Logger.d("estimated initial ai level " + estimate);

            // Combines the raw estimate with the user's current level before the sequence records
            // it.
            estimate = AiLevel.estimated(level, estimate);

            estimate = getNavManager().getUser_2().getAiSequence().onAiEstimate(estimate);

            Logger.d("saved estimated ai level " + estimate);

            // On the last estimate, the sequence's stored last estimate is tracked instead of this
            // game's value.
            GoogleAnalyticsHandler.trackAiEstimate(estimateIndex, estimateIndex == AiLevelSequence.AI_ESTIMATES ?
                    getNavManager().getUser_2().getAiSequence().getLastEstimate() :
                    estimate, gameResultEvent.getShuffle(), true, (int) (gameDurationMs / 1000));

            if (getNavManager().getUser_2().getAiSequence().isFinished()) {
                // Clamps the estimate to at least 17 and at most MAX_LEVEL_ESTIMATE. An estimate
                // of 12 becomes 17.
                level = Math.max(17, Math.min(estimate, AiLevel.MAX_LEVEL_ESTIMATE));
                // A positive fixed final estimate overrides the result; otherwise the clamped
                // level plus the modifier is used.
                user.setLevel(AiLevel.FIXED_FINAL_ESTIMATE.get() > 0 ? AiLevel.FIXED_FINAL_ESTIMATE.get() : level + AiLevel.MODIFIER_FINAL_ESTIMATE.get());
                GoogleAnalyticsHandler.trackAiEstimateSuccess(level, getNavManager().getUser_2().getAiSequence().savedLevel(), (int) (gameDurationMs / 1000));

                return true;
            }
        }

        return false;
    }
}
