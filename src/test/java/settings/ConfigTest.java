/*
 * Round-trips saved settings through preferences. Tab indexes keyed by activity class and the most
 * recent screen must come back after a reload. A price widget config written only in the old
 * per-widget form must move into the shared store the first time the new manager loads it, and
 * only under its own widget id.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.app.ChartActivityPortrait;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.config.LoadingConfig;
import hk.com.vallania.fx.clicktrade.config.LoadingConfigManager;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManagerOld;
import hk.com.vallania.fx.clicktrade.config.TabConfig;
import hk.com.vallania.fx.clicktrade.config.TabConfigManager;

/** Saved configuration and the widget settings migration. */
public class ConfigTest extends SettingsTest {

	@Test
	public void tabsAndTheLastScreenComeBackByClassName() {
		TabConfigManager tabs = TabConfigManager.getInstance();
		// Resetting before and again between save and load means every value asserted afterwards
		// has to come from preferences, not from memory.
		tabs.reset();
		TabConfig tab = tabs.getConfig(TabConfig.TabKey.values()[0]);
		tab.setTabIndex(MainTradeActivity.class, 2);
		tab.setTabIndex(ChartActivityPortrait.class, 1);
		tabs.saveToPreferences(app());
		tabs.reset();
		tabs.loadFromPreferences(app());
		tab = tabs.getConfig(TabConfig.TabKey.values()[0]);
		assertEquals(2, tab.getTabIndex(MainTradeActivity.class));
		assertEquals(1, tab.getTabIndex(ChartActivityPortrait.class));

		LoadingConfigManager loading = LoadingConfigManager.getInstance();
		// Only the class is stored; resolveRecentActivity with a null second argument must give
		// back the same class.
		loading.getConfig(LoadingConfig.LoadingKey.MOST_RECEMT_ACTIVITY).setClassName(MainTradeActivity.class);
		loading.saveToPreferences(app());
		loading.loadFromPreferences(app());
		assertEquals(MainTradeActivity.class, LoadingConfigManager.resolveRecentActivity(loading, null));
	}

	@Test
	public void anOldPerWidgetFileMovesIntoTheSharedFileOnce() {
		// Widget 7's config is written through the old manager only, so the new store starts
		// without it.
		PriceWidgetConfigManagerOld old = PriceWidgetConfigManagerOld.create(7);
		old.getWidgetConfig().setEnabled(true);
		old.getWidgetConfig().setPair(CurrencyPair.EUR_USD.ordinal());
		old.getWidgetConfig().setRate("1.23456");
		old.saveToPreferences(app());

		PriceWidgetConfigManager manager = PriceWidgetConfigManager.create(7);
		// loadAndCheckExists is false because the new store has no entry for widget 7 yet.
		assertFalse(manager.getNewManager().loadAndCheckExists(app()));
		// This load is what moves the old entry across, after which hasSavedConfig reports true.
		manager.loadFromPreferences(app());
		assertTrue(manager.hasSavedConfig(app()));
		// A fresh manager reads the rate and pair back, so the migrated values were written out
		// and not just kept in the first manager.
		PriceWidgetConfigManager again = PriceWidgetConfigManager.create(7);
		again.loadFromPreferences(app());
		assertEquals("1.23456", again.getWidgetConfig().getRate());
		assertEquals(CurrencyPair.EUR_USD, again.getWidgetConfig().getPair());
		// another widget's entry in the shared file is its own
		PriceWidgetConfigManager other = PriceWidgetConfigManager.create(8);
		other.loadFromPreferences(app());
		// Widget 8 gets an empty rate, not widget 7's 1.23456.
		assertEquals("", other.getWidgetConfig().getRate());
	}
}
