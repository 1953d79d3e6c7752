/*
 * Owns the playing state of one solitaire game: seven piles, four foundations, the working deck,
 * the undo history and the running score. Each move is a PlayerAction passed to
 * performActionAnimated. That method locks the origin and cards, then queues the action on the
 * ActionQueue, animated when an AnimationHelper is set. When the queue runs the action,
 * performAction applies it, records it, scores it and unlocks. The board listens on the queue's
 * event bus, and each consumed action triggers checkBoardState, which announces a win or, with the
 * magnet on, moves one more card to a foundation, so magnet moves chain until none fit.
 */
package com.solvavex.solitaire.game.board;

import com.solvavex.solitaire.game.ActionQueue;
import com.solvavex.solitaire.game.ActionScore;
import com.solvavex.solitaire.game.CardContainer;
import com.solvavex.solitaire.game.PlayerAction;
import com.solvavex.solitaire.game.cards.Card;
import com.solvavex.solitaire.game.cards.CardSet;
import com.solvavex.solitaire.game.cards.Deck;
import com.solvavex.solitaire.game.events.ActionHistoryChangedEvent;
import com.solvavex.solitaire.game.events.GameStateChangedEvent;
import com.solvavex.solitaire.game.events.LockBoardEvent;
import com.solvavex.solitaire.game.events.ScoreChangedEvent;
import com.solvavex.solitaire.game.helpers.GameConfigHelper;
import com.solvavex.solitaire.game.helpers.ScoreHelper;
import com.solvavex.solitaire.models.GameResult;
import com.solvavex.solitaire.models.Player;
import com.solvavex.solitaire.ui.anim.AnimationHelper;
import com.solvavex.solitaire.utils.GlobalEventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.zenvevik.android.utils.Logger;

public class SolitaireBoard {

  private static final int NUM_FOUNDATIONS = 4;
  private static final int NUM_PILES = 7;

  private Player player;

  private ScoreHelper scoreHelper;

  private AnimationHelper animationHelper;

  private ActionScore boardTotalScore;

  /**
   * Actions in the order they were applied; undo takes from the end. Cleared after magic or magnet
   * moves when GameConfigHelper says so.
   */
  private LinkedList<PlayerAction> actionHistory;

  private List<CardPile> piles;

  private List<Foundation> foundations;

  private WorkingDeck workingDeck;

  private ActionQueue actionQueue;

  /**
   * When true, cards that fit a foundation are moved there automatically after each consumed
   * action and on resume.
   */
  private boolean magnetActive = false;

  /**
   * Set by onPause and cleared by onResume; while true, moveCardsToFoundations does nothing.
   */
  private boolean paused;

  public SolitaireBoard(Player player) {
    this.player = player;
  }

  public void setPlayer(Player player) {
    this.player = player;
  }

  /**
   * Fills out with a copy of this board: pile and foundation cards go through
   * CardSet.withClonedCards, the working deck through its copying constructor, and the history
   * starts empty. out gets its own ActionQueue and is registered on it. The score object is
   * assigned, not copied, so both boards refer to the same ActionScore.
   */
  public void saveState(SolitaireBoard out) {
    out.actionHistory = new LinkedList<>();
    out.actionQueue = new ActionQueue();
    out.actionQueue.getEventBus().register(out);
    out.piles = new ArrayList<>();
    for (int p = 0; p < NUM_PILES; p++) {
      CardPile pile =
          new CardPile(
              p,
              CardSet.withClonedCards(getPiles().get(p).getFaceDownCards()),
              CardSet.withClonedCards(getPiles().get(p).getFaceUpCards()));
      out.piles.add(pile);
    }
    out.foundations = new ArrayList<>();
    for (int p = 0; p < NUM_FOUNDATIONS; p++) {
      Foundation foundation = new Foundation(p);
      foundations.get(p).saveState(foundation);
      out.foundations.add(foundation);
    }
    out.workingDeck = new WorkingDeck(getWorkingDeck(), out);
    out.boardTotalScore = boardTotalScore;
  }

  /**
   * Deals from the front of the deck: pile p gets p+1 face-down cards and its top is flipped, so
   * piles hold 1 to 7 cards, 28 in all. The rest of the deck goes to the working deck.
   */
  public void initBoard(Deck deck) {
    actionHistory = new LinkedList<>();
    actionQueue = new ActionQueue();
    // This registration is what makes onActionEvent run for actions consumed from this board's
    // queue.
    actionQueue.getEventBus().register(this);
    piles = new ArrayList<>();
    foundations = new ArrayList<>();
    for (int p = 0; p < NUM_PILES; p++) {
      CardPile pile = new CardPile(p);
      for (int c = 0; c <= p; c++) {
        pile.addFaceDown(deck.removeFirst());
      }
      pile.turnTop();
      piles.add(pile);
    }
    for (int i = 0; i < NUM_FOUNDATIONS; i++) {
      foundations.add(new Foundation(i));
    }
    workingDeck = new WorkingDeck(deck, this);
    boardTotalScore = new ActionScore();
  }

