/*
 * Draws one line of text that scrolls from right to left on a worker thread for a set number of
 * passes, then shows it at rest, cut short with "..." if it does not fit. startMarquee stops any
 * running worker and starts marqueeRunnable, which lowers scrollOffset by moveSpeed about fps
 * times per second and posts a redraw each time. onDraw reads scrollOffset to place the text, so
 * the worker and the UI thread share scrollOffset, repeatCount and stopRequested. Once repeatCount
 * reaches repeatLimit, getTextForDraw switches from the full text to a cached, truncated copy
 * sized to the current view width.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.ScreenInfo;
import hk.com.vallania.fx.clicktrade.R;

/**
 * テキストをマーキーで表示するビュー
 * 表示可能領域よりテキストが長い場合は末尾を省略して("...")表示します。
 */
public class MarqueeView extends View {

    private static final String TAG = MarqueeView.class.getName();

    /**
     * Full text as set; displayText caches its truncated form and is cleared by setText so it is
     * rebuilt on the next draw after the repeats end.
     */
    private String  text;
    private String  displayText;
    private Paint   paint;
    private int     gravity = Gravity.TOP | Gravity.LEFT;
    /**
     * Pixels moved per frame; setTextMoveSpeed keeps it above zero.
     */
    private float   moveSpeed;
    private int     repeatLimit;
    /**
     * Passes finished so far, compared with repeatLimit by hasRepeatsLeft; stopMarquee resets it
     * to 0.
     */
    private int     repeatCount;
    /**
     * Cached from paint in measureHeight and negative (above the baseline), so getYForDraw's TOP
     * case depends on a measure pass having run.
     */
    private int     ascent;
    /**
     * Horizontal offset added to the left padding in onDraw; written by the worker thread and read
     * on the UI thread.
     */
    private float   scrollOffset;

    private float   fps = 30.0f;            // 1秒あたりのフレーム数

    private boolean fillAfter;
    private boolean stopRequested;

    private Thread  marqueeThread = null;
    private Runnable marqueeRunnable = new Runnable() {
        public void run() {
            // The end point is computed once per run, so a text or size change during the run does
            // not move it.
            final int lastX = getLastX();
            while (hasRepeatsLeft()) {
                // Each pass restarts off to the right at the start position and ends when the
                // offset reaches lastX.
                scrollOffset = getMarqueeStartX();

                long start   = System.currentTimeMillis();
                // Target time per frame, e.g. fps 30 gives floor(33.3) = 33 ms.
                long sleep   = (long)Math.floor( 1000.0f / fps );

                while (true) {
                    // Checked once per frame so stopMarquee can end the loop within about one
                    // frame.
                    if( stopRequested ) return;
                    if (scrollOffset <= lastX) {
                        repeatCount = repeatCount + 1;
                        break;
                    }
                    scrollOffset -= moveSpeed;
                    postInvalidate();

                    // Subtracts the time already spent since the last frame so frames stay near
                    // the target, e.g. 33 ms target with 5 ms spent sleeps 28 ms; if the frame ran
                    // over, it does not sleep.
                    long n = sleep - (System.currentTimeMillis() - start);
                    if (n > 0) {
                        try {
                            Thread.sleep(n);
                        } catch (Exception e) {
                        }
                    }
                    start = System.currentTimeMillis();
                }
            }

            // At offset 0 the text rests at the left padding; this is skipped after a stop so
            // stopMarquee's reset position stays.
            if (fillAfter && !stopRequested ) {
                scrollOffset = 0;
                postInvalidate();
            }
        }
    };

