/*
 * Abstract base for chart screens. Subclasses supply the layout, icon, side-panel flag and
 * setupViews, and react to onChartChanged. onCreate calls setupChart, which sets the layout, loads
 * chart type, chart config and the current pair from preferences, builds the views and applies the
 * stored chart type. onResume then asks the ChartController to load data, or loads bars kept from
 * before a rotation. The MultiFeedActivity feed hooks are switched off, both seek bars push their
 * final position to the ChartView slider, and showQuote fills the OHLC header for a bar.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.quote.CurrencyPair;

import chart.ChartBar;
import chart.ChartController;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.config.ChartTypeConfigManager;
import hk.com.vallania.fx.clicktrade.config.CurrencyPairCurrentManager;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.VerticalSeekBar;

import java.util.List;

public abstract class ChartActivity extends MultiFeedActivity
					implements SeekBar.OnSeekBarChangeListener, VerticalSeekBar.OnSeekBarChangeListener {

	private CurrencyPair currencyPair = CurrencyPair.EUR_USD;
	private ChartBar.Interval chartType = ChartBar.Interval.DEFAULT;
	/**
	 * Static so that bars saved in onOrientationChanged outlive this instance; onResume consumes
	 * them and clears the field.
	 */
	private static List<ChartBar> pendingData;
	private static final String TAG9 = ChartActivity.class.getName();
	/**
	 * Every header field; showTickHeaders hides all of them and then shows only summaryIds.
	 */
	private static final int[] headerIds = new int[] { R.id.text_header_h, R.id.text_header_l,
		R.id.text_header_o, R.id.text_header_c, R.id.text_header_date, R.id.text_header_time };
	/** Shown for ticks. */
	private static final int[] summaryIds =
		new int[] { R.id.text_header_c, R.id.text_header_date, R.id.text_header_time };

	/** Returns the width in pixels of the icon bitmap. */
	private int measureIconWidth() {
		// The bitmap is decoded only for its width and recycled right away. setupChart keeps the
		// width in chartWidth, and updateChartSize subtracts it when a side panel is present.
		Bitmap b = BitmapFactory.decodeResource(getResources(), getIconResId());
		int ret = b.getWidth();
		b.recycle();
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.logVerbose(TAG9, "onCreate");
		setupChart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the controller's current request while paused; onResume starts a new load.
		dataHandler.cancelCurrent();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a rotation the saved bars are loaded directly instead of being fetched. The field
		// is cleared so a later resume loads normally.
		if (pendingData != null) {
			dataHandler.loadData(pendingData);
			pendingData = null;
		}
		else
			dataHandler.load(isRefreshNeeded());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The slider is updated only when tracking stops, not on every progress change; the
		// vertical bar does the same in onStopTrackingTouch2.
		getChartView().setSliderValue(seekBar.getProgress());
	}

	public ChartBar.Interval getChartType() {
		return chartType;
	}

	/**
	 * Built when the instance is created, so it exists before setupChart calls cancelLoading.
	 */
	protected ChartController dataHandler = new ChartController(this);

	@Override
	protected boolean shouldLoadData() {
		// Data for this screen comes through dataHandler; these overrides return false or do
		// nothing for the MultiFeedActivity feed hooks.
		return false;
	}
	protected @Override boolean shouldRefresh() {
		return false;
	}
	protected @Override boolean shouldUpdateHeader() {
		return false;
	}
	protected @Override boolean shouldUpdateAsk() {
		return false;
	}
	protected @Override void bindBidAsk() {
	}
	protected @Override void onStartHook() {
	}

	@Override
	public void onStartTrackingTouch2(VerticalSeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch2(VerticalSeekBar seekBar) {
		getChartView().setSliderValue(seekBar.getProgress());
	}

	@Override
	public void onProgressChanged2(VerticalSeekBar seekBar, int progress, boolean fromUser) {
	}

	public ChartView getChartView() {
		// Looked up on each call. It is null without a chart_main view in the current layout, a
		// case onOrientationChanged checks for.
		return (ChartView)findViewById(R.id.chart_main);
	}

	public abstract int getLayoutId();

	public CurrencyPair getCurrencyPair() {
		return currencyPair;
	}

	/**
	 * Set from measureIconWidth in setupChart.
	 */
	protected int chartWidth;

	public int getChartWidth() {
		return chartWidth;
	}

	protected String getIntervalLabel(int id) {
		int res;
		// The cl_ and cp_ button sets map to the same labels. Only cp_ ids have the 240 and 480
		// minute labels, and any unknown id gives the 1 minute label.
		switch (id) {
		case R.id.cl_btn_60min:
		case R.id.cp_btn_60min:
			res = R.string.main_014_chart_btn_60min;
			break;
		case R.id.cl_btn_30min:
		case R.id.cp_btn_30min:
			res = R.string.main_014_chart_btn_30min;
			break;
		case R.id.cl_btn_15min:
		case R.id.cp_btn_15min:
			res = R.string.main_014_chart_btn_15min;
			break;
		case R.id.cl_btn_10min:
		case R.id.cp_btn_10min:
			res = R.string.main_014_chart_btn_10min;
			break;
		case R.id.cl_btn_5min:
		case R.id.cp_btn_5min:
			res = R.string.main_014_chart_btn_5min;
			break;
		case R.id.cp_btn_240min:
			res = R.string.main_014_chart_btn_4hour;
			break;
		case R.id.cp_btn_480min:
			res = R.string.main_014_chart_btn_8hour;
			break;
		default:
			res = R.string.main_014_chart_btn_1min;
			break;
		}
		return getString(res);
	}

	public abstract void setupViews();

	public void hideHeaders() {
		for (int id : headerIds)
			findViewById(id).setVisibility(View.INVISIBLE);
	}

	public void showAllHeaders() {
		for (int id : headerIds)
			findViewById(id).setVisibility(View.VISIBLE);
	}

	public void showTickHeaders() {
		hideHeaders();
		for (int id : summaryIds)
			findViewById(id).setVisibility(View.VISIBLE);
	}

    public void showQuote(ChartBar.Interval type, ChartBar bar) {
    	// A null bar hides all header fields and leaves their text as it was.
    	if (bar == null) {
    		hideHeaders();
    		return;
    	}
    	else if (type == ChartBar.Interval.TICK)
    		showTickHeaders();
    	else
    		showAllHeaders();

    	TextView h = (TextView)findViewById(R.id.text_header_h);
        TextView l = (TextView)findViewById(R.id.text_header_l);
		TextView o = (TextView)findViewById(R.id.text_header_o);
		TextView c = (TextView)findViewById(R.id.text_header_c);
		TextView d = (TextView)findViewById(R.id.text_header_date);
		TextView t = (TextView)findViewById(R.id.text_header_time);
		// The current pair's precision sets the decimal places of all four prices.
		int pre = ForexAndroidApplication.getInstance().getPairPrecision(currencyPair);
        h.setText(AppUtil.formatDecimal(bar.getHigh(), pre));
        l.setText(AppUtil.formatDecimal(bar.getLow(), pre));
		o.setText(AppUtil.formatDecimal(bar.getOpen(), pre));
		c.setText(AppUtil.formatDecimal(bar.getClose(), pre));
		d.setText(bar.formatDate());
		t.setText(bar.formatTime(type));
    }

	protected abstract boolean hasSidePanel();

	protected abstract int getIconResId();

	/**
	 * Passed to dataHandler.load in onResume.
	 */
	public boolean isRefreshNeeded() {
		return false;
	}

	/** Called after the chart type has been changed. */
	public abstract void onChartChanged();

	public void setupChart() {
		setContentView(getLayoutId());

		// Preferences are loaded before setCurrencyPair and setChartType read them, and setupViews
		// runs before setChartType, which calls the subclass's onChartChanged.
		chartWidth = measureIconWidth();
		ChartTypeConfigManager.getInstance().loadFromPreferences(this);
		ChartConfigManager.getInstance().loadFromPreferences(this);

        CurrencyPairCurrentManager.getInstance().loadFromPreferences(this);
        // setCurrencyPair depends on the layout set above, since it writes into
        // main_014_text_tsuka.
        setCurrencyPair(CurrencyPairCurrentManager.getInstance().getCurrent().getValue());

		setupViews();

        setChartType(ChartTypeConfigManager.getInstance().getConfig().getChartType());

        getChartView().setChartActivity(this);
		// Any load in flight is cancelled here; data is requested in onResume.
		dataHandler.cancelLoading();
	}

	public void setChartType(ChartBar.Interval type) {
		// Every change, including the initial one from setupChart, is written back to preferences
		// before onChartChanged runs.
		chartType = type;
		ChartTypeConfigManager.getInstance().getConfig().setChartType(type);
		ChartTypeConfigManager.getInstance().saveToPreferences(this);
		onChartChanged();
	}

	@Override
	protected void onOrientationChanged() {
		if (getChartView() == null)
			return;

		// Keeps the current bars in the static pendingData so the next onResume shows them without
		// a new load.
		pendingData = getChartView().getChartData();
	}

	public void setCurrencyPair(CurrencyPair pair) {
		currencyPair = pair;
		TextView tv = (TextView)findViewById(R.id.main_014_text_tsuka);
		tv.setText(pair.getName(this));
		tv.setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);
	}

	public void updateChartSize() {
		// Frame width minus chartWidth when a side panel is shown; for example, 800 px with a 48
		// px icon leaves 752. Before layout, getWidth and getHeight return 0.
		int w = findViewById(R.id.FrameLayout01).getWidth() - (hasSidePanel() ? chartWidth : 0);
		int h = findViewById(R.id.chart_main).getHeight();
		getChartView().setSize(w, h);
	}
}
