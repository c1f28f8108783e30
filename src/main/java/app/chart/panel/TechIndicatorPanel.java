/*
 * Caps how many technical indicators can be shown in one orientation. A new check is refused once
 * the other technical indicators already shown reach MAX_SHOWN.
 */
package app.chart.panel;

import android.widget.CompoundButton;

import app.chart.indicator.Indicator.IndicatorType;
import chart.ChartLayout;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartActivity;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;

/**
 * A technical indicator row. The chart has three technical panes, so a fourth indicator can't be
 * shown in the same orientation.
 */
public class TechIndicatorPanel extends NormalIndicatorPanel {
	/**
	 * One less than the length of paneIndexMap; a length of 4 would allow 3 shown.
	 */
	private static final int MAX_SHOWN = ChartLayout.paneIndexMap.length - 1;

	public TechIndicatorPanel(TechnicalChartActivity activity, IndicatorType type) {
		super(activity, type);
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		int orientation = orientationOf(box);
		if (isChecked && countShown(orientation) >= MAX_SHOWN) {
			// This call fires onCheckedChanged again with false, which goes to the superclass and
			// stores false, so the config stays unshown.
			box.setChecked(false);
			return;
		}
		super.onCheckedChanged(box, isChecked);
	}

	private int countShown(int orientation) {
		int count = 0;
		for (IndicatorType t : IndicatorType.values()) {
			// The row's own type is left out of the count, so re-checking an indicator that is
			// already shown isn't blocked.
			if (t != type && t.getCategory() == ChartLayout.Category.TECH
					&& ChartConfigManager.getInstance().getConfig(t).isShown(orientation)) {
				count++;
			}
		}
		return count;
	}
}
