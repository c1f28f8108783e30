/*
 * Draws the stochastic oscillator from rolling highest and lowest values of the source. The raw %K
 * line, a %K smoothed as a ratio of sums over dPeriod, and a slow line that averages the smoothed
 * %K over slowingPeriod are each shown as fractions from 0 to 1. The inner series read the outer
 * fields lazily, so build() must set the periods and the highest and lowest series first.
 */
package app.chart.indicator;

import android.graphics.Color;

import chart.ChartDataSource;
import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigStocastics;

public class StochasticIndicator extends ChartIndicator {

	private ChartDataSource highest;
	private ChartDataSource lowest;
	private ChartDataSource percentK;
	private ChartDataSource smoothedK;
	private ChartDataSource percentD;

	private int kPeriod;
	private int dPeriod;
	private int slowingPeriod;

	@Override
	public IndicatorType getType() {
		return IndicatorType.STOCASTICS;
	}

	@Override
	public void build() {
		clearLines();
		ChartConfigStocastics config = (ChartConfigStocastics) getConfig();
		// The K period comes from param 1 and the D period from param 0, so the order of the
		// config parameters differs from the field order here.
		kPeriod = config.getParam1();
		dPeriod = config.getParam0();
		slowingPeriod = config.getParam2();

		highest = new Highest().withSource(getSource()).toSeries();
		lowest = new Lowest().withSource(getSource()).toSeries();
		percentK = new PercentK().withSource(getSource()).toSeries();
		smoothedK = new SmoothedK().withSource(getSource()).toSeries();
		percentD = new PercentD().withSource(getSource()).toSeries();

		ChartView.ChartStyle type = ChartView.ChartStyle.LINE;
		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(Color.MAGENTA, "%K:" + kPeriod, percentK, type));
		}
		if (!config.isLineHidden(1)) {
			// The line labelled %D plots smoothedK, and the line labelled Slow%D plots percentD.
			addLine(new ChartRequest(Color.YELLOW, "%D:" + dPeriod, smoothedK,
					type));
		}
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(0xFF008080, "Slow%D:" + slowingPeriod, percentD,
					type));
		}
		setRange(IndicatorMath.lineRange(getPlots()));
	}

	private class Highest extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx < kPeriod - 1)
				return Float.NaN;

			return IndicatorMath.highest(getInput(), idx, kPeriod);
		}
	}

	private class Lowest extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx < kPeriod - 1)
				return Float.NaN;

			return IndicatorMath.lowest(getInput(), idx, kPeriod);
		}
	}

	private class PercentK extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			if (idx < kPeriod - 1)
				return Float.NaN;

			float value = getInput().valueAt(idx);
			float low = lowest.valueAt(idx);
			float high = highest.valueAt(idx);

			// With value 1.20, low 1.10 and high 1.30 this gives 0.5; a flat window, where high
			// equals low, gives 0/0 and so NaN.
			return (value - low) / (high - low);
		}
	}

	private class SmoothedK extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// The first full D window ends at kPeriod + dPeriod - 2; for example, periods 5 and 3
			// give index 6.
			if (idx < kPeriod + dPeriod - 2)
				return Float.NaN;

			float numerator = 0;
			float denominator = 0;
			for (int i = 0; i < dPeriod; ++i) {
				int pos = idx - i;
				float value = getInput().valueAt(pos);
				float low = lowest.valueAt(pos);
				float high = highest.valueAt(pos);

				numerator += value - low;
				denominator += high - low;
			}
			// Summing before dividing weights each bar by its range, so this is not the mean of
			// the raw %K values.
			return numerator / denominator;
		}
	}

	private class PercentD extends DerivedSeries {
		@Override
		public float valueAt(int idx) {
			// With K 5, D 3 and slowing 3, the first value is at index 8, the first point with a
			// full window of smoothed values.
			if (idx < kPeriod + dPeriod + slowingPeriod - 3)
				return Float.NaN;

			return IndicatorMath.average(smoothedK, idx, slowingPeriod);
		}
	}
}
