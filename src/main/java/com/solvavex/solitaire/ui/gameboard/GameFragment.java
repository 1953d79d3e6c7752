/*
 * Runs one tourney round on screen. It builds a Game, either restored from the retained GameState
 * or freshly dealt from the tourney's shuffle, and binds the player board's foundations, piles,
 * stock and waste to CardPileLayout views. It builds every card view, turns card touches into taps
 * that auto-move a run or drags that drop it on a pile, and wires the buttons through the
 * first-time-tip check. Board, timer and store events arrive on the global bus and keep the
 * scores, undo, magic and stock views current. Those events also end the round through stopRound,
 * and once roundOver is set the lifecycle and bus callbacks stop pausing, resuming or ending the
 * game.
 */
package com.solvavex.solitaire.ui.gameboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.view.OneShotPreDrawListener;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.analytics.GoogleAnalyticsHandler;
import com.solvavex.solitaire.events.BuySuccessfulEvent;
import com.solvavex.solitaire.events.MagicAmountChangedEvent;
import com.solvavex.solitaire.events.MegaSaleEvent;
import com.solvavex.solitaire.events.TimerEvent;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.Game;
import com.solvavex.solitaire.game.GameState;
import com.solvavex.solitaire.game.Hint;
import com.solvavex.solitaire.game.PlaySequence;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.TransferContainer;
import com.solvavex.solitaire.game.board.SolitaireBoard;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.CardAddedEvent;
import com.solvavex.solitaire.game.events.DeckEmptyEvent;
import com.solvavex.solitaire.game.events.DeckResetEvent;
import com.solvavex.solitaire.game.events.GameResultEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.ftue.FirstTimeUxHandler;
import com.solvavex.solitaire.game.ftue.FtueHelper;
import com.solvavex.solitaire.game.ftue.FtueOnClickListener;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.game.helpers.HintHelper;
import com.solvavex.solitaire.magic.MagicHelper;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.modules.EndGameTimer;
import com.solvavex.solitaire.tourney.Tourney;
import com.solvavex.solitaire.tourney.TourneyMatch;
import com.solvavex.solitaire.tourney.avatar.AvatarHelper;
import com.solvavex.solitaire.tourney.avatar.handler.IAvatar;
import com.solvavex.solitaire.ui.BaseFragment;
import com.solvavex.solitaire.ui.anim.AnimationHelper;
import com.solvavex.solitaire.ui.anim.AnimationHelperImpl;
import com.solvavex.solitaire.ui.modals.ConfirmDialogFragment;
import com.solvavex.solitaire.ui.modals.SalesFragment;
import com.solvavex.solitaire.ui.views.BackgroundCardView;
import com.solvavex.solitaire.ui.views.CardPileLayout;
import com.solvavex.solitaire.ui.views.PlayingCardView;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The game screen of one tourney round: the player's board against the AI opponent's, with the
 * buttons, timers and first-time tips around it. Argument "round" (int).
 */
public class GameFragment extends BaseFragment implements CardViewManager, FirstTimeUxHandler {

    /**
     * Set when the player pressed the end-game button in the current round; analytics then
     * report the game as forfeit.
     */
    public static boolean playerPushedEndGameButton = false;

    /**
     * Saved in onSaveInstanceState and read back in onViewCreated, so a recreated screen of a
     * finished round stays stopped instead of playing on.
     */
    private static final String KEY_ROUND_OVER = "round_over";

    /**
     * Index i is bound to playerBoard.getPiles().get(i) in setupBoard.
     */
    private static final int[] PILE_IDS = {R.id.pile0, R.id.pile1, R.id.pile2, R.id.pile3, R.id.pile4,
        R.id.pile5, R.id.pile6};
    /**
     * Index i is bound to foundation i with FOUNDATION_BACKGROUNDS[i], so both arrays must keep
     * the same length and order.
     */
    private static final int[] FOUNDATION_IDS = {R.id.pileFoundation0, R.id.pileFoundation1,
        R.id.pileFoundation2, R.id.pileFoundation3};
    // Foundation i holds the suit of Foundation's index i: hearts, spades, diamonds, clubs.
    private static final PileBackground[] FOUNDATION_BACKGROUNDS = {PileBackground.ACE_HEARTS,
        PileBackground.ACE_SPADES, PileBackground.ACE_DIAMONDS, PileBackground.ACE_CLUBS};

    /**
     * Read from the "round" argument; since getParams passes the field as the default, it stays 0
     * when the argument is absent.
     */
    private int round;
    /**
     * The tourney's current shuffle: it deals a new game, seeds the PlaySequence and goes into the
     * result.
     */
    private int shuffle;
    private Player player;
    private Player opponent;
    private Game game;
    private SolitaireBoard playerBoard;
    private SolitaireBoard opponentBoard;
    private HintHelper hintHelper;
    private PlaySequence playSequence;
    private MagicHelper magicHelper;
    private FtueHelper ftueHelper;
    private CardImageManager cardImageManager;
    private AnimationHelper animationHelper;
    private FrameLayout overlay;
    /**
     * Child offset for every pile, picked by screen orientation and lent to piles made by
     * createPileLayout.
     */
    private float offsetPercent;
    /**
     * Time a touch must be held before its movement may start a drag, in the MotionEvent time
     * base.
     */
    private int tapTimeout;
    /**
     * Distance in pixels a held touch must travel before it becomes a drag.
     */
    private int touchSlop;

