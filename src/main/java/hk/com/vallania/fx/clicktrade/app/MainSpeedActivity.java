/*
 * Shows the speed-order screen, handing almost everything to one OrderController. Rate updates,
 * key events, clicks, the currency pair and the position id go to the controller first, and key
 * events and clicks fall back to MultiFeedActivity when it does not consume them. Lifecycle calls
 * drive the controller: views are set up in onCreate, the agreement is checked in onStart, a pool
 * starts in onResume and shuts down in onPause, and timers are cancelled in onDestroy.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import app.quote.CurrencyPair;

/**
 * スピード注文画面。
 */
public class MainSpeedActivity extends MultiFeedActivity {
    private OrderController feedController = new OrderController(this);
    /**
     * Makes the scroll-arrow setup run only once, on the first time the window gains focus.
     */
    private boolean focusHandled = false;

    /**
     * レートが更新された場合にビューに反映する。
     */
    @Override
    public void onRatesLoaded(Class<?> sourceClass, final RateList result) {
        super.onRatesLoaded(sourceClass, result);
        feedController.applyRateListOnUi(sourceClass, result);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (feedController.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CurrencyPair getPair() {
        return feedController.getPairSettings();
    }

    @Override
    public long getPositionId() {
        return feedController.getSuuryouValue();
    }

    @Override
    public void onClick(final View view) {
        if (feedController.onClick(view)) {
            return;
        }
        super.onClick(view);
    }

    @Override
    public boolean isFullscreenChart() {
        return true;
    }

    @Override
    protected void onPrepareChartIntent(final Intent intent) {
        feedController.putSuuryouExtra(intent);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views exist when initViews reads them.
        setContentView(R.layout.main_speed);
        super.onCreate(savedInstanceState);

        feedController.initViews(savedInstanceState);
        feedController.reconnectPending = true;
    }

    @Override
    public void onStart() {
        super.onStart();

        feedController.checkAgreement();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // 初回フォーカス取得時にスクロール矢印を設定
        if (hasFocus && !focusHandled) {
            ArrowControllingScrollView.initArrows(this);
            focusHandled = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before super.onDestroy runs.
        feedController.cancelTimers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        feedController.shutdownPool();

    }

    @Override
    protected void onResume() {
        super.onResume();
        feedController.startPool();
    }
}
