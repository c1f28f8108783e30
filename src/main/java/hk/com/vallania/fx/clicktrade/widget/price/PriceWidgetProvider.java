/*
 * Price widget provider whose only role is supplying the shared `PriceWidgetSpec` instance to
 * `BaseWidgetProvider`.
 */
package hk.com.vallania.fx.clicktrade.widget.price;

import hk.com.vallania.fx.clicktrade.widget.BaseWidgetProvider;
import app.widget.base.AbstractWidgetManager;
import widget.price.PriceWidgetSpec;

public class PriceWidgetProvider extends BaseWidgetProvider {

	@Override
	public AbstractWidgetManager getConfig() {
		return PriceWidgetSpec.getInstance();
	}

}
