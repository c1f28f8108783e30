/*
 * Holds a snapshot of one currency pair's quote as text (bid, ask, high, low, diff, rate and
 * date), two change directions, and the sound and vibration choice. It saves these as preference
 * entries keyed by the runtime class name. Enum values are stored as ordinals, so reordering the
 * CurrencyPair or ChangeDirection constants changes what saved entries mean.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.quote.CurrencyPair;
import app.quote.RateRow.ChangeDirection;

public class AlertNotificationConfig implements Persistable {
	private CurrencyPair pair;
	private String diff;
	private String bid;
	private String ask;
	private String yesterday;
	private String high;
	private String low;
	private ChangeDirection chgBid;
	private ChangeDirection chgAsk;
	private String rate;
	private String date;
	private int sound;
	private boolean vibrationOn;

	public String getLow() {
		return low;
	}

	public CurrencyPair getPair() {
		return pair;
	}

	public String getRate() {
		return rate;
	}

	public int getSound() {
		return sound;
	}

	public String getYesterday() {
		return yesterday;
	}

	public boolean isVibrationOn() {
		return vibrationOn;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public void setChgAsk(ChangeDirection chgAsk) {
		this.chgAsk = chgAsk;
	}

	public void setChgBid(ChangeDirection chgBid) {
		this.chgBid = chgBid;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDiff(String diff) {
		this.diff = diff;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public void setPair(CurrencyPair pair) {
		this.pair = pair;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public void setVibrationOn(boolean vibrationOn) {
		this.vibrationOn = vibrationOn;
	}

	public void setYesterday(String yesterday) {
		this.yesterday = yesterday;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		String prefix = this.getClass().getName();
		// pair, chgBid and chgAsk must be non-null here because their ordinals are taken; reset
		// sets all three.
		PreferenceUtils.putInt(editor, prefix + ".pair", pair.ordinal());
		PreferenceUtils.putString(editor, prefix + ".diff", diff);
		PreferenceUtils.putString(editor, prefix + ".bid", bid);
		PreferenceUtils.putString(editor, prefix + ".ask", ask);
		PreferenceUtils.putString(editor, prefix + ".yesterday", yesterday);
		PreferenceUtils.putString(editor, prefix + ".high", high);
		PreferenceUtils.putString(editor, prefix + ".low", low);
		PreferenceUtils.putInt(editor, prefix + ".chgBid", chgBid.ordinal());
		PreferenceUtils.putInt(editor, prefix + ".chgAsk", chgAsk.ordinal());
		PreferenceUtils.putString(editor, prefix + ".rate", rate);
		PreferenceUtils.putString(editor, prefix + ".date", date);
		PreferenceUtils.putInt(editor, prefix + ".sound", sound);
		PreferenceUtils.putBoolean(editor, prefix + ".vibrationOn", vibrationOn);
	}

	public String getAsk() {
		return ask;
	}

	public String getBid() {
		return bid;
	}

	@Override
	public void load(SharedPreferences pref) {
		// Keys match those in save, for example
		// hk.com.vallania.fx.clicktrade.config.AlertNotificationConfig.bid.
		String prefix = this.getClass().getName();
		// Each read passes the current field as the default, so pair, chgBid and chgAsk must be
		// non-null before load, and a missing entry keeps the current value.
		int pr = PreferenceUtils.getInt(pref, prefix + ".pair", pair.ordinal());
		diff = PreferenceUtils.getString(pref, prefix + ".diff", diff);
		bid = PreferenceUtils.getString(pref, prefix + ".bid", bid);
		ask = PreferenceUtils.getString(pref, prefix + ".ask", ask);
		yesterday = PreferenceUtils.getString(pref, prefix + ".yesterday",
				yesterday);
		high = PreferenceUtils.getString(pref, prefix + ".high", high);
		low = PreferenceUtils.getString(pref, prefix + ".low", low);
		int chgBid = PreferenceUtils.getInt(pref, prefix + ".chgBid",
				this.chgBid.ordinal());
		int chgAsk = PreferenceUtils.getInt(pref, prefix + ".chgAsk",
				this.chgAsk.ordinal());
		rate = PreferenceUtils.getString(pref, prefix + ".rate", rate);
		date = PreferenceUtils.getString(pref, prefix + ".date", date);
		sound = PreferenceUtils.getInt(pref, prefix + ".sound", sound);
		vibrationOn = PreferenceUtils.getBoolean(pref, prefix + ".vibrationOn",
				vibrationOn);
		// Stored ordinals index values() directly. An ordinal at or above values().length throws
		// ArrayIndexOutOfBoundsException, and by then the string fields above have already been
		// overwritten.
		pair = CurrencyPair.values()[pr];
		this.chgBid = ChangeDirection.values()[chgBid];
		this.chgAsk = ChangeDirection.values()[chgAsk];
	}

	@Override
	public void reset() {
		// Leaves every field non-null, which save and load need for the enum ordinals; the sound
		// value 0 matches AlertPriceConfig.SOUND_OFF as declared.
		pair = CurrencyPair.USD_JPY;
		diff = "";
		bid = "";
		ask = "";
		yesterday = "";
		high = "";
		low = "";
		chgAsk = chgBid = ChangeDirection.NO_CHANGE;
		rate = "";
		date = "";
		sound = 0;
		vibrationOn = false;
	}

	public ChangeDirection getChgAsk() {
		return chgAsk;
	}

	public ChangeDirection getChgBid() {
		return chgBid;
	}

	public String getDate() {
		return date;
	}

	public String getDiff() {
		return diff;
	}

	public String getHigh() {
		return high;
	}

}
