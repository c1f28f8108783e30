/*
 * Plots up to three rank correlation lines over the close, each with its own period, and sets the
 * range from the lines shown. All three series are computed in build, even when their line is
 * hidden.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigRCI;

import chart.ChartDataSource;
import chart.ChartRequest;

public class RciIndicator extends ChartIndicator {
	private ChartDataSource rciShort;
	private ChartDataSource rciMiddle;
	private ChartDataSource rciLong;

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.RCI;
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigRCI config = (ChartConfigRCI) getConfig();
		final int shortPeriod = config.getParam0();
		final int middlePeriod = config.getParam1();
		final int longPeriod = config.getParam2();

		rciShort = new RciSeries().withPeriod(shortPeriod).withSource(getSource()).toSeries();
		rciMiddle = new RciSeries().withPeriod(middlePeriod).withSource(getSource()).toSeries();
		rciLong = new RciSeries().withPeriod(longPeriod).withSource(getSource()).toSeries();

		final int shortColor = 0xFF0000FF;
		final int middleColor = 0xFF80FF80;
		final int longColor = 0xFFFF0080;
		final ChartView.ChartStyle lineStyle = ChartView.ChartStyle.LINE;

		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(shortColor, "RCI:" + shortPeriod, rciShort, lineStyle));
		}
		if (!config.isLineHidden(1)) {
			addLine(new ChartRequest(middleColor, "RCI:" + middlePeriod, rciMiddle, lineStyle));
		}
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(longColor, "RCI:" + longPeriod, rciLong, lineStyle));
		}
		setRange(IndicatorMath.lineRange(getPlots()));
	}

	/**
	 * Static, so it uses only its own period and input.
	 */
	private static class RciSeries extends DerivedSeries {
		private int period;

		// Rank correlation between time order and close price order, scaled to -100..100.
		@Override
		public float valueAt(final int index) {
			if (index < period - 1) {
				return Float.NaN;
			} else if (period == 1) {
				return Float.NaN;
			}

			final IndicatorMath.RankEntry entry = new IndicatorMath.RankEntry();
			float totalDiff = 0.0f;
			// The time rank is i + 1, so the newest bar is 1; the price rank comes from
			// countBelow, where the highest close is 1. Rising closes make the two ranks match,
			// giving 100. For period 3 with falling closes the differences are -2, 0 and 2, their
			// squares sum to 8, and 1 - 48 / 24 gives -100. Each pass costs period comparisons.
			for (int i = 0; i < period; i++) {
				entry.setAt(getInput(), index - i);
				final int rank = IndicatorMath.countBelow(entry, getInput(), index, period);
				final int diff = ((i + 1) - rank);
				totalDiff += (diff) * (diff);
			}

			return (1.0f - (6.0f * totalDiff) / (period * (period * period - 1))) * 100.0f;
		}

		public RciSeries withPeriod(final int period) {
			this.period = period;
			return this;
		}
	}
}
