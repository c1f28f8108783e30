/*
 * Lets the user pick chart indicators from two lists, main overlays and technical indicators. The
 * lists are tabs in a ViewFlipper, or appear side by side on a wide layout. onCreate builds the
 * two panels for the detected layout, wires the tab buttons, and restores the selected tab and the
 * fromSpeed flag after rotation. Chart settings are loaded from preferences only on a fresh start
 * and saved back only by the set button; either way, leaving goes through goBack, which restarts
 * the chart screen with fromSpeed.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.ButtonSelectionGroup;

import app.alert.DebugLog;

import app.chart.indicator.Indicator.IndicatorType;

import app.chart.panel.ChartListAdapter;
import app.chart.panel.ChartListPanel;
import app.chart.panel.ChartPanel;
import app.chart.panel.NormalIndicatorPanel;
import app.chart.panel.PanelCallback;
import app.chart.panel.TechIndicatorPanel;

import chart.ChartLayout.Category;

public class TechnicalChartActivity extends ReturnToPreviousActivity implements
		View.OnClickListener, ButtonSelectionGroup.SelectionListener {

	private static final String TAG = TechnicalChartActivity.class.getName();

	private ViewFlipper viewFlipper;

	private boolean fromSpeed;

	private ButtonSelectionGroup tabSwitcher = new ButtonSelectionGroup();

	private static final IndicatorType[] mainIndicators = new IndicatorType[] {
			IndicatorType.SMA, IndicatorType.EMA, IndicatorType.BB, IndicatorType.ICHIMOKU,
			IndicatorType.AVERAGE_CANDLE };
	private static final IndicatorType[] techIndicators = new IndicatorType[] {
			IndicatorType.MACD, IndicatorType.RSI, IndicatorType.DMI, IndicatorType.STOCASTICS,
			IndicatorType.RCI };

	/**
	 * Each array holds, in order, the list view id, the up and down scroll arrow ids, and the row
	 * layout passed to ChartListAdapter.
	 */
	private static final int[] normalLayoutIds = new int[] {
			R.id.list_normal, R.id.scroll_arrow_up_normal,
			R.id.scroll_arrow_down_normal, R.layout.technical_chart_row_norm };
	private static final int[] techLayoutIds = new int[] { R.id.list_technical,
			R.id.scroll_arrow_up_technical, R.id.scroll_arrow_down_technical,
			R.layout.technical_chart_row_tech };

	// The wide layout shows both lists side by side
	private boolean isDualLayout() {
		return findViewById(R.id.list_normal_r) != null;
	}

	@Override
	public void onSelectionChanged(final View selectedButton,
			final View lastButton) {
		// With two tab pages in the flipper, stepping back one child reaches the other page
		// whichever tab was chosen.
		viewFlipper.showPrevious();
		// The description text is hidden when leaving the first tab and shown when any other tab
		// is left.
		findViewById(R.id.text_desc).setVisibility(
				lastButton.getId() == R.id.tab_btn01 ? View.GONE : View.VISIBLE);

		refreshPanels();
	}

	@Override
	public void goBack() {
		Intent data = new Intent();
		data.putExtra(ChartActivityLandscapeBase.EXTRA_IS_SPEED,
				this.fromSpeed);
		ForexAndroidApplication.getInstance().restartActivity(this, data);
	}

	/**
	 * Resets both panels to their first item; the panels must already exist, which onCreate
	 * ensures before onStart runs.
	 */
	private void refreshPanels() {
		this.mainPanel.setSelection(0);
		this.techPanel.setSelection(0);
	}

	private ChartPanel mainPanel;
	private ChartPanel techPanel;

	private void createPanels() {
		// The wide layout gets list panels driven by category; the narrow one gets adapters fed
		// the fixed indicator arrays above.
		if (isDualLayout()) {
			this.mainPanel = new ChartListPanel(this, Category.MAIN);
			this.techPanel = new ChartListPanel(this, Category.TECH);
		} else {
			this.mainPanel = new ChartListAdapter(this, normalLayoutIds,
					mainIndicators);
			this.techPanel = new ChartListAdapter(this, techLayoutIds,
					techIndicators);
		}
	}

	public ChartPanel getMainPanel() {
		return this.mainPanel;
	}

	public ChartPanel getTechPanel() {
		return this.techPanel;
	}

	/**
	 * Chooses the settings panel by the indicator's category: TECH types get TechIndicatorPanel,
	 * and all others get NormalIndicatorPanel.
	 */
	public PanelCallback createPanelFor(IndicatorType type) {
		if (type.getCategory() == Category.TECH) {
			return new TechIndicatorPanel(this, type);
		} else {
			return new NormalIndicatorPanel(this, type);
		}
	}

	@Override
	public void onClick(View v) {
		DebugLog.verbose(TAG, "onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_setteichart:
			// Preferences are written only on this button; the back button leaves without saving
			// them.
			ChartConfigManager.getInstance().saveToPreferences(this);
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		DebugLog.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.technical_chart);

		// The rotate flag is written only by onSaveInstanceState, so a bundle without it is
		// treated like a fresh start.
		final boolean rotated = savedInstanceState != null
				&& savedInstanceState.getBoolean(BUNDLE_IS_ROTATE, false);
		if (rotated) {
			this.fromSpeed = savedInstanceState
					.getBoolean(BUNDLE_IS_FROM_SPEED, false);
		} else {
			Intent intent = getIntent();
			this.fromSpeed = intent.getBooleanExtra(
					ChartActivityLandscapeBase.EXTRA_IS_SPEED, false);
			// Loaded only on a fresh start, so settings held in ChartConfigManager are not reread
			// from preferences after a rotation.
			ChartConfigManager.getInstance().loadFromPreferences(this);
		}

		createPanels();

		this.viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		this.tabSwitcher.addButtonsFromIds(this, new int[] { R.id.tab_btn01,
				R.id.tab_btn02 });
		// The listener is attached only after this default selection, so selecting the first tab
		// here reaches no onSelectionChanged.
		this.tabSwitcher.selectByIndex(0);
		this.tabSwitcher.setListener(this);
		if (rotated) {
			// Replays a click on the saved tab so the flipper and description follow the listener
			// path; an id with no view is skipped and the first tab stays.
			int id = savedInstanceState.getInt(BUNDLE_TAB_BTN_ID, 0);
			View button = findViewById(id);
			if (button != null) {
				this.tabSwitcher.onClick(button);
			}
		}
	}

	private static final String BUNDLE_IS_FROM_SPEED = "BUNDLE_IS_FROM_SPEED";
	private static final String BUNDLE_IS_ROTATE = "BUNDLE_IS_ROTATE";
	private static final String BUNDLE_TAB_BTN_ID = "BUNDLE_TAB_BTN_ID";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Marks the bundle as coming from this screen, so onCreate restores state instead of
		// reading the intent.
		outState.putBoolean(BUNDLE_IS_ROTATE, true);
		outState.putBoolean(BUNDLE_IS_FROM_SPEED, this.fromSpeed);
		outState.putInt(BUNDLE_TAB_BTN_ID, this.tabSwitcher.getSelectedId());
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshPanels();
	}
}
