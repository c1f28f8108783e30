/*
 * Drives chart data loading for ChartActivity. load and loadData stop any running task, then start
 * either a tick poller or a price-history poller depending on the activity's interval. Each
 * response is parsed into ChartBar objects; the first batch replaces the chart's data and later
 * batches are appended, with hasData deciding which. Once data exists, each request carries the
 * latest bar's timestamp. On failure the loading view is removed, polling stops unless the error
 * type is A, and a dialog is shown whose button actions come back through onAction.
 */
package chart;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ChartActivity;
import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorType;
import app.quote.AppUtils;
import app.quote.CurrencyPair;
import app.quote.QuotePoller;
import app.quote.QuoteListener;
import app.trade.request.TickList;
import app.trade.request.YonhonneListRequest;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.view.ChartView;

import java.util.ArrayList;
import java.util.List;

public class ChartController implements DialogManager.ActionCallback {
    private static final String TAG = "q0.f";
    /**
     * Static, so it is shared by every controller: when set, the next showLoading inflates the
     * full-screen chart_loading layout once and then clears the flag.
     */
    private static boolean loadingFirst;
    private View loadingView;
    private ChartActivity activity;
    private Task currentTask;
    /**
     * False until a batch arrives after load; it decides replace versus append and whether
     * getLatestLabel returns a timestamp.
     */
    private boolean hasData;

    public ChartController(ChartActivity activity) {
        this.activity = activity;
    }

    private interface Task {
        void start();

        void stop();
    }

    private abstract class ResultHandler<T extends HttpRequestData, DATA> implements
            QuoteListener<T> {
        /**
         * Records that fail to parse are skipped. An empty first batch still sets empty data and
         * marks hasData, so later batches are appended.
         */
        @Override
        public void onData(T data) {
            removeLoadingView();
            List<ChartBar> bars = new ArrayList<ChartBar>();

            for (DATA src : extractItems(data)) {
                ChartBar dest = new ChartBar();
                if (fillBar(dest, src)) {
                    bars.add(dest);
                }
            }

            if (!hasData) {
                getChartView().setChartData(getInterval(), bars);
                hasData = true;
            } else {
                getChartView().appendData(bars);
            }
        }

        public abstract List<DATA> extractItems(T data);

        public abstract boolean fillBar(ChartBar dest, DATA src);

        @Override
        public void onFailure(ErrorInfo error) {
            DebugLog.logVerbose(TAG, "onError:" + error);
            removeLoadingView();

            // polling keeps running for ErrorType.A
            if (error.getType() != ErrorType.A) {
                cancelCurrent();
            }
            AppUtils.showPollResultDialog(activity, error, ChartController.this);
        }
    }

    private class HistoryResultHandler extends
            ResultHandler<YonhonneListRequest, YonhonneListRequest.Yonhonne> {

        @Override
        public List<YonhonneListRequest.Yonhonne> extractItems(YonhonneListRequest data) {
            return data.getYonhonnes();
        }

        @Override
        public boolean fillBar(ChartBar dest, YonhonneListRequest.Yonhonne src) {
            return dest.fillFromBar(src);
        }

    }

    private class TickResultHandler extends ResultHandler<TickList, TickList.Tick> {
        @Override
        public List<TickList.Tick> extractItems(TickList data) {
            return data.getTicks();
        }

        @Override
        public boolean fillBar(ChartBar dest, TickList.Tick src) {
            return dest.fillFromTick(src);
        }
    }

    /**
     * Polls ticks for the current pair. The latest label is null until data exists, so the first
     * request goes out without a timestamp.
     */
    private class TickTask extends QuotePoller<TickList> implements Task {
        @Override
        public TickList createSession() {
            String pairName = getDataStore().getCode();
            String request = getLatestLabel();
            return TickList.create(pairName, request, null);
        }

        @Override
        public void start() {
            start(new TickResultHandler(), getTickReloadTime());
        }
    }