  public void setAnimationHelper(AnimationHelper animationHelper) {
    this.animationHelper = animationHelper;
  }

  public void setScoreHelper(ScoreHelper scoreHelper) {
    this.scoreHelper = scoreHelper;
  }

  public Player getPlayer() {
    return player;
  }

  public List<CardPile> getPiles() {
    return piles;
  }

  public List<Foundation> getFoundations() {
    return foundations;
  }

  public WorkingDeck getWorkingDeck() {
    return workingDeck;
  }

  public ActionQueue getActionQueue() {
    return actionQueue;
  }

  public GameResult getBoardScore() {
    GameResult gameResult = new GameResult(player);
    gameResult.setTotalPoints(boardTotalScore.getTotal());
    gameResult.setPoints(boardTotalScore.basePoints);
    gameResult.setFirstBonus(boardTotalScore.bonusPoints);
    gameResult.setWinBonus(boardTotalScore.winBonus);
    return gameResult;
  }

  public int getBoardTotalPoints() {
    return boardTotalScore.getTotal();
  }

  public ActionScore getBoardTotalScore() {
    return boardTotalScore;
  }

  public boolean isMagnetActive() {
    return magnetActive;
  }

  public void setMagnetActive(boolean magnetActive) {
    this.magnetActive = magnetActive;
    // Turning the magnet on starts a sweep at once; turning it off reaches the same call, but that
    // call returns straight away.
    moveCardsToFoundations();
  }

  public CardPile findFittingPile(CardSet cardSet) {
    for (CardPile cardPile : piles) {
      // Skips the pile the set already sits in, and the first fitting pile in index order wins.
      if (cardSet.getFirst().getCardContainer() != cardPile && cardPile.canAddCards(cardSet)) {
        return cardPile;
      }
    }
    return null;
  }

  public Foundation findFittingFoundation(CardSet cardSet) {
    for (Foundation foundation : foundations) {
      // A card with no container is never matched to a foundation, nor is a card matched to the
      // foundation that already holds it.
      if (cardSet.getFirst().getCardContainer() == null
          || cardSet.getFirst().getCardContainer() == foundation) {
        continue;
      }
      if (foundation.canAddCards(cardSet)) {
        return foundation;
      }
    }
    return null;
  }

  public CardContainer findFittingContainer(CardSet cardSet) {
    // Foundations are preferred; a pile is only tried when no foundation fits.
    CardContainer container = findFittingFoundation(cardSet);
    if (container == null) {
      container = findFittingPile(cardSet);
    }
    return container;
  }

  /**
   * Magic has a card to bring out while any pile has face-down cards or the working deck is not
   * empty.
   */
  public boolean canUseMagic() {
    for (CardPile pile : piles) {
      if (!pile.getFaceDownCards().isEmpty()) {
        return true;
      }
    }
    return !workingDeck.isEmpty();
  }

  public void performMagicAnimated(Runnable onAnimationComplete) {
    performMagicAnimated(false, onAnimationComplete);
  }

