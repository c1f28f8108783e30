/*
 * Android screen for configuring one calendar widget instance, identified by the app widget id
 * from the base class. onCreate wires touch highlighting and clicks on four setting rows, labels
 * the alert and vibration rows, then builds a CalendarConfigHolder that loads the widget's config
 * and fills the views. Tapping a row opens a picker activity for a result, passing the current
 * value. onActivityResult writes the picked value into the holder's config and rebinds the labels.
 * OK saves the config to preferences and calls saveConfig; Cancel calls abortConfig; both then
 * finish.
 */
package hk.com.vallania.fx.clicktrade.widget.calendar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.AlertSettingActivity;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.view.CustomSwitch;
import hk.com.vallania.fx.clicktrade.widget.BaseWidgetConfigActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigNotificationTypeActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigSoundActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigTimeActivity;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;

import app.alert.DebugLog;

import app.calendar.CalendarWidgetManager;

import app.widget.base.AbstractWidgetManager;

public class CalendarWidgetConfigActivity extends BaseWidgetConfigActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Tag for the verbose click log in onClick.
	 */
	private static final String TAG = CalendarWidgetConfigActivity.class.getSimpleName();

	/**
	 * Request codes tell onActivityResult which picker returned, so the four values must stay
	 * distinct.
	 */
	private final int TIME_REQUEST_CODE = 0;
	private final int SOUND_REQUEST_CODE = 1;
	private final int TYPE_REQUEST_CODE = 2;
	private final int INTVL_REQUEST_CODE = 3;

	/**
	 * Created in onCreate; every click and result handler reads and writes settings through it.
	 */
	private CalendarConfigHolder holder;

	/**
	 * Returns the shared CalendarWidgetManager as this activity's widget manager.
	 */
	@Override
	public AbstractWidgetManager createConfig() {
		return CalendarWidgetManager.getInstance();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A cancelled picker changes nothing and skips the rebind; returning first also means data
		// is only read on RESULT_OK.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case INTVL_REQUEST_CODE: {
			Bundle extra = data.getExtras();
			holder.getCalendarWidgetConfig().setIntvl(extra.getInt("INTVL"));
			break;
		}
		// Unlike the other cases, TIME comes back as an index, and holder.setTime maps it through
		// AlertSettingActivity.TIME_OPTIONS; for example, a result of 2 stores TIME_OPTIONS[2].
		case TIME_REQUEST_CODE: {
			Bundle extra = data.getExtras();
			holder.setTime(extra.getInt("TIME"));
			break;
		}
		case SOUND_REQUEST_CODE: {
			Bundle extra = data.getExtras();
			holder.getCalendarWidgetConfig().setSound(extra.getInt("SOUND"));
			break;
		}
		case TYPE_REQUEST_CODE: {
			Bundle extra = data.getExtras();
			holder.getCalendarWidgetConfig().setType(extra.getInt("TYPE"));
			break;
		}
		}
		// Rebinds after every OK result, so the changed row shows its new label.
		holder.bindViews();
	}

	@Override
	public void onClick(final View v) {
		DebugLog.logVerbose(TAG, "onClick:" + v.getId());
		int time, sound, type, intvl;
		switch (v.getId()) {
		case R.id.layout_time_click:
			// The picker receives the index of the stored time within TIME_OPTIONS, not the raw
			// time, which matches what onActivityResult expects back.
			time = holder.getTimeIndex();
			startSettingActivity(WidgetConfigTimeActivity.class, TIME_REQUEST_CODE, "TIME", time);
			break;
		case R.id.layout_keizai_sound_click:
			sound = holder.getCalendarWidgetConfig().getSound();
			startSettingActivity(WidgetConfigSoundActivity.class, SOUND_REQUEST_CODE, "SOUND", sound);
			break;
		case R.id.layout_keizai_notification_click:
			// The type is sent as an enum ordinal, and the returned int is passed back to setType.
			type = holder.getCalendarWidgetConfig().getType().ordinal();
			startSettingActivity(WidgetConfigNotificationTypeActivity.class, TYPE_REQUEST_CODE, "TYPE", type);
			break;
		case R.id.layout_intvl_click:
			intvl = holder.getCalendarWidgetConfig().getIntvl();
			startSettingActivity(WidgetConfigUpdateIntvlActivity.class, INTVL_REQUEST_CODE, "INTVL", intvl);
			break;
		case R.id.btn_cancel:
			// No saveToPreferences call runs on this path, so switch and picker edits held in the
			// config object are not written out here.
			abortConfig();
			finish();
			break;
		case R.id.btn_ok:
			// Writes the holder's config to preferences first, then runs the base class
			// saveConfig, then closes the screen.
			holder.getCalendarConfigManager().saveToPreferences(this);
			saveConfig();
			finish();
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set the view layout resource to use.
		setContentView(R.layout.calendar_widget_config);

		// Highlight the clicked row
		FrameLayout row;
		// Each id must name a FrameLayout in calendar_widget_config, or the cast or the listener
		// calls fail; each row gets both the press highlight and click dispatch.
		int[] ids = {R.id.layout_time_click, R.id.layout_keizai_sound_click, R.id.layout_keizai_notification_click, R.id.layout_intvl_click};
		for (int id : ids) {
			row = (FrameLayout)findViewById(id);
			row.setOnTouchListener(this);
			row.setOnClickListener(this);
		}
		
		// Set the labels
		setRowLabels();

		// Bind the row contents
		holder = new CalendarConfigHolder(getAppWidgetId());
		// Clicks and results can only arrive after onCreate returns, so holder is set before any
		// handler uses it.
		holder.bindViews();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Paints the row orange on press and restores its background on up, cancel or outside;
		// returning false leaves the event unconsumed, so the click listener still fires.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.rgb(255, 144, 28));
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			v.setBackgroundResource(R.drawable.main_000_bg_h72);
			break;
		}
		return false;
	}

	private void setRowLabels() {
		// Set the include labels accordingly.
		TextView tv;
		// Both rows contain children with the same ids (space, comp), so each lookup is scoped to
		// its own row view rather than the whole layout.
		View alert = findViewById(R.id.row_alert);
		View vibes = findViewById(R.id.row_vibes);
		// Alert
		tv = (TextView)alert.findViewById(R.id.space);
		tv.setText(R.string.main_058_text_column_2);
		// Vibes
		tv = (TextView)vibes.findViewById(R.id.space);
		tv.setText(R.string.main_058_text_column_5);
	}

	/**
	 * Sends the current value under paramTag plus a shared title; onActivityResult reads the
	 * result back under the same key, for example "SOUND".
	 */
	private void startSettingActivity(final Class<?> clz, final int requestCode, final String paramTag, final int paramValue) {
		Intent intent = new Intent(this, clz);
		intent.putExtra(paramTag, paramValue);
		intent.putExtra("TITLE", getString(R.string.main_058_text_title));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Inner class so it can call the activity's findViewById; it owns the manager and the config
	 * object that all edits go to until OK saves them.
	 */
	private class CalendarConfigHolder {
		CalendarWidgetConfigManager manager;
		CalendarWidgetConfig config;

		public CalendarConfigHolder(final int appWidgetId) {
			// The config is taken from the manager and cast, so the manager for this widget id
			// must hold a CalendarWidgetConfig.
			manager = CalendarWidgetConfigManager.create(appWidgetId);
			config = (CalendarWidgetConfig) manager.getWidgetConfig();
		}

		/**
		 * Called on every rebind; setting a switch's listener replaces the previous one, so
		 * repeated calls do not stack listeners.
		 */
		public void bindViews() {
			View v;
			TextView tv;
			CustomSwitch cs;

			// Alert
			v = findViewById(R.id.row_alert);
			cs = (CustomSwitch)v.findViewById(R.id.comp);
			cs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					// Flips the enabled flag in the in-memory config only; it is persisted when OK
					// is pressed.
					config.setEnabled(isChecked);
				}
			});
			cs.setChecked(config.isEnabled());

			tv = (TextView)findViewById(R.id.text_time);
			tv.setText(getTimeLabel());

			tv = (TextView)findViewById(R.id.text_keizai_sound);
			tv.setText(getSoundLabel());

			// Vibes
			v = findViewById(R.id.row_vibes);
			cs = (CustomSwitch)v.findViewById(R.id.comp);
			cs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					config.setVibrationOn(isChecked);
				}
			});
			cs.setChecked(config.isVibrationOn());

			tv = (TextView)findViewById(R.id.text_keizai_notification_type);
			// getNotificationType returns a string resource id, so setText resolves it as a
			// resource rather than showing a number.
			int value = getNotificationType();
			tv.setText(value);

			tv = (TextView)findViewById(R.id.text_intvl);
			tv.setText(getIntervalLabel());
		}

		public CalendarWidgetConfigManager getCalendarConfigManager() {
			return manager;
		}

		public CalendarWidgetConfig getCalendarWidgetConfig() {
			return config;
		}

		public String getIntervalLabel() {
			return WidgetConfigUpdateIntvlActivity.formatInterval(CalendarWidgetConfigActivity.this, config.getIntvl());
		}

		public int getNotificationType() {
			return config.getType().getTitleRes();
		}

		public String getSoundLabel() {
			return AlertSettingActivity.getSoundLabel(CalendarWidgetConfigActivity.this, config.getSound());
		}

		/**
		 * Converts the stored time into its position in TIME_OPTIONS; both the row label and the
		 * time picker use this index.
		 */
		public int getTimeIndex() {
			return AlertSettingActivity.indexOfTimeOption(config.getTime());
		}

		public String getTimeLabel() {
			return AlertSettingActivity.getTriggeredLabel(CalendarWidgetConfigActivity.this, getTimeIndex());
		}

		/**
		 * time must be a valid index into TIME_OPTIONS, otherwise the array access throws.
		 */
		public void setTime(final int time) {
			config.setTime(AlertSettingActivity.TIME_OPTIONS[time]);
		}

	}
}
