/*
 * Runs asynchronous actions strictly one at a time: each action is handed a completion callback,
 * and calling it starts the next queued action. The queue and the active-action fields are guarded
 * by actionsLock, but the actions themselves run outside it. An action that has been active for
 * 120000 ms (two minutes) or more is treated as stuck and is dropped on the next addAction call.
 */
package com.welvoto.support;

import android.util.Log;

import java.util.ArrayList;

public class OnDoneActionsQueue {
    /**
     * An id lets a newly added action replace a queued action whose id is equal; a null id means
     * no replacement.
     */
    public abstract static class Action {
        public Object getId() {
            return null;
        }

        public abstract void action(Delegate done);
    }

    private static final long TIMEOUT_WAIT_ACTION_EXPIRATION = 120000;
    private final Object actionsLock = new Object();
    private ArrayList<Action> actionsList = new ArrayList<Action>();
    private boolean activateAction = false;
    private volatile Action activeAction = null;
    private long activeActionStartExecutionTime = 0;

    public OnDoneActionsQueue() {

    }

    public void addAction(Action action) {
        long curTime = System.currentTimeMillis();
        synchronized (actionsLock) {
            // Once the active action is abandoned here, a late callback from it is ignored by
            // doneActive because activeAction no longer matches it.
            if (activateAction && ((curTime - activeActionStartExecutionTime) >= TIMEOUT_WAIT_ACTION_EXPIRATION)) {
                Log.e("WELSHIP", "OnDoneActionsQueue is stuck by " + activeAction.getClass().toString());
                activateAction = false;
                activeAction = null;
            }
            if (activateAction || actionsList.size() > 0) {
                if (action.getId() != null) {
                    // an action with an id only replaces a queued action with the same id
                    for (Action el : actionsList) {
                        if (el.getId() != null && el.getId().equals(action.getId())) {
                            actionsList.remove(el);
                            actionsList.add(action);
                            break;
                        }
                    }
                } else {
                    actionsList.add(action);
                }
                // If nothing is running but the queue was non-empty, the oldest queued action runs
                // in place of the new one, which keeps the queue in order.
                if (!activateAction) {
                    action = actionsList.remove(0);
                }
            }
            if (activateAction) {
                return;
            }
            activateAction = true;
            activeAction = action;
            activeActionStartExecutionTime = curTime;
        }

        // This runs outside the lock, so a slow action does not block other threads that add
        // actions.
        processAction(action);
    }

    private void processAction(final Action actionToProcess) {
        actionToProcess.action(new Delegate() {
            @Override
            public void execute() {
                doneActive(actionToProcess);
            }
        });
    }

    public void doneActive(Action validatorAction) {
        Action doAction = null;
        synchronized (actionsLock) {
            // A null validator forces the queue to advance; otherwise a callback from an action
            // that is no longer active does nothing.
            if (validatorAction != null && activeAction != validatorAction) {
                return;
            }
            if (actionsList.size() > 0) {
                doAction = actionsList.remove(0);
                activeAction = doAction;
                activeActionStartExecutionTime = System.currentTimeMillis();
            } else {
                activateAction = false;
                activeAction = null;
            }
        }

        if (doAction != null) {
            processAction(doAction);
        }
    }

    /**
     * Moves the newest queued action to the front so that it runs next; the active action is not
     * affected.
     */
    public void reorderLastActionToFirst() {
        synchronized (actionsLock) {
            if (actionsList.size() > 0) {
                actionsList.add(0, actionsList.remove(actionsList.size() - 1));
            }
        }
    }
}
