/*
 * Persists one ChartBar.Interval chart type under a key prefixed with the class name; reset sets
 * it to ChartBar.Interval.DEFAULT.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import chart.ChartBar;

public class ChartTypeConfig implements Persistable {
	public ChartBar.Interval getChartType() {
		return chartType;
	}
	
	public void setChartType(final ChartBar.Interval chartType) {
		this.chartType = chartType;
	}
	
	// ---------- インターフェースの実装
	@Override
	public void load(final SharedPreferences preferences) {
		String name = getClass().getName();
		// The current chartType is the fallback for a missing key, and before any reset or set
		// call that field is null.
		chartType = (ChartBar.Interval) PreferenceUtils.getEnum(
				preferences, name + ".chartType", chartType);
	}

	@Override
	public void reset() {
		chartType = ChartBar.Interval.DEFAULT;
	}

	@Override
	public void save(final SharedPreferences.Editor editor) {
		String name = getClass().getName();
		PreferenceUtils.putEnum(editor, name + ".chartType", chartType);
	}
	
	// ---------- メンバー
	public static enum ChartTypeKey {CHART_TYPE};
	private ChartBar.Interval chartType;

}
