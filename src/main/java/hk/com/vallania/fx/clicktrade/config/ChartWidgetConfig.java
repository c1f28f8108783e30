/*
 * Holds the settings of one chart widget: an entry flag, a currency pair, a bar type and an update
 * interval. Every key is built from getPrefix, which each subclass supplies, so save, load and
 * removeKeys all act on the same four keys. copyFrom copies all four fields from another
 * ChartWidgetConfig.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import chart.ChartBar;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;
import app.quote.CurrencyPair;

abstract public class ChartWidgetConfig implements IWidgetConfig {

	public int getInterval() {
		return interval;
	}

	public CurrencyPair getPair() {
		// An unquoted pair is replaced with USD_JPY in the field itself, so a later save stores
		// USD_JPY.
		if (!pair.isQuoted())
			pair = CurrencyPair.USD_JPY;
		return pair;
	}

	@Override
	public void copyFrom(final IWidgetConfig other) {
		// The cast throws ClassCastException if other is not a ChartWidgetConfig; subclass fields
		// such as a widget id are not copied.
		final ChartWidgetConfig typedOther = (ChartWidgetConfig) other;
		entryExist = typedOther.entryExist;
		// Copies the raw field, so the quoted check in getPair does not apply here.
		pair = typedOther.pair;
		type = typedOther.type;
		interval = typedOther.interval;
	}

	@Override
	public void setEntryExist(final boolean entry_exist) {
		this.entryExist = entry_exist;
	}

	@Override
	public boolean isEntryExist() {
		return entryExist;
	}

	@Override
	public void load(final SharedPreferences preferences) {
		final String name = getPrefix();
		entryExist = PreferenceUtils.getBoolean(preferences,
				name + ".entryExist", entryExist);
		pair = (CurrencyPair) PreferenceUtils.getEnum(preferences,
				name + ".pair", pair);
		type = (ChartBar.Interval) PreferenceUtils.getEnum(preferences,
				name + ".type", type);
		// The interval is stored under the suffix .intvl, which save and removeKeys use as well.
		interval = PreferenceUtils.getInt(preferences, name + ".intvl", interval);
	}

	@Override
	public void reset() {
		entryExist = false;
		pair = CurrencyPair.USD_JPY;
		type = ChartBar.Interval.TICK;
		// Default widget state: no entry, USD_JPY, tick bars and the short update interval.
		interval = WidgetConfigUpdateIntvlActivity.defaultShortInterval;
	}

	@Override
	public void save(final SharedPreferences.Editor editor) {
		final String name = getPrefix();
		PreferenceUtils.putBoolean(editor, name + ".entryExist", entryExist);
		PreferenceUtils.putEnum(editor, name + ".pair", pair);
		PreferenceUtils.putEnum(editor, name + ".type", type);
		PreferenceUtils.putInt(editor, name + ".intvl", interval);
	}

	@Override
	public void removeKeys(SharedPreferences.Editor editor) {
		final String name = getPrefix();
		PreferenceUtils.remove(editor, name + ".entryExist");
		PreferenceUtils.remove(editor, name + ".pair");
		PreferenceUtils.remove(editor, name + ".type");
		PreferenceUtils.remove(editor, name + ".intvl");
	}
	
	// ---------- メソッド
	public ChartBar.Interval getType() {
		return type;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setPair(int index) {
		// index is an ordinal into CurrencyPair.values(); an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		pair = CurrencyPair.values()[index];
	}

	public void setType(int index) {
		// Same ordinal rule as setPair, applied to ChartBar.Interval.values().
		type = ChartBar.Interval.values()[index];
	}

	// ---------- メンバー
	private boolean entryExist;
	private CurrencyPair pair;
	private ChartBar.Interval type;
	private int interval;
	/**
	 * Single-constant key type, so each widget manager holds exactly one ChartWidgetConfig.
	 */
	public static enum ChartWidgetKey {CHART_WIDGET};

}
