/*
 * Portrait chart screen that adds period, zoom, chart-settings and side-bar controls on top of
 * ChartActivity. setupViews hides the minute-period sheets and the side bar, registers this
 * activity as the click listener for every control, and attaches the vertical seek bar to both
 * this activity and the chart view. A period tap maps the button to a ChartBar.Interval, sets it
 * as the chart type, and reconnects the data handler only when the interval changed.
 * onChartChanged maps the current interval back to a button id and highlights one of the five
 * shortcut buttons, relabelling the minute shortcut for minute intervals.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import chart.ChartBar;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.VerticalSeekBar;
import app.quote.CurrencyPair;
import app.alert.ScreenInfo;

/**
 * チャート画面
 */
public class ChartActivityPortrait extends ChartActivity {
    /**
     * Ordered by ChartBar.Interval ordinal, because onChartChanged indexes this array with
     * getChartType().ordinal(). The order here must match the enum's declaration order. For
     * example, an interval with ordinal 9 resolves to cp_btn_15min.
     */
    private static final int[] periodButtonIds = {
        R.id.cp_btn_tick, R.id.cp_btn_1min, R.id.cp_btn_5min, R.id.cp_btn_10min,
        R.id.cp_btn_30min, R.id.cp_btn_60min, R.id.cp_btn_day, R.id.cp_btn_week, R.id.cp_btn_month,
        R.id.cp_btn_15min, R.id.cp_btn_240min, R.id.cp_btn_480min
    };

    /**
     * Only these buttons get a selected state. All minute intervals are represented by cp_btn_min.
     */
    private static final int[] shortcutButtonIds = {
        R.id.cp_btn_tick, R.id.cp_btn_min, R.id.cp_btn_day, R.id.cp_btn_week, R.id.cp_btn_month
    };

    @Override
    public void onClick(View view) {
        // The base class sees every click first; this switch then handles the portrait-only
        // controls.
        super.onClick(view);
        switch (view.getId()) {
        case R.id.cp_btn_tick:
        case R.id.cp_btn_day:
        case R.id.cp_btn_week:
        case R.id.cp_btn_month:
        case R.id.cp_btn_1min:
        case R.id.cp_btn_5min:
        case R.id.cp_btn_10min:
        case R.id.cp_btn_15min:
        case R.id.cp_btn_30min:
        case R.id.cp_btn_60min:
        case R.id.cp_btn_240min:
        case R.id.cp_btn_480min: {
            ChartBar.Interval interval = periodForButton(view.getId());
            ChartBar.Interval oldInterval = getChartType();
            setChartType(interval);
            // Tapping the period already shown does not reconnect, which avoids a needless reload.
            if (interval != oldInterval) {
                dataHandler.reconnect();
            }
            break;
        }
        case R.id.cp_btn_min:
            // Both minute sheets are shown or hidden together, and sheet 2's visibility decides
            // which way the toggle goes.
            final View sheet = findViewById(R.id.portrait_chart_select_button_2);
            if (sheet.getVisibility() == View.VISIBLE) {
                sheet.setVisibility(View.GONE);
                findViewById(R.id.portrait_chart_select_button_3).setVisibility(View.GONE);
            }else {
                sheet.setVisibility(View.VISIBLE);
                findViewById(R.id.portrait_chart_select_button_3).setVisibility(View.VISIBLE);
            }
            break;
        case R.id.cp_btn_plus:
            getChartView().zoomIn();
            break;
        case R.id.cp_btn_minus:
            getChartView().zoomOut();
            break;
        case R.id.cp_btn_chart_setting:
            // Finishes this screen before starting the settings screen, so this screen is not left
            // underneath it.
            finish();
            this.startActivity(new Intent(this, TechnicalChartActivity.class));
            break;
        case R.id.cp_btn_tab_right: {
            findViewById(R.id.cp_btn_tab_left).setVisibility(View.VISIBLE);
            findViewById(R.id.cp_portrait_side_bar).setVisibility(View.GONE);
            findViewById(R.id.cp_btn_tab_right).setVisibility(View.GONE);
            // The chart area depends on whether the side panel is showing, which hasSidePanel
            // reports, so it is resized after each toggle.
            updateChartSize();
        } break;
        case R.id.cp_btn_tab_left: {
            findViewById(R.id.cp_portrait_side_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.cp_btn_tab_right).setVisibility(View.VISIBLE);
            findViewById(R.id.cp_btn_tab_left).setVisibility(View.GONE);
            updateChartSize();
        } break;
        }
    }

    // 表示対象の通貨ペアを返す
    @Override
    public CurrencyPair getPair() {
        return this.getCurrencyPair();
    }

    // 表示対象建玉の玉IDを返す
    @Override
    public long getPositionId() {
        // 0 means no particular position is targeted on this screen.
        return 0l;
    }

    // レイアウトファイル
    @Override
    public int getLayoutId() {
        // ScreenInfo may replace the base layout id with a large-screen variant.
        return ScreenInfo.getInstance().toLargeLayout(R.layout.chart_portrait);
    }

    // 背景画像
    @Override
    protected int getIconResId() {
        return R.drawable.main_014_bg_setting_main;
    }

