/*
 * Draws up to three exponential moving averages of the source, using the short, middle and long
 * periods from the EMA config. Each average is computed once, up front, into a plain array by
 * computeEma and wrapped as a ChartArray, so later changes to the source are not reflected until
 * build() runs again.
 */
package app.chart.indicator;

import chart.ChartArray;
import chart.ChartDataSource;
import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.view.ChartView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.ChartConfigEMA;

public class EmaIndicator extends ChartIndicator {

	/**
	 * The colours are read from the application resources when the class is loaded, so the
	 * application instance must exist by then.
	 */
	private static final int SHORT_COLOR = ForexAndroidApplication
			.getInstance().getResources().getColor(R.color.chart_data_ema_short);
	private static final int MIDDLE_COLOR = ForexAndroidApplication
			.getInstance().getResources()
			.getColor(R.color.chart_data_ema_middle);
	private static final int LONG_COLOR = ForexAndroidApplication.getInstance()
			.getResources().getColor(R.color.chart_data_ema_long);

	private ChartDataSource shortEma;
	private ChartDataSource middleEma;
	private ChartDataSource longEma;

	/**
	 * Compute an exponential moving average.
	 */
	public static float[] computeEma(ChartDataSource input, int period) {
		final float[] r = new float[input.size()];
		// The smoothing weight is 2 / (period + 1); for example, a period of 9 gives 0.2.
		final float multiplier = 2f / (period + 1);
		for (int i = 0; i < input.size(); ++i) {
			// The first period - 1 entries stay NaN, and entry period - 1 is seeded with the
			// simple average of the first period values.
			if (i < period - 1)
				r[i] = Float.NaN;
			else if (i == period - 1)
				r[i] = IndicatorMath.average(input, i, period);
			else {
				// Each later entry moves the previous EMA toward the current value by the weight;
				// a previous value of 1.00, an input of 1.10 and a weight of 0.2 give 1.02.
				r[i] = r[i - 1] + (input.valueAt(i) - r[i - 1]) * multiplier;
			}
		}
		return r;
	}

	@Override
	public IndicatorType getType() {
		return IndicatorType.EMA;
	}

	@Override
	public void build() {
		clearLines();
		ChartConfigEMA config = (ChartConfigEMA) getConfig();
		int shortPeriod = config.getParam0();
		int middlePeriod = config.getParam1();
		int longPeriod = config.getParam2();
		// All three averages read the same source, and each EMA line has its own visibility flag,
		// 0 to 2.
		shortEma = new ChartArray(computeEma(getSource(), shortPeriod));
		middleEma = new ChartArray(computeEma(getSource(), middlePeriod));
		longEma = new ChartArray(computeEma(getSource(), longPeriod));
		ChartView.ChartStyle type = ChartView.ChartStyle.LINE;
		if (!config.isLineHidden(0)) {
			addLine(new ChartRequest(SHORT_COLOR, "EMA:"
					+ shortPeriod + "\tema", shortEma, type));
		}
		if (!config.isLineHidden(1)) {
			addLine(new ChartRequest(MIDDLE_COLOR, "EMA:" + middlePeriod
					+ "\tema", middleEma, type));
		}
		if (!config.isLineHidden(2)) {
			addLine(new ChartRequest(LONG_COLOR, "EMA:"
					+ longPeriod + "\tema", longEma, type));
		}
		setRange(IndicatorMath.lineRange(getPlots()));
	}
}
