/*
 * Combines two CondTujouConfig parts, sinki and kessai, whose names are the caller's name plus
 * .ifdSinki or .ifdKessai. save, load and reset each forward to sinki first and then to kessai.
 * isEnabled reports sinki's isUri value.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

public class CondIfdConfig implements Persistable {
	
	public CondIfdConfig(
			String name, CurrencyPair pair, SharedPreferences preferences) {
		sinki = new CondTujouConfig(
				name + ".ifdSinki", pair, preferences);
		kessai = new CondTujouConfig(
				name + ".ifdKessai", pair, preferences);
		load(preferences);
	}
	
	public CondIfdConfig(
			String name, CurrencyPair pair, boolean uri_enabled,
			String sinki_suuryou, String sinki_shikkou, String sinki_rate,
				String sinki_kigen, String sinki_nichiji,
			String kessai_suuryou, String kessai_shikkou, String kessai_rate,
				String kessai_kigen, String kessai_nichiji) {
		// sinki receives uri_enabled and kessai its negation, so exactly one part starts with that
		// flag set.
		sinki = new CondTujouConfig(name + ".ifdSinki", pair, uri_enabled,
				sinki_suuryou, sinki_shikkou, sinki_rate, sinki_kigen, sinki_nichiji);
		kessai = new CondTujouConfig(name + ".ifdKessai", pair, !uri_enabled,
				kessai_suuryou, kessai_shikkou, kessai_rate, kessai_kigen, kessai_nichiji);
	}
	
	// ---------- Persistableの実装 ----------
	@Override
	public void save(Editor editor) {
		sinki.save(editor);
		kessai.save(editor);
	}

	public CondTujouConfig getKessai() {
		return kessai;
	}
	public CondTujouConfig getSinki() {
		return sinki;
	}
	@Override
	public void load(SharedPreferences preferences) {
		sinki.load(preferences);
		kessai.load(preferences);
	}
	
	@Override
	public void reset() {
		sinki.reset();
		kessai.reset();
	}

	// ---------- 情報へのアクセス ----------
	public boolean isEnabled() {
		return sinki.isUri();
	}
	
	// ---------- メンバー ----------
	private CondTujouConfig sinki;
	private CondTujouConfig kessai;

}
