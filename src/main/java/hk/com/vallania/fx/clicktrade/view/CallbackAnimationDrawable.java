package hk.com.vallania.fx.clicktrade.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * Counts the frames it shows so it can run a callback once the last frame's duration has passed.
 */
public class CallbackAnimationDrawable extends AnimationDrawable {

    /**
     * Starts at -1 so the first run() brings it to frame 0.
     */
    private int currentFrame = -1;
    private Runnable endCallback = null;

    public void setEndCallback(Runnable runnable) {
        this.endCallback = runnable;
    }

    @Override
    public void run() {
        super.run();
        this.currentFrame++;
        // With 5 frames, when the counter reaches 4 the callback is scheduled after frame 4's
        // duration and the animation stops. This happens only when a callback is set.
        if (this.currentFrame == this.getNumberOfFrames() - 1) {
            if (endCallback != null) {
                scheduleSelf(endCallback, SystemClock.uptimeMillis()
                                          + getDuration(this.currentFrame));
                stop();
            }
        }
    }
    
    @Override
    public void unscheduleSelf(Runnable what) {
        super.unscheduleSelf(what);
        // Resets the count whenever the drawable is unscheduled, so a restart counts from frame 0
        // again.
        this.currentFrame = -1;
    }
 }
