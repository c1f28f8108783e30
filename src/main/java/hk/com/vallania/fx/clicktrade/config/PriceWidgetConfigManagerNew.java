/*
 * Manager for the new layout: one preference name, "PriceWidgetConfig", is shared by all widgets,
 * and each config's key prefix carries the widget id.
 */
package hk.com.vallania.fx.clicktrade.config;

public class PriceWidgetConfigManagerNew extends
        AWidgetConfigManagerNew<PriceWidgetConfig.PriceWidgetKey, PriceWidgetConfig> {
    private int appWidgetId;

    private PriceWidgetConfigManagerNew(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    public static PriceWidgetConfigManagerNew create(int appWidgetId) {
        PriceWidgetConfigManagerNew configManager = new PriceWidgetConfigManagerNew(appWidgetId);
        // create is the only way to build one, and it calls reset before returning the manager.
        configManager.reset();
        return configManager;
    }

    @Override
    public PriceWidgetConfig getWidgetConfig() {
        return getConfig(PriceWidgetConfig.PriceWidgetKey.PRICE_WIDGET);
    }

    @Override
    public PriceWidgetConfig createConfig(PriceWidgetConfig.PriceWidgetKey key) {
        // The key is ignored; the config receives the widget id, so its prefix ends with that id.
        return new PriceWidgetConfigNew(appWidgetId);
    }

    @Override
    public PriceWidgetConfig.PriceWidgetKey[] getKeys() {
        return PriceWidgetConfig.PriceWidgetKey.values();
    }

    @Override
    public String getPreferenceName() {
        return "PriceWidgetConfig";
    }

}
