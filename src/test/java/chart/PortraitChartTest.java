/*
 * Drives the portrait chart opened from the market screen's chart tab, and checks intervals,
 * ticks, the zoom fader, touch scrolling and selection, and rotation. openChart boots, shows the
 * market screen, taps the chart tab and shows the screen that tab started. Tests that need data
 * then wait for bars. The bar spacing is read from the last two bars' times, so an interval check
 * needs at least two bars. Touches are synthetic events sent straight to onTouchEvent. Rotation
 * changes the qualifiers and calls onConfigurationChanged, after which showNext shows the screen
 * the old one started.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ChartActivityLandscape;
import hk.com.vallania.fx.clicktrade.app.ChartActivityPortrait;
import hk.com.vallania.fx.clicktrade.app.MainMarketActivity;
import hk.com.vallania.fx.clicktrade.config.ChartTypeConfigManager;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.VerticalSeekBar;
import stub.Rates;

/** The portrait chart: intervals, ticks, zoom, scrolling and selection, and turning the device. */
public class PortraitChartTest extends ChartTest {

	/** From the chart tab of a main screen. */
	private ChartActivityPortrait openChart() {
		boot();
		Activity market = show(MainMarketActivity.class);
		click(market, R.id.Button_chart);
		return (ChartActivityPortrait) showNext(market);
	}

	@Test
	public void theChartTabShowsFiveMinuteCandlesOfThePair() {
		ChartActivityPortrait chart = openChart();
		List<ChartBar> bars = waitForBars(chart);
		assertEquals(ChartBar.Interval.MIN05, chart.getChartType());
		// More than 250 bars load, and the spacing of the last two gives the interval: 5 * 60000
		// ms.
		assertTrue(bars.size() > 250);
		long step = bars.get(bars.size() - 1).getCalendar().getTimeInMillis()
				- bars.get(bars.size() - 2).getCalendar().getTimeInMillis();
		assertEquals(5 * 60000L, step);
		assertTrue(drawnPixels(chart.getChartView(), 480, 600) > 1000);
		// the header shows the latest bar, whose close is the stand-in's bid
		double bid = Rates.quote(chart.getCurrencyPair().getCode()).bid;
		// A tolerance of 0.2 percent of the bid allows the header close to differ a little from
		// the quote read here.
		assertEquals(bid, Double.parseDouble(text(chart, R.id.text_header_c)), bid * 0.002);
		// The high text is visible on bars; the tick test checks it turns invisible on ticks.
		assertEquals(View.VISIBLE, chart.findViewById(R.id.text_header_h).getVisibility());
	}

	/** Past 300 bars the oldest are cut, and the newest stays the latest. */
	@Test
	public void cuttingTheOldestBarsKeepsTheNewest() {
		ChartActivityPortrait chart = openChart();
		List<ChartBar> bars = new ArrayList<ChartBar>(waitForBars(chart));
		// Copies the oldest bar to the front until there are 305 bars, 5 past the limit.
		while (bars.size() < 305) {
			bars.add(0, bars.get(0));
		}
		ChartBar newest = bars.get(bars.size() - 1);
		ChartView view = chart.getChartView();
		view.setChartData(ChartBar.Interval.MIN05, bars);
		// The latest bar must still be the very object given last, which shows the cut removed
		// bars from the front.
		assertSame(newest, view.getLatestData());
	}

	@Test
	public void ticksReplaceTheBarsKeepComingAndTheIntervalIsSaved() {
		ChartActivityPortrait chart = openChart();
		waitForBars(chart);
		click(chart, R.id.cp_btn_tick);
		assertEquals(ChartBar.Interval.TICK, chart.getChartType());
		ChartView view = chart.getChartView();
		// Five-minute bars have 0 seconds, so a latest time with a nonzero second means ticks have
		// replaced the bars.
		waitFor("ticks", () -> view.hasData() && view.getLatestData() != null
				&& view.getLatestData().getCalendar().get(java.util.Calendar.SECOND) != 0);
		long first = view.getLatestData().getCalendar().getTimeInMillis();
		// A second, later tick shows the ticks keep coming.
		waitFor("a newer tick", () -> view.getLatestData().getCalendar().getTimeInMillis() > first);
		drawnPixels(view, 480, 600);
		assertEquals(View.INVISIBLE, chart.findViewById(R.id.text_header_h).getVisibility());
		// Reloading from preferences shows the tick choice was saved.
		ChartTypeConfigManager.getInstance().loadFromPreferences(app());
		assertEquals(ChartBar.Interval.TICK, ChartTypeConfigManager.getInstance().getConfig().getChartType());
	}

