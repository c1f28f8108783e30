/*
 * Drives one home-screen chart widget: it builds an image URL from the widget's configured pair
 * and type, downloads it asynchronously, and pushes the bitmap into RemoteViews. Success and
 * failure both feed a small state machine and re-arm alarm 0, and onAlarm2 turns each alarm 0 into
 * a new download, so refreshing keeps repeating. The lifecycle order is onStart2 (load config,
 * draw buttons, then wake), onWakeup2 (download), onSleep2 (cancel alarm) and onDelete2 (sleep,
 * then finish config migration).
 */
package app.widget.chart;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.http.AsyncTask;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.ImageLoadParam;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateMachine;

import app.trade.request.ImageLoadTask;

import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorInfoAdapter;
import app.alert.ErrorType;

import app.widget.base.AbstractWidgetManager;

public class ChartWidget extends WidgetStateHandler {
    // ビュー
    private static final int[] bodyViewIds = new int[] {
        R.id.layout_body,
    };

    /** エラー表示文字列ID */
    private static final int[] stringIds = new int[] {
        R.string.common_text_empty,
        R.string.wdgt_053_text_error_1,
        R.string.wdgt_053_text_error_2,
        R.string.wdgt_053_text_erorr_3,
    };

    // メンバ
    private ChartWidgetConfigManager configManager;
    /**
     * Context kept from construction; it supplies the package name for every RemoteViews built
     * here and launches the app from the button.
     */
    private Context context4;

    public ChartWidget(Context context, int widgetId) {
        super(context, widgetId);
        this.context4 = context;
        // Config manager for this widget id; its settings must be loaded from preferences in
        // onStart2 before getConfig is read.
        configManager = ChartWidgetConfigManager.getInstance(widgetId);
    }

    // ---- 設定 ----
    // URL
    private String getChartImageUrl() {
        // The base URL is joined to the file name with no separator added, so the stored value
        // must already end where the file name begins.
        return ClientConfigLoader.getPreferences().getString("KEY_URL_CHARTIMAGEURL", "");
    }

    // 設定
    private ChartWidgetConfig getConfig() {
        return configManager.getWidgetConfig();
    }

    // チャート画像ファイル名
    private String getChartImageFileName() {
        // With pair code P and type code T this yields "wdgt_055_P_T.png".
        return "wdgt_055_" + getConfig().getPair().getCode() + "_" + getConfig().getType().getCode() + ".png"; 
    }

    // 定期更新
    private long getReloadTime() {
        // The configured interval is passed along with a preference key to the inherited
        // getIntervalMillis, which turns them into the alarm delay.
        return getIntervalMillis(getConfig().getInterval(), "KEY_WIDGET_CHARTRELOADTIME");
    }


