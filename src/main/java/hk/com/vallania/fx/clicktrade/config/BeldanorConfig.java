/*
 * Holds three boolean order flags, one BeldanorDetailConfig and a nested manager with one
 * BeldanorPairConfig per CurrencyPair, and saves, loads and resets them as a unit. save and load
 * first handle the flags under keys prefixed with the runtime class name, then delegate to the
 * detail config and then to the pair manager, in the same order both ways. load passes each
 * field's current value as the default for its key. reset sets the flag defaults, resets the
 * detail config and then calls populate on the pair manager.
 */
package hk.com.vallania.fx.clicktrade.config;

import static hk.com.vallania.fx.clicktrade.config.PreferenceUtils.*;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import app.quote.CurrencyPair;

/**
 * Order settings: three flags, one detail config and one BeldanorPairConfig per CurrencyPair, all
 * saved and loaded together.
 */
public class BeldanorConfig implements Persistable {
	
	public void setSaveCondition(final boolean saveCondition) {
		this.saveCondition = saveCondition;
	}

	// ---------- Persistableの実装 ----------
	@Override
	public void save(Editor editor) {
		// Keys are prefixed with the runtime class name, e.g.
		// hk.com.vallania.fx.clicktrade.config.BeldanorConfig.noConfirm.
		String name = getClass().getName();
		putBoolean(editor, name + ".noConfirm", isNoConfirm());
		putBoolean(editor, name + ".enableSpeed", isEnableSpeed());
		putBoolean(editor, name + ".saveCondition", isSaveCondition());
		detailConfig.save(editor);
		pairConfigManager.save(editor);
	}
	public BeldanorDetailConfig getDetailConfig() {
		return detailConfig;
	}
	
	/**
	 * Delegates to the nested manager, whose keys are all CurrencyPair constants.
	 */
	public BeldanorPairConfig getPairConfig(final CurrencyPair pair) {
		return pairConfigManager.getConfig(pair);
	}

	@Override
	public void load(SharedPreferences preferences) {
		String name = getClass().getName();
		// Each getter supplies the default handed to getBoolean for its key, so the values in the
		// fields before load decide what a missing key yields.
		setNoConfirm(getBoolean(preferences, name + ".noConfirm", isNoConfirm()));
		setEnableSpeed(getBoolean(preferences, name + ".enableSpeed", isEnableSpeed()));
		setSaveCondition(getBoolean(preferences, name + ".saveCondition", isSaveCondition()));
		detailConfig.load(preferences);
		pairConfigManager.load(preferences);
	}

	@Override
	public void reset() {
		setNoConfirm(false);
		// enableSpeed is the only one of the three flags whose default is true.
		setEnableSpeed(true);
		setSaveCondition(false);
		detailConfig.reset();
		// The pair configs are handled through the manager's populate call, not through a reset on
		// each pair.
		pairConfigManager.populate();
	}

	// ---------- アクセッサー ----------
	public boolean isEnableSpeed() {
		return enableSpeed;
	}
	public boolean isNoConfirm() {
		return noConfirm;
	}
	public boolean isSaveCondition() {
		return saveCondition;
	}
	public void setEnableSpeed(boolean enableSpeed) {
		this.enableSpeed = enableSpeed;
	}
	public void setNoConfirm(boolean noConfirm) {
		this.noConfirm = noConfirm;
	}

	// ---------- メンバー ----------
	private boolean noConfirm;
	private boolean enableSpeed;
	private boolean saveCondition;
	/**
	 * Created with the object and never reassigned, so save, load and reset can delegate to it
	 * without a null check.
	 */
	private BeldanorDetailConfig detailConfig = new BeldanorDetailConfig();
	/**
	 * Single-constant key type, so BeldanorConfigManager holds exactly one BeldanorConfig.
	 */
	public static enum BeldanorKey { BELDANOR; }
	private BeldanorPairConfigManager pairConfigManager
			= new BeldanorPairConfigManager();

	// ---------- 子クラス
	private static class BeldanorPairConfigManager
			extends AConfigManager<CurrencyPair, BeldanorPairConfig> {
		@Override
		public BeldanorPairConfig createConfig(CurrencyPair key) {
			return new BeldanorPairConfig(key);
		}

		@Override
		public BeldanorPairConfig createDefault() {
			// The fallback config is tied to CurrencyPair.NONE, so its storage keys use that
			// constant's ordinal.
			return new BeldanorPairConfig(CurrencyPair.NONE);
		}
		
		@Override
		public CurrencyPair[] getKeys() {
			// values() includes NONE as well as the traded pairs, so NONE also gets its own
			// config.
			return CurrencyPair.values();
		}

		@Override
		public String getPreferenceName() {
			return "BeldanorPairConfig";
		}
		
	}
}
