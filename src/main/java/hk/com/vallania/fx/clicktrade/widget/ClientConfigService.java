/*
 * Fetches the client configuration shared by all widget kinds and feeds the outcome into each
 * widget's state machine. A start intent runs fetchConfig, which cancels any pending alarm and
 * runs a ClientConfigLoader. The loader's result goes through handleConfigResult to
 * onConfigFetched. That method picks an event and code for notifyWidgets and schedules the next
 * fetch with an alarm that re-sends the same start intent: after an hour on success, after a
 * minute on failure, and not at all when the version is rejected. shutDown cancels that alarm and
 * stops the service.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.ClientConfigParam;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import java.net.HttpURLConnection;

import app.widget.base.AbstractWidgetManager;
import app.calendar.CalendarWidgetManager;
import app.widget.chart.ChartWidgetInfo;
import widget.price.PriceWidgetSpec;
import app.alert.DebugLog;

public class ClientConfigService extends Service {
    private static final String tag = ClientConfigService.class.getSimpleName();
    private static String startAction;
    static {
        // The action name comes from the class name, so every intent built here carries the same
        // action and onStart recognises it.
        startAction = ClientConfigService.class.getSimpleName() + ".ACTION_START";
    }

    private void fetchConfig() {
        // Cancelling first means no older alarm fires while this fetch is still running.
        cancelAlarm(this);
        new ClientConfigLoader() {
            @Override
            protected void onPostExecute(ClientConfigParam param) {
                super.onPostExecute(param);
                handleConfigResult(ClientConfigService.this, param);
            }
        }.execute(new ClientConfigParam[] {new ClientConfigParam()});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.logVerbose(tag, "onStart:" + intent);
        // Intents with any other action, and a null intent from a restart, are ignored.
        if (intent != null && startAction.equals(intent.getAction())) {
            fetchConfig();
        }
    }

    /**
     * Builds a new array of the three widget managers on each call; hasActiveWidgets and
     * notifyWidgets walk it.
     */
    private static AbstractWidgetManager[] allConfigs() {
        return new AbstractWidgetManager[] {
                CalendarWidgetManager.getInstance(),
                PriceWidgetSpec.getInstance(),
                ChartWidgetInfo.getInstance()
        };
    }

    public static boolean hasActiveWidgets() {
        AbstractWidgetManager[] configs = allConfigs();
        for (AbstractWidgetManager config : configs) {
            if (config.hasWidgets()) {
                return true;
            }
        }
        return false;
    }

    public static void launch(Context context) {
        Intent outIntent = serviceIntent(context);
        context.startService(outIntent);
    }

    public static void shutDown(Context context) {
        cancelAlarm(context);
        Intent outIntent = new Intent(context, ClientConfigService.class);
        context.stopService(outIntent);
    }

    private static Intent serviceIntent(Context context) {
        Intent outIntent = new Intent(context, ClientConfigService.class);
        outIntent.setAction(startAction);
        return outIntent;
    }

    private static PendingIntent alarmPendingIntent(Context context) {
        // Every call builds the same service intent with request code 0, so the PendingIntents
        // match and cancelAlarm removes what scheduleAlarm set. From Android 12 (API S) a
        // mutability flag must be given, hence FLAG_MUTABLE there.
        return PendingIntent.getService(context, 0, serviceIntent(context),
                                        Build.VERSION_CODES.S <= Build.VERSION.SDK_INT ?
                                            PendingIntent.FLAG_MUTABLE
                                        : 0);
    }

    private static void cancelAlarm(Context context) {
        DebugLog.logVerbose(tag, "cancelAlarm");
        PendingIntent pi = alarmPendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    private static void scheduleAlarm(Context context, int intervalMillis) {
        DebugLog.logVerbose(tag, "setAlarm:" + intervalMillis);
        PendingIntent pi = alarmPendingIntent(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the alarm fires
        // intervalMillis after now.
        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis,
               pi);
    }

    private void notifyWidgets(int event, int code) {
        AbstractWidgetManager[] configs = allConfigs();
        for (AbstractWidgetManager config : configs) {
            // Every widget's machine receives the same event and code, and the code becomes its
            // screenOnState argument.
            for (Integer widgetId : config.getCachedWidgetIds()) {
                WidgetStateHandler w = config.findWidget(widgetId);
                WidgetStateMachine machine = w.getStateMachine();
                machine.transition(event, code);
            }
        }
    }

    /**
     * Static entry point the anonymous loader's callback uses to reach the private instance
     * method.
     */
    static void handleConfigResult(ClientConfigService service, ClientConfigParam param) {
        service.onConfigFetched(param);
    }

    private void onConfigFetched(ClientConfigParam param) {
        DebugLog.logVerbose(tag, "onPostExecute:" + param);
        // Success means no error and a getRetryCount value equal to HTTP 200.
        if (param.getError() == HttpRequestData.ErrorType.NONE &&
            param.getRetryCount() == HttpURLConnection.HTTP_OK) {
            if (param.isValidVersion()) {
                // Event 2 moves CLOSED machines back to OPEN; the next fetch follows after
                // 1000*60*60 = 3,600,000 ms, one hour.
                notifyWidgets(2, 0);
                scheduleAlarm(this, 1000 * 60 * 60);
            } else {
                // Event 4 drives every machine to FAILED, which no event leaves, and no further
                // fetch is scheduled.
                notifyWidgets(4, 2);
            }
        } else {
            // Event 3 moves OPEN and RETRY to CLOSED. Code 1 for HTTP 503 makes a machine that
            // changes state record wasOn, which gives display mode 1; any other failure passes 3,
            // which gives mode 3.
            if (param.getRetryCount() == HttpURLConnection.HTTP_UNAVAILABLE) {
                notifyWidgets(3, 1);
            } else {
                notifyWidgets(3, 3);
            }
            // Failures retry after 60,000 ms, one minute.
            scheduleAlarm(this, 1000 * 60);
        }
    }
}
