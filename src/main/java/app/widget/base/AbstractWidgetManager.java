package app.widget.base;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import hk.com.vallania.fx.clicktrade.app.LoadingActivity;
import hk.com.vallania.fx.clicktrade.config.AWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one state handler per widget ID, created on first request. Subclasses supply the provider
 * and service classes, the handler factory and the config.
 */
public abstract class AbstractWidgetManager {
	/**
	 * A plain HashMap with no locking. Entries stay until removeWidget drops them.
	 */
	private Map<Integer, WidgetStateHandler> widgets = new HashMap<Integer, WidgetStateHandler>();

	/** Provides the widget state handler.
	 * 
	 * The widget state handler is created if it is not created yet.
	 * 
	 * @param context  This is used only for widget creation.
	 * 
	 * @return The widget state handler. */
	public WidgetStateHandler getWidget(Context context, int widgetId) {
		Integer key = new Integer(widgetId);

		WidgetStateHandler value = widgets.get(key);

		if (null != value) {
			return value;
		}

		// Runs only when nothing is cached. If createWidget returns null, null is stored and the
		// next getWidget call creates again.
		value = createWidget(context, widgetId);

		widgets.put(key, value);

		return value;
	}

	/** Provides the widget state handler.
	 * 
	 * The null state handler is returned if it is not created yet.
	 * 
	 * @return The widget state handler or the null handler. */
	public WidgetStateHandler findWidget(int widgetId) {
		Integer key = new Integer(widgetId);

		WidgetStateHandler value = widgets.get(key);

		if (null != value) {
			return value;
		}

		// Never creates a handler. Callers get the shared NullWidget instead of null, so they can
		// call it without checking.
		return NullWidget.getInstance();
	}

	public abstract Class<?> getProviderClass();

	public abstract Class<?> getServiceClass();

	/** Creates new instance of the widget state handler.
	 * 
	 * @param context  The context of the new handler.
	 * @param widgetId The ID of the widget.
	 * 
	 * @return New instance of the widget state handler. */
	public abstract WidgetStateHandler createWidget(Context context,
			int widgetId);

	/** Provides the ID of the widget. */
	public int getWidgetId(Intent intent) {
		BaseBundle extras = intent.getExtras();

		if (null != extras) {
			// 0 stands for "no ID" whether the extras or the key are missing. It matches
			// AppWidgetManager.INVALID_APPWIDGET_ID.
			return extras.getInt(getWidgetIdKey(), 0);
		} else {
			return 0;
		}
	}

	public abstract int getUpdateButtonId();

	public abstract AWidgetConfigManager<?, ?> getConfigManager(int widgetId);

	// ////////////////////////////////////////////////////////////////////
	// deleting of the widgets

	/** Removes the specified widget.
	 * 
	 * @param widgetId The ID of the widget to be removed. */
	public void removeWidget(int widgetId) {
		Integer key = new Integer(widgetId);

		// Drops only the cached handler. The platform widget ID stays allocated; deleteWidget
		// releases that.
		widgets.remove(key);
	}

	/** Deletes the widget.
	 * 
	 * Widget is deleted using the standard AppWidgetHost class.
	 * 
	 * @param context  This is used to create the AppWidgetHost object. */
	public void deleteWidget(Context context, int widgetId) {
		// A new host is built on every call. It only releases the platform ID and leaves the
		// cached handler in place.
		AppWidgetHost host = new AppWidgetHost(context, 123456);
		host.deleteAppWidgetId(widgetId);
	}

	public boolean hasWidgets() {
		return 0 != widgets.size();
	}

	/** Provides IDs of all cached widgets. */
	public Set<Integer> getCachedWidgetIds() {
		// This is the map's live key view. Removing a widget while iterating over it throws
		// ConcurrentModificationException.
		return widgets.keySet();
	}

	/** Provides IDs of all active widgets. */
	public int[] getWidgetIds(Context context) {
		// The platform's list for this provider. It can include IDs that have no cached handler
		// yet.
		ComponentName widget = new ComponentName(context, getProviderClass());
		AppWidgetManager manager = AppWidgetManager.getInstance(context);

		return manager.getAppWidgetIds(widget);
	}

	// ////////////////////////////////////////////////////////////////////
	// common intents are created here

	public Intent createIntent(Context context, Class<?> targetClass,
			int widgetId, String action) {
		Intent intent = new Intent(context, targetClass);

		intent.setAction(action);
		// Stored under the same key getWidgetId reads, so the ID survives the round trip.
		intent.putExtra(getWidgetIdKey(), widgetId);

		return intent;
	}

	public Intent createServiceIntent(Context context, int widgetId,
			String action) {
		return createIntent(context, getServiceClass(), widgetId, action);
	}

	public Intent createLoadingIntent(Context context) {
		Intent intent = new Intent(context, LoadingActivity.class);

		// Needed because the context here is usually not an Activity, and starting an activity
		// from such a context requires a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		return intent;
	}

	public void stopWidgetService(Context context) {
		// Stops the one service shared by every widget of this manager.
		context.stopService(new Intent(context, getServiceClass()));
	}

	public void startWidgetService(Context context, int widgetId, String action) {
		context.startService(createServiceIntent(context, widgetId, action));
	}

	// ////////////////////////////////////////////////////////////////////
	// string constants

	public String getAlarmAction() {
		// Actions are prefixed with the runtime class name, for example
		// "CalendarWidgetManager.ACTION_ALARM", so managers never share an action.
		return getClass().getSimpleName() + ".ACTION_ALARM";
	}

	public String getWidgetIdKey() {
		return "appWidgetId";
	}

	public String getExtraIdKey() {
		return "extraId";
	}

	public String getStartAction() {
		return getClass().getSimpleName() + ".ACTION_START";
	}

	public String getDeleteAction() {
		return getClass().getSimpleName() + ".ACTION_DELETE";
	}

	public String getDisableAction() {
		return getClass().getSimpleName() + ".ACTION_DISABLE";
	}

	public String getClickAction() {
		return getClass().getSimpleName() + ".ACTION_CLICK";
	}
}
