package hk.com.vallania.fx.clicktrade.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * Counts the frames it shows so it can run a callback once the last frame's duration has passed.
 */
public class CallbackAnimationDrawable extends AnimationDrawable {

    /**
     * The frame shown. start() shows frame 0 and unschedules first, which sets it to 0; each run()
     * then moves it on by one.
     */
    private int currentFrame = -1;
    private Runnable endCallback = null;
    private boolean inFrameStep = false;

    public void setEndCallback(Runnable runnable) {
        this.endCallback = runnable;
    }

    @Override
    public void run() {
        inFrameStep = true;
        super.run();
        inFrameStep = false;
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
        // Resets the count whenever the drawable is unscheduled outside a frame step, so a restart
        // counts from frame 0 again; start() shows frame 0 itself.
        if (!inFrameStep) {
            this.currentFrame = 0;
        }
    }
 }
