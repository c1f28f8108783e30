/*
 * Manager for the old layout: each widget gets its own preference name, "PriceWidgetConfig." plus
 * its id, while the config's key prefix is the same for every widget.
 */
package hk.com.vallania.fx.clicktrade.config;

public class PriceWidgetConfigManagerOld extends
        AWidgetConfigManagerOld<PriceWidgetConfig.PriceWidgetKey, PriceWidgetConfig> {
    private int appWidgetId;

    private PriceWidgetConfigManagerOld(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public static PriceWidgetConfigManagerOld create(int appWidgetId) {
        PriceWidgetConfigManagerOld configManager = new PriceWidgetConfigManagerOld(appWidgetId);
        // As in the new manager, reset runs before the instance is handed out.
        configManager.reset();
        return configManager;
    }

    @Override
    public PriceWidgetConfig getWidgetConfig() {
        return getConfig(PriceWidgetConfig.PriceWidgetKey.PRICE_WIDGET);
    }

    @Override
    public PriceWidgetConfig createConfig(PriceWidgetConfig.PriceWidgetKey key) {
        // Neither the key nor the widget id is passed on; PriceWidgetConfigOld has a fixed prefix.
        return new PriceWidgetConfigOld();
    }

    @Override
    public PriceWidgetConfig.PriceWidgetKey[] getKeys() {
        return PriceWidgetConfig.PriceWidgetKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "PriceWidgetConfig." + appWidgetId;
    }
}
