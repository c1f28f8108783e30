/*
 * Draws Bollinger bands: a simple moving average of the source, with two pairs of bands set an
 * integer number of standard deviations above and below it. build reads the period and both
 * multipliers, then computes the average, then the deviation around it, then the four band arrays.
 * Each visible pair adds a labelled upper line and an unlabelled lower line. Indices before period
 * - 1 are NaN in the average and deviation, and that NaN carries into the bands.
 */
package app.chart.indicator;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigBB;

import chart.ChartArray;
import chart.ChartDataSource;
import chart.ChartRequest;

public class BollingerIndicator extends ChartIndicator {
	/**
	 * The colours are resolved once from application resources, when the class is first
	 * initialized.
	 */
	private static final int smaColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_bb_sma);
	private static final int innerColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_bb_inner);
	private static final int outerColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.chart_data_bb_outer);

	private int period;
	private int innerMultiplier;
	private int outerMultiplier;
	private ChartDataSource sma;
	private ChartDataSource stdDev;
	private ChartDataSource upperInner;
	private ChartDataSource lowerInner;
	private ChartDataSource upperOuter;
	private ChartDataSource lowerOuter;

	/**
	 * Population standard deviation over the last period inputs, measured from the sma value at
	 * the same index and divided by period. For period 2 and values 1 and 3, the mean is 2, the
	 * squared gaps sum to 2, and 2 / 2 = 1 gives a root of 1.
	 */
	private class StdDevSeries extends DerivedSeries {
		private int period;

		@Override
		public float valueAt(final int index) {
			if (index < period - 1) {
				return Float.NaN;
			}
			final float ave = sma.valueAt(index);
			float sum2 = 0.0f;
			for (int i = 0; i < period; i++) {
				final float diff = getInput().valueAt(index - i) - ave;
				sum2 += diff * diff;
			}
			return (float) Math.sqrt(sum2 / period);
		}

		public StdDevSeries withPeriod(final int period) {
			this.period = period;
			return this;
		}
	}

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.BB;
	}

	@Override
	public void build() {
		clearLines();
		final ChartConfigBB config = (ChartConfigBB) getConfig();
		period = config.getParam0();
		innerMultiplier = config.getParam1();
		outerMultiplier = config.getParam2();

		// sma is built first because StdDevSeries and computeBands both read it.
		sma = new SmaIndicator.MovingAverage().withPeriod(period).withSource(getSource()).toSeries();
		stdDev = new StdDevSeries().withPeriod(period).withSource(getSource()).toSeries();
		computeBands();

		final ChartView.ChartStyle lineStyle = ChartView.ChartStyle.LINE;

		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(smaColor, "SMA:" + period + "\tbb", sma, lineStyle));
		}
		if (!config.isLineHidden(1)) {
			// Only the upper line carries a label, so each pair shows one name.
			addLine(new ChartRequest(innerColor, "BB:±" + innerMultiplier + "σ\tbb", upperInner, lineStyle));
			addLine(new ChartRequest(innerColor, "", lowerInner, lineStyle));
		}
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(outerColor, "BB:±" + outerMultiplier + "σ\tbb", upperOuter, lineStyle));
			addLine(new ChartRequest(outerColor, "", lowerOuter, lineStyle));
		}
	}

	/**
	 * Each band is average ± multiplier × deviation. With average 1.2, deviation 0.01 and
	 * multiplier 2, the inner pair is 1.22 and 1.18.
	 */
	private void computeBands() {
		final float[] innerUp = new float[getSource().size()];
		final float[] innerDown = new float[getSource().size()];
		final float[] outerUp = new float[getSource().size()];
		final float[] outerDown = new float[getSource().size()];

		for (int i = 0; i < getSource().size(); i++) {
			final float average = sma.valueAt(i);
			final float deviation = stdDev.valueAt(i);

			innerUp[i] = average + innerMultiplier * deviation;
			innerDown[i] = average - innerMultiplier * deviation;
			outerUp[i] = average + outerMultiplier * deviation;
			outerDown[i] = average - outerMultiplier * deviation;
		}

		upperInner = new ChartArray(innerUp);
		lowerInner = new ChartArray(innerDown);
		upperOuter = new ChartArray(outerUp);
		lowerOuter = new ChartArray(outerDown);
	}
}
