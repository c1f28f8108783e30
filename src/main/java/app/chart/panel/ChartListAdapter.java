/*
 * Adapts an array of indicator types to a ListView, one row per type. The constructor finds the
 * list, sets itself as its adapter and wires the scroll arrows. A row is reused when the list
 * offers one. Each row is bound by a fresh panel from the activity's createPanelFor, so the row's
 * content comes from that panel.
 */
package app.chart.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.chart.indicator.Indicator.IndicatorType;
import hk.com.vallania.fx.clicktrade.app.TechnicalChartActivity;
import hk.com.vallania.fx.clicktrade.view.ScrollArrowVisibilityListener;

/**
 * A list of indicators, one row each, bound by the activity's panel for that type.
 */
public class ChartListAdapter extends BaseAdapter implements ChartPanel {
	private final TechnicalChartActivity activity;
	private final IndicatorType[] types;
	private final int rowLayoutId;
	private final ListView listView;

	/**
	 * ids: list view, up arrow, down arrow, row layout.
	 */
	public ChartListAdapter(TechnicalChartActivity activity, int[] ids, IndicatorType[] types) {
		this.activity = activity;
		this.types = types;
		// ids must hold at least four entries; index 3 is the row layout.
		this.rowLayoutId = ids[3];
		// The listener instance isn't stored; nothing here refers to it again.
		new ScrollArrowVisibilityListener(activity, ids[0], ids[1], ids[2]);
		this.listView = (ListView) activity.findViewById(ids[0]);
		this.listView.setAdapter(this);
	}

	@Override
	public int getCount() {
		return types.length;
	}

	@Override
	public Object getItem(int position) {
		return types[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(rowLayoutId, parent, false);
		// Rebinding on every call, reused or not, stops a recycled row from keeping the previous
		// type's values.
		activity.createPanelFor(types[position]).bind(row);
		return row;
	}

	@Override
	public void setSelection(int position) {
		listView.setSelection(position);
	}
}
