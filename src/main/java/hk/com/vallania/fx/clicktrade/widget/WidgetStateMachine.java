/*
 * Tracks a widget's connection state, OPEN, RETRY, CLOSED or FAILED, by looking up the next state
 * in a table indexed by the current state and an event number from 0 to 4. transition also records
 * whether the code was 1 when the state last changed. getDisplayMode uses that to choose which
 * error text the widget shows. The listener hears about every event through onEvent2, and only
 * about real changes through onStateChanged.
 */
package hk.com.vallania.fx.clicktrade.widget;

import app.alert.ErrorType;

public class WidgetStateMachine {
    public interface StateListener {
        public void onEvent2(int event, int state, int prevState);

        public void onStateChanged(int oldState, int newState, int prev);
    }

    static final int OPEN = 0;
    static final int RETRY = 1;
    static final int CLOSED = 2;
    static final int FAILED = 3;

    // rows are the current state, columns the incoming event
    private static final int[][] transitions = new int[][] {
            {OPEN, RETRY, OPEN, CLOSED, FAILED}, // OPEN
            {OPEN, RETRY, RETRY, CLOSED, FAILED}, // RETRY
            {CLOSED, CLOSED, OPEN, CLOSED, FAILED}, // CLOSED
            {FAILED, FAILED, FAILED, FAILED, FAILED}, // FAILED
    };

    public WidgetStateMachine(StateListener l) {
        listener = l;
    }

    /**
     * OK maps to event 0 and E to event 1; every other error type becomes event 3, which closes an
     * OPEN or RETRY machine.
     */
    public static int toEvent(ErrorType errorType) {
        switch (errorType) {
            case OK:
                return 0;
            case E:
                return 1;
        }
        return 3;
    }

    /**
     * Whether the code was 1 at the last real state change; false until the first change.
     */
    private boolean wasOn;

    private int state = OPEN;

    private StateListener listener;

    /**
     * Modes index getErrorIds: 0 for OPEN, 1 for RETRY or CLOSED entered with code 1, 3 for those
     * states entered otherwise, and 2 for FAILED. For example, OPEN with event 3 and code 1
     * becomes CLOSED with mode 1.
     */
    public int getDisplayMode() {
        int mode;
        switch (state) {
        case RETRY:
        case CLOSED:
            if (wasOn) {
                mode = 1;
            } else {
                mode = 3;
            }
            break;
        case FAILED:
            mode = 2;
            break;
        default:
            mode = 0;
            break;
        }
        return mode;
    }

    public void transition(int event, int screenOnState) {
        int prev = state;
        // event must be 0 to 4 and state 0 to 3, or the lookup throws
        // ArrayIndexOutOfBoundsException. For example, RETRY with event 2 stays RETRY, while
        // CLOSED with event 2 returns to OPEN.
        state = transitions[state][event];
        if (prev != state) {
            // An event that leaves the state unchanged keeps the earlier wasOn value.
            wasOn = screenOnState == 1;
        }
        if (listener == null) {
            return;
        }
        // Called even when the state does not change, so the widget is redrawn on every event.
        listener.onEvent2(event, state, screenOnState);
        if (prev == state) {
            return;
        }
        listener.onStateChanged(prev, state, screenOnState);
    }

    public int getState() {
        return state;
    }
}
