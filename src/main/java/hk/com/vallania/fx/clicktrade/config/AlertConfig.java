/*
 * Bundles the calendar alert settings with four price alert slots, and saves or loads them all
 * through the one editor or preferences object it is given.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public class AlertConfig implements Persistable {
	private AlertCalendarConfig calendarConfig = new AlertCalendarConfig();
	private AlertPriceConfigManager priceConfigManager = new AlertPriceConfigManager();

	/**
	 * AlertConfig passes its own editor and preferences to this manager, so this preference name
	 * is not used on that path.
	 */
	private static class AlertPriceConfigManager extends
			AConfigManager<AlertPriceConfig.PriceSlot, AlertPriceConfig> {
		@Override
		public AlertPriceConfig createConfig(AlertPriceConfig.PriceSlot typeKey) {
			return new AlertPriceConfig(typeKey);
		}

		@Override
		public AlertPriceConfig.PriceSlot[] getKeys() {
			return AlertPriceConfig.PriceSlot.values();
		}

		@Override
		public String getPreferenceName() {
			return "AlertPriceConfig";
		}
	}

	public AlertConfig() {
		reset();
	}

	public enum ConfigKey {
		ALERT_CONFIG;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		calendarConfig.save(editor);
		priceConfigManager.save(editor);
	}

	public AlertCalendarConfig getCalendarConfig() {
		return calendarConfig;
	}

	public AlertPriceConfig getPriceConfig(AlertPriceConfig.PriceSlot no) {
		return priceConfigManager.getConfig(no);
	}

	@Override
	public void load(SharedPreferences pref) {
		calendarConfig.load(pref);
		priceConfigManager.load(pref);
	}

	@Override
	public void reset() {
		calendarConfig.reset();
		// populate creates new slot objects, so AlertPriceConfig references obtained before a
		// reset or load are detached from this config.
		priceConfigManager.populate();
	}
}
