/*
 * Models one of four price alert slots: a currency pair, a rate as text, a sell flag, sound and
 * vibration, persisted under a key prefix that includes the slot ordinal. As TradeSettings it
 * reports enabled, isActive as the sell flag, and getRatio as the parsed rate text.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.alert.DebugLog;
import app.quote.AppUtils;
import app.quote.CurrencyPair;

public class AlertPriceConfig implements Persistable, TradeSettings {
	/**
	 * Sound levels are stored in the int sound fields; price slots reset to SOUND_LOW and calendar
	 * configs reset to SOUND_MEDIUM.
	 */
	public static int SOUND_OFF = 0;
	public static int SOUND_LOW = 1;
	public static int SOUND_MEDIUM = 2;
	public static int SOUND_MAX = 8;
	private boolean enabled;
	private CurrencyPair pair;
	private boolean rateSell;
	private String rate;
	private int sound;
	private boolean vibrationOn;

	/**
	 * The slot ordinal goes into the key prefix. For example, NO_3 writes
	 * "hk.com.vallania.fx.clicktrade.config.AlertPriceConfig.no2.enabled".
	 */
	public enum PriceSlot {
		NO_1, NO_2, NO_3, NO_4
	}

	private PriceSlot slot;

	public AlertPriceConfig(PriceSlot slot) {
		// slot must be set before reset and before any save or load, because the key prefix reads
		// its ordinal.
		this.slot = slot;
		reset();
	}

	public void setPair(CurrencyPair pair) {
		this.pair = pair;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setRateSell(boolean rateSell) {
		this.rateSell = rateSell;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setVibrationOn(boolean vibrationOn) {
		this.vibrationOn = vibrationOn;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		String prefix = this.getClass().getName() + ".no" + slot.ordinal();
		PreferenceUtils.putBoolean(editor, prefix + ".enabled", enabled);
		PreferenceUtils.putInt(editor, prefix + ".pair", pair.ordinal());
		PreferenceUtils.putBoolean(editor, prefix + ".rateSell", rateSell);
		PreferenceUtils.putString(editor, prefix + ".rate", rate);
		PreferenceUtils.putInt(editor, prefix + ".sound", sound);
		PreferenceUtils.putBoolean(editor, prefix + ".vibrationOn", vibrationOn);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isActive() {
		return rateSell;
	}

	@Override
	public double getRatio() {
		return AppUtils.parseDouble(rate, -1d);
	}

	@Override
	public void load(SharedPreferences pref) {
		String prefix = this.getClass().getName() + ".no" + slot.ordinal();
		enabled = PreferenceUtils.getBoolean(pref, prefix + ".enabled", enabled);
		// The stored ordinal indexes CurrencyPair.values() directly, so an out-of-range ordinal
		// throws ArrayIndexOutOfBoundsException.
		pair = CurrencyPair.values()[PreferenceUtils.getInt(pref, prefix + ".pair", pair.ordinal())];
		rateSell = PreferenceUtils.getBoolean(pref, prefix + ".rateSell", rateSell);
		// If reading the rate entry throws ClassCastException, as when the stored value is not a
		// string, the error is logged and the rate becomes empty text.
		try {
			rate = PreferenceUtils.getString(pref, prefix + ".rate", rate);
		} catch (ClassCastException ex) {
			DebugLog.logVerboseThrowable("AlertPriceConfig", "", ex);
			rate = "";
		}
		sound = PreferenceUtils.getInt(pref, prefix + ".sound", sound);
		vibrationOn = PreferenceUtils.getBoolean(pref, prefix + ".vibrationOn", vibrationOn);
		// A loaded pair that is not quoted discards the whole slot: reset returns it to a disabled
		// USD_JPY slot with an empty rate and SOUND_LOW.
		if (!pair.isQuoted()) {
			reset();
		}
	}

	@Override
	public void reset() {
		enabled = false;
		pair = CurrencyPair.USD_JPY;
		rateSell = false;
		rate = "";
		sound = SOUND_LOW;
		vibrationOn = false;
	}

	public CurrencyPair getPair() {
		return pair;
	}

	public String getRateText() {
		return rate;
	}

	public int getSound() {
		return sound;
	}

	public boolean isVibrationOn() {
		return vibrationOn;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
