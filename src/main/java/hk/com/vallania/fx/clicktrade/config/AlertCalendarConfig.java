/*
 * Holds the calendar alert settings (on/off, time, sound and vibration) and reads and writes them
 * as four preference entries keyed by the runtime class name.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public class AlertCalendarConfig implements Persistable {
	private boolean enabled;
	private int time;
	private int sound;
	private boolean vibrationOn;

	public void setVibrationOn(boolean vibrationOn) {
		this.vibrationOn = vibrationOn;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		// Keys are the class name plus a suffix, for example
		// hk.com.vallania.fx.clicktrade.config.AlertCalendarConfig.time, so a subclass would write
		// under its own name.
		String prefix = this.getClass().getName();
		PreferenceUtils.putBoolean(editor, prefix + ".enabled", enabled);
		PreferenceUtils.putInt(editor, prefix + ".time", time);
		PreferenceUtils.putInt(editor, prefix + ".sound", sound);
		PreferenceUtils.putBoolean(editor, prefix + ".vibrationOn", vibrationOn);
	}

	public int getSound() {
		return sound;
	}

	public int getTime() {
		return time;
	}

	@Override
	public void load(SharedPreferences pref) {
		String prefix = this.getClass().getName();
		// Each read passes the current field as the default, so a missing entry keeps whatever
		// value the object holds; call reset first to fall back to the defaults.
		enabled = PreferenceUtils.getBoolean(pref, prefix + ".enabled", enabled);
		time = PreferenceUtils.getInt(pref, prefix + ".time", time);
		sound = PreferenceUtils.getInt(pref, prefix + ".sound", sound);
		vibrationOn = PreferenceUtils.getBoolean(pref, prefix + ".vibrationOn", vibrationOn);
	}

	@Override
	public void reset() {
		enabled = false;
		time = 1;
		sound = AlertPriceConfig.SOUND_MEDIUM;
		vibrationOn = false;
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

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