  /**
   * Performs immune card checks. The first call to this method will check if there is a card that
   * can be flipped, if there isn't any, card immunity to magic is reset for all cards and call is
   * repeated.
   *
   * <p>Recursion is limited to just one inception.
   */
  private void performMagicAnimated(boolean secondCall, final Runnable onAnimationComplete) {
    Logger.i("performMagicAnimated", secondCall);
    Card lowest = null;
    CardContainer lowestContainer = null;
    // Scans the piles' face-down cards, then the working deck's face-down and face-up containers,
    // for the lowest value not marked immune. The comparison is strict, so on a tie the first card
    // found wins, e.g. a pile's 2 beats a later 2 in the deck.
    for (CardPile cardPile : piles) {
      for (Card card : cardPile.getFaceDownCards()) {
        // On the retry, each card's immunity is cleared before it is tested, so every card becomes
        // a candidate again.
        if (secondCall) {
          card.setImmuneToMagic(false);
        }
        if (!card.isImmuneToMagic()) {
          if (lowest == null || card.getValue().intValue < lowest.getValue().intValue) {
            lowestContainer = cardPile;
            lowest = card;
          }
        }
      }
    }
    for (Card card : workingDeck.getFaceDownContainer().getAllCards()) {
      if (secondCall) {
        card.setImmuneToMagic(false);
      }
      if (!card.isImmuneToMagic()) {
        if (lowest == null || card.getValue().intValue < lowest.getValue().intValue) {
          lowestContainer = workingDeck.getFaceDownContainer();
          lowest = card;
        }
      }
    }
    for (Card card : workingDeck.getFaceUpContainer().getAllCards()) {
      if (secondCall) {
        card.setImmuneToMagic(false);
      }
      if (!card.isImmuneToMagic()) {
        if (lowest == null || card.getValue().intValue < lowest.getValue().intValue) {
          lowestContainer = workingDeck.getFaceUpContainer();
          lowest = card;
        }
      }
    }
    Logger.i("performMagicAnimated", lowest, lowestContainer);
    if (lowest != null && lowestContainer != null) {
      // Marking the chosen card immune keeps later calls from picking it again until the
      // candidates run out and the retry resets them.
      lowest.setImmuneToMagic(true);
      // The card is removed from its set directly rather than through takeCards, so no removal is
      // broadcast; for a pile only the face-down set is touched.
      if (lowestContainer instanceof CardPile) {
        ((CardPile) lowestContainer).getFaceDownCards().remove(lowest);
      } else {
        lowestContainer.getAllCards().remove(lowest);
      }

      final PlayerAction action =
          new PlayerAction(lowestContainer, CardSet.withCard(lowest));
      action.setTargetContainer(workingDeck.getFaceUpContainer());
      net.zenvevik.android.utils.Logger.d("Adding action " + action);
      performActionAnimated(
          action,
          new Runnable() {
            @Override
            public void run() {
              // Once the move has run, the action's origin is set to the working deck's face-down
              // container instead of the container the card came from.
              action.setOriginContainer(workingDeck.getFaceDownContainer());
              if (GameConfigHelper.shouldClearUndoOnMagic()) {
                clearUndoHistory();
              }
              if (onAnimationComplete != null) {
                onAnimationComplete.run();
              }
            }
          });
    } else if (!secondCall) {
      performMagicAnimated(true, onAnimationComplete);
    }
  }

  public boolean moveCardsToFoundations() {
    return moveCardsToFoundations(null);
  }

  public boolean moveCardsToFoundations(final Runnable onAnimationComplete) {
    // Returns true only when a move has been queued, and at most one card is moved per call.
    if (!magnetActive) {
      net.zenvevik.android.utils.Logger.d("magnet inactive, returning");
      return false;
    }
    if (paused) {
      net.zenvevik.android.utils.Logger.d("paused, returning");
      return false;
    }
    // Sources are the piles in index order, then the working deck's face-up container; the first
    // one whose unlocked top card fits a foundation is moved.
    List<CardContainer> sources = new ArrayList<>(piles);
    sources.add(workingDeck.getFaceUpContainer());

    for (CardContainer container : sources) {
      // Containers and cards stay locked while a queued action that uses them has not yet run, so
      // they are skipped here.
      if (container.isLocked()) {
        net.zenvevik.android.utils.Logger.d("container " + container + " locked,  continuing");
        continue;
      }
      Card topCard = container.peekTopCard();
      if (topCard == null) {
        net.zenvevik.android.utils.Logger.d("no Card in " + container + ",  continuing");
        continue;
      }
      if (topCard.isLocked()) {
        net.zenvevik.android.utils.Logger.d("Card in " + topCard + ",  locked, continuing");
        continue;
      }
      Foundation targetFoundation = findFittingFoundation(CardSet.withCard(topCard));
      if (targetFoundation != null) {
        final PlayerAction action = new PlayerAction(container, container.takeCards(topCard));
        action.setTargetContainer(targetFoundation);
        net.zenvevik.android.utils.Logger.d("Adding action " + action);
        performActionAnimated(
            action,
            new Runnable() {
              @Override
              public void run() {
                if (GameConfigHelper.shouldClearUndoOnMagnet()) {
                  clearUndoHistory();
                }
                if (onAnimationComplete != null) {
                  onAnimationComplete.run();
                }
              }
            });
        // Stops after one move; the next attempt comes from checkBoardState once this action is
        // consumed.
        return true;
      }
    }
    return false;
  }

  private void changeScore(ActionScore score, boolean add) {
    // Adds or subtracts each part, e.g. undoing a score of 10 base and 5 bonus points lowers the
    // board's base by 10 and its bonus by 5, then posts the new total.
    int mul = add ? 1 : -1;
    boardTotalScore.basePoints += score.basePoints * mul;
    boardTotalScore.bonusPoints += score.bonusPoints * mul;
    boardTotalScore.winBonus += score.winBonus * mul;

    GlobalEventBus.get().post(new ScoreChangedEvent(this, boardTotalScore.getTotal()));
  }

  /**
   * The game counts as won only when all four foundations have a king on top.
   */
  public boolean checkWin() {
    for (Foundation foundation : foundations) {
      if (!foundation.isComplete()) {
        return false;
      }
    }
    return true;
  }

