/*
 * Turns the widget host's lifecycle callbacks into intents for the widget service. On update or
 * deletion it starts the service through the subclass's manager, once per widget id, with the
 * start or delete action. Disabling sends the disable action once. The service, not the provider,
 * does the actual work.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.widget.base.AbstractWidgetManager;

public abstract class BaseWidgetProvider extends AppWidgetProvider {
    public enum WidgetSize {
        STANDARD, LARGE;
    }

    /**
     * toString gives each provider instance its own log tag.
     */
    private final String tag = toString();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetStateHandler.log(tag, "onDeleted:" + appWidgetId);
            // getConfig is called again for each id and for each argument, so it should return the
            // same manager every time.
            getConfig().startWidgetService(context, appWidgetId,
                                           getConfig().getDeleteAction());
        }
    }

    @Override
    public void onDisabled(Context context) {
        WidgetStateHandler.log(tag, "onDisabled");
        // Disabling concerns no single widget, so 0 is passed as the id.
        getConfig().startWidgetService(context, 0, getConfig().getDisableAction());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            WidgetStateHandler.log(tag, "onUpdate:" + appWidgetId);
            getConfig().startWidgetService(context, appWidgetId, getConfig().getStartAction());
        }
    }

    abstract public AbstractWidgetManager getConfig();

}
