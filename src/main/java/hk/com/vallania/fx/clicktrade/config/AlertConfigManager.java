/*
 * A single process-wide manager holds one AlertConfig under the key ALERT_CONFIG and stores it in
 * the AlertConfig preference file.
 */
package hk.com.vallania.fx.clicktrade.config;

public class AlertConfigManager extends
		AConfigManager<AlertConfig.ConfigKey, AlertConfig> {
	private static final AlertConfigManager instance = new AlertConfigManager();

	private AlertConfigManager() {

	}

	public static AlertConfigManager getInstance() {
		return instance;
	}

	static {
		// Runs after the instance field initializer and populates the map, so getAlertConfig
		// returns a config rather than null.
		instance.reset();
	}

	public AlertConfig getAlertConfig() {
		return getConfig(AlertConfig.ConfigKey.ALERT_CONFIG);
	}

	@Override
	public AlertConfig createConfig(AlertConfig.ConfigKey typeKey) {
		return new AlertConfig();
	}

	@Override
	public AlertConfig.ConfigKey[] getKeys() {
		return AlertConfig.ConfigKey.values();
	}

	@Override
	public String getPreferenceName() {
		return "AlertConfig";
	}

}
