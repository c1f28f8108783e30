/*
 * Holds the behaviour shared by landscape chart screens: interval buttons, zoom, the footer seek
 * bar, the minute sub-menu and the jump to chart settings. Taps map button ids to chart intervals
 * through periodForButton. Whenever the chart changes, onChartChanged maps the interval back to a
 * button and highlights it; minute intervals are grouped under the cl_btn_min button. setupChart
 * sends a portrait device to the portrait chart. The finished flag tells subclasses that the
 * activity was closed during creation.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.HorizontalSeekBar;

import app.alert.ScreenInfo;
import app.alert.DebugLog;

import chart.ChartBar;

public abstract class ChartActivityLandscapeBase extends ChartActivity
{
	/**
	 * Intent key carrying the speed panel's open state between screens.
	 */
	public static String EXTRA_IS_SPEED = "IS_SPEED";
	private static final String TAG = ChartActivityLandscapeBase.class.getName();
	/**
	 * Set by finish(); subclasses check it after super.onCreate to skip further setup.
	 */
	protected boolean finished;
	// Button ids indexed by the ordinal of the chart interval
	private static final int chartButtonIds[] = {
		R.id.cl_btn_tick,		R.id.cl_btn_1min,
		R.id.cl_btn_5min,		R.id.cl_btn_10min,
		R.id.cl_btn_30min,		R.id.cl_btn_60min,
		R.id.cl_btn_day,		R.id.cl_btn_week,
		R.id.cl_btn_month,		R.id.cl_btn_15min,
		R.id.cl_btn_240min,		R.id.cl_btn_480min
	};

	/**
	 * These seven buttons make up the top row. The 1 to 60 minute intervals all highlight
	 * cl_btn_min, while the 240 and 480 minute intervals have their own buttons.
	 */
	private static final int periodButtonIds[] = {
		R.id.cl_btn_tick,	R.id.cl_btn_min,
		R.id.cl_btn_240min,	R.id.cl_btn_480min,
		R.id.cl_btn_day,	R.id.cl_btn_week,
		R.id.cl_btn_month
	};

	/**
	 * Any id not listed falls into default and yields TICK.
	 */
	private static ChartBar.Interval periodForButton(int btnId)
	{
		ChartBar.Interval chartType;
		switch (btnId)
		{
			default:
			case R.id.cl_btn_tick:
				chartType = ChartBar.Interval.TICK;
				break;
			case R.id.cl_btn_1min:
				chartType = ChartBar.Interval.MIN01;
				break;
			case R.id.cl_btn_5min:
				chartType = ChartBar.Interval.MIN05;
				break;
			case R.id.cl_btn_10min:
				chartType = ChartBar.Interval.MIN10;
				break;
			case R.id.cl_btn_30min:
				chartType = ChartBar.Interval.MIN30;
				break;
			case R.id.cl_btn_60min:
				chartType = ChartBar.Interval.MIN60;
				break;
			case R.id.cl_btn_day:
				chartType = ChartBar.Interval.DAY;
				break;
			case R.id.cl_btn_week:
				chartType = ChartBar.Interval.WEEK;
				break;
			case R.id.cl_btn_month:
				chartType = ChartBar.Interval.MONTH;
				break;
			case R.id.cl_btn_15min:
				chartType = ChartBar.Interval.MIN15;
				break;
			case R.id.cl_btn_240min:
				chartType = ChartBar.Interval.MIN240;
				break;
			case R.id.cl_btn_480min:
				chartType = ChartBar.Interval.MIN480;
				break;
		}
		return chartType;
	}

	private void selectPeriodButton(int btnId)
	{
		// Selects only the matching button; an id outside this list leaves all of them deselected.
		for (int button : periodButtonIds)
			((Button)findViewById(button)).setSelected(button == btnId);
	}

	@Override
	public void setupViews()
	{
		// The chart opens with the minute row, the seek bar footer and the roll-down button
		// hidden.
		findViewById(R.id.landscape_chart_select_button).setVisibility(View.GONE);
		findViewById(R.id.footer_seek_bar).setVisibility(View.GONE);
		findViewById(R.id.cl_btn_foot_roll_down).setVisibility(View.GONE);
		findViewById(R.id.cl_btn_tick).setOnClickListener(this);
		findViewById(R.id.cl_btn_min).setOnClickListener(this);
		findViewById(R.id.cl_btn_240min).setOnClickListener(this);
		findViewById(R.id.cl_btn_480min).setOnClickListener(this);
		findViewById(R.id.cl_btn_day).setOnClickListener(this);
		findViewById(R.id.cl_btn_week).setOnClickListener(this);
		findViewById(R.id.cl_btn_month).setOnClickListener(this);
		findViewById(R.id.cl_btn_speed).setOnClickListener(this);
		findViewById(R.id.cl_btn_foot_roll_up).setOnClickListener(this);
		findViewById(R.id.cl_btn_1min).setOnClickListener(this);
		findViewById(R.id.cl_btn_5min).setOnClickListener(this);
		findViewById(R.id.cl_btn_10min).setOnClickListener(this);
		findViewById(R.id.cl_btn_15min).setOnClickListener(this);
		findViewById(R.id.cl_btn_30min).setOnClickListener(this);
		findViewById(R.id.cl_btn_60min).setOnClickListener(this);
		findViewById(R.id.cl_btn_foot_roll_down).setOnClickListener(this);
		findViewById(R.id.cl_btn_chart_setting).setOnClickListener(this);
		findViewById(R.id.cl_btn_minus).setOnClickListener(this);
		findViewById(R.id.cl_btn_plus).setOnClickListener(this);
		initViews();

		HorizontalSeekBar btnFader = (HorizontalSeekBar)findViewById(R.id.cl_btn_fader);
		btnFader.setOnSeekBarChangeListener(this);
		((ChartView)findViewById(R.id.chart_main)).setSeekBar(btnFader);
	}

	@Override
	public void finish()
	{
		super.finish();
		finished = true;
	}

	@Override
	public int getLayoutId()
	{
		return ScreenInfo.getInstance().toLargeLayout(R.layout.chart_landscape);
	}

	@Override
	public void onClick(View view)
	{
		DebugLog.logVerbose(TAG, "id = " + view.getId());
		// The parent handler runs for every click before the cases below; each handled case
		// returns at once.
		super.onClick(view);
		switch (view.getId())
		{
			case R.id.cl_btn_minus:
				getChartView().zoomOut();
				return;

			case R.id.cl_btn_plus:
				getChartView().zoomIn();
				return;

			case R.id.cl_btn_tick:
			case R.id.cl_btn_1min:
			case R.id.cl_btn_5min:
			case R.id.cl_btn_10min:
			case R.id.cl_btn_15min:
			case R.id.cl_btn_30min:
			case R.id.cl_btn_60min:
			case R.id.cl_btn_240min:
			case R.id.cl_btn_480min:
			case R.id.cl_btn_day:
			case R.id.cl_btn_week:
			case R.id.cl_btn_month:
				ChartBar.Interval chartType = periodForButton(view.getId());
				ChartBar.Interval oldChartType = getChartType();
				// The type is always set, but data reconnects only on a real change. Example:
				// tapping 5 min twice reconnects only on the first tap.
				setChartType(chartType);
				if (chartType != oldChartType)
					dataHandler.reconnect();
				return;

			case R.id.cl_btn_speed:
				toggleSpeedPanel();
				return;

			case R.id.cl_btn_foot_roll_up:
			{
				findViewById(R.id.footer_seek_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.cl_btn_foot_roll_down).setVisibility(View.VISIBLE);
				findViewById(R.id.footer_default).setVisibility(View.INVISIBLE);
				return;
			}

			case R.id.cl_btn_foot_roll_down:
			{
				findViewById(R.id.footer_default).setVisibility(View.VISIBLE);
				findViewById(R.id.footer_seek_bar).setVisibility(View.INVISIBLE);
				findViewById(R.id.cl_btn_foot_roll_down).setVisibility(View.INVISIBLE);
				return;
			}

			case R.id.cl_btn_min:
			{
				// Toggles the minute selector row; onChartChanged hides it again once an interval
				// is applied.
				int visibility = findViewById(R.id.landscape_chart_select_button).getVisibility();
				View selectButton = findViewById(R.id.landscape_chart_select_button);
				if (visibility == View.VISIBLE)
					selectButton.setVisibility(View.GONE);
				else
					selectButton.setVisibility(View.VISIBLE);
				return;
			}

			case R.id.cl_btn_chart_setting:
			{
				// The speed panel state is passed on so the settings screen knows whether the
				// panel was open.
				finish();
				Intent intent = new Intent(this, TechnicalChartActivity.class);
				intent.putExtra(EXTRA_IS_SPEED, isRefreshNeeded());
				startActivity(intent);
				return;
			}
		}
	}

	@Override
	public boolean isLandscapeChart()
	{
		return true;
	}
	
	@Override
	public void setupChart()
	{
		// In portrait, returning through backFromLandscapeChart comes first; if that returns
		// false, the screen finishes and opens the portrait chart instead.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if (backFromLandscapeChart())
				return;

			finish();
			startActivity(new Intent(this, ChartActivityPortrait.class));
		}
		else
			super.setupChart();
	}

	@Override
	public void onChartChanged()
	{
		// This index needs chartButtonIds to follow the interval's declaration order. Example:
		// ordinal 9 picks cl_btn_15min, so cl_btn_min is highlighted and given that interval's
		// label.
		int selectedId = chartButtonIds[getChartType().ordinal()];
		findViewById(R.id.landscape_chart_select_button).setVisibility(View.GONE);

		switch (selectedId)
		{
			case R.id.cl_btn_tick:
			case R.id.cl_btn_240min:
			case R.id.cl_btn_480min:
			case R.id.cl_btn_day:
			case R.id.cl_btn_week:
			case R.id.cl_btn_month:
				selectPeriodButton(selectedId);
				return;

			case R.id.cl_btn_1min:
			case R.id.cl_btn_5min:
			case R.id.cl_btn_10min:
			case R.id.cl_btn_15min:
			case R.id.cl_btn_30min:
			case R.id.cl_btn_60min:
				selectPeriodButton(R.id.cl_btn_min);
				((Button)findViewById(R.id.cl_btn_min)).setText(getIntervalLabel(selectedId));
				return;
		}
	}

	/**
	 * Called when the speed button is tapped; subclasses open or close their panel.
	 */
	public abstract void toggleSpeedPanel();
}
