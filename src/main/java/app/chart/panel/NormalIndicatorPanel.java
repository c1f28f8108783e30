/*
 * Binds one indicator's row: its name, a portrait check box (orientation 0), a landscape check box
 * (orientation 1) and a detail button. Check changes are written straight into the indicator's
 * config from ChartConfigManager. The detail button opens TechnicalChartDetailActivity with the
 * type's ordinal as the TYPE extra.
 */
package app.chart.panel;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.chart.indicator.Indicator.IndicatorType;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartActivity;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartDetailActivity;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

/**
 * A row of one indicator: its name, shown in portrait (0) and in landscape (1), and a button to
 * its parameters. The flags go to the shared config; btn_setteichart saves them.
 */
public class NormalIndicatorPanel implements PanelCallback, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	protected final TechnicalChartActivity activity;
	protected final IndicatorType type;

	public NormalIndicatorPanel(TechnicalChartActivity activity, IndicatorType type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void bind(View row) {
		IChartConfig config = getConfig();
		((TextView) row.findViewById(R.id.text_name)).setText(type.getDisplayName(activity));
		bindCheckBox((CheckBox) row.findViewById(R.id.chk_portrait), config.isShown(0));
		bindCheckBox((CheckBox) row.findViewById(R.id.chk_landscape), config.isShown(1));
		row.findViewById(R.id.btn_detail).setOnClickListener(this);
	}

	private void bindCheckBox(CheckBox box, boolean shown) {
		// The listener is detached while the state is set, so binding a recycled row doesn't fire
		// onCheckedChanged and rewrite the config.
		box.setOnCheckedChangeListener(null);
		box.setChecked(shown);
		box.setOnCheckedChangeListener(this);
	}

	protected IChartConfig getConfig() {
		return ChartConfigManager.getInstance().getConfig(type);
	}

	protected static int orientationOf(CompoundButton box) {
		// Any box other than chk_landscape counts as portrait.
		return box.getId() == R.id.chk_landscape ? 1 : 0;
	}

	@Override
	public void onCheckedChanged(CompoundButton box, boolean isChecked) {
		getConfig().setShown(orientationOf(box), isChecked);
	}

	@Override
	public void onClick(View v) {
		// Only the ordinal is passed, so the extra depends on the declaration order of
		// IndicatorType.
		activity.startActivity(new Intent(activity, TechnicalChartDetailActivity.class)
				.putExtra("TYPE", type.ordinal()));
	}
}
