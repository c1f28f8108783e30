/*
 * Draws a vertical progress bar whose drawable is clipped from the bottom, so the filled part
 * grows upward. The constructor reads size, range, progress and drawable from attributes and wraps
 * the drawable in a ClipDrawable. setProgress and setMax clamp the value and set the clip level,
 * and onDraw paints that drawable offset by the cached left and top padding. Getters, setters and
 * onDraw all synchronize on the view itself.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;

import app.ui.StyleableIds;

/**
 * A progress bar that fills from the bottom up. Reads android:max, android:progress,
 * android:progressDrawable and the min/max width and height (StyleableIds.attrSet35).
 */
public class VerticalProgressBar extends View {

    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    int minWidth;
    int maxWidth;
    int minHeight;
    int maxHeight;

    ViewParent viewParent;

    private int progress;
    private int max;
    private Drawable progressDrawable;
    private Drawable currentDrawable;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrSet35, defStyle, 0);
        maxWidth = a.getDimensionPixelSize(0, 48);
        maxHeight = a.getDimensionPixelSize(1, 48);
        // A negative max becomes 0, and the starting progress is then clamped into 0..max.
        max = Math.max(0, a.getInt(2, 100));
        progress = Math.min(Math.max(a.getInt(3, 0), 0), max);
        Drawable drawable = a.getDrawable(5);
        minWidth = a.getDimensionPixelSize(6, 24);
        minHeight = a.getDimensionPixelSize(7, 24);
        a.recycle();
        if (drawable != null) {
            progressDrawable = drawable;
            // The ClipDrawable level, 0..10000, sets how much shows from the bottom: progress 30
            // of max 120 gives level 2500, the bottom quarter.
            currentDrawable = new ClipDrawable(drawable, Gravity.BOTTOM, ClipDrawable.VERTICAL);
            // The callback lets the drawable ask this view to redraw, and verifyDrawable must
            // accept it for that to work.
            currentDrawable.setCallback(this);
            // The product is taken as long so a large progress does not overflow int before the
            // division; max 0 gives level 0.
            currentDrawable.setLevel(max > 0 ? (int) (progress * 10000L / max) : 0);
        }
        // Copies the padding View has already parsed into the cached fields that onDraw uses.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        viewParent = getParent();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        applyProgress(progress, false);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = Math.max(0, max);
        // Re-clamps the current progress, so progress 80 followed by setMax(50) becomes 50.
        applyProgress(progress, false);
    }

    /** Clamps to 0..max, stores it and moves the fill and the thumb. */
    void applyProgress(int progress, boolean fromUser) {
        this.progress = Math.min(Math.max(progress, 0), max);
        // With max 3 and progress 1 the scale is 0.333..., which gives level 3333 after
        // truncation; max 0 gives scale 0.
        float scale = max > 0 ? this.progress / (float) max : 0;
        if (currentDrawable != null) {
            currentDrawable.setLevel((int) (scale * 10000));
        }
        refreshThumb(scale, fromUser);
        invalidate();
    }

    /**
     * Does nothing in this class; applyProgress calls it after each change, so a subclass in this
     * package can override it.
     */
    void refreshThumb(float scale, boolean fromUser) {
    }

    Drawable getCurrentDrawable() {
        return currentDrawable;
    }

    Drawable getProgressDrawable() {
        return progressDrawable;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == currentDrawable || super.verifyDrawable(who);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentDrawable != null) {
            canvas.save();
            // Shifts the origin by the left and top padding, and save and restore keep the shift
            // from leaking into later drawing.
            canvas.translate(paddingLeft, paddingTop);
            currentDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
