/*
 * Price widget config with one fixed key prefix, so every instance reads and writes the same keys.
 */
package hk.com.vallania.fx.clicktrade.config;

public class PriceWidgetConfigOld extends PriceWidgetConfig {

    public PriceWidgetConfigOld() 
    {
    }
    
    @Override
    public String getPrefix() {
        return "hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig";
    }
    
}