    /**
     * コンストラクタ
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, nothing is set up, including paint and the styled attributes.
        if (isInEditMode()) return;

        // Must run before the attribute setters below, because setTextSize and setTextColor use
        // paint.
        initPaint();

        // Each index below selects one entry of R.styleable.MarqueeView. The given default
        // applies when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);

        String text = a.getString(5);
        if (text != null) setText(text);

        int textSize = a.getDimensionPixelOffset(8, 0);
        // Only a positive size replaces the default of 16 set in initPaint.
        if (textSize > 0) setTextSize(textSize);
        setTextColor(a.getColor(6, 0xffffffff));
        setBackgroundColor(a.getColor(0, 0xff000000));
        setRepeatLimit(a.getInteger(4, 1));
        setTextMoveSpeedInDip(a.getFloat(7, 2));
        setFps(a.getFloat(2, 30f));
        setGravity(a.getInteger(3, 0));
        setFillAfter(a.getBoolean(1, false));
        a.recycle();
    }

    /**
     * Height is ascent plus descent plus vertical padding unless the parent fixes it; AT_MOST
     * clamps it to the offered size.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        ascent = (int) paint.ascent();
        if (specMode != MeasureSpec.EXACTLY) {
            result = (int) (paint.descent() + -ascent) + getPaddingTop() + getPaddingBottom();

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        } else {
            result = specSize;
        }
        return result;
    }

    /**
     * Width is the whole unscrolled text width plus horizontal padding unless the parent fixes it;
     * AT_MOST clamps it.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            result = (int) paint.measureText(text)
            + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        else result = specSize;

        return result;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(16);
        paint.setColor(0xffffffff);
        moveSpeed = 5;
        repeatCount = 0;
        setRepeatLimit(1);
        // Makes text non-null before any measureText call, and setText also requests layout and a
        // redraw.
        setText("");
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0xff000000);
    }

    private boolean hasRepeatsLeft() {
        return repeatCount < repeatLimit;
    }

    /**
     * テキストを描画する時の左上X座標を求めます
     */
    private int getMarqueeStartX() {
        // Start x: the view width when the view spans the whole display; otherwise the display
        // width for text wider than the display, else the larger of view and text width. Example:
        // display 1080, view 600, text 800 gives 800.
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int textWidth = (int)paint.measureText(text);
        int viewWidth = getMeasuredWidth();
        if(display.getWidth() == viewWidth){
            return viewWidth;
        }

        if (textWidth > display.getWidth()) {
            return display.getWidth();
        } else if (viewWidth > textWidth) {
            return viewWidth;
        } else {
            return textWidth;
        }
    }

    /**
     * マーキー終了時のX座標を求めます
     */
    private int getLastX() {
        // End x is the negative of the text width, or of the view width when the view is wider, so
        // the text has fully left the view. Example: view 600, text 400 gives -600.
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int textWidth = (int)paint.measureText(text);
        int viewWidth = getMeasuredWidth();

        if( textWidth >= display.getWidth() ) {
            return -textWidth;

        } else if (viewWidth > textWidth) {
            return -viewWidth;

        } else {
            return -textWidth;
        }
    }