    // 初期化処理
    @Override
    public void setupViews() {
        // Initial state: the minute sheets and the side bar are hidden, and only the left tab is
        // visible to open the side bar.
        findViewById(R.id.portrait_chart_select_button_2).setVisibility(View.GONE);
        findViewById(R.id.portrait_chart_select_button_3).setVisibility(View.GONE);
        findViewById(R.id.cp_portrait_side_bar).setVisibility(View.GONE);
        findViewById(R.id.cp_btn_tab_right).setVisibility(View.GONE);

        findViewById(R.id.cp_btn_tick).setOnClickListener(this);
        findViewById(R.id.cp_btn_min).setOnClickListener(this);
        findViewById(R.id.cp_btn_day).setOnClickListener(this);
        findViewById(R.id.cp_btn_week).setOnClickListener(this);
        findViewById(R.id.cp_btn_month).setOnClickListener(this);
        findViewById(R.id.cp_btn_tab_left).setOnClickListener(this);
        findViewById(R.id.cp_btn_1min).setOnClickListener(this);
        findViewById(R.id.cp_btn_5min).setOnClickListener(this);
        findViewById(R.id.cp_btn_10min).setOnClickListener(this);
        findViewById(R.id.cp_btn_15min).setOnClickListener(this);
        findViewById(R.id.cp_btn_30min).setOnClickListener(this);
        findViewById(R.id.cp_btn_60min).setOnClickListener(this);
        findViewById(R.id.cp_btn_240min).setOnClickListener(this);
        findViewById(R.id.cp_btn_480min).setOnClickListener(this);
        findViewById(R.id.cp_btn_tab_right).setOnClickListener(this);
        findViewById(R.id.cp_btn_chart_setting).setOnClickListener(this);
        findViewById(R.id.cp_btn_plus).setOnClickListener(this);
        findViewById(R.id.cp_btn_minus).setOnClickListener(this);
        this.bindButtons();

        VerticalSeekBar bar = (VerticalSeekBar) findViewById(R.id.cp_btn_fader);
        bar.setOnSeekBarChangeListener(this);
        ((ChartView) findViewById(R.id.chart_main)).setSeekBar(bar);
    }

    @Override
    protected boolean hasSidePanel() {
        View panel = findViewById(R.id.cp_portrait_side_bar);
        // Returns false when the inflated layout has no side-bar view at all.
        if (panel == null) return false;
        return panel.getVisibility() == View.VISIBLE;
    }

    private void selectPeriodButton(int id) {
        for (int shortcutId : shortcutButtonIds) {
            Button button = (Button) this.findViewById(shortcutId);
            button.setSelected(shortcutId == id);
        }
    }

    @Override
    public void onChartChanged() {
        // Relies on periodButtonIds having one entry per interval in ordinal order.
        int id = periodButtonIds[getChartType().ordinal()];
        // Any chart change collapses the minute sheets, including a change started from those
        // sheets.
        int visibility = View.GONE;
        findViewById(R.id.portrait_chart_select_button_2).setVisibility(visibility);
        findViewById(R.id.portrait_chart_select_button_3).setVisibility(visibility);
        switch (id) {
        case R.id.cp_btn_tick:
        case R.id.cp_btn_day:
        case R.id.cp_btn_week:
        case R.id.cp_btn_month:
            this.selectPeriodButton(id);
            break;
        case R.id.cp_btn_1min:
        case R.id.cp_btn_5min:
        case R.id.cp_btn_10min:
        case R.id.cp_btn_15min:
        case R.id.cp_btn_30min:
        case R.id.cp_btn_60min:
        case R.id.cp_btn_240min:
        case R.id.cp_btn_480min:
            // The minute shortcut stands in for all eight minute intervals and takes its label
            // from the chosen interval's button. For example, 30 minutes highlights cp_btn_min and
            // shows the label for cp_btn_30min.
            this.selectPeriodButton(R.id.cp_btn_min);
            Button button = (Button) this.findViewById(R.id.cp_btn_min);
            button.setText(getIntervalLabel(id));
            break;
        }
    }

    private static ChartBar.Interval periodForButton(int id) {
        switch (id) {
        case R.id.cp_btn_1min:
            return ChartBar.Interval.MIN01;
        case R.id.cp_btn_5min:
            return ChartBar.Interval.MIN05;
        case R.id.cp_btn_10min:
            return ChartBar.Interval.MIN10;
        case R.id.cp_btn_15min:
            return ChartBar.Interval.MIN15;
        case R.id.cp_btn_30min:
            return ChartBar.Interval.MIN30;
        case R.id.cp_btn_60min:
            return ChartBar.Interval.MIN60;
        case R.id.cp_btn_240min:
            return ChartBar.Interval.MIN240;
        case R.id.cp_btn_480min:
            return ChartBar.Interval.MIN480;
        case R.id.cp_btn_day:
            return ChartBar.Interval.DAY;
        case R.id.cp_btn_week:
            return ChartBar.Interval.WEEK;
        case R.id.cp_btn_month:
            return ChartBar.Interval.MONTH;
        // The default also covers cp_btn_tick, which has no case of its own, and any id not
        // listed.
        default:
            return ChartBar.Interval.TICK;
        }
    }
}
