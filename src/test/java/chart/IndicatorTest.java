/*
 * Checks indicator maths on small hand-made series, then checks their drawing on a loaded chart.
 * build resets the type's shared config, writes the given parameters in order, creates the
 * indicator through IndicatorManager and builds it over the source. at reads one value of one
 * plot. The expected numbers are worked by hand from the inputs, with NaN wherever a window is not
 * yet full. The last test counts sampled non-black pixels before and after turning eight
 * indicators on, and expects more pixels with them.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import app.chart.indicator.ChartIndicator;
import app.chart.indicator.Indicator.IndicatorType;
import app.chart.indicator.IndicatorManager;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ChartActivityPortrait;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

/** The indicators' maths on known series, and every indicator drawn on a loaded chart. */
public class IndicatorTest extends ChartTest {

	/**
	 * Tolerance for the hand-worked floats; the Bollinger square roots need it.
	 */
	private static final float E = 1e-4f;

	private static IChartConfig config(IndicatorType type) {
		return ChartConfigManager.getInstance().getConfig(type);
	}

	/** Builds an indicator of the given type with its parameters over the source. */
	private static ChartIndicator build(IndicatorType type, ChartDataSource source, int... params) {
		IChartConfig config = config(type);
		// Resetting first means any parameter not passed falls back to its default instead of
		// keeping a value from an earlier build.
		config.reset();
		for (int i = 0; i < params.length; i++) {
			config.setParam(i, params[i]);
		}
		ChartIndicator indicator = IndicatorManager.create(type);
		indicator.setSource(source);
		indicator.build();
		return indicator;
	}

	private static float at(ChartIndicator indicator, int line, int index) {
		return indicator.getPlots().get(line).getSource().valueAt(index);
	}

	/**
	 * Builds the series 1, 2, ..., count: a straight line of slope 1, so every average taken over
	 * it is easy to work out.
	 */
	private static ChartArray rising(int count) {
		float[] values = new float[count];
		for (int i = 0; i < count; i++) {
			values[i] = i + 1;
		}
		return new ChartArray(values);
	}

	@Test
	public void movingAveragesOfARisingSeries() {
		ChartIndicator sma = build(IndicatorType.SMA, rising(10), 3, 5, 10);
		// SMA 3 needs three values, so index 1, with only two, is NaN, and index 2 averages 1, 2
		// and 3 to 2. At index 9 (value 10), periods 3, 5 and 10 give 9, 8 and 5.5.
		assertTrue(Float.isNaN(at(sma, 0, 1)));
		assertEquals(2f, at(sma, 0, 2), E);
		assertEquals(9f, at(sma, 0, 9), E);
		assertEquals(8f, at(sma, 1, 9), E);
		assertEquals(5.5f, at(sma, 2, 9), E);
		// an EMA seeded with the average lags a straight line by the same amount
		ChartIndicator ema = build(IndicatorType.EMA, rising(10), 3, 5, 9);
		assertTrue(Float.isNaN(at(ema, 0, 1)));
		// An EMA of period n over a slope-1 line stays (n-1)/2 behind the value. At index 9 (value
		// 10), periods 3, 5 and 9 give 9, 8 and 6.
		assertEquals(9f, at(ema, 0, 9), E);
		assertEquals(8f, at(ema, 1, 9), E);
		assertEquals(6f, at(ema, 2, 9), E);
		ChartIndicator ema2 = build(IndicatorType.EMA, new ChartArray(new float[] { 2, 4, 6, 10 }), 3, 3, 3);
		// Over 2, 4, 6, 10 with period 3, the seed at index 2 is (2+4+6)/3 = 4. A smoothing factor
		// of 2/(3+1) = 0.5 then gives 4 + 0.5*(10-4) = 7 at index 3.
		assertEquals(4f, at(ema2, 0, 2), E);
		assertEquals(7f, at(ema2, 0, 3), E);
	}

