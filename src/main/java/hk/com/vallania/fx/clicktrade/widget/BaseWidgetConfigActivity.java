/*
 * Drives the home-screen widget configuration screen. onCreate gets a widget manager from the
 * subclass's createConfig and reads the widget id from the launching intent. The activity result
 * it sets tells the widget host whether to keep the widget. Pressing back or receiving an invalid
 * id leads to abortConfig, which reports RESULT_CANCELED and deletes the widget. A subclass calls
 * saveConfig to start the widget service and report RESULT_OK. Both methods only set the result,
 * so the caller still has to finish the activity.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;

import app.widget.base.AbstractWidgetManager;
import app.alert.DebugLog;

public abstract class BaseWidgetConfigActivity extends BaseActivity {
    private static final String tag = BaseWidgetConfigActivity.class.getSimpleName();
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads a real id from the intent.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private AbstractWidgetManager config;

    @Override
    public boolean isStandalone() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of back is handled, and returning true stops super from also
        // running its default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                abortConfig();
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // config must exist before getWidgetId, which reads the id through it.
        config = createConfig();
        appWidgetId = config.getWidgetId(getIntent());
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            abortConfig();
            finish();
            return;
        }
        DebugLog.logVerbose(tag, "onCreate:" + appWidgetId);
    }

    abstract public AbstractWidgetManager createConfig();

    public void abortConfig() {
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue);
        // With an invalid id there is no widget to delete, so only the canceled result is sent;
        // this also keeps config unused while the id is still invalid.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            config.deleteWidget(this, appWidgetId);
        }
    }

    public void saveConfig() {
        // The service gets the same start action the provider sends on update, so a newly
        // configured widget is started the same way as an existing one.
        config.startWidgetService(this, appWidgetId,
                                  config.getStartAction());
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

}
