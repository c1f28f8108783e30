package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.util.AttributeSet;

import chart.SeekBarCallback;

/**
 * The Class VerticalSeekBar.
 */
public class VerticalSeekBar extends AbsVerticalSeekBar implements SeekBarCallback {

    /**
     * The listener interface for receiving onSeekBarChange events. The class
     * that is interested in processing a onSeekBarChange event implements this
     * interface, and the object created with that class is registered with a
     * component using the component's
     * setOnSeekBarChangeListener method. When
     * the onSeekBarChange event occurs, that object's appropriate
     * method is invoked.
     */
    public interface OnSeekBarChangeListener {

        /**
         * On progress changed2.
         *
         * @param seekBar
         *            the seek bar
         * @param progress
         *            the progress
         * @param fromUser
         *            the from user
         */
        void onProgressChanged2(VerticalSeekBar seekBar, int progress, boolean fromUser);

        /**
         * On start tracking touch2.
         *
         * @param seekBar
         *            the seek bar
         */
        void onStartTrackingTouch2(VerticalSeekBar seekBar);

        /**
         * On stop tracking touch2.
         *
         * @param seekBar
         *            the seek bar
         */
        void onStopTrackingTouch2(VerticalSeekBar seekBar);
    }

    /** The listener. */
    private OnSeekBarChangeListener listener;

    /**
     * Instantiates a new vertical seek bar.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        // Defaults to the platform seekBarStyle, as a standard SeekBar does.
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * Instantiates a new vertical seek bar.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void refreshThumb(float y, boolean fromUser) {
        // The superclass handles the move first, so the listener gets getProgress() after the
        // thumb has been refreshed.
        super.refreshThumb(y, fromUser);
        // The listener is optional. Without one, change, start and stop events are dropped.
        if (listener != null) {
            listener.onProgressChanged2(this, getProgress(), fromUser);
        }
    }

    @Override
    void onTouchStart() {
        if (listener != null) {
            listener.onStartTrackingTouch2(this);
        }
    }

    @Override
    void onTouchEnd() {
        if (listener != null) {
            listener.onStopTrackingTouch2(this);
        }
    }

    /**
     * Sets the on seek bar change listener.
     *
     * @param listener
     *            the new on seek bar change listener
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Only one listener is kept. A new one replaces the old, and null stops all callbacks.
        this.listener = listener;
    }
}
