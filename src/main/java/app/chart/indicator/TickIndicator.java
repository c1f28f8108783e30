/*
 * Draws the source itself as a single unlabelled line and sizes the range to it.
 */
package app.chart.indicator;

import chart.ChartRequest;
import hk.com.vallania.fx.clicktrade.view.ChartView;

public class TickIndicator extends ChartIndicator {

	@Override
	public IndicatorType getType() {
		return IndicatorType.TICK;
	}

	@Override
	public void build() {
		clearLines();
		ChartView.ChartStyle type = ChartView.ChartStyle.LINE;
		// The source is plotted directly, without a copy, so later changes to the input show up in
		// this line.
		addLine(new ChartRequest(0xFFB8A900, "", getSource(), type));
		setRange(IndicatorMath.lineRange(getPlots()));
	}
}
