package app.chart.panel;

import android.view.View;

/**
 * Binds one indicator's settings to a list row.
 */
public interface PanelCallback {
	void bind(View row);
}
