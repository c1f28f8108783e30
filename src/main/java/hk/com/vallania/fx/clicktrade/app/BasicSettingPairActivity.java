/*
 * Edits one currency pair's BeldanorPairConfig: slippage, amount, a cross-order switch and a
 * clearing-order switch labelled FIFO/LIFO. onCreate reads the pair from the "PAIR" extra, binds
 * the views and loads them from config through updateView. The back button runs validateInputs,
 * then saveConfig copies the fields into the same in-memory config and the activity finishes. A
 * click on layout_kessai opens BasicSettingDetailActivity for this pair, and a touch listener
 * recolors that row while it is pressed.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.alert.AppUtil;
import app.quote.AppUtils;
import app.quote.CurrencyPair;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.config.BeldanorPairConfig;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;

public class BasicSettingPairActivity extends BaseActivity
	implements View.OnClickListener, View.OnTouchListener {

	private CurrencyPair pair;
	private TextView pairText;
	private EditText slippageEdit;
	private EditText amountEdit;
	private CustomSwitch crossOrderSwitch;
	private CustomSwitch clearingSwitch;

	private NumberInputController keypad = new NumberInputController();

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_setting_pair);

		// The extra must hold an enum constant name; a missing bundle or an unknown name throws
		// here. BasicSettingDetailActivity, by contrast, receives the pair as pair.ordinal().
		pair = CurrencyPair.valueOf(getIntent().getExtras().getString("PAIR"));

		pairText = (TextView)findViewById(R.id.main_039_pair);
		slippageEdit = (EditText)findViewById(R.id.edit_slippage);
		amountEdit = (EditText)findViewById(R.id.edit_suuryou);

		// Both rows reuse one row layout, so each label and switch is found by the shared ids
		// space and comp inside its own row.
		View topView = findViewById(R.id.row_cross_order);
		View medView = findViewById(R.id.row_clearing_order);

		((TextView) topView.findViewById(R.id.space)).setText(R.string.main_039_text_crossorder);
		((TextView) medView.findViewById(R.id.space)).setText(R.string.main_039_text_clearing_order);

		crossOrderSwitch = (CustomSwitch) topView.findViewById(R.id.comp);
		clearingSwitch = (CustomSwitch) medView.findViewById(R.id.comp);
		// The switch shows the FIFO text when checked, matching setJunjoFifo(isChecked()) in
		// saveConfig.
		clearingSwitch.setOnText(R.string.common_text_clearing_order_fifo);
		clearingSwitch.setOffText(R.string.common_text_clearing_order_lifo);

		int color = getResources().getColor(R.color.white);
		clearingSwitch.setOnTextColor(color);
		clearingSwitch.setOffTextColor(color);

		// Only a touch listener is attached here; onTouch returns false, so the touch still
		// reaches the row's click handling.
		findViewById(R.id.layout_kessai).setOnTouchListener(this);

		updateView(); // Set up the view from config
	}

	private void updateView() {
		BeldanorConfig cc = BeldanorConfigManager.getInstance().getConfig();
		BeldanorPairConfig config = cc.getPairConfig(pair);

		pairText.setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);
		pairText.setText(pair.getName(this));

		// formatOptionalInt renders the stored values into the fields, and readIntValue in
		// saveConfig parses them back.
		slippageEdit.setText(AppUtils.formatOptionalInt(config.getSlippage()));
		amountEdit.setText(AppUtils.formatOptionalInt(config.getTorihikiSuuryou()));
		crossOrderSwitch.setChecked(config.isRyoudate());
		clearingSwitch.setChecked(config.isJunjoFifo());
	}

	private static int readIntValue(EditText edit) {
		// -1 is the fallback passed to parseInt. An empty field, which validation allows, is saved
		// through this path.
		return AppUtils.parseInt(edit.getText().toString(), -1);
	}

	private void saveConfig() {
		BeldanorConfig cc = BeldanorConfigManager.getInstance().getConfig();
		BeldanorPairConfig config = cc.getPairConfig(pair);

		// Writes into the object held by BeldanorConfigManager; nothing is saved to preferences
		// here.
		config.setSlippage(readIntValue(slippageEdit));
		config.setTorihikiSuuryou(readIntValue(amountEdit));
		config.setRyoudate(crossOrderSwitch.isChecked());
		config.setJunjoFifo(clearingSwitch.isChecked());
	}

	/** Checks both inputs, showing a range error dialog for the first invalid one. */
	private boolean validateInputs() {
		// The limits shown in these dialogs, 0-99 and 1-99999, must match the ones checked in
		// isSlippageValid and isAmountValid.
		if (!isSlippageValid()) {
			AppUtils.showRangeError1Dialog(this,
				getString(R.string.main_039_text_slippage), 0, 99);
			return false;
		}
		else if (!isAmountValid()) {
			AppUtils.showRangeError1Dialog(this,
				getString(R.string.main_039_text_amount), 1, 99999);
			return false;
		}

		return true;
	}

	private boolean isSlippageValid() {
		String s = slippageEdit.getText().toString();
		// An empty string passes without a range check.
		return s.length() == 0 || AppUtil.isIntInRange(s, 0, 99);
	}

	private boolean isAmountValid() {
		String s = amountEdit.getText().toString();
		// When amount is entered, its lower bound is 1, where slippage allows 0.
		return s.length() == 0 || AppUtil.isIntInRange(s, 1, 99999);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The pad takes the back key first. Otherwise the key goes to the base class, skipping the
		// validation and save that btn_back does.
		if (keypad.handleBackKey(event))
			return true;

		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			if (!validateInputs())
				return;

			saveConfig();
			finish();
		}
		else if (view.getId() == R.id.edit_slippage)
			keypad.showInputForField(this, slippageEdit, 2,
				getString(R.string.main_039_text_slippage), "", true);
		else if (view.getId() == R.id.edit_suuryou)
			keypad.showInputForField(this, amountEdit, 5,
				getString(R.string.main_039_text_amount), "", false);
		else if (view.getId() == R.id.layout_kessai) {
			// Passes the ordinal that BasicSettingDetailActivity reads with enumFromOrdinal.
			// "RETURN" is not set, so that screen saves on back and finishes to this one.
			Intent i = new Intent(this, BasicSettingDetailActivity.class);
			i.putExtra("PAIR", pair.ordinal());
			startActivity(i);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Shows a pressed color on ACTION_DOWN and restores the dark background on release, cancel
		// or outside. Returns false so the event still reaches click handling.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(Color.rgb(0xFF, 0x90, 0x1C));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			view.setBackgroundColor(0xFF202020);
			break;
		}
		return false;
	}
}
