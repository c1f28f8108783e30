/*
 * Singleton manager keyed by the one-constant BeldanorKey enum, so it holds a single
 * BeldanorConfig stored under the preference name BeldanorConfig.
 */
package hk.com.vallania.fx.clicktrade.config;

import hk.com.vallania.fx.clicktrade.config.BeldanorConfig.BeldanorKey;

public class BeldanorConfigManager extends AConfigManager<BeldanorKey, BeldanorConfig> {
	// シングルトンの実装
	private static final BeldanorConfigManager INSTANCE
			= new BeldanorConfigManager();
	static {
		// Runs once during class initialization, after INSTANCE is assigned and before any
		// getInstance caller can reach it.
		INSTANCE.populate();
	}
	public static BeldanorConfigManager getInstance() {
		return INSTANCE;
	}
	private BeldanorConfigManager() {
		super();
	}
	
	// ---------- AConfigManagerの実装 ----------
	@Override
	public BeldanorConfig createConfig(BeldanorKey key) {
		// The key is ignored because BELDANOR is the only value it can take.
		return new BeldanorConfig();
	}

	@Override
	public BeldanorKey[] getKeys() {
		return BeldanorKey.values();
	}

	@Override
	public String getPreferenceName() {
		return "BeldanorConfig";
	}

	// ---------- メソッド ----------
	public BeldanorConfig getConfig() {
		// BELDANOR is the only key, so this is the single order config.
		return getConfig(BeldanorKey.BELDANOR);
	}
}
