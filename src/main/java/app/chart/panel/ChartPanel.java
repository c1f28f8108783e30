package app.chart.panel;

/**
 * One indicator list of the settings screen.
 */
public interface ChartPanel {
	/** Scrolls the list to the given row. */
	void setSelection(int position);
}
