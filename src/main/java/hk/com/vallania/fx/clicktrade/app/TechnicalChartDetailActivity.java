/*
 * Edits the numeric parameters and line visibility of one chart indicator, chosen by the ordinal
 * passed in the "TYPE" extra. Each config line becomes a ParamItem holding an editable text value,
 * its range and a checked flag. A ParamAdapter binds those items to rows whose buttons, check box
 * and number input write back into the item. The shared ChartConfigManager config changes only
 * when the back button passes validation, or when the help dialog's OK resets it directly.
 * Rotation keeps unapplied edits by saving each item's value and flag under bundle keys suffixed
 * with the line index.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.ChartConfigManager;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;
import hk.com.vallania.fx.clicktrade.view.chart.technical.config.IChartConfig;

import app.alert.DebugLog;

import app.chart.indicator.Indicator.IndicatorType;

import app.quote.AppUtils;

import chart.factory.ChartConfigFactory;

import java.util.ArrayList;
import java.util.List;

public class TechnicalChartDetailActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnClickListener {

	private static final String TAG = TechnicalChartDetailActivity.class.getName();

	/**
	 * One item per config line, in line order, so rows.get(i) belongs to line i.
	 */
	private List<ParamItem> rows;

	private IndicatorType chartType;

	private ListView listView;

	private NumberInputController keyHandler = new NumberInputController();

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Gives the number input the first chance at the back key before the activity handles it.
		if (this.keyHandler.handleBackKey(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	// Restores the default parameters while keeping the line visibility flags
	@Override
	public void onClick(DialogInterface dialog, int which) {
		IChartConfig config = ChartConfigManager.getInstance().getConfig(
				chartType);
		// Only the first two lines' shown flags survive the reset; lines from index 2 on take the
		// reset defaults.
		boolean[] shown = new boolean[2];
		for (int i = 0; i < 2; ++i) {
			shown[i] = config.isShown(i);
		}

		config.reset();

		for (int i = 0; i < 2; ++i) {
			config.setShown(i, shown[i]);
		}

		// Rows are reloaded from the reset config, discarding unapplied edits, and then redrawn.
		for (int i = 0; i < config.getLineCount(); ++i) {
			this.rows.get(i).loadFromConfig(config, i);
		}
		this.listView.invalidateViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			applyAndExit();
			break;
		case R.id.btn_kiteichi:
			showHelpDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.technical_chart_detail);

		// A restored bundle rebuilds rows from saved values; otherwise rows come from the config,
		// with the type read from the intent.
		boolean rotate = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_IS_ROTATE, false);
		if (rotate) {
			loadFromBundle(savedInstanceState);
		} else {
			loadFromIntent();
		}
		listView = (ListView) findViewById(R.id.list_view);

		ParamAdapter adapter = new ParamAdapter(this, 0, this.rows);
		this.listView.setAdapter(adapter);
		this.listView.setItemsCanFocus(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listView == null)
			return;
		this.listView.invalidateViews();
	}

	private static final String BUNDLE_IS_ROTATE = "BUNDLE_IS_ROTATE";
	private static final String BUNDLE_TYPE = "BUNDLE_TYPE";
	private static final String BUNDLE_PARAM = "BUNDLE_PARAM";
	private static final String BUNDLE_LINE_SHOWN = "BUNDLE_LINE_SHOWN";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(BUNDLE_IS_ROTATE, true);

		// The type is stored by ordinal and read back with IndicatorType.fromIndex.
		outState.putInt(BUNDLE_TYPE, this.chartType.ordinal());

		IChartConfig config = ChartConfigManager.getInstance().getConfig(this.chartType);
		for (int i = 0; i < config.getLineCount(); ++i) {
			ParamItem row = this.rows.get(i);
			row.saveToBundle(outState, i);
		}
	}

	private void loadFromBundle(Bundle bundle) {
		this.chartType = IndicatorType.fromIndex(bundle.getInt(BUNDLE_TYPE));
		IChartConfig config = ChartConfigManager.getInstance().getConfig(this.chartType);

		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(this.chartType.getDisplayName(this));

		this.rows = new ArrayList<ParamItem>();
		// Label, range and precision still come from the config; only the checked flag and the
		// typed value come from the bundle.
		for (int i = 0; i < config.getLineCount(); ++i) {
			ParamItem item = new ParamItem();
			item.loadFromBundle(config, bundle, i);
			this.rows.add(item);
		}
	}

	private void loadFromIntent() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		this.chartType = IndicatorType.fromIndex(extras.getInt("TYPE"));
		IChartConfig config = ChartConfigManager.getInstance().getConfig(this.chartType);

		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(this.chartType.getDisplayName(this));

		this.rows = new ArrayList<ParamItem>();
		for (int i = 0; i < config.getLineCount(); ++i) {
			ParamItem item = new ParamItem();
			item.loadFromConfig(config, i);
			this.rows.add(item);
		}
	}

	private void showHelpDialog() {
		// A fresh config from the factory, after reset, supplies the default values listed in the
		// dialog without touching the config being edited.
		IChartConfig config = ChartConfigFactory.createConfig(this.chartType);
		config.reset();

		StringBuffer buffer = new StringBuffer();
		buffer.append(getString(R.string.main_018_chart_detail_dialog_text_2));
		// After the intro text, each line adds "label: value" and a newline.
		for (int i = 0; i < config.getLineCount(); ++i) {
			buffer.append(getString(config.getLabelId(i)));
			buffer.append(": ");
			buffer.append(config.getParam(i));
			buffer.append("\n");
		}

		AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(
				this);
		builder.setTitle(getString(R.string.main_018_chart_detail_dialog_text_1));
		builder.setMessage(buffer.toString());
		// OK goes to onClick(DialogInterface, int), which applies those defaults; Cancel closes
		// the dialog with no action.
		builder.setPositiveButton(R.string.common_btn_ok, this);
		builder.setNegativeButton(R.string.common_btn_cancel, null);
		builder.create();
		builder.createAndShow();

	}

	private void applyAndExit() {
		// Every row is checked before any is applied, so an invalid value leaves the config
		// untouched; only the first invalid row's range is reported.
		for (ParamItem item : this.rows) {
			if (item.isValid()) {
				continue;
			}
			AppUtils.showRangeError1Dialog(this, item.label, item.minValue,
					item.maxValue);
			return;
		}

		IChartConfig config = ChartConfigManager.getInstance().getConfig(this.chartType);

		for (ParamItem item : this.rows) {
			// Every row passed isValid above, so the parseInt inside applyToConfig receives
			// integer text.
			item.applyToConfig(config, item.index);
		}

		finish();
	}

	public class ParamAdapter extends ArrayAdapter<ParamItem> {

		private LayoutInflater inflater;

		public ParamAdapter(Context context, int id, List<ParamItem> list) {
			super(context, id, list);
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.verbose(TAG, "getView[" + position + "]");
			// A new row view is inflated on every call, and each call binds the new widgets to the
			// item again.
			View view = this.inflater.inflate(R.layout.technical_chart_detail_row, null);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk);
			TextView labelText = (TextView) view.findViewById(R.id.text);
			EditText valueView = (EditText) view.findViewById(R.id.edit);
			TextView maxText = (TextView) view.findViewById(R.id.text_range);
			Button plusButton = (Button) view.findViewById(R.id.btn_plus);
			Button minusButton = (Button) view.findViewById(R.id.btn_minus);
			ParamItem item = getItem(position);
			item.bindCheckBox(checkBox);
			labelText.setText(item.label);
			item.bindEditText(valueView);
			maxText.setText(item.rangeText());
			item.bindButtons(plusButton, minusButton);
			return view;
		}

	}

	public class ParamItem implements CompoundButton.OnCheckedChangeListener,
			View.OnClickListener, NumberInputView.OnEnterListener {
		/**
		 * Line number in the config; applyAndExit writes the item back to this line.
		 */
		public int index;
		public boolean checked;
		public String label;
		/**
		 * Kept as text so that typed or out-of-range input can be stored and saved across
		 * rotation, and validated only on exit.
		 */
		public String value;
		public int minValue;
		public int maxValue;
		/**
		 * Set from isSeparatePane; when true, the row's check box is made invisible.
		 */
		private boolean hidden;
		public int decimals;

		private void stepDown() {
			// Text that cannot be parsed counts as minValue. With a range of 1 to 100, "150"
			// becomes "100", "5" becomes "4", and "1" stays "1".
			int current = AppUtils.parseInt(value, minValue);
			String result;
			if (this.maxValue < current) {
				result = Integer.toString(this.maxValue);
			} else if (current > this.minValue) {
				result = Integer.toString(current - 1);
			} else {
				result = Integer.toString(this.minValue);
			}
			value = result;
			// Redraws every row so that the edit text shows the new value.
			listView.invalidateViews();
		}

		private void stepUp() {
			// With a range of 1 to 100, "100" or more becomes "100", "0" becomes "1", and "5"
			// becomes "6"; unparseable text starts at minValue and so becomes "2".
			int current = AppUtils.parseInt(value, minValue);
			String result;
			if (this.maxValue <= current) {
				result = Integer.toString(this.maxValue);
			} else if (current < this.minValue) {
				result = Integer.toString(this.minValue);
			} else {
				result = Integer.toString(current + 1);
			}
			value = result;
			listView.invalidateViews();
		}

		public String rangeText() {
			// Joins the bounds with a full-width tilde, so 1 and 100 give "1～100".
			return this.minValue + "\uff5e" + this.maxValue;
		}

		public void loadFromConfig(IChartConfig config, int index) {
			this.index = index;
			// A line that is not hidden in the config starts checked.
			this.checked = !config.isLineHidden(index);
			this.label = getString(config.getLabelId(index));
			this.value = Integer.toString(config.getParam(index));
			minValue = config.getMinValue(index);
			maxValue = config.getMaxValue(index);
			decimals = config.getPrecision(index);
			this.hidden = config.isSeparatePane(index);
		}

		public void loadFromBundle(IChartConfig config, Bundle bundle, int index) {
			this.index = index;
			this.checked = bundle.getBoolean(BUNDLE_LINE_SHOWN + index);
			this.label = getString(config.getLabelId(index));
			this.value = bundle.getString(BUNDLE_PARAM + index);
			minValue = config.getMinValue(index);
			maxValue = config.getMaxValue(index);
			decimals = config.getPrecision(index);
			this.hidden = config.isSeparatePane(index);
		}

		public void saveToBundle(Bundle bundle, int index) {
			bundle.putBoolean(BUNDLE_LINE_SHOWN + index, this.checked);
			bundle.putString(BUNDLE_PARAM + index, this.value);
		}

		public void applyToConfig(IChartConfig config, int index) {
			// An unchecked row marks its line hidden.
			config.setLineHidden(index, !this.checked);
			config.setParam(index, Integer.parseInt(this.value));
		}

		public void bindButtons(Button plus, Button minus) {
			plus.setOnClickListener(this);
			minus.setOnClickListener(this);
		}

		public void bindCheckBox(CheckBox ckb) {
			// The listener is set before setChecked, so applying the stored flag calls back with
			// the same value and leaves it unchanged; INVISIBLE keeps the check box's space in the
			// row.
			ckb.setOnCheckedChangeListener(this);
			ckb.setChecked(checked);
			ckb.setVisibility(this.hidden ? View.INVISIBLE : View.VISIBLE);
		}

		public void bindEditText(EditText valueText) {
			valueText.setOnClickListener(this);
			valueText.setText(value);
		}

		public boolean isValidValue(String text) {
			try {
				int value = Integer.parseInt(text);

				// Both bounds are inclusive: with a range of 1 to 100, "1" and "100" pass while
				// "0" and "101" fail; non-integer text is logged and fails.
				return minValue <= value && value <= maxValue;
			} catch (RuntimeException e) {
				DebugLog.logError(TAG, "", e);
			} catch (Exception e) {
				DebugLog.logError(TAG, "", e);
			}

			return false;
		}

		public boolean isValid() {
			return isValidValue(this.value);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			this.checked = isChecked;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_minus:
				stepDown();
				break;
			case R.id.btn_plus:
				stepUp();
				break;
			case R.id.edit:
				// Opens the number input preset with the current value, precision, label and range
				// text; this item receives the result in onEnter.
				keyHandler.showInputWithNumber(TechnicalChartDetailActivity.this,
						Integer.parseInt(this.value), this.decimals,
						this.label, this.rangeText(), false, this);
				break;
			default:
				break;
			}
		}

		@Override
		public void onEnter(double num, NumberInputView.InputError[] errors) {
			// The entered number is truncated toward zero, so 12.9 becomes "12"; the errors array
			// is not read and no range check runs here, since applyAndExit validates on exit.
			this.value = Integer.toString((int) num);
			listView.invalidateViews();
			keyHandler.hideInput();
		}

	}
}
