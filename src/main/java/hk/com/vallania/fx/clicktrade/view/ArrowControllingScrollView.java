/*
 * ScrollView that shows or hides separate up and down arrow ImageViews depending on whether
 * content lies above or below the visible area. Static helpers find the view in an Activity by its
 * layout id and wire up the arrows. enableArrowScroll blocks finger scrolling with a listener that
 * consumes every touch, and disableArrowScroll removes that listener; both return to the top. The
 * vertical scrollbar is shown only while a finger is down.
 */
package hk.com.vallania.fx.clicktrade.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ScrollView;

import hk.com.vallania.fx.clicktrade.R;

/**
 * スクロールビューの上下に
 * スクロール用の矢印ボタンを表示できるようにするクラス
 *
 *
 */
public class ArrowControllingScrollView extends ScrollView {

    /**
     * Null until setArrows is called; updateArrows and enableArrowScroll skip null arrows.
     */
    private ImageView upArrow;
    private ImageView downArrow;

    private static class TouchBlocker implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the event before the view's own onTouchEvent, so dragging
            // cannot scroll the view.
            return true;
        }
    }

    /**
     * インスタンス生成。
     * @param context コンテキスト。
     * @param attrs Attributes。
     */
    public ArrowControllingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * インスタンス生成。
     * @param context コンテキスト。
     * @param attrs Attributes。
     * @param defStyle スタイル。
     */
    public ArrowControllingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 指定された Activity から ArrowControllingScrollView を返します。
     * @param activity Activity。
     * @return ArrowControllingScrollView。
     */
    public static ArrowControllingScrollView find(Activity activity) {
        return (ArrowControllingScrollView) activity.findViewById(
                R.id.arrow_controlling_scroll_view);
    }

    /**
     * 指定された Activity でスクロール用矢印ボタンの初期化を行います。
     * @param activity Activity。
     */
    public static void initArrows(Activity activity) {
        ArrowControllingScrollView scrollView = find(activity);
        // Returns quietly when the Activity's layout has no such view.
        if (scrollView == null) {
            return;
        }
        scrollView.setArrows(
                (ImageView) activity.findViewById(R.id.scroll_arrow_up),
                (ImageView) activity.findViewById(R.id.scroll_arrow_down));
        scrollView.resetPosition();
    }

    /**
     * 指定された Activity のスクロール位置を初期位置にリセットします。
     * @param activity Activity。
     */
    public static void reset(Activity activity) {
        ArrowControllingScrollView scrollView = find(activity);
        if (scrollView == null) {
            return;
        }
        scrollView.resetPosition();
    }

    /**
     * 現在のスクロール位置に応じて
     * 上下のスクロール用矢印ボタンの表示/非表示を制御します。
     * @param y スクロール位置。
     */
    public void updateArrows(int y) {
        boolean hideUpArrow = false;
        boolean hideDownArrow = false;
        View content = getChildAt(0);
        if (content != null) {
            // Example: view 400 and content 1000 hide the up arrow at y 0 and the down arrow only
            // at exactly y 600, showing both in between. Content no taller than the view hides
            // both arrows.
            if (getHeight() >= content.getHeight()) {
                hideUpArrow = true;
                hideDownArrow = true;
            } else {
                if (y == 0) {
                    hideUpArrow = true;
                }
                if (y + getHeight() == content.getHeight()) {
                    hideDownArrow = true;
                }
            }
        }

        if (upArrow != null) {
            upArrow.setVisibility(hideUpArrow ? View.INVISIBLE : View.VISIBLE);
        }
        if (downArrow != null) {
            downArrow.setVisibility(hideDownArrow ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * スクロール矢印を動作させられるようにします。
     */
    public void enableArrowScroll() {
        // 最初に一番上を表示する。
        resetPosition();

        // スクロールさせないようにする
        setOnTouchListener(new TouchBlocker());

        // Fading Edge を無効にする
        setFadingEdgeLength(0);

        // 矢印を隠す。
        if (upArrow != null) {
            // Hides both arrows even though resetPosition has just updated them, so they stay
            // invisible until the next scroll change calls updateArrows.
            upArrow.setVisibility(View.INVISIBLE);
        }
        if (downArrow != null) {
            downArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * スクロール矢印を動作させないようにします。
     */
    public void disableArrowScroll() {
        // スクロールさせられるようにする
        setOnTouchListener(null);

        // デフォルトのFading Edgeの長さを設定する
        setFadingEdgeLength(ViewConfiguration.get(getContext()).getScaledFadingEdgeLength());

        // スクロール位置を戻す
        resetPosition();
    }

    /**
     * スクロール位置を初期状態（一番上）にします。
     */
    public void resetPosition() {
        // スクロール位置を戻す
        scrollTo(0, 0);

        // 上下矢印の表示/非表示を更新する
        updateArrows(0);

        // 縦のスクロールバーは必要ない
        setVerticalScrollBarEnabled(false);
    }

    /**
     * 上下方向の矢印ボタンをセットします。
     * @param upArrow 上方向矢印ボタン。
     * @param downArrow 下方向矢印ボタン。
     */
    public void setArrows(ImageView upArrow, ImageView downArrow) {
        this.upArrow = upArrow;
        this.downArrow = downArrow;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Uses the new top offset, so the arrows follow every scroll, including programmatic
        // scrollTo calls.
        updateArrows(t);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The scrollbar is turned on only for the length of a touch; resetPosition turns it
            // off as well.
            setVerticalScrollBarEnabled(true);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setVerticalScrollBarEnabled(false);
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }
}
