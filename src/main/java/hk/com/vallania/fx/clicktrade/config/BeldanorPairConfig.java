/*
 * Holds per-currency-pair order settings: slippage, torihikiSuuryou, junjoFifo, ryoudate and a
 * nested BeldanorDetailConfig. The constructor calls reset, so a new instance already holds
 * defaults before any load. save and load build one key prefix from the class name and the pair
 * ordinal. They hand the detail config a sub-prefix ending in .detailConfig, which keeps its keys
 * apart from those of a standalone BeldanorDetailConfig.
 */
package hk.com.vallania.fx.clicktrade.config;

import static hk.com.vallania.fx.clicktrade.config.PreferenceUtils.*;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

public class BeldanorPairConfig implements Persistable {
	
	public BeldanorPairConfig(final CurrencyPair pair) {
		this.pair = pair;
		// reset also resets detailConfig, which is non-null here because field initializers run
		// before the constructor body.
		reset();
	}
	
	// ---------- アクセッサー ----------
	public void setRyoudate(boolean ryoudate) {
		this.ryoudate = ryoudate;
	}
	public void setSlippage(int slippage) {
		this.slippage = slippage;
	}
	public void setTorihikiSuuryou(int torihikiSuuryou) {
		this.torihikiSuuryou = torihikiSuuryou;
	}

	// ---------- Persistableの実装 ----------
	@Override
	public void save(Editor editor) {
		// Keys include the pair's ordinal, e.g. BeldanorPairConfig.pair2.slippage for ordinal 2;
		// reordering CurrencyPair constants would point stored values at other pairs.
		String name = getClass().getName() + ".pair" + pair.ordinal();
		putInt(editor, name + ".slippage", getSlippage());
		putInt(editor, name + ".torihikiSuuryou", getTorihikiSuuryou());
		putBoolean(editor, name + ".ryoudate", isRyoudate());
		putBoolean(editor, name + ".junjoFifo", isJunjoFifo());
		// Detail keys take the form <prefix>.detailConfig.douji, .pips, .limit and .limitHour.
		detailConfig.saveWithPrefix(editor, name + ".detailConfig");
	}
	public BeldanorDetailConfig getDetailConfig() {
		return detailConfig;
	}
	
	public CurrencyPair getPair() {
		return pair;
	}
	@Override
	public void load(SharedPreferences preferences) {
		String name = getClass().getName() + ".pair" + pair.ordinal();
		setSlippage(getInt(preferences, name + ".slippage", getSlippage()));
		setTorihikiSuuryou(getInt(preferences, name + ".torihikiSuuryou", getTorihikiSuuryou()));
		setRyoudate(getBoolean(preferences, name + ".ryoudate", isRyoudate()));
		setJunjoFifo(getBoolean(preferences, name + ".junjoFifo", isJunjoFifo()));
		// The detail config is loaded last, in the same order save writes it.
		detailConfig.loadWithPrefix(preferences, name + ".detailConfig");
	}

	@Override
	public void reset() {
		// -1 marks slippage and torihikiSuuryou as unset; junjoFifo is the only flag here whose
		// default is true.
		setSlippage(-1);
		setTorihikiSuuryou(-1);
		setRyoudate(false);
		setJunjoFifo(true);
		detailConfig.reset();
	}

	public int getSlippage() {
		return slippage;
	}
	
	public int getTorihikiSuuryou() {
		return torihikiSuuryou;
	}
	
	public boolean isJunjoFifo() {
		return junjoFifo;
	}
	
	public boolean isRyoudate() {
		return ryoudate;
	}
	public void setJunjoFifo(boolean junjoFifo) {
		this.junjoFifo = junjoFifo;
	}

	// ---------- メンバー ----------
	private CurrencyPair pair;
	private int slippage;
	private int torihikiSuuryou;
	private boolean junjoFifo;
	private boolean ryoudate;
	private BeldanorDetailConfig detailConfig = new BeldanorDetailConfig();

}
