/*
 * Holds the uri flag and five strings (suuryou, sashine, gyakusashine, kigen, nichiji) for one
 * named condition and one currency pair, keyed like CondNariyukiConfig by class name, caller's
 * name and pair ordinal. kigen is kept as a String but stored as an int, so save parses it and
 * load converts the stored int back to text. The preferences constructor sets defaults, with kigen
 * "0", before it loads.
 */
package hk.com.vallania.fx.clicktrade.config;

import static hk.com.vallania.fx.clicktrade.config.PreferenceUtils.*;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

public class CondOcoConfig implements Persistable {
	
	public CondOcoConfig(
			final String name, final CurrencyPair pair,
			final SharedPreferences preferences) {
		this.name = name;
		this.pair = pair;
		this.uriEnabled = false;
		this.suuryou = "";
		this.sashine = "";
		this.gyakusashine = "";
		// kigen must start as integer text because load parses it to build its fallback.
		this.kigen = "0";
		this.nichiji = "";
		load(preferences);
	}

	public CondOcoConfig(final String name, final CurrencyPair pair,
			final boolean uri_enabled,
			final String suuryou, final String sashine,
			final String gyakusashine, final String kigen,
			final String nichiji) {
		this.name = name;
		this.pair = pair;
		this.uriEnabled = uri_enabled;
		this.suuryou = suuryou;
		this.sashine = sashine;
		this.gyakusashine = gyakusashine;
		// kigen is not checked here, but save and load later pass it to Integer.parseInt.
		this.kigen = kigen;
		this.nichiji = nichiji;
	}
	
	public void setKigen(String kigen) {
		this.kigen = kigen;
	}

	public void setNichiji(String nichiji) {
		this.nichiji = nichiji;
	}

	public void setSashine(String sashine) {
		this.sashine = sashine;
	}

	public void setSuuryou(String suuryou) {
		this.suuryou = suuryou;
	}

	public void setUriEnabled(boolean uriEnabled) {
		this.uriEnabled = uriEnabled;
	}

	// ---------- Persistableの実装 ----------
	@Override
	public void save(final Editor editor) {
		final String name =
				getClass().getName() + "." + this.name;
		final String pair_name = name + ".pair" + pair.ordinal();
		putBoolean(editor, pair_name + ".uri", isUriEnabled());
		putString(editor, pair_name + ".suuryou", getSuuryou());
		putString(editor, pair_name + ".sashine", getSashine());
		putString(editor, pair_name + ".gyakusashine",getGyakusashine());
		// Integer.parseInt throws NumberFormatException unless kigen holds integer text such as
		// "0" or "3"; an empty string also throws.
		putInt(editor, pair_name + ".kigen", Integer.parseInt(getKigen()));
		putString(editor, pair_name + ".nichiji", getNichiji());
	}

	public String getGyakusashine() {
		return gyakusashine;
	}
	
	public String getKigen() {
		return kigen;
	}
	
	@Override
	public void load(final SharedPreferences preferences) {
		final String name =
				getClass().getName() + "." + this.name;
		final String pair_name = name + ".pair" + pair.ordinal();
		setUriEnabled(getBoolean(preferences, pair_name + ".uri",
				isUriEnabled()));
		setSuuryou(getString(preferences, pair_name + ".suuryou", getSuuryou()));
		setSashine(getString(preferences, pair_name + ".sashine", getSashine()));
		setGyakusashine(getString(
				preferences, pair_name + ".gyakusashine",getGyakusashine()));
		// Round trip: a stored int 3 becomes "3"; the fallback parses the current kigen, so that
		// value must also be integer text.
		setKigen(Integer.toString(getInt(
				preferences, pair_name + ".kigen", Integer.parseInt(getKigen()))));
		setNichiji(getString(preferences, pair_name + ".nichiji", getNichiji()));
	}

	@Override
	public void reset() {
		this.uriEnabled = false;
		this.suuryou = "";
		this.sashine = "";
		this.gyakusashine = "";
		// "0" keeps kigen parseable for later save and load calls.
		this.kigen = "0";
		this.nichiji = "";
	}

	public String getNichiji() {
		return nichiji;
	}
	
	public String getSashine() {
		return sashine;
	}
	
	public String getSuuryou() {
		return suuryou;
	}

	public boolean isUriEnabled() {
		return uriEnabled;
	}
	public void setGyakusashine(String gyakusashine) {
		this.gyakusashine = gyakusashine;
	}

	// ---------- メンバー ----------
	private CurrencyPair pair;
	private boolean uriEnabled;
	private String sashine;
	private String gyakusashine;
	private String suuryou;
	private String kigen;
	private String nichiji;
	private String name;

}
