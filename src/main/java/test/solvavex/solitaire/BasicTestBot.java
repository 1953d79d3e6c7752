/*
 * Drives the solitaire board with synthetic taps. A background thread, while running is true,
 * posts work to the container's UI thread; that work builds the next event with
 * getNextTestMotionEvent and dispatches it through the hosting Activity, and the thread then
 * sleeps DELAY_CLICK_MS. Each call advances the shared touchState by one step and aims at the
 * centre of touchView. touchView is chosen at random from the board when the gesture starts and is
 * cleared after the UP phase.
 */
package test.solvavex.solitaire;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavex.solitaire.game.board.SolitaireBoard;

import java.util.Random;

import net.zenvevik.android.utils.Logger;

public class BasicTestBot {
	/**
	 * One event is posted per interval, so a plain DOWN then UP tap spans about 100 ms.
	 */
	public static final int DELAY_CLICK_MS = 50;

	public enum TouchState {
		IDLE,
		DOWN,
		MOVE,
		UP
	}

	FrameLayout viewContainer;
	SolitaireBoard board;
	TouchState touchState = TouchState.IDLE;
	View touchView;
	/**
	 * When true, DOWN is followed by a MOVE step before UP; this class never sets it.
	 */
	boolean isDrag = false;

	boolean running = false;

	int action = MotionEvent.ACTION_DOWN;

	public BasicTestBot(SolitaireBoard board, FrameLayout viewContainer) {
		this.board = board;
		this.viewContainer = viewContainer;
	}

	public void start() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					// Building and dispatching run on the UI thread, so touchView and touchState
					// are read and written there and not on the loop thread.
					viewContainer.post(new Runnable() {
						@Override
						public void run() {
							MotionEvent e = getNextTestMotionEvent();
							Logger.d("sending touch " + e);
							((Activity)viewContainer.getContext()).dispatchTouchEvent(e);
						}
					});
					try {
						Thread.sleep(DELAY_CLICK_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Set before start() so the loop sees true on its first check instead of exiting at once.
		running = true;
		t.start();
	}

	public MotionEvent getNextTestMotionEvent(){

		if (touchView == null){
			touchView = getNextTouchView();
		}


		// Worked example: a view at (100,200) in the container, measured 60x80, gives the point
		// (130,240).
		int[] xy= getViewLocation(touchView);
		xy[0]+=touchView.getMeasuredWidth()/2;
		xy[1]+=touchView.getMeasuredHeight()/2;


		switch (touchState){
			case IDLE:
				touchState = TouchState.DOWN;
				action = MotionEvent.ACTION_DOWN;
				break;
			case DOWN:
				if (isDrag) {
					touchState = TouchState.MOVE;
					action = MotionEvent.ACTION_MOVE;
				}else{
					touchState = TouchState.UP;
					action = MotionEvent.ACTION_UP;
				}
				break;
			// The event is still built from the old view's point, so this call emits ACTION_DOWN
			// there before the next call picks a new view.
			case UP:
				touchState = TouchState.IDLE;
				touchView = null;
				action = MotionEvent.ACTION_DOWN;
				break;
			case MOVE:
				touchState = TouchState.UP;
				action = MotionEvent.ACTION_UP;
				break;
		}

		return MotionEvent.obtain(SystemClock.uptimeMillis(),
				SystemClock.uptimeMillis(),
				action,
				xy[0],
				xy[1],
				0);
	}

	private View getNextTouchView() {
		Random r = new Random();
		// Values 0 to 8 are possible, which is more than the seven slots that lead to a pile.
		int pileIndex = r.nextInt(9);

		//try stack piles
		if (pileIndex < board.getPiles().size() && !board.getPiles().get(pileIndex).getFaceUpCards().isEmpty()){
			return board.getPiles().get(pileIndex).getFaceUpCards().getLast().getCardView();
		}

		//Try working deck
		if (pileIndex == 7 && !board.getWorkingDeck().getFaceUpContainer().getAllCards().isEmpty()){
			return board.getWorkingDeck().getFaceUpContainer().getAllCards().getLast().getCardView();
		}

		//last resort working deck draw
		return board.getWorkingDeck().getFaceDownContainer().getView();
	}

	public int[] getViewLocation(View touchView) {
		int[] p = new int[2];
		touchView.getLocationOnScreen(p);

		int[] o = new int[2];
		viewContainer.getLocationOnScreen(o);
		// Subtracting the container's screen origin makes the point relative to viewContainer.
		p[0] -= o[0];
		p[1] -= o[1];
		return p;
	}



}
