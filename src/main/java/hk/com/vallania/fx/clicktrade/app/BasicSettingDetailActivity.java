/*
 * Edits a detail config from BeldanorConfigManager: the global one when no pair is passed, or the
 * one belonging to a given CurrencyPair. onCreate reads the intent extras, binds the views and
 * calls refreshView to load the switch, the slippage field, one of four limit options and a valid
 * time from that config. User input changes only the pips and validTime fields and the on-screen
 * widgets. saveSettings writes them back into the in-memory config, and only after validateInput
 * passes. The "RETURN" extra picks between two exits: finishing back to the caller, or goBack to
 * the main activity with the amount and slippage extras forwarded.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.alert.AppUtil;
import app.quote.AppUtils;
import app.quote.CurrencyPair;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfig;
import hk.com.vallania.fx.clicktrade.config.BeldanorConfigManager;
import hk.com.vallania.fx.clicktrade.config.BeldanorDetailConfig;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView;

import java.util.ArrayList;

public class BasicSettingDetailActivity extends ReturnToPreviousActivity
	implements View.OnClickListener, NumberInputView.OnEnterListener {

	/**
	 * Selected limit option, 1 to 4, used directly as an index into pipsButtons. It starts at 1,
	 * so the first selectPips call has a real previous button to deselect.
	 */
	private int pips = 1;
	/**
	 * Raw valid-time value from the keypad or from config. limitHourOf and formatLimitHour combine
	 * it with pips.
	 */
	private int validTime;
	/**
	 * Taken from the "RETURN" extra. When true, the settings button is shown, and the back button
	 * and back key leave through goBack without validating or saving.
	 */
	private boolean returnToPrevious = false;

	/**
	 * amountValue and slippageValue are copied from the intent extras into the intent built in
	 * goBack; this screen does not show or edit them.
	 */
	private String amountValue = "";
	private String slippageValue = null;

	private View layoutPair;
	private View dividerPair;
	private TextView pairText;

	private CurrencyPair pair = CurrencyPair.NONE;
	private EditText pipsEdit;
	private TextView limitDateText;
	private CustomSwitch settingSwitch;
	/**
	 * Index 0 holds null so that a limit option 1-4 maps straight to its button.
	 */
	private ArrayList<Button> pipsButtons = new ArrayList<Button>();

	/**
	 * Number pad shared by the valid-time and slippage inputs; dispatchKeyEvent lets it take the
	 * back key first.
	 */
	private NumberInputController keypad = new NumberInputController();

	@Override
	protected boolean isSubScreen() {
		return true;
	}

	@Override
	public void onEnter(double enteredValue, NumberInputView.InputError[] errors) {
		// The pad is hidden before the null-error check, so it also closes when that check returns
		// early.
		keypad.hideInput();

		if (NumberInputController.isNullError(enteredValue, errors))
			return;

		// An entered valid time belongs only to option 4, so that option is selected before the
		// text is built; entering 24, for example, selects the fourth button and formats (4, 24).
		selectPips(4);
		setValidTime((int)enteredValue);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_setting_detail);

		// Extras are optional. Without them the global config (pair NONE) is edited,
		// returnToPrevious stays false and slippageValue stays null.
		Bundle e = getIntent().getExtras();
		if (e != null) {
			pair = AppUtil.enumFromOrdinal(e.getInt("PAIR"), CurrencyPair.NONE);
			returnToPrevious = e.getBoolean("RETURN");
			amountValue = e.getString("EXTRA_SETTING_SUURYOU");
			slippageValue = e.getString("EXTRA_SETTING_SLIPPAGE");
		}

		pipsButtons.clear();
		layoutPair = findViewById(R.id.layout_pair);
		dividerPair = findViewById(R.id.divider_pair);
		pairText = (TextView)findViewById(R.id.main_039_pair);

		pipsButtons.add(null); // we want index 1-4
		pipsButtons.add((Button) findViewById(R.id.btn_pips_01));
		pipsButtons.add((Button) findViewById(R.id.btn_pips_02));
		pipsButtons.add((Button) findViewById(R.id.btn_pips_03));
		pipsButtons.add((Button) findViewById(R.id.btn_pips_04));

		pipsEdit = (EditText) findViewById(R.id.editText);
		limitDateText = (TextView)findViewById(R.id.limit_date);

		View topView = findViewById(R.id.row_switch);
		TextView title = (TextView) topView.findViewById(R.id.space);
		title.setText(R.string.main_038_text_douji);
		settingSwitch = (CustomSwitch) topView.findViewById(R.id.comp);

		// The settings button is visible only in "RETURN" mode, the mode that leaves through
		// goBack.
		findViewById(R.id.btn_setting).setVisibility(returnToPrevious ? View.VISIBLE : View.GONE);

		refreshView();
	}

	/**
	 * refreshView and saveSettings both call this, so they read and write the same object: the
	 * global detail config for NONE, otherwise the pair's own.
	 */
	private BeldanorDetailConfig getDetailConfig() {
		BeldanorConfig c = BeldanorConfigManager.getInstance().getConfig();
		if (pair == CurrencyPair.NONE)
			return c.getDetailConfig();
		else
			return c.getPairConfig(pair).getDetailConfig();
	}

	/**
	 * Valid time converted by limitHourOf from the current option and the raw value. validateInput
	 * requires it to be in 1..192 when option 4 is selected.
	 */
	private int getLimitValue() {
		return BeldanorDetailConfig.limitHourOf(pips, validTime);
	}

	private int getSlippageValue() {
		// -1 is the fallback passed to parseInt; validateInput treats -1 as no slippage when the
		// switch is on.
		return AppUtils.parseInt(pipsEdit.getText().toString(), -1);
	}

	private void refreshView() {
		BeldanorDetailConfig config = getDetailConfig();
		// The pair row and its divider appear only when a specific pair is being edited.
		if (pair == CurrencyPair.NONE) {
			layoutPair.setVisibility(View.GONE);
			dividerPair.setVisibility(View.GONE);
		} else {
			layoutPair.setVisibility(View.VISIBLE);
			dividerPair.setVisibility(View.VISIBLE);
			pairText.setCompoundDrawablesWithIntrinsicBounds(pair.getIconRes(), 0, 0, 0);
			pairText.setText(pair.getName(this));
		}

		settingSwitch.setChecked(config.isDouji());
		// selectPips must run before setValidTime, because the valid-time text is formatted with
		// the newly selected option.
		setSlippage(config.getPips());
		selectPips(config.getLimit());
		setValidTime(config.getLimitHourValue());

		limitDateText.setOnClickListener(this);
	}

	private void saveSettings() {
		BeldanorDetailConfig config = getDetailConfig();

		config.setDouji(settingSwitch.isChecked());
		config.setLimit(pips);
		config.setPips(getSlippageValue());

		// Only option 4 carries a valid time, so for options 1-3 the stored limit hour is left as
		// it was.
		switch (pips) {
		case 4:
			config.setLimitHour(getLimitValue());
		}
	}

	/** (1-4) */
	private void selectPips(int pips) {
		// this.pips still names the old option here and is updated last. An argument of 0 or above
		// 4 fails on this list lookup.
		pipsButtons.get(this.pips).setSelected(false);
		pipsButtons.get(pips).setSelected(true);

		// For options 1-3 the text is made INVISIBLE, not GONE, so it keeps its space in the
		// layout.
		if (pips == 4)
			limitDateText.setVisibility(View.VISIBLE);
		else
			limitDateText.setVisibility(View.INVISIBLE);

		this.pips = pips;
	}

	private void setValidTime(int time) {
		// The text depends on the current pips, so callers select the option first.
		validTime = time;
		String s = getValidTimeText();
		s += getString(R.string.main_038_text_valid_time);
		limitDateText.setText(s);
	}

	private void setSlippage(int slippage) {
		pipsEdit.setText(AppUtils.formatOptionalInt(slippage));
	}

	/** (1-4) */
	public String getValidTimeText() {
		return BeldanorDetailConfig.formatLimitHour(pips, validTime);
	}

	private boolean validateInput() {
		// The valid time is checked only for option 4; a converted value of 200, for example,
		// shows the 1-192 range dialog and blocks saving.
		if (pips == 4 && !AppUtil.inRange(getLimitValue(), 1, 192)) {
			AppUtils.showRangeError2Dialog(this, getString(R.string.main_038_text_valid),
					1, 192);
			return false;
		}

		// Slippage is required only when the switch is on; an empty field, parsed as -1, then
		// blocks saving.
		if (settingSwitch.isChecked() && getSlippageValue() == -1) {
			AppUtils.showErrorDialog(this,
					getString(R.string.main_038_text_pips_error));
			return false;
		}

		return true;
	}

	@Override
	public void goBack() { // Return to the main screen, passing the order settings along
		Class<?> main = ForexAndroidApplication.getInstance().getMainActivityClass();
		// Falls back to LoadingActivity when getMainActivityClass returns null.
		Intent i = new Intent(this, (main == null ? LoadingActivity.class : main));
		i.putExtra("EXTRA_SETTING_SUURYOU", amountValue);
		i.putExtra("EXTRA_SETTING_SLIPPAGE", slippageValue);
		finish();
		startActivity(i);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			// In "RETURN" mode the back button leaves without validating or saving.
			if (returnToPrevious)
				goBack();
			else {
				if (!validateInput())
					return;

				saveSettings();
				finish();
			}
		}
		else if (view.getId() == R.id.btn_setting) { // Save & go back to Main
			if (!validateInput())
				return;

			saveSettings();
			// Only this path writes the config to preferences; the other save paths change the
			// in-memory config only.
			BeldanorConfigManager.getInstance().saveToPreferences(this);
			goBack();
		}
		else if (view.getId() == R.id.btn_pips_01) selectPips(1);
		else if (view.getId() == R.id.btn_pips_02) selectPips(2);
		else if (view.getId() == R.id.btn_pips_03) selectPips(3);
		else if (view.getId() == R.id.btn_pips_04) {
			// Option 4 is not selected here. The pad opens prefilled with the current converted
			// valid time, and onEnter selects option 4 only after a value comes back.
			keypad.showInputWithNumber(this, getLimitValue(), 3,
				getString(R.string.main_038_text_valid),
				getString(R.string.main_038_text_valid_time),
				false, this);
		}
		else if (view.getId() == R.id.editText) {
			// No listener is passed for the slippage pad, unlike the valid-time input, so onEnter
			// is not involved.
			keypad.showInputForField(this, pipsEdit, 5,
				getString(R.string.main_038_text_pips), "", false);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The pad gets the key first; if it handles the key, nothing else happens.
		if (keypad.handleBackKey(event))
			return true;

		// Other keys, and every key in "RETURN" mode, take the normal path. Otherwise back
		// validates and saves on ACTION_DOWN, and every back event is consumed, so failed
		// validation keeps the screen open.
		if (returnToPrevious || event.getKeyCode() != KeyEvent.KEYCODE_BACK)
			return super.dispatchKeyEvent(event);
		else if (event.getAction() == KeyEvent.ACTION_DOWN && validateInput()) {
			saveSettings();
			finish();
		}

		return true;
	}
}
