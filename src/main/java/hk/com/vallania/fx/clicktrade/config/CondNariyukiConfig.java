/*
 * Holds the uri flag and the suuryou and slippage strings for one named condition and one currency
 * pair. Keys combine the class name, the caller's name and the pair ordinal, so the same name
 * keeps separate values for each pair. The preferences constructor sets empty defaults and then
 * loads. The other constructor takes its values directly and does not read preferences.
 */
package hk.com.vallania.fx.clicktrade.config;

import static hk.com.vallania.fx.clicktrade.config.PreferenceUtils.*;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

public class CondNariyukiConfig implements Persistable {
	
	public CondNariyukiConfig(
			final String name, final CurrencyPair pair,
			final SharedPreferences preferences) {
		this.name = name;
		this.pair = pair;
		this.uriEnabled = false;
		this.suuryou = "";
		this.slippage = "";
		// Defaults are set first because load passes the current values as fallbacks for missing
		// keys.
		load(preferences);
	}

	public CondNariyukiConfig(final String name, final CurrencyPair pair,
			final boolean uri_enabled,
			final String suuryou, final String slippage) {
		this.name = name;
		this.pair = pair;
		this.uriEnabled = uri_enabled;
		this.suuryou = suuryou;
		this.slippage = slippage;
	}
	
	// ---------- Persistableの実装 ----------
	@Override
	public void save(final Editor editor) {
		final String name =
				getClass().getName() + "." + this.name;
		// Example: name X and pair ordinal 3 give keys such as
		// hk.com.vallania.fx.clicktrade.config.CondNariyukiConfig.X.pair3.uri.
		final String pair_name = name + ".pair" + pair.ordinal();
		putBoolean(editor, pair_name + ".uri", isUriEnabled());
		putString(editor, pair_name + ".suuryou", getSuuryou());
		putString(editor, pair_name + ".slippage", getSlippage());
	}

	public String getSlippage() {
		return slippage;
	}
	public String getSuuryou() {
		return suuryou;
	}
	@Override
	public void load(final SharedPreferences preferences) {
		final String name =
				getClass().getName() + "." + this.name;
		final String pair_name = name + ".pair" + pair.ordinal();
		setUriEnabled(getBoolean(preferences, pair_name + ".uri",
				isUriEnabled()));
		setSuuryou(getString(preferences, pair_name + ".suuryou", getSuuryou()));
		setSlippage(getString(
				preferences, pair_name + ".slippage", getSlippage()));
	}

	@Override
	public void reset() {
		// The same values the preferences constructor sets before it loads.
		this.uriEnabled = false;
		this.suuryou = "";
		this.slippage = "";
	}

	public boolean isUriEnabled() {
		return uriEnabled;
	}
	public void setSlippage(String slippage) {
		this.slippage = slippage;
	}
	public void setSuuryou(String suuryou) {
		this.suuryou = suuryou;
	}
	public void setUriEnabled(boolean uriEnabled) {
		this.uriEnabled = uriEnabled;
	}

	// ---------- メンバー ----------
	private CurrencyPair pair;
	private boolean uriEnabled;
	private String suuryou;
	private String slippage;
	private String name;

}
