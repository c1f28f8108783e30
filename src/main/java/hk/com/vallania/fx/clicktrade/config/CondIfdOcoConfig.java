/*
 * Combines a CondTujouConfig sinki part and a CondOcoConfig kessaiOco part, whose names are the
 * caller's name plus .ifdOcoSinki or .ifdOcoKessai. save, load and reset each forward to sinki
 * first and then to kessaiOco. isEnabled reports sinki's isUri value.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

public class CondIfdOcoConfig implements Persistable {
	
	public CondIfdOcoConfig(
			String name, CurrencyPair pair, SharedPreferences preferences) {
		sinki = new CondTujouConfig(
				name + ".ifdOcoSinki", pair, preferences);
		kessaiOco = new CondOcoConfig(
				name + ".ifdOcoKessai", pair, preferences);
		load(preferences);
	}
	
	public CondIfdOcoConfig(
			String name, CurrencyPair pair, boolean uri_enabled,
			String sinki_suuryou, String sinki_shikkou, String sinki_rate,
				String sinki_kigen, String sinki_nichiji,
			String kessai_suuryou, String kessai_sashine,
				String kessai_gyakusashine, String kessai_kigen,
				String kessai_nichiji) {
		sinki = new CondTujouConfig(name + ".ifdOcoSinki", pair, uri_enabled,
				sinki_suuryou, sinki_shikkou, sinki_rate, sinki_kigen, sinki_nichiji
		);
		// kessaiOco receives the negation of uri_enabled, so it and sinki start with opposite flag
		// values.
		kessaiOco = new CondOcoConfig(name + ".ifdOcoKessai", pair, !uri_enabled,
				kessai_suuryou, kessai_sashine, kessai_gyakusashine, kessai_kigen,
				kessai_nichiji);
	}
	
	// ---------- Persistableの実装 ----------
	@Override
	public void save(Editor editor) {
		sinki.save(editor);
		kessaiOco.save(editor);
	}

	public CondOcoConfig getKessaiOco() {
		return kessaiOco;
	}
	public CondTujouConfig getSinki() {
		return sinki;
	}
	@Override
	public void load(SharedPreferences preferences) {
		sinki.load(preferences);
		kessaiOco.load(preferences);
	}
	
	@Override
	public void reset() {
		sinki.reset();
		kessaiOco.reset();
	}

	// ---------- 情報へのアクセス ----------
	public boolean isEnabled() {
		return sinki.isUri();
	}
	
	// ---------- メンバー ----------
	private CondTujouConfig sinki;
	private CondOcoConfig kessaiOco;

}
