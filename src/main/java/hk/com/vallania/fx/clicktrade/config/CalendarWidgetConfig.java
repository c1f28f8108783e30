/*
 * Holds one calendar widget's alert settings plus an entryExist flag and an update interval. It
 * saves, loads, removes and copies them as seven preference entries under a prefix that each
 * subclass supplies through getPrefix. reset clears entryExist, so a load from a file without that
 * entry leaves it false; this is how AWidgetConfigManagerNew.loadAndCheckExists tells whether
 * migrated data exists.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.alert.AppUtil;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;

public abstract class CalendarWidgetConfig implements IWidgetConfig {
	private boolean entryExist;
	private boolean enabled;
	private int time;
	private int sound;
	private boolean vibrationOn;
	private PriceWidgetConfig.NotifyMode type;
	private int intvl;

	public void setIntvl(int intvl) {
		this.intvl = intvl;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Takes the mode as an int ordinal and converts it with AppUtil.enumFromOrdinal, giving
	 * defaultMode as the second argument.
	 */
	public void setType(int type) {
		this.type = AppUtil.enumFromOrdinal(type, PriceWidgetConfig.NotifyMode.defaultMode);
	}

	public void setVibrationOn(boolean vibrationOn) {
		this.vibrationOn = vibrationOn;
	}

	@Override
	public void removeKeys(SharedPreferences.Editor editor) {
		String prefix = getPrefix();
		PreferenceUtils.remove(editor, prefix + ".entryExist");
		PreferenceUtils.remove(editor, prefix + ".enabled");
		PreferenceUtils.remove(editor, prefix + ".time");
		PreferenceUtils.remove(editor, prefix + ".sound");
		PreferenceUtils.remove(editor, prefix + ".vibrationOn");
		PreferenceUtils.remove(editor, prefix + ".type");
		PreferenceUtils.remove(editor, prefix + ".intvl");
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		String prefix = getPrefix();
		PreferenceUtils.putBoolean(editor, prefix + ".entryExist", entryExist);
		PreferenceUtils.putBoolean(editor, prefix + ".enabled", enabled);
		PreferenceUtils.putInt(editor, prefix + ".time", time);
		PreferenceUtils.putInt(editor, prefix + ".sound", sound);
		PreferenceUtils.putBoolean(editor, prefix + ".vibrationOn", vibrationOn);
		PreferenceUtils.putEnum(editor, prefix + ".type", type);
		PreferenceUtils.putInt(editor, prefix + ".intvl", intvl);
	}

	public int getIntvl() {
		return intvl;
	}

	public int getSound() {
		return sound;
	}

	@Override
	public void copyFrom(IWidgetConfig conf) {
		// The cast throws ClassCastException for any IWidgetConfig that is not a
		// CalendarWidgetConfig. entryExist is copied too, so a copy from the old config brings the
		// old flag, which AWidgetConfigManager.saveToPreferences then sets to true before saving.
		CalendarWidgetConfig that = (CalendarWidgetConfig) conf;
		entryExist = that.entryExist;
		enabled = that.enabled;
		time = that.time;
		sound = that.sound;
		vibrationOn = that.vibrationOn;
		type = that.type;
		intvl = that.intvl;
	}

	@Override
	public void setEntryExist(boolean entryExist) {
		this.entryExist = entryExist;
	}

	@Override
	public boolean isEntryExist() {
		return entryExist;
	}

	@Override
	public void load(SharedPreferences pref) {
		String prefix = getPrefix();
		// Each read passes the current field as the default, so a missing entry keeps the value
		// held before load, normally the reset defaults.
		entryExist = PreferenceUtils.getBoolean(pref, prefix + ".entryExist",
				entryExist);
		enabled = PreferenceUtils
				.getBoolean(pref, prefix + ".enabled", enabled);
		time = PreferenceUtils.getInt(pref, prefix + ".time", time);
		sound = PreferenceUtils.getInt(pref, prefix + ".sound", sound);
		vibrationOn = PreferenceUtils.getBoolean(pref, prefix + ".vibrationOn",
				vibrationOn);
		type = PreferenceUtils.getEnum(pref, prefix + ".type", type);
		intvl = PreferenceUtils.getInt(pref, prefix + ".intvl", intvl);
	}

	@Override
	public void reset() {
		entryExist = false;
		enabled = false;
		time = 1;
		sound = AlertPriceConfig.SOUND_MEDIUM;
		vibrationOn = false;
		type = PriceWidgetConfig.NotifyMode.defaultMode;
		intvl = WidgetConfigUpdateIntvlActivity.defaultLongInterval;
	}

	public int getTime() {
		return time;
	}

	public PriceWidgetConfig.NotifyMode getType() {
		return type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isVibrationOn() {
		return vibrationOn;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public enum CalendarWidgetKey {
		CALENDAR_WIDGET;
	}

}
