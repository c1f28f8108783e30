/*
 * Price widget config whose key prefix is the base class name plus the widget id; for example, id
 * 5 gives "hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig.5".
 */
package hk.com.vallania.fx.clicktrade.config;

public class PriceWidgetConfigNew extends PriceWidgetConfig {
    
    private int appWidgetId;

    public PriceWidgetConfigNew(int appWidgetId)
    {
        this.appWidgetId = appWidgetId;
    }
    
    @Override
    public String getPrefix() {
        return "hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig." + appWidgetId;
    }
    
}
