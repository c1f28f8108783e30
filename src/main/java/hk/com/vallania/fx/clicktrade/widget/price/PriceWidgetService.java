/*
 * Background service for the price widget, configured by returning the shared `PriceWidgetSpec`
 * instance.
 */
package hk.com.vallania.fx.clicktrade.widget.price;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetService;
import app.widget.base.AbstractWidgetManager;
import widget.price.PriceWidgetSpec;

public class PriceWidgetService extends BaseWidgetService{

	@Override
	public AbstractWidgetManager createConfig() {
		return PriceWidgetSpec.getInstance();
	}

}
