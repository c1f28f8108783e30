/*
 * Screen for editing one price widget's alert settings: on/off, currency pair, buy/sell side,
 * trigger rate, sound, vibration, notification type and update interval. `onCreate` wraps the
 * widget's stored config in a `ConfigBinder`, which both fills the views from the config and
 * writes switch and rate changes back into it. Pair, sound, type and interval are picked in
 * separate screens started for a result. Their results update the config and refresh every view
 * through `bindViews`. OK validates, saves through the manager and finishes, while Cancel aborts
 * and finishes.
 */
package hk.com.vallania.fx.clicktrade.widget.price;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.quote.AppUtils;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertSettingActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.view.ArrowControllingScrollView;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.view.NumberInputController;
import hk.com.vallania.fx.clicktrade.view.NumberInputView.InputError;
import hk.com.vallania.fx.clicktrade.view.NumberInputView.OnEnterListener;
import hk.com.vallania.fx.clicktrade.widget.BaseWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigNotificationTypeActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigPairActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigSoundActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;
import app.alert.AppUtil;
import app.widget.base.AbstractWidgetManager;
import widget.price.PriceWidgetSpec;

import java.text.NumberFormat;

public class PriceWidgetConfigActivity extends BaseWidgetConfigActivity
		implements OnClickListener, OnTouchListener {

	/**
	 * Request codes tell `onActivityResult` which selection screen answered; each pairs with the
	 * extra key used in that screen's intent.
	 */
	private final int REQUEST_PAIR = 0;
	private final int REQUEST_SOUND = 1;
	private final int REQUEST_NOTIFICATION_TYPE = 2;
	private final int REQUEST_INTERVAL = 3;
	
	/**
	 * Switch label colours are read once when the class loads, so the application instance must
	 * already exist by then.
	 */
	private final static int blueTextColor;
	private final static int redTextColor;
	
	static {
		Resources res = ForexAndroidApplication.getInstance().getResources();
		blueTextColor = res.getColor(R.color.switch_text_blue);
		redTextColor = res.getColor(R.color.switch_text_red);
	}

	private NumberInputController inputHelper = new NumberInputController();

	private ConfigBinder binder;
	
	/**
	 * The three rows reuse one layout holding a `space` label and a `comp` switch, so each row's
	 * label is set here. Only the buy/sell switch gets custom on/off texts and colours.
	 */
	private void bindRowLabels() {
		View rowAlert = (View) findViewById(R.id.row_alert);
		View rowBuysell = (View) findViewById(R.id.row_buysell);
		View rowVibes = (View) findViewById(R.id.row_vibes);
		
		TextView text = (TextView) rowAlert.findViewById(R.id.space);
		text.setText(R.string.main_054_text_column_3);
		
		text = (TextView) rowBuysell.findViewById(R.id.space);
		text.setText(R.string.main_054_text_column_4);
		
		text = (TextView) rowVibes.findViewById(R.id.space);
		text.setText(R.string.main_054_text_column_7);
		
		CustomSwitch cswitch = (CustomSwitch) rowBuysell
				.findViewById(R.id.comp);
		cswitch.setOnText(R.string.common_text_buysell_1);
		cswitch.setOffText(R.string.common_text_buysell_2);
		cswitch.setOnTextColor(redTextColor);
		cswitch.setOffTextColor(blueTextColor);
	}

	/**
	 * The current value goes out under `key`, and `onActivityResult` reads the choice back under
	 * the same key.
	 */
	private void startSelectionActivity(Class<?> activityCls, int requestCode,
			String key, int value) {
		Intent intent = new Intent(this, activityCls);
		intent.putExtra("TITLE",
				getString(R.string.main_054_text_title));
		intent.putExtra(key, value);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Holds the widget's config object and mirrors it into the views. Switch listeners and rate
	 * entry change that object directly, and nothing is stored until `manager.saveToPreferences`
	 * runs on OK.
	 */
	public class ConfigBinder implements OnEnterListener, OnClickListener {

		public PriceWidgetConfigManager manager;
		public PriceWidgetConfig config;

		public ConfigBinder(int widgetId) {
			manager = PriceWidgetConfigManager
					.create(widgetId);
			// `config` is the manager's own config object, so edits made here are what the manager
			// later saves.
			config = (PriceWidgetConfig) manager.getWidgetConfig();
		}

		/**
		 * Safe to call repeatedly; every result handler and rate entry calls it again to redraw
		 * all fields from `config`.
		 */
		private void bindViews() {
			CustomSwitch cswitch;
			View rowAlert = (View) findViewById(R.id.row_alert);
			cswitch = (CustomSwitch) rowAlert.findViewById(R.id.comp);
			cswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					config.setEnabled(isChecked);
				}
			});
			// The listener is attached before `setChecked`, so the initial state also passes
			// through it.
			cswitch.setChecked(config.isEnabled());

			TextView text = (TextView) findViewById(R.id.text_pair);
			text.setText(config.getPair().getName(PriceWidgetConfigActivity.this));
			text.setCompoundDrawablesWithIntrinsicBounds(config.getPair().getIconRes(),
					0, R.drawable.wdgt_000_lb_arrow_right, 0);	

			View rowBuysell = (View) findViewById(R.id.row_buysell);
			cswitch = (CustomSwitch) rowBuysell.findViewById(R.id.comp);
			cswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					config.setRateSell(isChecked);
				}
			});
			cswitch.setChecked(config.isActive());

			EditText editText = (EditText) findViewById(R.id.editText);
			editText.setOnClickListener(this);
			// The rate is kept as text, and an empty string means no rate has been entered.
			editText.setText(config.getRate());

			text = (TextView) findViewById(R.id.text_sound);
			text.setText(getSoundText());

			View rowVibes = (View) findViewById(R.id.row_vibes);
			cswitch = (CustomSwitch) rowVibes.findViewById(R.id.comp);
			cswitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					config.setVibrationOn(isChecked);
				}
			});
			cswitch.setChecked(config.isVibrationOn());

			text = (TextView) findViewById(R.id.text_notification_type);
			text.setText(getNotificationTypeLabelRes());

			text = (TextView) findViewById(R.id.text_intvl);
			text.setText(getIntervalText());
		}

		public String getIntervalText() {
			return WidgetConfigUpdateIntvlActivity.formatInterval(PriceWidgetConfigActivity.this,
					config.getInterval());
		}

		public int getNotificationTypeLabelRes() {
			return config.getType().getTitleRes();
		}

		public String getSoundText() {
			return AlertSettingActivity.getSoundLabel(PriceWidgetConfigActivity.this, config.getSound());
		}

		/**
		 * A null-input error stores an empty rate. Otherwise the value is cut with
		 * `truncateDecimals` to the pair's decimal count and formatted with that many digits, so
		 * the stored text matches the pair's precision.
		 */
		@Override
		public void onEnter(double value, InputError[] errors) {
			if (NumberInputController.isNullError(value, errors)) {
				config.setRate("");
			} else {
				int scale = config.getPair().getDecimals();
				NumberFormat format = AppUtil.createDecimalFormat(scale);
				value = AppUtil.truncateDecimals(value, scale);
				config.setRate(format.format(value));
			}

			// Redraws the screen so the edit field shows the newly stored rate text.
			bindViews();
		}

		/**
		 * A disabled alert always passes. An enabled one is rejected with an error dialog while
		 * `getRatio()` returns -1.0, blocking the save on OK.
		 */
		public boolean validate() {
			if (!config.isEnabled()) {
				return true;
			}

			// an enabled alert needs a usable rate
			if (config.getRatio() == -1.0) {
				String msg = getString(R.string.main_054_text_column_5);
				AppUtils.showErrorDialog(PriceWidgetConfigActivity.this, msg);
				return false;
			}
			return true;
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.editText:
				// Opens the number pad prefilled with the current rate, passing this binder so
				// `onEnter` receives the result.
				inputHelper.showInputWithText(PriceWidgetConfigActivity.this,
						config.getRate(), 8,
						getString(R.string.main_054_text_column_5), "", false,
						this);
				break;
			}
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The number input controller gets the key event first, so an open input consumes it
		// before the activity does.
		if (inputHelper.handleBackKey(event)) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves the config and views untouched.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_PAIR:
			int pairValue = data.getExtras().getInt("PAIR");
			// Changing the pair clears a rate entered for the previous pair.
			if (pairValue != binder.config.getPair().ordinal()) {
				binder.config.setRate("");
			}
			binder.config.setPair(pairValue);
			break;
		case REQUEST_SOUND:
			binder.config.setSound(data.getExtras().getInt("SOUND"));
			break;
		case REQUEST_NOTIFICATION_TYPE:
			binder.config.setType(data.getExtras().getInt("TYPE"));
			break;
		case REQUEST_INTERVAL:
			binder.config.setInterval(data.getExtras().getInt("INTVL"));
			break;
		}

		binder.bindViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before `bindRowLabels` and the binder look up their views.
		setContentView(R.layout.price_widget_config);

		int[] touchableIds = { R.id.layout_pair_click, R.id.layout_sound_click,
				R.id.layout_notification_click, R.id.layout_intvl_click };
		for (int i = 0; i < touchableIds.length; i++) {
			View view = (FrameLayout) findViewById(touchableIds[i]);
			// The touch listener only highlights the row; the click listener does the navigation.
			view.setOnTouchListener(this);
			view.setOnClickListener(this);
		}

		bindRowLabels();

		// Loads the config for the widget id that the base class supplies.
		binder = new ConfigBinder(getAppWidgetId());
		binder.bindViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ArrowControllingScrollView.reset(this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setBackgroundColor(Color.rgb(255, 144, 28));
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			view.setBackgroundResource(R.drawable.main_000_bg_h72);
			break;
		}
		// Returning false lets the click still be delivered after the highlight.
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			ArrowControllingScrollView.initArrows(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.layout_pair_click:
			startSelectionActivity(WidgetConfigPairActivity.class, REQUEST_PAIR,
					"PAIR", binder.config.getPair()
							.ordinal());
			break;
		case R.id.layout_sound_click:
			startSelectionActivity(WidgetConfigSoundActivity.class,
					REQUEST_SOUND, "SOUND",
					binder.config.getSound());
			break;
		case R.id.layout_notification_click:
			startSelectionActivity(WidgetConfigNotificationTypeActivity.class,
					REQUEST_NOTIFICATION_TYPE, "TYPE",
					binder.config.getType().ordinal());
			break;
		case R.id.layout_intvl_click:
			startSelectionActivity(WidgetConfigUpdateIntvlActivity.class,
					REQUEST_INTERVAL, "INTVL",
					binder.config.getInterval());
			break;
		case R.id.btn_ok:
			// An invalid config keeps the screen open with nothing saved.
			if (!binder.validate()) {
				return;
			}
			// Saves the edited price settings first; `saveConfig` then runs the base class's own
			// completion step.
			binder.manager.saveToPreferences(this);
			saveConfig();
			finish();
			break;
		case R.id.btn_cancel:
			abortConfig();
			finish();
			break;
		}
	}

	@Override
	public AbstractWidgetManager createConfig() {
		return PriceWidgetSpec.getInstance();
	}


}