    private int getYForDraw() {
        // All three cases return a baseline; ascent is negative, so subtracting it moves the
        // baseline below the top padding.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            return getPaddingTop() - ascent;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
                == Gravity.CENTER_VERTICAL) {
            float a = -paint.ascent();
            float d = paint.descent();
            float h = getHeight();
            // Centres the ascent-plus-descent box at half the height, e.g. height 40, a 12, d 4,
            // no padding: 20 + 8 - 4 = 24.
            return (int)Math.floor((getPaddingTop() + h/2 + (a + d)/2) - d);
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK)
                == Gravity.BOTTOM) {
            return getHeight() - getPaddingBottom() - (int)Math.ceil(paint.descent());
        } else {
            // Any other vertical value is logged and falls through to the TOP baseline.
            DebugLog.logWarn(TAG, "invalid vertical gravity: " + gravity);
        }
        return getPaddingTop() - ascent;
    }

    private String getTextForDraw() {
        // The full text is drawn while passes remain; the truncated copy is only used once the
        // repeats are done.
        if (hasRepeatsLeft()) return text;
        else {
            if (displayText == null) displayText = buildDisplayText();
            return displayText;
        }
    }

    private String buildDisplayText() {
        float viewWidth = getWidth();
        // Text that already fits is returned whole with no ellipsis.
        if (paint.measureText(text) < viewWidth) return text;

        float ellipsisWidth = paint.measureText("...");

        // Drops one character at a time from the end, starting with all but the last, until prefix
        // plus "..." is narrower than the view. Example: "ABCDE" tries "ABCD..." first, down to
        // "..." alone.
        for (int i = 0; i < text.length(); i++) {
            int index = text.length() - 1 - i;
            boolean full = ellipsisWidth + paint.measureText(text, 0, index) >= viewWidth;
            if (!full) return text.substring(0, index) + "...";
        }

        // Reached when even "..." alone is at least the view width; the full text is returned
        // then.
        DebugLog.logWarn(TAG, "never happen.");
        return text;
    }

    /**
     * 1秒あたりのフレーム数を取得します
     * @return デフォルトでは30
     */
    public float getFps() {
        return fps;
    }

    /**
     * Gravityパラメータを取得します
     * @return デフォルトでは左寄せ上寄せ
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * 描画しているテキストを取得します。
     * このテキストは末尾が省略されていません
     * @return テキスト
     */
    public String getText() {
        return text;
    }

    /**
     * マーキーを停止します
     */
    public void stopMarquee() {
        // Resets are done even when no worker exists, so the next draw shows the text at its start
        // position.
        scrollOffset = getMarqueeStartX();
        repeatCount  = 0;

        if( marqueeThread == null ) return;

        // Set before handing the thread to AppUtil.interruptAndJoin so the worker leaves its loop
        // at its next frame check.
        stopRequested = true;

        AppUtil.interruptAndJoin(marqueeThread);
        marqueeThread = null;
        // Repeated after the worker has ended because it may have moved the offset or counted a
        // pass after the first reset.
        scrollOffset = getMarqueeStartX();
        repeatCount  = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 表示するテキストのX座標の計算
        int x = getPaddingLeft() + (int)Math.floor( scrollOffset );
        int y = getYForDraw();
        canvas.drawText(getTextForDraw(), x, y, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * マーキーをスタートさせます。
     * このメソッドをコールすると、既に表示しているマーキーは消え、また繰り返し回数も消えます(1回目に戻る)。
     */
    public void startMarquee() {
        DebugLog.logDebug(TAG, "---------------------- startMarquee");
        // Ends any current run first so at most one worker writes scrollOffset; stopRequested is
        // then cleared because stopMarquee leaves it true.
        stopMarquee();
        stopRequested = false;

        marqueeThread = new Thread(marqueeRunnable);
        marqueeThread.start();
    }

    /**
     * マーキーの実行後、元の位置に戻すかのフラグを設定します
     */
    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    /**
     * 1秒あたりのフレーム数を設定します
     * @param fps 1秒あたりのフレーム数
     */
    public void setFps(float fps) {
        // Read when each pass starts, so a change applies from the next pass.
        this.fps = fps;
        invalidate();
    }

    /**
     * Gravityパラメータを設定します。<br>
     *
     * 左寄せ以外の横方向のGravityには未対応です。
     */
    public void setGravity(int gravity) {
        // An axis left unset defaults to LEFT or TOP, e.g. CENTER_VERTICAL becomes
        // CENTER_VERTICAL|LEFT.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.LEFT;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }

        if (gravity != this.gravity) {
            this.gravity = gravity;
            invalidate();
        }

        // Drawing uses only the vertical bits; any horizontal value other than LEFT is stored but
        // just logged.
        if ((this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT) {
            DebugLog.logWarn(TAG, "WARN: horizontal gravity is not supported. "
                    + this.gravity);
        }
    }

    /**
     * マーキーの繰り返し回数制限を設定します。<br>
     * 0以下を設定すると"1"として処理されます<br>
     * このパラメータは拡張XMLから設定する場合は、integerに相当します
     */
    public void setRepeatLimit(int repeatLimit) {
        // Zero or negative becomes 1, e.g. 0 gives one pass.
        this.repeatLimit = (repeatLimit > 0) ? repeatLimit : 1;
    }

    /**
     * 表示するテキストを設定します
     * @param text　表示するテキスト
     */
    public void setText(String text) {
        this.text = text;
        displayText = null;
        // Layout is requested because the measured width depends on the text.
        requestLayout();
        invalidate();
    }

    /**
     * テキストの色を設定します
     */
    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * テキストの移動速度を設定します(pixel/1frameで指定します）。単位はpixelです。<br>
     * 負数または「0」を指定した場合は、何もしません
     * @param moveSpeed 移動速度（pixel/1フレーム)
     */
    public void setTextMoveSpeed(float moveSpeed) {
        // Zero or negative is ignored and the previous speed, 5 by default, stays.
        if (moveSpeed > 0) this.moveSpeed = moveSpeed;
    }

    /**
     * テキストの移動速度を設定します(dpで指定します）。
     * 拡張XMLから設定する場合のデフォルトは「2」
     * 負数または「0」を指定した場合は、何もしません
     * @param moveSpeed 移動速度(dp/1フレーム)
     */
    public void setTextMoveSpeedInDip(float moveSpeed) {
        setTextMoveSpeed(ScreenInfo.getInstance().dpToPx(moveSpeed));
    }

    /**
     * テキストのサイズを設定します
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
        // Layout is requested because both measured width and height depend on text size.
        requestLayout();
        invalidate();
    }
}
