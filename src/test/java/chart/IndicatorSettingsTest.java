/*
 * Tests the indicator settings reached from the portrait chart. openSettings boots, waits for
 * bars, taps the setting button, pauses the chart and shows the screen the chart started. Rows
 * come from each list's adapter rather than from laid-out children, so clicks act on freshly bound
 * rows. Indicator state is checked on the ChartConfigManager singleton, which the base class
 * resets after each test. The first test also resets and reloads it from preferences, to show the
 * changes were written and not only held in memory.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import app.chart.indicator.Indicator.IndicatorType;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ChartActivityPortrait;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartActivity;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartDetailActivity;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

/** The indicator list and the parameter screen, from the chart's setting button and back. */
public class IndicatorSettingsTest extends ChartTest {

	/**
	 * Looked up on every call, so the test always sees the instance the manager holds, even after
	 * a reset.
	 */
	private static IChartConfig ema() {
		return ChartConfigManager.getInstance().getConfig(IndicatorType.EMA);
	}

	/** A row of a list, bound by the screen's own adapter. */
	private static View row(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		// A null convert view makes the adapter build a new row each time. A row must therefore be
		// fetched again after a click to see its new value, as the plus-button check does.
		return list.getAdapter().getView(position, null, list);
	}

	private TechnicalChartActivity openSettings() {
		boot();
		ChartActivityPortrait chart = show(ChartActivityPortrait.class);
		waitForBars(chart);
		click(chart, R.id.cp_btn_chart_setting);
		pause(chart);
		return (TechnicalChartActivity) showNext(chart);
	}

	@Test
	public void anIndicatorShownWithNewParametersIsSavedAndDrawn() {
		TechnicalChartActivity settings = openSettings();
		// main indicators: SMA, EMA, BB, Ichimoku, average candle
		View emaRow = row(settings, R.id.list_normal, 1);
		assertEquals("EMA", ((TextView) emaRow.findViewById(R.id.text_name)).getText().toString());
		// EMA starts hidden, because the managers are reset after every test.
		assertFalse(ema().isShown(0));
		emaRow.findViewById(R.id.chk_portrait).performClick();
		assertTrue(ema().isShown(0));
		emaRow.findViewById(R.id.btn_detail).performClick();
		TechnicalChartDetailActivity detail = (TechnicalChartDetailActivity) showNext(settings);
		assertEquals("EMA", text(detail, R.id.text_title));
		// One tap of plus raises the first parameter by one, from the default 5 to 6.
		row(detail, R.id.list_view, 0).findViewById(R.id.btn_plus).performClick();
		assertEquals("6", ((TextView) row(detail, R.id.list_view, 0).findViewById(R.id.edit)).getText().toString());
		// The value is checked once back has finished the detail screen.
		click(detail, R.id.btn_back);
		assertTrue(detail.isFinishing());
		assertEquals(6, ema().getParam(0));

		click(settings, R.id.btn_setteichart);
		ChartActivityPortrait chart = (ChartActivityPortrait) showNext(settings);
		// Resetting and then reloading drops the in-memory values, so the checks below can only
		// pass if both the flag and the parameter reached preferences.
		ChartConfigManager.getInstance().reset();
		ChartConfigManager.getInstance().loadFromPreferences(app());
		assertTrue(ema().isShown(0));
		assertEquals(6, ema().getParam(0));
		waitForBars(chart);
		// drawnPixels samples every other pixel, so more than 1000 non-black samples at 480 by 600
		// means the chart was actually drawn.
		assertTrue(drawnPixels(chart.getChartView(), 480, 600) > 1000);
	}

	@Test
	public void theTechnicalTabListsTheOscillatorsAndCapsThemAtThreePanes() {
		TechnicalChartActivity settings = openSettings();
		// The second tab holds the oscillator list, and the description text is hidden there.
		click(settings, R.id.tab_btn02);
		assertEquals(View.GONE, settings.findViewById(R.id.text_desc).getVisibility());
		// MACD is shown by default; RSI and DMI fill the other two panes
		row(settings, R.id.list_technical, 1).findViewById(R.id.chk_portrait).performClick();
		row(settings, R.id.list_technical, 2).findViewById(R.id.chk_portrait).performClick();
		View stochastics = row(settings, R.id.list_technical, 3).findViewById(R.id.chk_portrait);
		// With all three panes taken, a fourth tick is refused: the box stays unchecked and the
		// config flag stays false.
		stochastics.performClick();
		assertFalse(((android.widget.CheckBox) stochastics).isChecked());
		assertFalse(ChartConfigManager.getInstance().getConfig(IndicatorType.STOCASTICS).isShown(0));
	}

	@Test
	public void defaultsComeBackButTheShownFlagsStay() {
		boot();
		// Values are set before the screen opens, so the detail list reads 20 from the config.
		ema().setShown(0, true);
		ema().setParam(0, 20);
		TechnicalChartDetailActivity detail = showDetail();
		assertEquals("20", ((TextView) row(detail, R.id.list_view, 0).findViewById(R.id.edit)).getText().toString());
		// This button asks for confirmation. The positive answer restores the default 5 but leaves
		// the shown flag set.
		click(detail, R.id.btn_kiteichi);
		Dialog dialog = waitForDialog();
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("5", ((TextView) row(detail, R.id.list_view, 0).findViewById(R.id.edit)).getText().toString());
		assertEquals(5, ema().getParam(0));
		assertTrue(ema().isShown(0));
	}

	@Test
	public void aValueOutOfRangeIsRefusedAndNothingChanges() {
		boot();
		TechnicalChartDetailActivity detail = showDetail();
		row(detail, R.id.list_view, 0).findViewById(R.id.edit).performClick();
		// Tapping the value field brings up the number pad, which is looked up in the screen.
		NumberInputView pad = NumberInputView.findIn(detail);
		pad.setNumber("200");
		pad.findViewById(R.id.btn_num_enter).performClick();
		// The field accepts the typed 200 even though it is out of range. The refusal comes on
		// leaving: back brings up a dialog, the screen stays open and the config keeps the default
		// 5.
		assertEquals("200", ((TextView) row(detail, R.id.list_view, 0).findViewById(R.id.edit)).getText().toString());
		click(detail, R.id.btn_back);
		waitForDialog();
		assertFalse(detail.isFinishing());
		assertEquals(5, ema().getParam(0));
	}

	private TechnicalChartDetailActivity showDetail() {
		// The detail screen picks its indicator from the TYPE extra, passed as the enum ordinal.
		return show(TechnicalChartDetailActivity.class, new android.content.Intent(app(), TechnicalChartDetailActivity.class)
				.putExtra("TYPE", IndicatorType.EMA.ordinal()));
	}
}
