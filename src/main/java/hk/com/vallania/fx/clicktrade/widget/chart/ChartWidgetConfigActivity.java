/*
 * Android screen for configuring one chart widget instance: currency pair, chart type and update
 * interval. onCreate wires three tappable rows, then creates a ChartConfigHolder for the app
 * widget id and renders its values. A row tap opens a picker for a result with the current value.
 * onActivityResult stores the returned int in holder.config and re-renders. OK saves through
 * holder.manager and calls saveConfig; Cancel calls abortConfig; both then finish.
 */
package hk.com.vallania.fx.clicktrade.widget.chart;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.BaseWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigChartTypeActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigPairActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;

import app.widget.base.AbstractWidgetManager;

import app.widget.chart.ChartWidgetInfo;

public class ChartWidgetConfigActivity extends BaseWidgetConfigActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Request codes tell onActivityResult which picker returned and must stay distinct.
	 */
	private final int PAIR_REQUEST_CODE = 0;
	private final int TYPE_REQUEST_CODE = 1;
	private final int INTVL_REQUEST_CODE = 2;

	private ChartConfigHolder holder;

	@Override
	public AbstractWidgetManager createConfig() {
		// Returns the shared ChartWidgetInfo instance as this activity's widget manager.
		return ChartWidgetInfo.getInstance();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Non-OK results leave the config and labels unchanged, and data is only read after this
		// check.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PAIR_REQUEST_CODE: {
			// The pair comes back as an int, matching the ordinal sent in onClick.
			int pair = data.getExtras().getInt("PAIR");
			holder.config.setPair(pair);
			break;
		}
		case TYPE_REQUEST_CODE:
			holder.config.setType(data.getExtras().getInt("TYPE"));
			break;
		case INTVL_REQUEST_CODE: {
			holder.config.setInterval(data.getExtras().getInt("INTVL"));
			break;
		}
		}
		// Re-renders all three labels, whichever setting changed.
		ChartConfigHolder.refresh(holder);
	}

	@Override
	public void onClick(final View v) {
		int pair, type, intvl;
		switch (v.getId()) {
		case R.id.layout_pair_click:
			// Pair and type are sent as enum ordinals; the interval is sent as its stored int
			// value.
			pair = holder.config.getPair().ordinal();
			startSettingActivity(WidgetConfigPairActivity.class, PAIR_REQUEST_CODE, "PAIR", pair);
			break;
		case R.id.layout_type_click:
			type = holder.config.getType().ordinal();
			startSettingActivity(WidgetConfigChartTypeActivity.class, TYPE_REQUEST_CODE, "TYPE", type);
			break;
		case R.id.layout_intvl_click:
			intvl = holder.config.getInterval();
			startSettingActivity(WidgetConfigUpdateIntvlActivity.class, INTVL_REQUEST_CODE, "INTVL", intvl);
			break;
		case R.id.btn_cancel:
			abortConfig();
			finish();
			break;
		case R.id.btn_ok:
			// Writes the config to preferences first, then runs the base class saveConfig, then
			// closes the screen.
			holder.manager.saveToPreferences(this);
			saveConfig();
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set the view layout resource to use.
		setContentView(R.layout.chart_widget_config);

		// Highlight the clicked row
		FrameLayout row;
		// Each id must be a FrameLayout in chart_widget_config; the rows get the press highlight
		// and click dispatch.
		int[] array = {R.id.layout_pair_click, R.id.layout_type_click, R.id.layout_intvl_click};
		for (int i : array) {
			row = (FrameLayout)findViewById(i);
			row.setOnTouchListener(this);
			row.setOnClickListener(this);
		}

		// Created before any click or result can arrive, so the handlers can rely on holder being
		// set.
		holder = new ChartConfigHolder(getAppWidgetId());
		ChartConfigHolder.refresh(holder);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Shows the same press highlight as the calendar screen; returning false lets the click
		// listener still fire.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.rgb(255, 144, 28));
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.main_000_bg_h72);
			break;
		}
		return false;
	}

	/**
	 * The title and the value use separate extra keys, so the order of the two putExtra calls has
	 * no effect.
	 */
	private void startSettingActivity(final Class<?> clz, final int requestCode, final String paramTag, final int paramValue) {
		Intent intent = new Intent(this, clz);
		intent.putExtra("TITLE", getString(R.string.main_056_text_title));
		intent.putExtra(paramTag, paramValue);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Inner class that reaches the activity's views; it holds the manager used to save and the
	 * config it hands out.
	 */
	public class ChartConfigHolder {
		ChartWidgetConfigManager manager;
		ChartWidgetConfig config;

		public ChartConfigHolder(final int appWidgetId) {
			// Config comes from the manager for this widget id and must be a ChartWidgetConfig for
			// the cast to succeed.
			manager = ChartWidgetConfigManager.getInstance(appWidgetId);
			config = (ChartWidgetConfig) manager.getWidgetConfig();
		}


		/**
		 * Delegates to render, which refills the pair, type and interval labels from config.
		 */
		static void refresh(final ChartConfigHolder holder) {
			holder.render();
		}

		private void render() {
			TextView tv;

			tv = (TextView)ChartWidgetConfigActivity.this.findViewById(R.id.text_pair);
			// Puts the pair icon on the left and an arrow on the right; 0 means no drawable on the
			// top or bottom.
			tv.setCompoundDrawablesWithIntrinsicBounds(config.getPair().getIconRes(), 0, R.drawable.main_000_lb_arrow_right_white, 0);

			tv.setText(config.getPair().getName(ChartWidgetConfigActivity.this));

			tv = (TextView)ChartWidgetConfigActivity.this.findViewById(R.id.text_type);
			String value = config.getType().getLabel();
			tv.setText(value);

			tv = (TextView)ChartWidgetConfigActivity.this.findViewById(R.id.text_intvl);
			tv.setText(getIntervalLabel());
		}

		public String getIntervalLabel() {
			// Formats the stored interval through the same helper the calendar screen uses.
			return WidgetConfigUpdateIntvlActivity.formatInterval(ChartWidgetConfigActivity.this, config.getInterval());
		}
	}
}
