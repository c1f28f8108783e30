/*
 * Singleton describing the price widget to the shared widget framework: it names the provider and
 * service classes and the update button, builds a config manager per widget id, and creates a
 * PriceWidget for each id.
 */
package widget.price;

import android.content.Context;

import app.widget.base.AbstractWidgetManager;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.price.PriceWidgetService;

public class PriceWidgetSpec extends AbstractWidgetManager {
	private final static PriceWidgetSpec INSTANCE = new PriceWidgetSpec();

	public static PriceWidgetSpec getInstance() {
		return INSTANCE;
	}

	@Override
	public Class<?> getProviderClass() {
		return PriceWidgetProvider.class;
	}

	@Override
	public Class<?> getServiceClass() {
		return PriceWidgetService.class;
	}

	@Override
	public int getUpdateButtonId() {
		return R.id.btn_update;
	}

	@Override
	public AWidgetConfigManager<?, ?> getConfigManager(int id) {
		return PriceWidgetConfigManager.create(id);
	}

	/**
	 * Called once per widget id; each PriceWidget creates its own config manager in its
	 * constructor.
	 */
	@Override
	public WidgetStateHandler createWidget(Context context, int widgetId) {
		return new PriceWidget(context, widgetId);
	}

}
