/*
 * Builds the indicator list for one chart category. MAIN uses list_normal_r with arrow ids of 0
 * and normal rows. Any other category uses the technical list with its up and down arrows and
 * technical rows.
 */
package app.chart.panel;

import app.chart.indicator.Indicator.IndicatorType;
import chart.ChartLayout.Category;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of one category in the dual layout (the one with list_normal_r).
 */
public class ChartListPanel extends ChartListAdapter {

	public ChartListPanel(TechnicalChartActivity activity, Category category) {
		super(activity, category == Category.MAIN
				? new int[] { R.id.list_normal_r, 0, 0, R.layout.technical_chart_row_norm }
				: new int[] { R.id.list_technical, R.id.scroll_arrow_up_technical,
						R.id.scroll_arrow_down_technical, R.layout.technical_chart_row_tech },
				typesOf(category));
	}

	/**
	 * Keeps the category's types in declaration order and leaves out CANDLE, TICK and NULL.
	 */
	private static IndicatorType[] typesOf(Category category) {
		List<IndicatorType> types = new ArrayList<IndicatorType>();
		for (IndicatorType type : IndicatorType.values()) {
			if (type.getCategory() == category && type != IndicatorType.CANDLE
					&& type != IndicatorType.TICK && type != IndicatorType.NULL) {
				types.add(type);
			}
		}
		return types.toArray(new IndicatorType[types.size()]);
	}
}