  public void checkBoardState() {
    if (checkWin()) {
      GlobalEventBus.get().post(new GameStateChangedEvent(this, GameStateChangedEvent.GameState.STATE_WIN));
    } else {
      if (magnetActive) {
        boolean magnetting = moveCardsToFoundations();
        // The event carries whether a magnet move was queued, which listeners use as the board's
        // lock state.
        GlobalEventBus.get().post(new LockBoardEvent(this, magnetting));
      }
    }
  }

  public void moveAllCardsToFoundationsAnimated(final Runnable onAllAnimationsComplete) {
    final SolitaireBoard board = this;
    // The runnable passes itself as the completion handler, so each finished move tries the next
    // one; when no card fits, the final handler runs.
    new Runnable() {
      @Override
      public void run() {
        if (!board.moveCardsToFoundations(this))
          if (onAllAnimationsComplete != null) {
            onAllAnimationsComplete.run();
          }
      }
    }.run();
  }

  @Subscribe
  public void onActionEvent(final ActionQueue.ActionEvent event) {
    // Only consumed actions matter here: history listeners are told, then the win check or the
    // next magnet move runs.
    if (event.getType() == ActionQueue.ActionEvent.TYPE.CONSUMED) {
      GlobalEventBus.get().post(new ActionHistoryChangedEvent(SolitaireBoard.this));
      checkBoardState();
    }
  }

  public void performAction(PlayerAction action) {
    action.performAction();
    // post action to history
    actionHistory.add(action);

    // Scoring is skipped without a ScoreHelper; the score is stored on the action so that undo can
    // subtract the same amount.
    if (scoreHelper != null) {
      action.setScore(scoreHelper.getScoreForAction(this, action));
      changeScore(action.getScore(), true);
    }

    // Releases the locks taken in performActionAnimated, so this origin and these cards can be
    // chosen again by magnet moves and allowed by canUndo.
    action.getOriginContainer().setLocked(false);
    action.getCards().setCardsLocked(false);
  }

  public void performActionAnimated(
      final PlayerAction action, final Runnable animationCompleteHandler) {
    Runnable immediate =
        new Runnable() {
          @Override
          public void run() {
            performAction(action);
            if (animationCompleteHandler != null) {
              animationCompleteHandler.run();
            }
          }
        };
    // Locks are taken before queuing, so magnet moves and undo leave these cards alone while the
    // action waits or animates.
    action.getOriginContainer().setLocked(true);
    action.getCards().setCardsLocked(true);

    if (animationHelper == null) {
      actionQueue.enqueueImmediate(action, immediate);
    } else {
      animationHelper.animateAction(action, actionQueue.enqueue(action, immediate));
    }
  }

  public void performUndoAnimated(final Runnable animationCompleteHandler) {
    if (!canUndo()) {
      if (animationCompleteHandler != null) {
        animationCompleteHandler.run();
      }
      return;
    }
    // History and score are rolled back at once, before the reverse move itself runs from the
    // queue.
    final PlayerAction action = actionHistory.removeLast();
    action.prepareUndo();
    changeScore(action.getScore(), false);

    Runnable immediate =
        new Runnable() {
          @Override
          public void run() {
            action.performUndo();
            if (animationCompleteHandler != null) {
              animationCompleteHandler.run();
            }
            GlobalEventBus.get().post(new ActionHistoryChangedEvent(SolitaireBoard.this));
          }
        };

    if (animationHelper == null) {
      actionQueue.enqueueImmediate(action, immediate);
    } else {
      animationHelper.animateActionReverse(action, actionQueue.enqueue(action, immediate));
    }
  }

  /**
   * Undo is allowed only when no action in the whole history, apart from moves onto a foundation,
   * has a locked origin or target.
   */
  public boolean canUndo() {
    if (actionHistory.isEmpty()) {
      return false;
    } else {
      for (PlayerAction action : actionHistory) {
        if (action.getTargetContainer() instanceof Foundation) {
          continue;
        }
        if (action.getOriginContainer().isLocked() || action.getTargetContainer().isLocked()) {
          return false;
        }
      }
      return true;
    }
  }

  public void clearUndoHistory() {
    actionHistory.clear();
    GlobalEventBus.get().post(new ActionHistoryChangedEvent(SolitaireBoard.this));
  }

  @Override
  public String toString() {
    StringBuilder b = new StringBuilder();
    for (CardPile cardPile : piles) {
      b.append(cardPile.toString()).append('\n');
    }
    return b.toString();
  }

  public void onPause() {
    // Queued actions are pushed through with consumeAllForced before the board is marked paused.
    if (actionQueue != null) {
      actionQueue.consumeAllForced();
    }
    paused = true;
  }

  public void onResume() {
    // Re-runs the board check, picking up any win or magnet move that was skipped while paused.
    paused = false;
    checkBoardState();
  }
}
