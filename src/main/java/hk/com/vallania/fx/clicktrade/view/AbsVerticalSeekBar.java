/*
 * Vertical seek bar that draws a thumb drawable over the progress bar from VerticalProgressBar and
 * maps touches and up/down D-pad keys to progress, with 0 at the bottom and max at the top.
 * onSizeChanged sets the horizontal layout of the track and thumb. refreshThumb later moves only
 * the thumb vertically and keeps those left/right bounds. onDraw paints the thumb shifted by the
 * padding and thumbOffset. Progress changes go through the inherited applyProgress, and
 * onTouchStart, onTouchEnd and onKeyProgressChanged are empty hooks for subclasses.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import app.alert.ScreenInfo;
import app.ui.StyleableIds;

/**
 * VerticalSeekBarのベースになるクラスです。
 *
 *
 */
public class AbsVerticalSeekBar extends VerticalProgressBar {

    /**
     * Converted to pixels on every call; it moves the thumb further left only when the thumb is
     * wider than the track area.
     */
    private static double gapDp = 10.0;

    private Drawable thumb;

    private int thumbOffset;

    private int keyProgressIncrement = 1;
    private float disabledAlpha;

    /**
     * Added to the progress computed from a touch inside the padded track, but not when the touch
     * is clamped to either end.
     */
    float touchOffset;

    /**
     * When false, onTouchEvent returns false and the view ignores all touches.
     */
    boolean touchEnabled = true;

