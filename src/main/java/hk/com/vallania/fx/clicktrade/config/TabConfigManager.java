/*
 * Shared registry holding the single TabConfig under the preference name "TabConfig". The static
 * block sits after the instance field, so instance is already assigned when reset runs.
 */
package hk.com.vallania.fx.clicktrade.config;

public class TabConfigManager extends AConfigManager<TabConfig.TabKey, TabConfig> {
    private static final TabConfigManager instance = new TabConfigManager();

    private TabConfigManager() {
    }

    public static TabConfigManager getInstance() {
        return instance;
    }

    @Override
    public TabConfig createConfig(TabConfig.TabKey key) {
        return key.createConfig();
    }

    @Override
    public TabConfig.TabKey[] getKeys() {
        return TabConfig.TabKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "TabConfig";
    }

    static {
        instance.reset();
    }
}
