/*
 * Runs the widgets of one kind, using the manager from the subclass's createConfig, which holds
 * the widget handlers. onStart dispatches each incoming intent by its action to start, alarm,
 * delete, click or disable handling. Starting a widget needs a saved configuration; it calls the
 * handler's onStart2 and launches ClientConfigService so the shared config is fetched. Removing a
 * widget stops this service once its manager has no widgets left, and shuts ClientConfigService
 * down once no manager has any. onCreate restarts every known widget that isZombie accepts, so
 * widgets resume whenever the service is created again.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

import app.widget.base.AbstractWidgetManager;

public abstract class BaseWidgetService extends Service {
    private final String tag = toString();
    /**
     * Set in onCreate; every other method relies on it.
     */
    private AbstractWidgetManager config;

    protected void startWidget(int widgetId) {
        startWidgetOfSize(widgetId, BaseWidgetProvider.WidgetSize.STANDARD);
    }

    protected void startWidgetOfSize(int widgetId, BaseWidgetProvider.WidgetSize size) {
        // Without saved settings the handler is not started and ClientConfigService is not
        // launched.
        if (!config.getConfigManager(widgetId).hasSavedConfig(this)) {
            return;
        }
        WidgetStateHandler w = config.getWidget(this, widgetId);
        w.onStart2();
        // Each start relaunches the shared service, which cancels its alarm and fetches config
        // again.
        ClientConfigService.launch(this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        WidgetStateHandler.log(tag, "onBind:" + intent);
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WidgetStateHandler.log(tag, "onCreate >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
        config = createConfig();
        int appWidgetIds[] = config.getWidgetIds(this);
        for (int id : appWidgetIds) {
            WidgetStateHandler.log(tag, "widget ID: " + id);
            resurrectStandard(id);
        }
        WidgetStateHandler.log(tag, "onCreate <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
    }

    @Override
    public void onDestroy() {
        WidgetStateHandler.log(tag, "onDestroy");
        super.onDestroy();
    }

    abstract public AbstractWidgetManager createConfig();

    @Override
    @SuppressWarnings("deprecation")
    public void onStart(Intent intent, int startId) {
        WidgetStateHandler.log(tag, "onStart:" + intent);
        // a restarted service may be started without an intent
        if (intent == null) {
            return;
        }
        if (config.getStartAction().equals(intent.getAction())) {
            startWidget(config.getWidgetId(intent));
        } else if (config.getAlarmAction().equals(intent.getAction())) {
            // getInt returns 0 when the extra is missing.
            int refresherId = intent.getExtras().getInt(config.getExtraIdKey());
            WidgetStateHandler w = widgetFromIntent(intent);
            w.onAlarm2(refresherId);
        } else if (config.getDeleteAction().equals(intent.getAction())) {
            removeWidget(config.getWidgetId(intent));
        } else if (config.getClickAction().equals(intent.getAction())) {
            handleButtonClick(intent);
        } else if (config.getDisableAction().equals(intent.getAction())) {
            // The loop runs over a copy, so removeWidget can change the cached ids while it runs.
            for (Integer id : new ArrayList<Integer>(config.getCachedWidgetIds())) {
                removeWidget(id);
            }
            config.stopWidgetService(this);
        }
    }

    private WidgetStateHandler widgetFromIntent(Intent intent) {
        int id = config.getWidgetId(intent);
        WidgetStateHandler w = config.findWidget(id);
        return w;
    }

    private void removeWidget(int widgetId) {
        WidgetStateHandler w = config.findWidget(widgetId);
        // onDelete2 runs before the manager drops the widget; it marks the handler deleted so it
        // sets no further alarms.
        w.onDelete2();
        config.removeWidget(widgetId);
        if (!config.hasWidgets()) {
            config.stopWidgetService(this);
        }
        // The shared config service is only stopped when no widget of any kind remains, not just
        // this kind.
        if (!ClientConfigService.hasActiveWidgets()) {
            ClientConfigService.shutDown(this);
        }
    }

    private void handleButtonClick(Intent intent) {
        Bundle extras = intent.getExtras();
        int id = extras.getInt(config.getExtraIdKey());
        int widgetId = config.getWidgetId(intent);

        WidgetStateHandler w = config.findWidget(widgetId);

        // The update button first restarts the widget if isZombie accepts it; the click then goes
        // to the handler found before that restart.
        if (config.getUpdateButtonId() == id) {
            WidgetStateHandler.log(tag, "update button");

            resurrectStandard(widgetId);
        }

        w.onClick2(id);
    }

    private void resurrectStandard(int widgetId) {
        resurrect(widgetId, BaseWidgetProvider.WidgetSize.STANDARD);
    }

    private void resurrect(int widgetId, BaseWidgetProvider.WidgetSize size) {
        if (!isZombie(widgetId)) {
            // not resurrectable
            return;
        }
        WidgetStateHandler.log(tag, "ressurect zombie: " + widgetId);
        startWidgetOfSize(widgetId, size);
    }

    private boolean isZombie(int widgetId) {
        // Refresh must be enabled and a saved config must exist; only both make the widget
        // resurrectable. The base WidgetStateHandler.isRefreshEnabled returns false, so a handler
        // type qualifies only if it overrides it.
        if (!config.findWidget(widgetId).isRefreshEnabled()) {
            WidgetStateHandler.log(tag, "isZombie[" + widgetId + "]: 0");
            return false;
        }
        if (config.getConfigManager(widgetId).hasSavedConfig(this)) {
            WidgetStateHandler.log(tag, "isZombie[" + widgetId + "]: 2");
            return true;
        }
        WidgetStateHandler.log(tag, "isZombie[" + widgetId + "]: 1");
        return false;
    }
}