    // ---- ビュー操作 ----
    // 全部表示・非表示 (ステータス等以外）
    private void setBodyVisible(RemoteViews views, boolean visible) {
        for (int viewId : bodyViewIds) {
            views.setViewVisibility(viewId, visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // チャート画像表示（通常状態のみ）
    private void showChart(ImageLoadParam param) {
        // Draws only while the state machine is in state 0, the state onChartLoaded moves to just
        // before calling this.
        if (getStateMachine().getState() != 0) {
            return;
        }

        RemoteViews views = new RemoteViews(context4.getPackageName(), getLayoutId());
        setBodyVisible(views, true);

        views.setImageViewBitmap(R.id.img_chart, param.getBitmap());

        // The override below also stamps the pair icon and name onto these views.
        updateViews(views);
    }


    // ---- 各種読込 できたか ----
    public void onChartLoaded(ImageLoadParam param) {
        // Schedules the next refresh before drawing, so the polling cycle continues even if
        // drawing does not happen.
        setAlarm2(0, getReloadTime());
        getStateMachine().transition(0, 0);

        showChart(param);
    }


    // ---- 各種読込 -----
    public void loadChartImage() {
        AsyncTask<ImageLoadParam, Void, ImageLoadParam> task = new ImageLoadTask() {
            @Override
            protected synchronized void onPostExecute(ImageLoadParam result) {
                super.onPostExecute(result);

                // Classifies the finished load in background dialog mode; only ErrorType.OK counts
                // as success.
                ErrorInfoAdapter errorInfo = new ErrorInfoAdapter(result, DialogManager.DialogMode.BACKGROUND);
                if (errorInfo.getType() == ErrorType.OK) {
                    onChartLoaded(result);
                } else {
                    onLoadError(errorInfo);
                }
            }
        };

        ImageLoadParam param = new ImageLoadParam();
        // Same inputs give the same URI, so each refresh fetches the latest image for the current
        // pair and type.
        param.setUri(getChartImageUrl() + getChartImageFileName());
        task.execute(param);
    }

    // ---- エラー ----
    @Override
    public int[] getErrorIds() {
        return stringIds;
    }

    /**
     * Moves the machine to state 1 with an event derived from the error type, then re-arms alarm 0
     * so a failed load is retried after the normal interval.
     */
    public void onLoadError(ErrorInfo errorInfo) {
        getStateMachine().transition(1,
                                     WidgetStateMachine.toEvent(errorInfo.getType()));
        setAlarm2(0, getReloadTime());
    }

    @Override
    public int getLayoutId() {
        // Layout used both for fresh RemoteViews and for the button updates in onStart2.
        return R.layout.chart_widget;
    }

    @Override
    public AbstractWidgetManager createConfig() {
        return ChartWidgetInfo.getInstance();
    }

    // ---- ボタン ----
    // アラーム
    @Override
    public void onAlarm2(int requestCode) {
        super.onAlarm2(requestCode);

        // When offline, neither an alarm nor the update button starts a download.
        if (isOffline()) {
            return;
        }

        // 状態判定
        if (requestCode == 0) {
            // チャート取得
            loadChartImage();
        }
    }

    // クリック
    @Override
    public void onClick2(int layoutId) {
        super.onClick2(layoutId);

        switch (layoutId) {
        case R.id.btn_app:
            context4.startActivity(createConfig().createLoadingIntent(context4));
            break;

        // Manual update reuses the alarm path, including its offline check.
        case R.id.btn_update:
            // 定期更新
            onAlarm2(0);
            break;
        }
    }

    // ---- ウィジェット ----
    // 削除
    @Override
    public void onDelete2() {
        super.onDelete2();

        // Cancels the pending alarm before the config manager finishes its migration for this
        // widget.
        onSleep2();
        configManager.finishMigration(context4);
    }

    // 休眠
    @Override
    public void onSleep2() {
        super.onSleep2();

        // アラーム取り消し
        cancelAlarm2(0);
    }

    // 開始
    @Override
    public void onStart2() {
        super.onStart2();

        // メモリ準備
        configManager.loadFromPreferences(context4);

        // ボタン表示
        updateWidget(getLayoutId(), R.id.btn_app);
        // Both buttons are wired before the first full redraw.
        updateWidget(getLayoutId(), R.id.btn_update);

        // 初期化
        updateViews(new RemoteViews(context4.getPackageName(), getLayoutId()));

        // Starts the first download right away instead of waiting for an alarm.
        onWakeup2();
    }

    // 復帰
    @Override
    public void onWakeup2() {
        super.onWakeup2();

        // チャート取得
        loadChartImage();
    }

    // 画面描画
    @Override
    public void updateViews(RemoteViews views) {
        // 表示設定(通貨ペア）
        views.setViewVisibility(R.id.img_pair, View.VISIBLE);
        // Pair icon and name are set on every RemoteViews pushed from here, so body updates cannot
        // leave the header empty.
        views.setViewVisibility(R.id.text_pair, View.VISIBLE);

        // 表示内容（通貨ペア）
        views.setImageViewResource(R.id.img_pair, getConfig().getPair().getIconRes());
        views.setTextViewText(R.id.text_pair, getConfig().getPair().getName(context4));

        super.updateViews(views);
    }
}