    private CardPileLayout stockView;
    private BackgroundCardView stockBackground;
    private final List<CardPileLayout> dropTargets = new ArrayList<>();
    private TextView txtPlayerScore;
    private TextView txtOpponentScore;
    private TextView txtTimer;
    private TextView txtMagicCount;
    private View btnUndo;
    private View btnMagic;
    private View btnNewGame;
    private View btnOpenMenu;
    private View btnMegaSale;
    private View menuContainer;
    private ToggleButton btnMagnet;

    /**
     * Set by stopRound; once true, the state and timer callbacks return early and the lifecycle no
     * longer pauses, resumes or ends the game.
     */
    private boolean roundOver = false;
    /**
     * Mirrors the player board's LockBoardEvent; while true, stock taps and card touches are
     * refused.
     */
    private boolean boardLocked = false;
    /**
     * True only between startEndGameTimer and stopRound; pause, resume and getEndGameTimeLeft
     * consult the shared timer only then.
     */
    private boolean endGameTimerStarted = false;
    /**
     * Whole seconds of play when the opponent reported STATE_STUCK, reported in the result.
     */
    private int aiStuckTime;
    /**
     * Play duration when the last card reached a player foundation; 0 when none has.
     */
    private long lastFoundationTime;

    // A touch on a face-up card: the run from that card to the top, until it is a tap or a drag.
    private PlayingCardView touchView;
    /**
     * Null means no pending tap or drag, so MOVE and UP then do nothing.
     */
    private CardSet touchRun;
    /**
     * Event time of the ACTION_DOWN; raw screen coordinates follow, and the drag translation is
     * measured from them.
     */
    private long touchDownTime;
    private float touchDownX;
    private float touchDownY;
    // A drag: the cards taken from their container, shown in a pile that follows the finger.
    private CardContainer dragOrigin;
    /**
     * The cards held during a drag; drop either moves them with an action or returns them to
     * dragOrigin.
     */
    private CardSet dragCards;
    private CardPileLayout dragView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game;
    }

    @Override
    protected void getParams(Bundle params) {
        // Missing "round" keeps the current value.
        round = params.getInt("round", round);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Only roundOver is kept here; the game itself is retained by the activity through
        // getGame.
        out.putBoolean(KEY_ROUND_OVER, roundOver);
    }

    public int getRoundNumber() {
        return round;
    }

    /**
     * The running game, kept by the activity over a configuration change; null before the round
     * is set up.
     */
    public Game getGame() {
        return game;
    }

    /**
     * What the end-game timer has left, kept with the game over a configuration change; 0 when
     * it does not run.
     */
    public long getEndGameTimeLeft() {
        // Asks the shared end-game timer only while it was started by this fragment.
        return endGameTimerStarted ? getNavManager().getEndGameTimer().getTimer().getRemaining() : 0;
    }

    //================================
    // ROUND SETUP
    //================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Players at index 0 and 1 of the current match are taken as this device's player and the
        // AI opponent.
        super.onViewCreated(view, savedInstanceState);
        Tourney tourney = getNavManager().getCurrentTourney();
        TourneyMatch match = tourney.getCurrentUserMatch();
        player = match.getPlayers().get(0);
        opponent = match.getPlayers().get(1);
        shuffle = tourney.getCurrentShuffle();
        magicHelper = getNavManager().getMagicHelper();
        ftueHelper = getNavManager().getmFtueHelper();

        game = new Game();
        GameState saved = getNavManager().getRetainedGameState();
        // A retained state with a saved game is continued instead of dealing again.
        if (saved != null && saved.hasSavedGame()) {
            game.init(saved, player, opponent);
            // roundOver comes back only together with a saved game, so a fresh deal always starts
            // unfinished.
            roundOver = savedInstanceState != null && savedInstanceState.getBoolean(KEY_ROUND_OVER);
            if (roundOver) {
                // Same pause-then-end order as stopRound, leaving the final boards on screen
                // without play.
                game.pause();
                game.endGame();
            }
        } else {
            // Fresh deal: the start time, in-progress mark, per-round magic counters, store timer
            // and analytics are all set up once here.
            game.init(player, opponent, shuffle);
            game.setStart(System.currentTimeMillis());
            // Marks this round as in progress; stopRound clears it back to 0.
            GameConfigHelper.setGameStarted(getContext(), round);
            magicHelper.setCurrentRoundMagic(0);
            magicHelper.setMagicUsedInGame(false);
            getNavManager().getStoreTimer().onGameStarted();
            AnalyticsHelper.logEvent(AnalyticsHelper.EV_GAME_START, AnalyticsHelper.getRoundParams(round));
            GoogleAnalyticsHandler.trackGame(EventDefinitions.ActionGame.start, round);
            GoogleAnalyticsHandler.trackGameOrientation(Utils.isLandscape(getContext())
                ? EventDefinitions.LabelOrientation.landscape : EventDefinitions.LabelOrientation.portrait, round);
            // The static flag only survives for a restored game, where it makes the stop be sent
            // again below.
            playerPushedEndGameButton = false;
        }
        playerBoard = game.getPlayerBoard();
        opponentBoard = game.getOpponentBoard();
        hintHelper = new HintHelper(game);
        // Only the 4-argument constructor fills the result that the end screen's AI estimate reads.
        if (Config.enabled(FeatureDef.FT_AI_INITIAL_ESTIMATION) && tourney.isAiSequence()) {
            playSequence = new PlaySequence(shuffle, opponent.getLevel(), opponent.getLevel(), null);
            // Stopped in onDestroyView; buildResult hands it to the end screen.
            playSequence.start();
        }

        // setupBoard creates cardImageManager and animationHelper, which setupHeader, setupButtons
        // and all touch handling rely on.
        setupBoard();
        setupHeader();
        setupButtons();
        // Registered only after the views exist, because every subscriber writes to them;
        // unregistered in onDestroyView.
        GlobalEventBus.get().register(this);

        // A restored game picks up where the player and the AI had left it, the end-game timer
        // with the time it had left.
        if (!roundOver && playerPushedEndGameButton) {
            // Re-sends the stop the player had asked for before the screen was recreated.
            onEndGamePushed();
        }
        if (!roundOver && opponent.isStuck()) {
            // With no saved state, 0 lets startEndGameTimer choose the full time from the scores.
            startEndGameTimer(saved != null ? saved.getEndGameTimeLeft() : 0);
        }
    }

    private void setupBoard() {
        // Large card images only on tablet layouts with the tablet pack enabled; recycled in
        // onDestroyView.
        cardImageManager = Config.isUiTablet(getContext()) && Config.enabled(FeatureDef.FT_CARDS_PACK_TABLET)
            ? new CardImageManagerLarge(getContext()) : new CardImageManager(getContext());
        offsetPercent = Utils.isLandscape(getContext())
            ? CardPileLayout.DEFAULT_CHILD_OFFSET_PERCENT_LANDSCAPE : CardPileLayout.DEFAULT_CHILD_OFFSET_PERCENT_PORTRAIT;
        // The platform tap timeout, possibly replaced by GameConfigHelper.
        tapTimeout = GameConfigHelper.getTapTimeout(ViewConfiguration.getTapTimeout());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Foundations go into dropTargets before piles, so findDropTarget checks them first.
        for (int i = 0; i < FOUNDATION_IDS.length; i++) {
            dropTargets.add(bindPile(FOUNDATION_IDS[i], playerBoard.getFoundations().get(i), FOUNDATION_BACKGROUNDS[i]));
            // Only these four buses carry this fragment, so onFoundationCardAdded hears only the
            // player's foundations.
            playerBoard.getFoundations().get(i).getEventBus().register(this);
        }
        for (int i = 0; i < PILE_IDS.length; i++) {
            dropTargets.add(bindPile(PILE_IDS[i], playerBoard.getPiles().get(i), PileBackground.KING));
        }
        // The stock shows the face-down part of the working deck and is not a drop target.
        stockView = bindPile(R.id.pileStock, playerBoard.getWorkingDeck().getFaceDownContainer(), PileBackground.DECK_REFRESH);
        // The view at index 0 is what onDeckEmpty hides and onDeckReset shows again.
        stockBackground = (BackgroundCardView) stockView.getChildAt(0);
        // A tap first goes to the first-time tip; a card is turned only when the board and the
        // waste pile are both unlocked.
        stockView.setOnClickListener(v -> {
            if (!consumeFtue(v, R.id.deckFaceDownReservedId) && !boardLocked
                    && !playerBoard.getWorkingDeck().getFaceUpContainer().isLocked()) {
                playerBoard.getWorkingDeck().turnCard(true);
            }
        });
        // The waste is set up by hand rather than with bindPile, so it gets no background view and
        // is not in dropTargets; it fans horizontally with at most 3 cards shown.
        CardPileLayout waste = findViewById(R.id.pileWaste, CardPileLayout.class);
        waste.setOrientation(CardPileLayout.HORIZONTAL);
        waste.setMaxVisibleChildren(3);
        waste.setLockAddedCards(true);
        waste.setCardViewManager(this);
        waste.setChildOffsetPercent(offsetPercent);
        waste.setCardContainer(playerBoard.getWorkingDeck().getFaceUpContainer());

        overlay = findViewById(R.id.overlay, FrameLayout.class);
        // Animations draw in the overlay; the player board uses the same helper for its animated
        // moves.
        animationHelper = new AnimationHelperImpl(overlay, this);
        playerBoard.setAnimationHelper(animationHelper);
        // The magnet moves cards at once, and their animation needs the piles laid out.
        if (!roundOver) {
            // An ended round skips it so no cards move; the saved magnet setting is applied on the
            // first draw.
            OneShotPreDrawListener.add(overlay, () -> playerBoard.setMagnetActive(GameConfigHelper.isMagnetActive(getContext())));
        }
    }

    /**
     * Binds one layout pile to a board container with a background sized like the cards, and
     * returns it for dropTargets or the stock.
     */
    private CardPileLayout bindPile(int id, CardContainer container, PileBackground background) {
        CardPileLayout pile = findViewById(id, CardPileLayout.class);
        // The manager must be set before the container: adding the cards builds their views.
        pile.setCardViewManager(this);
        BackgroundCardView backgroundView = new BackgroundCardView(getContext(), background);
        // The background takes the card image ratio so an empty pile has the same size as a card.
        backgroundView.setCardSizeRatio(cardImageManager.getSizeRatio());
        pile.setBackgroundView(backgroundView);
        pile.setChildOffsetPercent(offsetPercent);
        pile.setCardContainer(container);
        return pile;
    }

    private void setupHeader() {
        // A player without a saved name keeps the layout's text.
        if (player.getName() != null)
            findViewById(R.id.txtPlayerName, TextView.class).setText(player.getName());
        // The opponent's name is always written; a null there would show no text.
        findViewById(R.id.txtOpponentName, TextView.class).setText(opponent.getName());
        AvatarHelper.getHandler(player, getContext(), IAvatar.ProfileSize.small)
            .load(findViewById(R.id.imgPlayerAvatar, ImageView.class), null);
        AvatarHelper.getHandler(opponent, getContext(), IAvatar.ProfileSize.small)
            .load(findViewById(R.id.imgOpponentAvatar, ImageView.class), null);
        txtPlayerScore = findViewById(R.id.txtPlayerScore, TextView.class);
        // Initial totals; onScoreChanged keeps both fields current afterwards.
        txtPlayerScore.setText(String.valueOf(playerBoard.getBoardTotalPoints()));
        txtOpponentScore = findViewById(R.id.txtOpponentScore, TextView.class);
        txtOpponentScore.setText(String.valueOf(opponentBoard.getBoardTotalPoints()));
        txtTimer = findViewById(R.id.txtTimer, TextView.class);
    }

    private void setupButtons() {
        btnUndo = findViewById(R.id.btnUndo);
        btnMagic = findViewById(R.id.btnMagic);
        btnNewGame = findViewById(R.id.btnNewGame);
        btnOpenMenu = findViewById(R.id.btnOpenMenu);
        btnMegaSale = findViewById(R.id.btnMegaSale);
        menuContainer = findViewById(R.id.menuContainer);
        btnMagnet = findViewById(R.id.btnMagnet, ToggleButton.class);
        txtMagicCount = findViewById(R.id.txtMagicCount, TextView.class);

        // Kept in step by onActionHistoryChanged.
        btnUndo.setEnabled(playerBoard.canUndo());
        updateMagicCount();
        // Kept in step by onMegaSale.
        btnMegaSale.setVisibility(magicHelper.isSaleActive() ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnFbConnect).setVisibility(
            getNavManager().getUser_2().isFacebookConnected() ? View.GONE : View.VISIBLE);
        // The menu opens as the player last left it; showMenu saves each change.
        menuContainer.setVisibility(
            GameConfigHelper.getMenuState(getContext()) == GameConfigHelper.MENU_OPEN ? View.VISIBLE : View.GONE);
        btnMagnet.setChecked(GameConfigHelper.isMagnetActive(getContext()));

        // Every button goes through onClick, so a first press may only show its tip.
        onClick(R.id.btnHint, v -> showHint());
        onClick(R.id.btnUndo, v -> playerBoard.performUndoAnimated(null));
        onClick(R.id.btnMagic, v -> useMagic());
        onClick(R.id.btnAddMagic, v -> {
            AnalyticsHelper.logEvent(AnalyticsHelper.EV_PRESS_PLUS_MAGIC);
            getNavManager().showMagicStore(false);
        });
        onClick(R.id.btnNewGame, v -> onEndGamePushed());
        // Toggles the menu by its current visibility.
        onClick(R.id.btnOpenMenu, v -> showMenu(menuContainer.getVisibility() != View.VISIBLE));
        // The mega sale itself is offered in the magic store when no sale package can be shown.
        onClick(R.id.btnMegaSale, v -> {
            if (!getNavManager().showSale(SalesFragment.DisplayType.InGame,
                    getNavManager().getSalesHelper().getAvailableSale(magicHelper.isUserBuyer()))) {
                getNavManager().showMagicStore(false);
            }
        });
        onClick(R.id.btnFbConnect, v -> getNavManager().showFacebookConnectDialog());
        onClick(R.id.btnSettings, v -> getNavManager().showSettings());
        onClick(R.id.btnShare, v -> share());
        onClick(R.id.btnHelp, v -> getNavManager().showTutorial());
        onClick(R.id.btnExit, v -> confirmForfeit());
        // The magnet toggle saves the setting and applies it to the board at once.
        btnMagnet.setOnCheckedChangeListener(new FtueOnClickListener(this, (CompoundButton b, boolean on) -> {
            GameConfigHelper.setMagnetActive(getContext(), on);
            playerBoard.setMagnetActive(on);
        }));
    }

    /**
     * Wraps the listener in FtueOnClickListener with this fragment as its FirstTimeUxHandler,
     * whose consumeClick can take the click first.
     */
    private void onClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(new FtueOnClickListener(this, listener));
    }

    //================================
    // LIFECYCLE
    //================================

    @Override
    public void onResume() {
        super.onResume();
        // While the store timer pauses the opponent, its last tick resumes the game.
        if (!roundOver && !getNavManager().isGamePaused()) {
            resumeGame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A finished round was already paused in stopRound.
        if (!roundOver) {
            pauseGame();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A finished round was already ended in stopRound, so endGame is not called twice.
        if (!roundOver) {
            game.endGame();
        }
        GlobalEventBus.get().unregister(this);
        // The images are released with the view; a new view builds a new manager.
        cardImageManager.recycle();
        if (playSequence != null) {
            playSequence.stop();
        }
    }

    private void pauseGame() {
        // Game.pause pauses the boards before it stops the AI.
        game.pause();
        // The end-game timer pauses with the game so the player loses no time while away.
        if (endGameTimerStarted) {
            getNavManager().getEndGameTimer().getTimer().pause();
        }
    }

    private void resumeGame() {
        game.resume();
        if (endGameTimerStarted) {
            getNavManager().getEndGameTimer().getTimer().resume();
        }
    }

    //================================
    // CARD VIEW MANAGER
    //================================

    @Override
    public void buildViewForCard(Card card) {
        // Every card view shares cardTouchListener, so taps and drags on any card go through the
        // same handlers.
        PlayingCardView view = new PlayingCardView(getContext());
        view.setCardViewManager(this);
        view.setCard(card);
        view.setOnTouchListener(cardTouchListener);
    }

    /**
     * A detached pile placed over the anchor in the overlay; a pile anchor lends its orientation
     * and offset.
     */
    @Override
    public CardPileLayout createPileLayout(View anchor) {
        CardPileLayout pile = new CardPileLayout(getContext());
        pile.setCardViewManager(this);
        pile.setChildOffsetPercent(offsetPercent);
        // Non-pile anchors keep WRAP_CONTENT height.
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (anchor instanceof CardPileLayout) {
            CardPileLayout anchorPile = (CardPileLayout) anchor;
            pile.setOrientation(anchorPile.getOrientation());
            pile.setChildrenOffset(anchorPile.getChildrenOffset());
            // A horizontal pile fills its height, so it takes the anchor's instead of the overlay's.
            if (anchorPile.getOrientation() == CardPileLayout.HORIZONTAL) {
                height = anchor.getHeight();
            }
        }
        // The pile takes the anchor's width, and its margins place its top-left corner on the
        // anchor's position within the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(anchor.getWidth(), height, Gravity.TOP | Gravity.LEFT);
        int[] location = animationHelper.getViewLocation(anchor, overlay);
        params.leftMargin = location[0];
        params.topMargin = location[1];
        pile.setLayoutParams(params);
        return pile;
    }

    @Override
    public void setTouchInterceptListener(View.OnTouchListener listener) {
        getNavManager().setTouchInterceptListener(listener);
    }

    @Override
    public CardImageManager getCardImageManager() {
        return cardImageManager;
    }

    //================================
    // INPUT
    //================================

    /**
     * A tap moves the run to the first container that fits; a touch held past the tap timeout
     * that moves beyond the touch slop picks the run up for a drag.
     */
    private final View.OnTouchListener cardTouchListener = (v, event) -> {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onCardDown((PlayingCardView) v, event);
            case MotionEvent.ACTION_MOVE:
                // Both tests must pass: with a 100 ms timeout and a 16 px slop, a move of dx 12
                // and dy 16 (distance 20) after 150 ms starts a drag, while the same move at 80 ms
                // does not.
                if (touchRun != null && event.getEventTime() - touchDownTime > tapTimeout
                        && Math.hypot(event.getRawX() - touchDownX, event.getRawY() - touchDownY) > touchSlop) {
                    // startDrag clears touchRun, so the later UP is not taken as a tap.
                    startDrag();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchRun != null) {
                    // touchRun still set at UP means no drag began, so the gesture was a tap.
                    onCardTapped();
                }
                touchRun = null;
                return true;
            default:
                // Cancel and any other action drop the pending run.
                touchRun = null;
                return true;
        }
    };

    /**
     * Face-down cards (the stock's too) are left to their pile; locked cards and containers are
     * moving or may not be played.
     */
    private boolean onCardDown(PlayingCardView view, MotionEvent event) {
        // Cleared first so a refused touch leaves no run from an earlier one.
        touchRun = null;
        Card card = view.getCard();
        CardContainer origin = card.getCardContainer();
        if (!card.isVisible() || card.isLocked() || origin.isLocked() || boardLocked) {
            // Returning false leaves the gesture to the parent, such as the stock pile's click
            // listener.
            return false;
        }
        if (consumeFtue(view, R.id.anyCardViewReservedId)) {
            return true;
        }
        CardSet all = origin.getAllCards();
        // The run goes from the touched card to the top: touching index 2 of a 5-card pile takes
        // cards 2, 3 and 4.
        touchRun = new CardSet(all.subList(all.indexOf(card), all.size()));
        touchView = view;
        touchDownTime = event.getEventTime();
        touchDownX = event.getRawX();
        touchDownY = event.getRawY();
        return true;
    }

    private void onCardTapped() {
        // No fitting container shakes the touched card and moves nothing.
        CardContainer target = playerBoard.findFittingContainer(touchRun);
        if (target == null) {
            animationHelper.shakeHorizontally(touchView);
            return;
        }
        // The cards still sit in their container, so the action must take them.
        PlayerAction action = new PlayerAction(touchRun.getFirst().getCardContainer(), touchRun);
        action.setTakeCards(true);
        action.setTargetContainer(target);
        playerBoard.performActionAnimated(action, null);
    }

    private void startDrag() {
        CardSet run = touchRun;
        touchRun = null;
        dragOrigin = run.getFirst().getCardContainer();
        // Placed before the cards leave, while the touched view still has its position.
        dragView = createPileLayout(touchView);
        // From here the cards are out of dragOrigin until drop puts them somewhere.
        dragCards = dragOrigin.takeCards(run);
        dragView.setCardContainer(new TransferContainer(dragCards));
        animationHelper.addViewToContainer(dragView);
        // The touched view has left its pile, so the rest of the gesture is taken at the activity.
        setTouchInterceptListener(dragListener);
    }

    private final View.OnTouchListener dragListener = (v, event) -> {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The offset from the down point moves the pile with the finger; dragView started
            // where the touched card was.
            dragView.setTranslationX(event.getRawX() - touchDownX);
            dragView.setTranslationY(event.getRawY() - touchDownY);
        } else {
            // Any action other than MOVE, including UP and CANCEL, ends the drag: interception is
            // removed before the drop.
            setTouchInterceptListener(null);
            drop(event.getRawX(), event.getRawY());
        }
        return true;
    };

    /**
     * The cards are already out of their container, so a fitting drop is an action without
     * takeCards; any other drop puts them back.
     */
    private void drop(float x, float y) {
        // The floating pile goes first; the cards then land by action or by being returned.
        overlay.removeView(dragView);
        CardContainer target = findDropTarget(x, y);
        // Dropping on the pile the run came from counts as a miss and returns the cards.
        if (target != null && target != dragOrigin && target.canAddCards(dragCards)) {
            PlayerAction action = new PlayerAction(dragOrigin, dragCards);
            action.setTargetContainer(target);
            playerBoard.performActionAnimated(action, null);
        } else {
            dragOrigin.addCards(dragCards, true);
        }
    }

    /**
     * Compares raw screen coordinates with each pile's screen bounds and returns the first
     * containing pile's container, or null outside all of them.
     */
    private CardContainer findDropTarget(float x, float y) {
        int[] location = new int[2];
        for (CardPileLayout pile : dropTargets) {
            pile.getLocationOnScreen(location);
            // Left and top edges count as inside, right and bottom edges do not.
            if (x >= location[0] && x < location[0] + pile.getWidth()
                    && y >= location[1] && y < location[1] + pile.getHeight()) {
                return pile.getCardContainer();
            }
        }
        return null;
    }

    //================================
    // FIRST TIME UX
    //================================

    @Override
    public boolean consumeClick(View v, boolean isLongClick) {
        // Buttons use their own id for the tip lookup.
        return consumeFtue(v, v.getId());
    }

    /**
     * The first use of a control only shows its tip; cards and the stock use reserved ids.
     */
    private boolean consumeFtue(View v, int id) {
        if (ftueHelper.consumeClick(id)) {
            animationHelper.showBubbleMessage(v, ftueHelper, id);
            return true;
        }
        return false;
    }

    //================================
    // BUTTONS
    //================================

    private void showHint() {
        // An earlier hint is cleared before the next one is shown.
        animationHelper.resetHintIfActive();
        Hint hint = hintHelper.getHint();
        // No hint means the press does nothing.
        if (hint == null) {
            return;
        }
        switch (hint.getType()) {
            case MOVE:
                // Read before showCardsHint, which takes the cards out of their container.
                CardContainer source = hint.getCards().getFirst().getCardContainer();
                animationHelper.showCardsHint(source, hint.getTargetPile(), hint.getCards());
                break;
            case MAGNET:
                // Points at the magnet when the menu is open, otherwise at the button that opens
                // the menu.
                animationHelper.wiggleView(menuContainer.getVisibility() == View.VISIBLE ? btnMagnet : btnOpenMenu, null);
                break;
            case DECK:
                animationHelper.wiggleView(stockView, null);
                break;
            case MAGIC:
                animationHelper.wiggleView(btnMagic, null);
                break;
            case NEW_GAME:
                animationHelper.wiggleView(btnNewGame, null);
                break;
        }
    }

    private void useMagic() {
        // With no magic left the press opens the store instead.
        if (magicHelper.getAvailableMagic() <= 0) {
            getNavManager().showMagicStore(false);
            return;
        }
        // The flip runs only when the board allows magic and the helper reports the spend.
        if (playerBoard.canUseMagic() && magicHelper.useMagic(MagicHelper.ADD_MAGIC_CARD_FLIP, "game")) {
            playerBoard.performMagicAnimated(null);
            magicHelper.incrementCurrentRoundMagic(1);
            magicHelper.setMagicUsedInGame(true);
            // The count after this use, so a second use in the round reports 2.
            int used = magicHelper.getCurrentRoundMagic();
            GoogleAnalyticsHandler.trackMagicUsed(round, opponent.getLevel(), used);
            AnalyticsHelper.logEvent(AnalyticsHelper.EV_MAGIC_USED, AnalyticsHelper.getMagicUsedParams(round, used));
        }
    }

    private void updateMagicCount() {
        txtMagicCount.setText(String.valueOf(magicHelper.getAvailableMagic()));
    }

    /**
     * The AI gives up 20 to 40 s after this, or at once when it is stuck.
     */
    private void onEndGamePushed() {
        // The static flag survives recreation, and onViewCreated re-sends the stop from it;
        // disabling the button lets each round send it once.
        playerPushedEndGameButton = true;
        btnNewGame.setEnabled(false);
        // Sent as the player board, so onGameStateChanged does not end the round on this event;
        // the round ends on the opponent's STOP or WIN or when the end-game timer runs out.
        GlobalEventBus.get().post(new GameStateChangedEvent(playerBoard, GameStateChangedEvent.GameState.STATE_STOP));
    }

    private void showMenu(boolean open) {
        menuContainer.setVisibility(open ? View.VISIBLE : View.GONE);
        GameConfigHelper.setMenuState(getContext(), open ? GameConfigHelper.MENU_OPEN : GameConfigHelper.MENU_CLOSED);
        // Closing the menu also hides a tip that points into it.
        if (!open && animationHelper.hasBubbleMessageOnMenu(ftueHelper)) {
            animationHelper.hideBubbleMessage();
        }
    }

    private void share() {
        // The message resource is formatted with an empty argument and followed by the store link
        // text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
            getString(R.string.share_message_content, "") + " " + getString(R.string.share_playstore_link));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    private void confirmForfeit() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(getString(R.string.forfeit_title),
            getString(R.string.forfeit_message), getString(R.string.forfeit_yes), getString(R.string.forfeit_no), 0);
        dialog.setConfirmDialogListener(new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onPositiveAction() {
                forfeit();
            }
        });
        getNavManager().showDialogFragment(dialog);
    }

    @Override
    public boolean onBackPressed() {
        // Back closes, in order, a tip, a hint and the menu; only with none of them showing does
        // it ask to forfeit, and it is always consumed.
        if (animationHelper.hasBubbleMessage()) {
            animationHelper.hideBubbleMessage();
        } else if (animationHelper.hintActive()) {
            animationHelper.resetHintIfActive();
        } else if (menuContainer.getVisibility() == View.VISIBLE) {
            showMenu(false);
        } else {
            confirmForfeit();
        }
        return true;
    }

    //================================
    // TIMERS AND END OF ROUND
    //================================

    /**
     * A stuck opponent leaves the player 60 s when it is behind and 120 s when it is not; a
     * restored game goes on with the time that was left.
     */
    private void startEndGameTimer(long timeLeft) {
        EndGameTimer timer = getNavManager().getEndGameTimer();
        // A saved time left wins; otherwise an opponent with 300 points against the player's 450
        // is behind and gets getOpStuckBehindTimerMils, and a tie or lead gets the ahead time.
        timer.initTimer(timeLeft > 0 ? timeLeft
            : opponentBoard.getBoardTotalPoints() < playerBoard.getBoardTotalPoints()
            ? GameConfigHelper.getOpStuckBehindTimerMils() : GameConfigHelper.getOpStuckAheadTimerMils());
        timer.getTimer().start();
        endGameTimerStarted = true;
    }

    private void stopRound() {
        // Set first, so events posted while the game pauses and ends are ignored by the callbacks.
        roundOver = true;
        // Pausing first runs the moves still queued, so both scores are final.
        game.pause();
        game.endGame();
        getNavManager().getStoreTimer().onGameEnded();
        if (endGameTimerStarted) {
            // Cleared so getEndGameTimeLeft reports 0 and the lifecycle no longer pauses or
            // resumes the timer.
            getNavManager().getEndGameTimer().getTimer().cancel();
            endGameTimerStarted = false;
        }
        // Clears the in-progress mark set when the round was dealt.
        GameConfigHelper.setGameStarted(getContext(), 0);
    }

    private void endRound() {
        stopRound();
        // The end screen enables touches again.
        getNavManager().setDisableTouchEvents(true);
        getNavManager().showResults(buildResult());
    }

    private void forfeit() {
        stopRound();
        // A forfeit shows no results; the result is posted with FORFEIT status and the end of the
        // game is left to the navigation manager.
        GlobalEventBus.get().post(buildResult().setGameStatus(GameResultEvent.GameStatus.FORFEIT));
        getNavManager().onEndGame(false);
    }

    private GameResultEvent buildResult() {
        // Built after stopRound, so the scores and play time are final; setFirstTourney is true
        // only when no tourney has been played yet.
        GameResultEvent result = new GameResultEvent(this)
            .setRound(round)
            .setShuffle(shuffle)
            .setAiLevel(opponent.getLevel())
            .setPlayerResult(playerBoard.getBoardScore())
            .setOpponentResult(opponentBoard.getBoardScore())
            .setTime(game.getPlayDuration())
            .setMagicUsed(magicHelper.getCurrentRoundMagic())
            .setAiStuck(opponent.isStuck())
            .setAiStuckTime(aiStuckTime)
            .setAiFinished4K(opponentBoard.checkWin())
            .setSentToFoundation(playerBoard.getBoardTotalScore().basePoints)
            .setLastFoundationTime(lastFoundationTime)
            .setFirstTourney(getNavManager().getTourneyHelper().getTotalTourneyPlayed() == 0);
        result.setSessionId(getNavManager().getUser_2().getSessionId());
        result.setPlaySequence(playSequence);
        return result;
    }

    //================================
    // BUS CALLBACKS
    //================================

    @Subscribe
    public void onGameStateChanged(GameStateChangedEvent event) {
        // After the round ends, late board events change nothing.
        if (roundOver) {
            return;
        }
        // Only the player's win ends the round from the player board; a STOP from it is ignored
        // here.
        if (event.sender == playerBoard && event.state == GameStateChangedEvent.GameState.STATE_WIN) {
            endRound();
        } else if (event.sender == opponentBoard) {
            if (event.state == GameStateChangedEvent.GameState.STATE_STUCK) {
                opponent.setStuck(true);
                // Whole seconds: 95400 becomes 95.
                aiStuckTime = (int) (game.getPlayDuration() / 1000);
                GoogleAnalyticsHandler.trackAiStuck(round, opponent.getLevel(), aiStuckTime);
                // 0 lets the timer length follow the current scores.
                startEndGameTimer(0);
            } else if (event.state == GameStateChangedEvent.GameState.STATE_WIN
                    || event.state == GameStateChangedEvent.GameState.STATE_STOP) {
                endRound();
            }
        }
    }

    @Subscribe
    public void onTimerEvent(TimerEvent event) {
        if (roundOver) {
            return;
        }
        if (event.sender == getNavManager().getEndGameTimer()) {
            txtTimer.setVisibility(View.VISIBLE);
            // Each tick shows the seconds left, and the tick at 0 ends the round.
            txtTimer.setText(Utils.numberOfSeconds(getContext(), Utils.toSeconds(event.getRemaining())));
            if (event.getRemaining() == 0) {
                endRound();
            }
        } else if (event.sender == getNavManager().getStoreTimer()) {
            // A running store timer holds the game; its last tick resumes it only while the
            // fragment is resumed, otherwise onResume does so later.
            if (event.getRemaining() > 0) {
                pauseGame();
            } else if (isResumed()) {
                resumeGame();
            }
        }
    }

    @Subscribe
    public void onScoreChanged(ScoreChangedEvent event) {
        if (event.sender == playerBoard) {
            txtPlayerScore.setText(String.valueOf(event.score));
        } else if (event.sender == opponentBoard) {
            txtOpponentScore.setText(String.valueOf(event.score));
        } else {
            return;
        }
        // The persistent magic indicator is cleared when no longer advised and added only if none
        // is shown, so repeated score changes do not stack it.
        if (!hintHelper.shouldIndicateMagic()) {
            animationHelper.clearIndicators(AnimationHelper.INDICATOR_PERSISTENT);
        } else if (!animationHelper.hasIndicators(AnimationHelper.INDICATOR_PERSISTENT)) {
            animationHelper.showIndicators(AnimationHelper.INDICATOR_PERSISTENT, btnMagic, false, true, false);
        }
    }

    @Subscribe
    public void onActionHistoryChanged(ActionHistoryChangedEvent event) {
        if (event.sender == playerBoard) {
            // Only the player board's history drives the undo button.
            btnUndo.setEnabled(playerBoard.canUndo());
        }
    }

    @Subscribe
    public void onLockBoard(LockBoardEvent event) {
        if (event.sender == playerBoard) {
            // Only the player board's lock is mirrored; the opponent's does not block touches.
            boardLocked = event.lock;
        }
    }

    /**
     * With the whole deck played out there is nothing left to turn over.
     */
    @Subscribe
    public void onDeckEmpty(DeckEmptyEvent event) {
        if (event.sender == playerBoard.getWorkingDeck()) {
            // Only the background hides, so the pile keeps its size.
            stockBackground.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onDeckReset(DeckResetEvent event) {
        if (event.sender == playerBoard.getWorkingDeck()) {
            stockBackground.setVisibility(View.VISIBLE);
            // With a maximum of 3 passes, the third reset and every later one wiggle the new-game
            // button.
            if (event.passes >= GameConfigHelper.getMaxDeckPassesHint()) {
                animationHelper.wiggleView(btnNewGame, null);
            }
        }
    }

    /**
     * Posted on the player's foundation buses only: the play time of the last card sent there.
     */
    @Subscribe
    public void onFoundationCardAdded(CardAddedEvent event) {
        // Any card reaching a player foundation updates the time, so the last one sent wins.
        lastFoundationTime = game.getPlayDuration();
    }

    @Subscribe
    public void onMagicAmountChanged(MagicAmountChangedEvent event) {
        // Shows the helper's current count rather than a value from the event.
        updateMagicCount();
    }

    @Subscribe
    public void onBuySuccessful(BuySuccessfulEvent event) {
        updateMagicCount();
    }

    @Subscribe
    public void onMegaSale(MegaSaleEvent event) {
        // Follows the sale as it starts or ends while the screen is open.
        btnMegaSale.setVisibility(event.started ? View.VISIBLE : View.GONE);
    }
}
