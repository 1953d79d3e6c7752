/*
 * Runs player actions in order: each queued action's completion handler runs only after the action
 * reaches the head of a FIFO queue and can finish. All state changes go through the queue's own
 * Otto bus. enqueue posts START, the runnable returned to the caller posts END, and every consumed
 * entry posts CONSUMED. onActionEvent handles all three and then drains the head for as long as it
 * can finish. Otto queues events posted during a dispatch until the current handler returns, so
 * these steps never nest. new Bus() enforces the main thread, so enqueue and the returned
 * runnables must be called there.
 */
package com.solvavex.solitaire.game;

import com.solvavex.solitaire.events.BaseEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.zenvevik.android.utils.Logger;

public class ActionQueue {
    Bus eventBus;

    public Bus getEventBus() {
        return eventBus;
    }

    private boolean logging = false;

    /**
     * Wraps one action, its optional completion handler and the runnable the caller invokes to say
     * the action has ended.
     */
    class QueuedAction {
        PlayerAction action;
        Runnable completeHandler;
        private boolean canFinish = false;
        private boolean consumed = false;

        QueuedAction(PlayerAction action, Runnable completeHandler) {
            this.action = action;
            this.completeHandler = completeHandler;
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (isFinished()) {
                        return;
                    }
                    // The runnable sets the flag itself, not only through onActionEnded. An action
                    // that ends while it is not at the head is remembered and gets consumed once
                    // every entry ahead of it has finished.
                    setCanFinish(true);
                    eventBus.post(new ActionEvent(QueuedAction.this, ActionEvent.TYPE.END));
                }
            };
        }

        public PlayerAction getAction() {
            return action;
        }

        Runnable runnable;


        private boolean isFinished() {
            return consumed;
        }

        public Runnable getRunnable() {
            return runnable;
        }



        public void setCanFinish(boolean canFinish) {
            this.canFinish = canFinish;
        }

        public boolean canFinish() {
            // An entry without a handler counts as finished, so it is drained as soon as it
            // reaches the head.
            return completeHandler == null || this.canFinish;
        }

        public void onComplete() {
            if (completeHandler != null) {
                completeHandler.run();
            }
            // Clearing the handler makes any later call a no-op, so the handler runs at most once.
            completeHandler = null;
        }
    }

    private Queue<QueuedAction> actionQueue;

    public ActionQueue() {
        actionQueue = new ConcurrentLinkedQueue<>();
        eventBus = new Bus();
        // Registering on its own bus routes every ActionEvent posted here, including those from
        // QueuedAction runnables, to onActionEvent.
        eventBus.register(this);
    }

    public boolean hasQueue() {
        return actionQueue != null && !actionQueue.isEmpty();
    }

    /**
     * Nothing runs here except the START post. The returned runnable is the caller's way to signal
     * the end, and the handler runs only after that signal once the entry is at the head.
     */
    public Runnable enqueue(PlayerAction action, Runnable completeHandler) {
        QueuedAction queuedAction = new QueuedAction(action, completeHandler);
        eventBus.post(new ActionEvent(queuedAction, ActionEvent.TYPE.START));
        return queuedAction.getRunnable();
    }


    public static class ActionEvent extends BaseEvent {

        public enum TYPE {START, END, CONSUMED}

        TYPE type;

        public TYPE getType() {
            return type;
        }

        public ActionEvent(Object sender, TYPE type) {
            super(sender);
            this.type = type;
        }


    }


    @Subscribe
    public void onActionEvent(ActionEvent event) {
        switch (event.getType()) {
            case START:
                actionQueue.add((QueuedAction) event.sender);
                if (logging()) {
                    Logger.d("added to queue " + ((QueuedAction) event.sender).getAction() + " size = " + actionQueue.size());
                }
                break;
            case END:
                onActionEnded((QueuedAction) event.sender);
                break;
            case CONSUMED:
                onActionConsumed((QueuedAction) event.sender);
                break;
        }
        // The queue is drained after every event type, not only END. This is why a handler-less
        // entry added to an empty queue is consumed during its own START dispatch.
        consumeAvailable();
    }

    private boolean logging() {
        return logging;
    }

    private void onActionEnded(QueuedAction action) {
        if (actionQueue.isEmpty()) {
            if (logging) {
                Logger.d("received end event but queue empty ");
            }
            return;
        }
        if (action == actionQueue.peek()) {
            action.setCanFinish(true);
        }
    }

    private void onActionConsumed(QueuedAction action) {

    }


    private int getSize()
    {
        return actionQueue != null? actionQueue.size() : 0;
    }

    private void consumeAvailable() {
        consumeAll(false);
    }

    public void enqueueImmediate(PlayerAction action, Runnable completeHandler) {
        // Signals the end right after enqueuing. If the queue was otherwise empty and no other
        // dispatch on this bus is in progress, the handler runs before this method returns.
        enqueue(action, completeHandler).run();
    }
    public void consumeAllForced()
    {
        consumeAll(true);
    }
    /**
     * Forced mode ignores canFinish and empties the whole queue, running each remaining handler in
     * order. Normal mode stops at the first head entry that cannot finish. Each removed entry is
     * marked consumed before its handler runs, which turns its runnable into a no-op.
     */
    private void consumeAll(boolean forced) {
        // Captured only so the log can report how many entries were removed; for example, 5 before
        // and 2 after logs 3.
        int size = getSize();
        while (hasQueue() && (forced || actionQueue.peek().canFinish())) {
            QueuedAction queuedAction = actionQueue.remove();
            queuedAction.consumed = true;
            queuedAction.onComplete();
            eventBus.post(new ActionEvent(queuedAction, ActionEvent.TYPE.CONSUMED));
        }
        if (logging()) {
            Logger.d("consumed forced ? " + forced +" = " + (size - getSize()));
        }
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }






}
