/*
 * Never visible and builds nothing, so its list of lines stays empty.
 */
package app.chart.indicator;

public class NullIndicator extends ChartIndicator {
	@Override
	public boolean isVisible(final int height) {
		return false;
	}

	@Override
	public void build() {
		// NOP.
	}

	@Override
	public IndicatorType getType() {
		return Indicator.IndicatorType.NULL;
	}
}