	@Test
	public void bollingerBandsUseThePopulationDeviation() {
		ChartIndicator bb = build(IndicatorType.BB, new ChartArray(new float[] { 1, 2, 3 }), 3, 1, 2);
		// The population deviation of 1, 2, 3 about their mean 2 is sqrt((1+0+1)/3). Plots 1 to 4
		// are the mean plus and minus one and two of these deviations.
		double sigma = Math.sqrt(2.0 / 3.0);
		assertEquals(2f, at(bb, 0, 2), E);
		assertEquals(2 + sigma, at(bb, 1, 2), E);
		assertEquals(2 - sigma, at(bb, 2, 2), E);
		assertEquals(2 + 2 * sigma, at(bb, 3, 2), E);
		assertEquals(2 - 2 * sigma, at(bb, 4, 2), E);
	}

	@Test
	public void ichimokuLinesAndTheCloudReachPastTheLastBar() {
		// kijun 2, tenkan 3, leading span 3
		ChartIndicator ichimoku = build(IndicatorType.ICHIMOKU, rising(10), 2, 3, 3);
		// Worked on values i+1. Plot 0 at index 5 is the midpoint of 4 to 6, which is 5, and plot
		// 1 is the midpoint of 5 and 6, which is 5.5. Plot 2 at index 6 averages the two lines at
		// index 4 (4 and 4.5), so it is shifted 2 bars ahead and runs to 10+2 = 12 entries. Plot 4
		// is the series moved 2 bars back, so index 0 holds 3 and index 8 has nothing to read.
		assertEquals(5f, at(ichimoku, 0, 5), E);
		assertEquals(5.5f, at(ichimoku, 1, 5), E);
		assertEquals((4.5f + 4f) / 2, at(ichimoku, 2, 6), E);
		assertEquals(12, ichimoku.getPlots().get(2).getSource().size());
		assertEquals(3f, at(ichimoku, 4, 0), E);
		assertTrue(Float.isNaN(at(ichimoku, 4, 8)));
	}

	@Test
	public void averageCandlesSmoothTheOpen() {
		ChartIndicator candles = build(IndicatorType.AVERAGE_CANDLE, new ChartArray(new float[] { 1, 2, 3, 4 }), 3);
		ChartDataSource source = candles.getPlots().get(0).getSource();
		// With open equal to close on each input bar, each open is the average of the previous
		// open and close: (1+1)/2 = 1, then (1+2)/2 = 1.5, then (1.5+3)/2 = 2.25. The high at
		// index 3 is the close, 4, and the low is the smoothed open, 2.25.
		assertEquals(1f, source.openAt(1), E);
		assertEquals(1.5f, source.openAt(2), E);
		assertEquals(2.25f, source.openAt(3), E);
		assertEquals(4f, source.closeAt(3), E);
		assertEquals(4f, source.highAt(3), E);
		assertEquals(2.25f, source.lowAt(3), E);
	}

	@Test
	public void macdOfAStraightLineIsTheLagDifference() {
		ChartIndicator macd = build(IndicatorType.MACD, rising(20), 3, 5, 2);
		// EMA 3 lags the line by 1 and EMA 5 lags it by 2, so MACD is 2-1 = 1 from index 4, the
		// first index where EMA 5 exists. The 2-period signal of a constant 1 is 1 from index 5,
		// which leaves an oscillator of 0.
		assertTrue(Float.isNaN(at(macd, 0, 3)));
		assertEquals(1f, at(macd, 0, 4), E);
		assertEquals(1f, at(macd, 1, 5), E);
		assertEquals(0f, at(macd, 2, 5), E);
		assertEquals("OSC", macd.getPlots().get(2).getLabel());
	}

