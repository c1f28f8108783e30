/*
 * Base for one widget instance. It owns the widget's WidgetStateMachine, registers with the screen
 * receiver in onStart2 and leaves it in onDelete2, and redraws the widget whenever the machine
 * reports an event. onStart2 also creates the manager that supplies action names and service
 * intents, so alarms, click intents and notifications work only after it has run. Alarms and click
 * actions are PendingIntents to the widget service; each carries a data URI built from class,
 * widget id and refresher id. Click intents are remembered per layout and button, and every
 * updateViews call re-attaches them before pushing RemoteViews to AppWidgetManager.
 */
package hk.com.vallania.fx.clicktrade.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.misc.ScreenChangedReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.widget.base.AbstractWidgetManager;
import notification.NotificationBuilder;
import app.alert.AppUtil;

abstract public class WidgetStateHandler implements WidgetStateMachine.StateListener,
        ScreenChangedReceiver.ScreenStateListener {
    static void log(String tag, String msg) {
    }

    private Context context;
    private int widgetId;
    /**
     * Null until onStart2 assigns it.
     */
    private AbstractWidgetManager config;
    /**
     * Set by onDelete2; after that setAlarm2 schedules nothing.
     */
    private boolean deleted;

    public static long getIntervalMillis(int seconds, String type) {
        // Converts seconds to milliseconds and raises the result to the minimum stored under type
        // in the loader's preferences (default 0). 0 seconds always yields 0, meaning no refresh.
        // For example, 5 s with a stored 10000 gives 10000, while 30 s gives 30000.
        int interval = seconds * 1000;
        if (interval == 0) {
            return 0;
        }
        interval = Math.max(interval,
                            ClientConfigLoader.getPreferences().getInt(type, 0));
        return interval;
    }

    /**
     * Keys are {layoutId, buttonId} arrays; values are the click intents that updateViews
     * attaches.
     */
    private Map<int[], PendingIntent> pendingIntents = new HashMap<>();

    private PendingIntent createPendingIntent(String action, int refresherId) {
        Intent intent = config.createServiceIntent(context, widgetId, action);
        // PendingIntent matching ignores extras, so with one request code it is the data URI that
        // keeps widgets and refreshers apart.
        intent.setData(getWidgetUri(refresherId));
        intent.putExtra(config.getExtraIdKey(), refresherId);

        // Android 12 and later require an explicit mutability flag.
        int mutabilityFlag = Build.VERSION_CODES.S <= Build.VERSION.SDK_INT ?
                PendingIntent.FLAG_MUTABLE
                : 0;
        return PendingIntent.getService(context, 0, intent, mutabilityFlag);
    }

    abstract public AbstractWidgetManager createConfig();

    abstract public int getLayoutId();

    abstract public int[] getErrorIds();

    private WidgetStateMachine stateMachine;

    public WidgetStateHandler(Context context, int widgetId) {
        // The machine gets this handler as its listener, so every transition calls back onEvent2.
        stateMachine = new WidgetStateMachine(this);
        this.context = context;
        this.widgetId = widgetId;
        ForexAndroidApplication.getInstance().setLanguage(AppUtil.getLanguageCode());
    }

    @Override
    public void onStateChanged(int oldState, int newState, int prev) {
        log(this + "[" + widgetId + "]",
            "onStatusChanged(" + oldState + ", " + newState + ", " + prev + ")");
    }

    @Override
    public void onScreenStateChanged(boolean screenOn) {
        log(this + "[" + widgetId + "]", "onScreenChanged(" + screenOn + ")");
        if (screenOn) {
            onWakeup2();
        } else {
            onSleep2();
        }
    }

    public WidgetStateMachine getStateMachine() {
        return stateMachine;
    }

    public boolean isRefreshEnabled() {
        // Defaults to false, which makes BaseWidgetService.isZombie reject the widget unless a
        // subclass overrides this.
        return false;
    }

    @Override
    public void onEvent2(int oldState, int newState, int prev) {
        log(this + "[" + widgetId + "]",
            "onEvent(" + oldState + ", " + newState + ", " + prev + ")");

        Context context = this.context;
        String packageName = context.getPackageName();
        RemoteViews views = new RemoteViews(packageName, getLayoutId());
        // The second argument is the machine's state after the transition, as
        // WidgetStateMachine.transition passes it.
        boolean isNormal = newState == WidgetStateMachine.OPEN; // hence not
                                                                // retrying, not
                                                                // closed
        int displayMode = stateMachine.getDisplayMode();
        // getErrorIds must hold an entry for each display mode from 0 to 3; mode 1, for example,
        // picks the second text.
        int textId = getErrorIds()[displayMode];

        // OPEN shows the body and hides the error panel; any other state does the reverse and
        // shows the error text chosen above.
        views.setViewVisibility(R.id.layout_body,
                                isNormal ? View.VISIBLE : View.INVISIBLE);
        views.setViewVisibility(R.id.wdgt_error_layout,
                                isNormal ? View.INVISIBLE : View.VISIBLE);
        views.setTextViewText(R.id.wdgt_text_error, context.getString(textId));
        updateViews(views);
    }

    public boolean isOffline() {
        ScreenChangedReceiver receiver = ForexAndroidApplication.getInstance()
                                                                .getScreenChangedReceiver();
        boolean screenOn = receiver.isScreenOn();
        // Offline here simply means the screen is off.
        return !screenOn;
    }

    public Uri getWidgetUri(int refresherId) {
        return Uri.parse("content://" + getClass().getSimpleName() + "/" + widgetId + "/" +
                         refresherId + "/"); // dummy uri to distinguish among
        // multiple widgets
    }

    public void onAlarm2(int refresherId) {
        log(this + "[" + widgetId + "]", "onAlarm(" + refresherId + ")");
    }

    public void onClick2(int id) {
        log(this + "[" + widgetId + "]", "onClick(" + id + ")");
    }

    public void onDelete2() {
        log(this + "[" + widgetId + "]", "onDelete()");
        ForexAndroidApplication.getInstance().getScreenChangedReceiver().removeListener(this);
        deleted = true;
    }

    public void onSleep2() {
        log(this + "[" + widgetId + "]", "onSleep()");
    }

    public void onStart2() {
        log(this + "[" + widgetId + "]", "onStart()");
        ForexAndroidApplication.getInstance().getScreenChangedReceiver().addListener(this);
        config = createConfig();
    }

    public void onWakeup2() {
        log(this + "[" + widgetId + "]", "onWakeup()");
    }

    /**
     * 0 means refresh is off, matching getIntervalMillis; a deleted widget never re-arms.
     */
    public void setAlarm2(int refresherId, long intervalMillis) {
        if (intervalMillis == 0) {
            return;
        }
        if (deleted) {
            return;
        }
        log(this + "[" + widgetId + "]", "setAlarm(" + widgetId + ":" + refresherId + ":" +
                                         intervalMillis + ")");
        // set replaces any alarm registered with an equal PendingIntent, so one alarm per
        // refresher id stays pending.
        PendingIntent pi = createPendingIntent(config.getAlarmAction(), refresherId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.ELAPSED_REALTIME,
               SystemClock.elapsedRealtime() + intervalMillis, pi);
    }

    public void cancelAlarm2(int refresherId) {
        log(this + "[" + widgetId + "]", "cancelAlarm(" + refresherId + ")");
        // Rebuilds an equal PendingIntent, with the same action, data and request code, so
        // AlarmManager.cancel finds the one setAlarm2 registered.
        PendingIntent pi = createPendingIntent(config.getAlarmAction(), refresherId);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    /**
     * trigger pending intent when button clicked
     */
    public void updateWidget(int layoutId, int id) {
        // The intent is stored before the layout is pushed, so the updateViews call below attaches
        // it to button id.
        PendingIntent pi = createPendingIntent(config.getClickAction(),
                                               id);
        pendingIntents.put(new int[] {layoutId, id}, pi);

        RemoteViews updateView = new RemoteViews(context.getPackageName(), layoutId);
        updateViews(updateView);
    }

    /**
     * Shared by all handlers; each notification takes the next number, so earlier ones stay
     * visible.
     */
    private static int notificationId = 0;

    /**
     * @param title
     *            , the title of the notification.
     * @param ticker
     *            , the display text of the status bar
     * @param text
     *            , the notification message
     */
    public synchronized void showNotification(String ticker,
            String title,
            String text,
            long updateTime) {
        // notificationId++ : show multiple notifications at one time
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                ns);

        Intent intent = config.createLoadingIntent(context);

        // FLAG_IMMUTABLE exists from API 23 (M); older versions pass no flag.
        int immutableFlag = Build.VERSION_CODES.M <= Build.VERSION.SDK_INT ?
                PendingIntent.FLAG_IMMUTABLE
                : 0;
        PendingIntent contentIntent = // jump to intended Activity
                PendingIntent.getActivity(context, 0,
                                          intent, immutableFlag);

        Notification notification = new NotificationBuilder(context,
                "0_notification_channel_id_default") //
                .setAutoCancel(true) //
                .setContentTitle(title) //
                .setContentText(text) //
                .setTicker(ticker) //
                .setSmallIcon(R.drawable.icon) //
                .setContentIntent(contentIntent).build();

        notificationManager.notify(notificationId++, notification);
    }

    public void updateViews(RemoteViews updateView) {
        Set<int[]> keys = pendingIntents.keySet();
        // Only intents registered for the same layout as updateView are attached; the others are
        // kept for their own layout.
        for (int k[] : keys) {
            int layoutId = k[0];
            int id = k[1];
            if (layoutId == updateView.getLayoutId()) {
                updateView.setOnClickPendingIntent(id, pendingIntents.get(k));
            }
        }
        // Pushes the full view set for this widget id, replacing what the host shows.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, updateView);
    }

}
