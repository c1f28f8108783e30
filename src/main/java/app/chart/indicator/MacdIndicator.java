/*
 * Builds MACD from two exponential averages of the source. The MACD line is fast minus slow, the
 * signal is a simple average of the MACD line over signalPeriod, and the histogram is their
 * difference. Each derived series reads fields set earlier in build, so the EMAs come first, then
 * macdLine, then signalLine, then histogram. The MACD line and histogram are always added, only
 * the signal can be hidden, and the range spans whichever lines were added.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigMACD;

import chart.ChartArray;
import chart.ChartDataSource;
import chart.ChartRequest;

public class MacdIndicator extends ChartIndicator {
	private int fastPeriod;
	private int slowPeriod;
	private int signalPeriod;
	private ChartDataSource fastEma;
	private ChartDataSource slowEma;
	private ChartDataSource macdLine;
	private ChartDataSource signalLine;
	private ChartDataSource histogram;

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.MACD;
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigMACD config = (ChartConfigMACD) getConfig();
		fastPeriod = config.getParam0();
		slowPeriod = config.getParam1();
		signalPeriod = config.getParam2();

		fastEma = new ChartArray(EmaIndicator.computeEma(getSource(), fastPeriod));
		slowEma = new ChartArray(EmaIndicator.computeEma(getSource(), slowPeriod));

		macdLine = new MacdLine().withSource(getSource()).toSeries();
		signalLine = new SignalLine().withSource(getSource()).toSeries();
		histogram = new HistogramLine().withSource(getSource()).toSeries();

		final int macdColor = 0xFF00FF00;
		final int signalColor = 0xFFFF8000;
		final int histogramColor = 0xFF0080FF;
		final ChartView.ChartStyle lineStyle = ChartView.ChartStyle.LINE;

		// NOTE: If any line is optional, then just avoid adding it to list.
		addLine(new ChartRequest(macdColor, "MACD:" + fastPeriod + "," + slowPeriod, macdLine, lineStyle));
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(signalColor, "SIGNAL:" + signalPeriod, signalLine, lineStyle));
		}
		addLine(new ChartRequest(histogramColor, "OSC", histogram, ChartView.ChartStyle.BAR));
		setRange(IndicatorMath.lineRange(getPlots()));
	}

	private class MacdLine extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			// Both averages must be warmed up. With periods 12 and 26 the first value is at index
			// 25.
			if (index < Math.max(fastPeriod, slowPeriod) - 1) {
				return Float.NaN;
			}
			return fastEma.valueAt(index) - slowEma.valueAt(index);
		}
	}

	private class SignalLine extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			// Starts once signalPeriod MACD values exist. With periods 12, 26 and 9, the first
			// value is at index 33 and averages indices 25 to 33.
			if (index < Math.max(fastPeriod, slowPeriod) + signalPeriod - 2) {
				return Float.NaN;
			}
			return IndicatorMath.average(macdLine, index, signalPeriod);
		}
	}

	private class HistogramLine extends DerivedSeries {
		@Override
		public float valueAt(final int index) {
			if (index < Math.max(fastPeriod, slowPeriod) + signalPeriod - 2) {
				return Float.NaN;
			}
			return macdLine.valueAt(index) - signalLine.valueAt(index);
		}
	}
}
