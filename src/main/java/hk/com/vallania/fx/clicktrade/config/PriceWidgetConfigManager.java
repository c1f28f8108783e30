/*
 * Pairs the old-layout and new-layout price widget config managers for a single widget id. Both
 * are built at construction, each already reset by its create method, and are handed out through
 * getOldManager and getNewManager.
 */
package hk.com.vallania.fx.clicktrade.config;

public class PriceWidgetConfigManager extends
        AWidgetConfigManager<PriceWidgetConfig.PriceWidgetKey, PriceWidgetConfig> {
    private PriceWidgetConfigManagerOld oldManager;
    private PriceWidgetConfigManagerNew newManager;

    private PriceWidgetConfigManager(int appWidgetId) {
        this.oldManager = PriceWidgetConfigManagerOld.create(appWidgetId);
        this.newManager = PriceWidgetConfigManagerNew.create(appWidgetId);
    }

    /**
     * Each call builds a new pair of managers; no instance is shared between calls.
     */
    public static PriceWidgetConfigManager create(int appWidgetId) {
        return new PriceWidgetConfigManager(appWidgetId);
    }

    @Override
    public AWidgetConfigManagerNew<PriceWidgetConfig.PriceWidgetKey, PriceWidgetConfig> getNewManager() {
        return newManager;
    }

    @Override
    public AWidgetConfigManagerOld<PriceWidgetConfig.PriceWidgetKey, PriceWidgetConfig> getOldManager() {
        return oldManager;
    }
}
