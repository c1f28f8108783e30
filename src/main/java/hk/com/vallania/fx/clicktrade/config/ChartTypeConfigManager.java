/*
 * Singleton manager holding one ChartTypeConfig under the CHART_TYPE key, stored under the
 * preference name ChartTypeConfig.
 */
package hk.com.vallania.fx.clicktrade.config;

public class ChartTypeConfigManager
		extends AConfigManager<ChartTypeConfig.ChartTypeKey, ChartTypeConfig> {
	
	// シングルトンの実装
	private static final ChartTypeConfigManager INSTANCE
			= new ChartTypeConfigManager();
	public static ChartTypeConfigManager getInstance() {
		return INSTANCE;
	}
	private ChartTypeConfigManager() {
	}
	static {
		// Runs once during class initialization; unlike the other singleton managers here, it
		// calls reset rather than populate.
		INSTANCE.reset();
	}

	// ---------- メソッド
	public ChartTypeConfig getConfig() {
		return getConfig(ChartTypeConfig.ChartTypeKey.CHART_TYPE);
	}
	
	// ---------- AConfigManagerの実装
	@Override
	public ChartTypeConfig createConfig(
			final ChartTypeConfig.ChartTypeKey key) {
		// The key is ignored because CHART_TYPE is the only value it can take.
		return new ChartTypeConfig();
	}

	@Override
	public ChartTypeConfig.ChartTypeKey[] getKeys() {
		return ChartTypeConfig.ChartTypeKey.values();
	}

	@Override
	public String getPreferenceName() {
		return "ChartTypeConfig";
	}

}
