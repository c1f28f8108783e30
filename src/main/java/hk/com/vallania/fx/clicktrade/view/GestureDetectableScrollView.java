/*
 * A ScrollView that first offers each touch event to an optional GestureDetector, built in
 * setOnGestureListener around the caller's listener. The wrapper forwards every callback unchanged
 * but marks onDown in the shared gestureHandled flag, which onTouchEvent reads and clears. Until a
 * listener is set, touches go straight to the ScrollView.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureDetectableScrollView extends ScrollView {
    private GestureDetector gestureDetector;
    /**
     * Set by the wrapper's onDown and cleared on each pass through onTouchEvent, so it only marks
     * the event being handled.
     */
    private boolean gestureHandled = false;

    public GestureDetectableScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public GestureDetectableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private class GestureListenerDelegate implements GestureDetector.OnGestureListener {
        private final GestureDetector.OnGestureListener delegate;

        public GestureListenerDelegate(GestureDetector.OnGestureListener delegate) {
            super();
            this.delegate = delegate;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            gestureHandled = true;
            return delegate.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return delegate.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            delegate.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            return delegate.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            delegate.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return delegate.onSingleTapUp(e);
        }
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        gestureDetector = new GestureDetector(new GestureListenerDelegate(listener));
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // When the detector consumes an event, a down event still passes to the ScrollView so it
        // can begin tracking. Later consumed events, such as a handled scroll or fling, are kept
        // from it and reported as handled, while unconsumed events always reach the ScrollView.
        if(gestureDetector != null && gestureDetector.onTouchEvent(me)) {
            if(gestureHandled) {
                gestureHandled = false;
                return super.onTouchEvent(me);
            }
            return true;
        }
        gestureHandled = false;
        return super.onTouchEvent(me);
    }
}