    private class PriceHistoryTask extends QuotePoller<YonhonneListRequest> implements Task {
        @Override
        public YonhonneListRequest createSession() {
            String pairName = getDataStore().getCode();

            String request = getLatestLabel();
            // The interval is sent as its ordinal in decimal, e.g. MIN30 becomes "4".
            return YonhonneListRequest.create(pairName, Integer.toString(getInterval().ordinal()),
                                              request, null);
        }

        @Override
        public void start() {
            start(new HistoryResultHandler(), getYonhonneReloadTime());
        }
    }

    /**
     * Interval TICK selects the tick poller, and every other interval selects price history.
     */
    private Task createLoader() {
        if (!getInterval().isTick()) {
            return new PriceHistoryTask();
        } else {
            return new TickTask();
        }
    }

    /**
     * Clears the reference as well as hiding the view, so isLoading reports false until
     * showLoading runs again.
     */
    private void removeLoadingView() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        loadingView = null;
    }

    public static void setLoadingFirst(boolean v) {
        loadingFirst = v;
    }

    // Overlay of progress on app view
    private void showLoading(boolean isRefresh) {
        if (loadingFirst) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.chart_loading, null);

            activity.addContentView(view, new FrameLayout.LayoutParams(BaseActivity.fullLayoutParams));
            loadingView = view;

            loadingFirst = false;
        } else {
            loadingView = BaseActivity.showProgressOverlay(activity, isRefresh);
        }
    }

    @Override
    public void onAction(DialogInterface dialog, DialogManager.DialogAction action) {
        switch (action) {
        case ACTION_FINISH_APP:
            BaseActivity.finishAll();
            break;

        case ACTION_RECONNECT:
            reconnect();
            break;

        default:
            break;
        }
    }

    // Data source
    public ChartBar.Interval getInterval() {
        return activity.getChartType();
    }

    public ChartView getChartView() {
        return activity.getChartView();
    }

    public CurrencyPair getDataStore() {
        return activity.getCurrencyPair();
    }

    /**
     * Returns null before the first batch, when there is no chart view, or when the view has no
     * latest bar. Otherwise it returns a yyyyMMddHHmm string for bars or a yyyyMMddHHmmss string
     * for ticks.
     */
    public String getLatestLabel() {
        if (!hasData) {
            return null;
        }
        if (getChartView() == null) {
            return null;
        }

        ChartBar latest = getChartView().getLatestData();
        if (latest == null) {
            return null;
        }

        if (!getInterval().isTick()) {
            return latest.formatCompactMinute();
        } else {
            return latest.formatCompactSecond();
        }
    }

    // Interface
    public void cancelLoading() {
        cancelCurrent();
    }

    /**
     * True only while a loading view is held and visible.
     */
    public boolean isLoading() {
        if (loadingView == null) {
            return false;
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    public void reconnect() {
        load(false);
    }

    /**
     * The old task is stopped first so that its responses cannot append to the view that is about
     * to be reset. Clearing hasData makes the next response replace the data and makes the first
     * request carry no timestamp.
     */
    public void load(boolean isRefresh) {
        cancelCurrent();
        this.hasData = false;
        getChartView().reset();
        removeLoadingView();
        showLoading(isRefresh);
        currentTask = createLoader();
        currentTask.start();
    }

    /**
     * Shows the given bars at once. Because hasData is true, the new poller asks from their latest
     * bar and appends what it receives.
     */
    public void loadData(List<ChartBar> values) {
        cancelCurrent();
        this.hasData = true;
        getChartView().setChartData(getInterval(), values);
        currentTask = createLoader();
        currentTask.start();
    }

    /**
     * Safe to call repeatedly: after the first call currentTask is null and later calls do
     * nothing.
     */
    public void cancelCurrent() {
        if (currentTask != null) {
            currentTask.stop();
            currentTask = null;
        }
    }
}