	@Test
	public void theMinuteSheetPicksFifteenMinuteBars() {
		ChartActivityPortrait chart = openChart();
		waitForBars(chart);
		click(chart, R.id.cp_btn_min);
		// The minute button opens a second row of buttons. Choosing 15 minutes closes that row,
		// puts its label on the minute button and selects it.
		assertEquals(View.VISIBLE, chart.findViewById(R.id.portrait_chart_select_button_2).getVisibility());
		click(chart, R.id.cp_btn_15min);
		assertEquals(View.GONE, chart.findViewById(R.id.portrait_chart_select_button_2).getVisibility());
		assertEquals(app().getString(R.string.main_014_chart_btn_15min), text(chart, R.id.cp_btn_min));
		assertTrue(chart.findViewById(R.id.cp_btn_min).isSelected());
		ChartView view = chart.getChartView();
		// Waits for a 15-minute spacing, because the five-minute bars can still be shown until the
		// new ones arrive.
		waitFor("15-minute bars", () -> view.hasData() && view.getChartData().size() > 2
				&& step(view.getChartData()) == 15 * 60000L);
		assertEquals(ChartBar.Interval.MIN15, chart.getChartType());
	}

	private static long step(List<ChartBar> bars) {
		return bars.get(bars.size() - 1).getCalendar().getTimeInMillis()
				- bars.get(bars.size() - 2).getCalendar().getTimeInMillis();
	}

	@Test
	public void zoomButtonsMoveTheFaderInStepsWithinItsRange() {
		ChartActivityPortrait chart = openChart();
		VerticalSeekBar fader = chart.findViewById(R.id.cp_btn_fader);
		assertEquals(100, fader.getProgress());
		click(chart, R.id.cp_btn_plus);
		// Plus and minus move to the next multiple of 20. From 100, plus gives 120; from 35, plus
		// gives 40. Three minus taps from 40 give 20, then 0, then stay at 0, and plus from 195
		// stops at the top, 200.
		assertEquals(120, fader.getProgress());
		fader.setProgress(35);
		click(chart, R.id.cp_btn_plus);
		assertEquals(40, fader.getProgress());
		click(chart, R.id.cp_btn_minus);
		click(chart, R.id.cp_btn_minus);
		click(chart, R.id.cp_btn_minus);
		assertEquals(0, fader.getProgress());
		fader.setProgress(195);
		click(chart, R.id.cp_btn_plus);
		assertEquals(200, fader.getProgress());
		// dragging the fader to its foot and letting go zooms all the way out
		fader.layout(0, 0, 48, 200);
		touch(fader, MotionEvent.ACTION_DOWN, 20, 100);
		assertEquals(100, fader.getProgress(), 10);
		touch(fader, MotionEvent.ACTION_UP, 20, 210);
		assertEquals(0, fader.getProgress());
	}

	@Test
	public void draggingScrollsToOlderBarsAndTouchingBelowSelectsOne() {
		ChartActivityPortrait chart = openChart();
		List<ChartBar> bars = waitForBars(chart);
		ChartView view = chart.getChartView();
		// Laying the view out at 480 by 600 fixes the candle width and plot width used below.
		view.updateLayout(480, 600);
		// candles are 7 px wide, the latest at the right edge of the 420 px plot
		touch(view, MotionEvent.ACTION_DOWN, 200, 100);
		touch(view, MotionEvent.ACTION_MOVE, 270, 100);
		touch(view, MotionEvent.ACTION_UP, 270, 100);
		touch(view, MotionEvent.ACTION_DOWN, 200, 500);
		drawnPixels(view, 480, 600);
		// Dragging 70 px to the right moves 70/7 = 10 bars back. The touch at x 200 lies
		// (420-200)/7, about 31, candles left of the latest, so it selects the bar 31 + 10 before
		// the last.
		ChartBar selected = bars.get(bars.size() - 1 - 31 - 10);
		assertEquals(selected.formatTime(ChartBar.Interval.MIN05), text(chart, R.id.text_header_time));
		assertEquals(selected.formatDate(), text(chart, R.id.text_header_date));
	}

	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta state. The event goes back to the
		// MotionEvent pool after use.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void turningTheDeviceCarriesTheBarsToTheLandscapeChartAndBack() {
		ChartActivityPortrait chart = openChart();
		List<ChartBar> bars = waitForBars(chart);
		// a bar from the middle, as a new bar arriving meanwhile cuts the oldest ones
		ChartBar carried = bars.get(bars.size() / 2);
		// "+land" adds the landscape qualifier to the current configuration, and the Configuration
		// built from it is what the chart receives.
		RuntimeEnvironment.setQualifiers("+land");
		Configuration landscape = new Configuration(app().getResources().getConfiguration());
		chart.onConfigurationChanged(landscape);
		// The chart does not rotate in place: it finishes and starts the landscape chart.
		assertTrue(chart.isFinishing());
		ChartActivityLandscape land = (ChartActivityLandscape) showNext(chart);
		// no request needed: the bars are there as the screen shows
		assertTrue(land.getChartView().hasData());
		assertTrue(land.getChartView().getChartData().contains(carried));
		RuntimeEnvironment.setQualifiers("+port");
		land.onConfigurationChanged(new Configuration(app().getResources().getConfiguration()));
		ChartActivityPortrait back = (ChartActivityPortrait) showNext(land);
		// Rotating back gives a new portrait chart, not the first one, yet it still holds the
		// carried bar.
		assertNotSame(chart, back);
		assertTrue(back.getChartView().getChartData().contains(carried));
	}
}
