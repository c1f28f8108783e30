/*
 * A single process-wide manager holds AlertNotificationConfig values, one per
 * CurrencyPairCurrentKey constant, persisted in the AlertNotification preference file. The static
 * block populates the map after the instance exists.
 */
package hk.com.vallania.fx.clicktrade.config;

public class AlertNotificationConfigManager
		extends
		AConfigManager<CurrencyPairCurrentConfig.CurrencyPairCurrentKey, AlertNotificationConfig> {
	private static AlertNotificationConfigManager instance = new AlertNotificationConfigManager();

	private AlertNotificationConfigManager() {

	}

	public static AlertNotificationConfigManager getInstance() {
		return instance;
	}

	static {
		instance.reset();
	}

	public AlertNotificationConfig getAlertNotificationConfig() {
		// A load or reset replaces the stored object, so fetch it again afterwards rather than
		// keeping an old reference.
		return getConfig(CurrencyPairCurrentConfig.CurrencyPairCurrentKey.CURRENCY_PAIR_CURRENT);
	}

	@Override
	public AlertNotificationConfig createConfig(CurrencyPairCurrentConfig.CurrencyPairCurrentKey typeKey) {
		return new AlertNotificationConfig();
	}

	@Override
	public CurrencyPairCurrentConfig.CurrencyPairCurrentKey[] getKeys() {
		return CurrencyPairCurrentConfig.CurrencyPairCurrentKey.values();
	}

	@Override
	public String getPreferenceName() {
		return "AlertNotification";
	}

}