    public AbsVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor reads styled attributes; the two-argument one leaves thumb null and
     * disabledAlpha at 0 until the setters are used.
     */
    public AbsVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableIds.attrSet38, defStyle, 0);
        setThumb(a.getDrawable(0));
        // setThumb has just set thumbOffset to half the thumb height, so that value is the default
        // unless the attribute overrides it.
        int thumbOffset1 = a.getDimensionPixelOffset(1, getThumbOffset());
        setThumbOffset(thumbOffset1);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, StyleableIds.attrSet44, 0, 0);
        disabledAlpha = a.getFloat(0, 0.5f);
        a.recycle();
    }

    private static int getGapOffset() {
        return ScreenInfo.getInstance().dpToPx(gapDp);
    }

    private void disallowParentIntercept() {
        ViewParent parent = viewParent;
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            // With the default disabledAlpha of 0.5 this gives (int) 127.5 = 127.
            int alpha = isEnabled() ? 255 : (int) (disabledAlpha * 255);
            progressDrawable.setAlpha(alpha);
        }
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            thumb.setState(state);
        }

    }

    @Override
    void refreshThumb(float scale, boolean fromUser) {
        if (thumb != null) {
            int height = getHeight();
            // Integer.MIN_VALUE is a sentinel that tells positionThumb to keep the thumb's current
            // left and right bounds.
            positionThumb(height, thumb, scale, Integer.MIN_VALUE);
            invalidate();
        }
    }

    private void positionThumb(int height, Drawable thumbDrawable, float scale, int gap) {
        int thumbWidth = thumbDrawable.getIntrinsicWidth();
        int thumbHeight = thumbDrawable.getIntrinsicHeight();
        int available = height - paddingTop - paddingBottom;
        available -= thumbHeight;

        // The extra space for the thumb to move on the track
        available += thumbOffset * 2;
        // Example: height 200, padding 10 top and 10 bottom, thumb height 40 and thumbOffset 20
        // give available = 180 - 40 + 40 = 180, and scale 0.25 puts the thumb top at 0.75 * 180 =
        // 135.
        int thumbPos = (int)((1 - scale) * available);
        int left;
        int right;
        if(gap == Integer.MIN_VALUE) {
            Rect oldBounds = thumbDrawable.getBounds();
            left = oldBounds.left;
            right = oldBounds.right;
        } else {
            left = gap;
            right = gap + thumbWidth;
        }

        thumbDrawable.setBounds(left, thumbPos, right, thumbPos + thumbHeight);
    }

    public int getKeyProgressIncrement() {
        return keyProgressIncrement;
    }

    public int getThumbOffset() {
        return thumbOffset;
    }

    void onKeyProgressChanged() {

    }

    void onTouchStart() {

    }

    void onTouchEnd() {

    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (thumb != null) {
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.save();
            // Shifting up by thumbOffset, which is half the thumb height by default, centres the
            // thumb on the track's top edge at full scale and on its bottom edge at zero.
            canvas.translate(paddingLeft, paddingTop - thumbOffset);
            thumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int progress = getProgress();
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // At a bound the key is not consumed here and falls through to super.onKeyDown.
            if (progress >= getMax()) {
                break;
            }
            applyProgress(progress + keyProgressIncrement, true);
            onKeyProgressChanged();
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (progress <= 0) {
                break;
            }
            applyProgress(progress - keyProgressIncrement, true);
            onKeyProgressChanged();
            return true;
        default:
            // 処理なし
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getCurrentDrawable();

        int thumbWidth = (thumb == null) ? 0 : thumb.getIntrinsicWidth();
        int width = 0;
        int height = 0;
        if (drawable != null) {
            // 高さはProgressBarと同じ高さになるようにする
            width = Math.max(minWidth, Math.min(maxWidth, drawable.getIntrinsicWidth()));
            width = Math.max(thumbWidth, width);
            height = Math.max(minHeight, Math.min(maxHeight, drawable.getIntrinsicHeight()));
        }

        width += paddingLeft + paddingRight;
        height += paddingTop + paddingBottom;
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Drawable d = getCurrentDrawable();

        Drawable thumbDrawable = thumb;
        int thumbWidth = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicWidth();
        float scale;
        int max = getMax();
        // Guards against division by zero; with max 0 the thumb sits at the bottom.
        if (max > 0) {
            scale = getProgress() / (float) max;
        } else {
            scale = 0;
        }

        // Example for a thumb wider than the track: thumb 60 and content width 40 (under maxWidth)
        // give gap 10, the track spans 10..30, and the thumb's left edge is 10 minus the 10 dp gap
        // in pixels.
        if (thumbWidth > Math.min(maxWidth, w - paddingRight - paddingLeft)) {
            int newWidth = Math.min(maxWidth, w - paddingRight - paddingLeft);
            int gap = (thumbWidth - newWidth) / 2;
            if(thumbDrawable != null) {
                positionThumb(h, thumb, scale, gap - getGapOffset());
            }
            if (d != null) {
                d.setBounds(gap, 0, w - paddingRight - paddingLeft - gap, h - paddingBottom - paddingTop);
            }
        } else {
            if (d != null) {
                d.setBounds(0, 0, w - paddingRight - paddingLeft, h - paddingBottom - paddingTop);
            }
            // Otherwise the track fills the content width and the thumb is centred within the
            // smaller of maxWidth and that width.
            int gap = (Math.min(maxWidth, w - paddingRight - paddingLeft) - thumbWidth) / 2;
            if(thumbDrawable != null) {
                positionThumb(h, thumb, scale, gap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            onTouchStart();
            trackTouch(event);
            break;
        case MotionEvent.ACTION_UP:
            trackTouch(event);
            onTouchEnd();
            setPressed(false);
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            onTouchEnd();
            setPressed(false);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event);
            // スクロールビューがスクロールされないようにする
            disallowParentIntercept();
            break;
        default:
            // 処理なし
            break;
        }

        return true;
    }

    public void setKeyProgressIncrement(int increment) {
        // Negative increments are stored as their absolute value.
        keyProgressIncrement = increment < 0 ? -increment : increment;
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Keeps key stepping to about 20 presses; for example max 1000 with increment 1 gives 1000
        // / 1 > 20, so the increment becomes round(50) = 50. A zero increment is also replaced.
        if (keyProgressIncrement == 0 || getMax() / keyProgressIncrement > 20) {
            setKeyProgressIncrement(Math.max(1, Math.round((float) getMax() / 20)));
        }
    }

    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            thumb.setCallback(this);
            // Overwrites any thumbOffset set earlier, so setThumbOffset must be called after
            // setThumb to take effect.
            thumbOffset = thumb.getIntrinsicHeight() / 2;
        }
        this.thumb = thumb;
        invalidate();

    }

    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Lets invalidation requests from the thumb drawable redraw this view.
        return who == thumb || super.verifyDrawable(who);
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        float scale;
        float progress = 0;
        int available = height - paddingTop - paddingBottom;
        // Flips y so it is measured from the bottom. Example: height 200, padding 10 each side,
        // event y 50 gives y 150 and scale 140 / 180 ≈ 0.78. With max 100 that becomes touchOffset
        // + 77.8, truncated to 77 when touchOffset is 0.
        int y = height - (int) event.getY();
        if (y < paddingBottom) {
            scale = 0.0f;
        } else if (y > height - paddingTop) {
            scale = 1.0f;
        } else {
            progress = touchOffset;
            scale = (float) (y - paddingBottom) / available;
        }
        final int max = getMax();
        progress += scale * max;
        applyProgress((int) progress, true);
    }
}