	@Test
	public void oscillatorsOnKnownSeries() {
		ChartIndicator rsi = build(IndicatorType.RSI, new ChartArray(new float[] { 1, 2, 3, 2, 3 }), 3);
		assertTrue(Float.isNaN(at(rsi, 0, 2)));
		// Over 1, 2, 3, 2, 3 with period 3, index 3 sees changes +1, +1 and -1: gains of 2 against
		// a loss of 1 give 100*2/3. Index 2 has only two changes and is NaN. A rising series has
		// no losses, so its RSI is 100. RCI ranks time against price, giving 100 when rising and
		// -100 when falling; the falling case reads plot 2, the period-5 line, at index 4, its
		// first full window.
		assertEquals(200f / 3, at(rsi, 0, 3), E);
		assertEquals(100f, at(build(IndicatorType.RSI, rising(6), 3), 0, 5), E);
		assertEquals(100f, at(build(IndicatorType.RCI, rising(6), 3, 4, 5), 0, 5), E);
		assertEquals(-100f, at(build(IndicatorType.RCI, new ChartArray(new float[] { 5, 4, 3, 2, 1 }), 3, 4, 5), 2, 4), E);
		// %K period is param 1
		ChartIndicator stochastics = build(IndicatorType.STOCASTICS, new ChartArray(new float[] { 1, 3, 2, 4 }), 2, 3, 2);
		// %K runs over 3 bars and is a fraction, not a percent. Index 2 gives (2-1)/(3-1) = 0.5
		// and index 3 gives (4-2)/(4-2) = 1. Plot 1 averages those two to 0.75.
		assertEquals(0.5f, at(stochastics, 0, 2), E);
		assertEquals(1f, at(stochastics, 0, 3), E);
		assertEquals(1.5f / 2, at(stochastics, 1, 3), E);
	}

	@Test
	public void dmiOfAnUptrend() {
		float[] high = { 2, 3, 4, 5, 6, 7, 8 };
		float[] low = { 1, 2, 3, 4, 5, 6, 7 };
		float[] close = { 1.5f, 2.5f, 3.5f, 4.5f, 5.5f, 6.5f, 7.5f };
		ChartDataSource bars = new ChartDataSource() {
			public float valueAt(int i) { return close[i]; }
			public float openAt(int i) { return close[i]; }
			public float highAt(int i) { return high[i]; }
			public float lowAt(int i) { return low[i]; }
			public float closeAt(int i) { return close[i]; }
			public int size() { return close.length; }
			public void setMinSize(int size) { }
		};
		// DI period 2, ADX period 2: true range 1.5 a bar, +DM 1, -DM 0
		ChartIndicator dmi = build(IndicatorType.DMI, bars, 2, 2);
		// +DI is 1/1.5 = 2/3, as a fraction, and -DI is 0, so each DX is 1. The ADX needs one more
		// bar, so it is NaN at index 2 and 1 from index 3.
		assertEquals(2f / 3, at(dmi, 0, 2), E);
		assertEquals(0f, at(dmi, 1, 2), E);
		assertTrue(Float.isNaN(at(dmi, 2, 2)));
		assertEquals(1f, at(dmi, 2, 3), E);
	}

	/** A pane whose values are all below zero, as MACD's in a downtrend, is scaled to them alone. */
	@Test
	public void aPaneOfNegativeValuesIsScaledToItsOwnHighest() {
		PlotState plot = new PlotState();
		// computeMinMax reads dataSource up to endIndex, so both are set by hand. A max of -1
		// shows the range is not stretched to include zero.
		plot.dataSource = new ChartArray(new float[] { -3, -1, -2 });
		plot.endIndex = 3;
		plot.computeMinMax();
		assertEquals(-3f, plot.minValue, E);
		assertEquals(-1f, plot.maxValue, E);
	}

	@Test
	public void everyChosenIndicatorIsDrawnOnTheLoadedChart() {
		boot();
		ChartActivityPortrait chart = show(ChartActivityPortrait.class);
		List<ChartBar> bars = waitForBars(chart);
		ChartView view = chart.getChartView();
		// Baseline count, taken before any flag is set below.
		int candlesOnly = drawnPixels(view, 480, 800);
		for (IndicatorType type : new IndicatorType[] { IndicatorType.SMA, IndicatorType.EMA, IndicatorType.BB,
				IndicatorType.ICHIMOKU, IndicatorType.AVERAGE_CANDLE, IndicatorType.MACD, IndicatorType.RSI,
				IndicatorType.DMI }) {
			config(type).setShown(0, true);
		}
		// The same bars are passed back in so the view redraws with the flags now set.
		view.setChartData(chart.getChartType(), bars);
		int all = drawnPixels(view, 480, 800);
		assertTrue(candlesOnly + " then " + all, all > candlesOnly);
		assertTrue(!text(chart, R.id.text_header_c).isEmpty());
	}
}
