/*
 * Singleton descriptor that ties the chart widget to its provider and service classes, its update
 * button id and its per-widget config manager. The shared widget code can use it as a factory for
 * ChartWidget handlers.
 */
package app.widget.chart;

import android.content.Context;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.AWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.config.ChartWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetProvider;
import hk.com.vallania.fx.clicktrade.widget.chart.ChartWidgetService;

import app.widget.base.AbstractWidgetManager;

public class ChartWidgetInfo extends AbstractWidgetManager {
    /**
     * Created once when the class loads; getInstance always returns this instance.
     */
    private static final ChartWidgetInfo INSTANCE = new ChartWidgetInfo(); 

    public static ChartWidgetInfo getInstance() {
        return INSTANCE;
    }

    // Provider
    @Override
    public Class<?> getProviderClass() {
        return ChartWidgetProvider.class;
    }

    // Service
    @Override
    public Class<?> getServiceClass() {
        return ChartWidgetService.class;
    }

    // UpdateButton
    @Override
    public int getUpdateButtonId() {
        return R.id.btn_update;
    }

    // ConfigManager
    @Override
    public AWidgetConfigManager<?,?> getConfigManager(int widgetId) {
        // Returns the same per-id manager that ChartWidget obtains in its constructor.
        return ChartWidgetConfigManager.getInstance(widgetId);
    }
    
    // WidgetStateHandler
    @Override
    public WidgetStateHandler createWidget(Context context, int widgetId) {
        // Each call builds a new handler, so per-widget state lives in the handler and its config
        // manager, not in this singleton.
        return new ChartWidget(context, widgetId);
    }

}
