/*
 * Drives one calendar home-screen widget: it polls calendar data, turns it into CalendarEntry
 * rows, shows them four per page on RemoteViews, cycles pages and raises alerts before entries
 * start. Three alarms keep it running, event 0 reloading data, 1 switching page and 2 checking
 * alerts; onWakeup2 starts them, onSleep2 cancels them, and each handling path re-arms its own.
 * Rendering and paging happen only in state 0 of the state machine, which onData enters and
 * onFailure leaves for state 1. The entry list, current page and last update time are shared
 * across these callbacks.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfig;
import hk.com.vallania.fx.clicktrade.config.CalendarWidgetConfigManager;
import hk.com.vallania.fx.clicktrade.config.PriceWidgetConfig;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateHandler;
import hk.com.vallania.fx.clicktrade.widget.WidgetStateMachine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alert.AlertHelper;
import app.alert.AlertScheduler;
import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.ErrorInfo;
import app.quote.MobileQuotePoller;
import app.quote.QuoteListener;
import app.rows.Currency;
import app.trade.request.CalendarResponse;
import app.widget.base.AbstractWidgetManager;

public class CalendarWidget extends WidgetStateHandler  implements QuoteListener<CalendarResponse> {
	private static final String TAG = "a";

	private static final SimpleDateFormat updateTimeFormat = new SimpleDateFormat(
			"HH:mm:ss");

	/**
	 * Starts empty so the page count is 1 before the first response; onData replaces it only when
	 * the parsed list differs.
	 */
	private List< CalendarEntry > entries = new ArrayList< CalendarEntry >();
	// ////////////////////////////////////////////////////////////////////
	// view stuff

	/** Text cells of the four rows. */
	private static final int[][] rowTextIds = {
		{R.id.text_00_date, R.id.text_00_title, R.id.text_00_zen_title, R.id.text_00_zen, R.id.text_00_yo_title, R.id.text_00_yo, R.id.text_00_ketsu_title, R.id.text_00_ketsu},
		{R.id.text_01_date, R.id.text_01_title, R.id.text_01_zen_title, R.id.text_01_zen, R.id.text_01_yo_title, R.id.text_01_yo, R.id.text_01_ketsu_title, R.id.text_01_ketsu},
		{R.id.text_02_date, R.id.text_02_title, R.id.text_02_zen_title, R.id.text_02_zen, R.id.text_02_yo_title, R.id.text_02_yo, R.id.text_02_ketsu_title, R.id.text_02_ketsu},
		{R.id.text_03_date, R.id.text_03_title, R.id.text_03_zen_title, R.id.text_03_zen, R.id.text_03_yo_title, R.id.text_03_yo, R.id.text_03_ketsu_title, R.id.text_03_ketsu},
	};
	private static final int[] flagIds = {R.id.img_00_flag, R.id.img_01_flag, R.id.img_02_flag, R.id.img_03_flag};
	/**
	 * Per-row pair of lines shown when the row is not highlighted; orangeLineIds holds the pair
	 * shown instead for a highlighted row.
	 */
	private static final int[][] whiteLineIds = {
		{R.id.text_00_vl00_white, R.id.text_00_vl01_white},
		{R.id.text_01_vl00_white, R.id.text_01_vl01_white},
		{R.id.text_02_vl00_white, R.id.text_02_vl01_white},
		{R.id.text_03_vl00_white, R.id.text_03_vl01_white},
	};
	private static final int[][] orangeLineIds = {
		{R.id.text_00_vl00_orange, R.id.text_00_vl01_orange},
		{R.id.text_01_vl00_orange, R.id.text_01_vl01_orange},
		{R.id.text_02_vl00_orange, R.id.text_02_vl01_orange},
		{R.id.text_03_vl00_orange, R.id.text_03_vl01_orange},
	};
	/**
	 * One more divider than rows: renderPage shows divider i when the current time falls after the
	 * entry before row i and at or before the entry in row i.
	 */
	private static final int[] dividerIds = {
		R.id.divider_00,
		R.id.divider_01,
		R.id.divider_02,
		R.id.divider_03,
		R.id.divider_04,
	};
	private static final int[] bodyIds = {R.id.layout_body,};

	// ////////////////////////////////////////////////////////////////////
	// model state

	private Context context;
	/**
	 * Parsed from the response's input time; while null the update label is hidden.
	 */
	private Calendar lastUpdated;
	/**
	 * Zero-based page index, kept below getPageCount by advancePage and reset to 0 when new
	 * entries arrive.
	 */
	private int page;
	private CalendarWidgetConfigManager configManager;

	public CalendarWidget(Context context, int widgetId) {
		super(context, widgetId);

		this.context = context;
		configManager = CalendarWidgetConfigManager.create(widgetId);
	}

	@Override
	public AbstractWidgetManager createConfig() {
		return CalendarWidgetManager.getInstance();
	}

	@Override
	public int getLayoutId() {
		return R.layout.calendar_widget;
	}

	/**
	 * Shrinks the base size by one scaled-density step per two characters beyond ten, then
	 * converts pixels to the scaled units setTextSize takes. Example: base 30px, density 2, 13
	 * characters gives magic 3 and (30 - 6) / 2 = 12.
	 */
	private float measureTextSize(String text) {
		float textSizeSmall = context.getResources().getDimension(
				R.dimen.wdgt_057_text_size_base);

		float magic = 1;

		if (text.length() <= 10) {
			magic = 1;
		} else if (text.length() < 12) {
			magic = 2;
		} else if (text.length() < 14) {
			magic = 3;
		} else if (text.length() < 16) {
			magic = 4;
		} else if (text.length() < 18) {
			magic = 5;
		} else {
			magic = 6;
		}

		float scaledDensity = AppUtil.getScaledDensity(context);
		float textSizeWhatIsFound = (textSizeSmall - magic * scaledDensity)
				/ scaledDensity;

		return textSizeWhatIsFound;
	}

	@Override
	public int[] getErrorIds() {
		return errorStringIds;
	}

	/**
	 * Delay for the alert alarm from AlertScheduler.millisUntilNextMinute, so checks fall once per
	 * minute, matching the minute-level comparison in isAlertDue.
	 */
	private long getNowKey() {
		Calendar now = Calendar.getInstance();


		// period for updating the text about the current time


		long result = AlertScheduler.millisUntilNextMinute(now);


		return result;
	}

	/**
	 * Pages do not move while an error or other non-zero state is shown; past the last page it
	 * wraps to 0.
	 */
	private void advancePage() {
		// state 0 is the normal state
		if (0 != getStateMachine().getState()) {
			return;
		}

		page++;

		if (page >= getPageCount()) {
			page = 0;
		}
	}

	/** Checks alerts for the current time. */
	private void checkAlertsNow() {
		Calendar currentTime = Calendar.getInstance();    		
		
		checkAlerts( currentTime );
	}

	private void checkAlerts(Calendar now) {
		// Re-armed before the early returns, so alert checks keep ticking while alerts are
		// disabled or the widget is in an error state.
		scheduleAlarm(2);

		if (!getConfig().isEnabled()) {
			return;
		}

		if (0 != getStateMachine().getState()) {
			return;
		}

		boolean found = false;

		// Each due entry gets its own alert, but vibration and sound below play at most once per
		// check.
		for (CalendarEntry entry : entries) {
			if (!entry.isAlertDue(now, getConfig().getTime())) {
				continue;
			}

			showAlert(entry, getConfig().getType());

			found = true;
		}

		if (found) {
			AlertHelper.vibrate(context, getConfig().isVibrationOn());

			AlertHelper.playSound(context, getConfig().getSound());
		}
	}

	@Override
	public void onData(CalendarResponse data) {
		// Taken before the change test so the update label refreshes even when entries are
		// unchanged.
		lastUpdated = AppUtil.parseDefaultDate(data.getInputTime());
		// Re-arms the reload alarm; onFailure does the same, so polling continues whatever the
		// outcome.
		scheduleAlarm(0);

		// Leaves any error state, which renderPage and advancePage require before they act.
		getStateMachine().transition(0, 0);
		List< CalendarEntry > newEntries = CalendarEntry.parseEntries(data);
		// Unchanged data keeps the current page and its running page alarm, and only redraws.
		if (CalendarEntry.sameEntries(newEntries, entries)) {
			renderPage();
			return;
		}

		page = 0;
		entries = newEntries;

		renderPage();

		// New entries restart the page timer from page 0 with an interval based on the new page
		// count.
		scheduleAlarm(1);
	}

	/**
	 * Ceiling of entries over four, but never below 1: 9 entries give 2 full pages plus 1, so 3; 8
	 * give 2; none give 1.
	 */
	private int getPageCount() {
		int pageCount = 0;

		if (entries.size() == 0) {
			return 1;
		}

		pageCount = entries.size() / 4;

		if (0 == entries.size() % 4) {
			return pageCount;
		}

		pageCount++;

		return pageCount;
	}

	/** Binds specific entry into the specified sub-view. */
	private void bindEntry(RemoteViews view, int slot, CalendarEntry entry,
			boolean highlight) {
		// Row cells by index: 0 time, 1 title, 3 the last value, 5 the forecast, 7 the result;
		// indices 2, 4 and 6 are only made visible and coloured here.
		int[] ids = rowTextIds[slot];
		int flagId = flagIds[slot];

		for (int id : ids) {
			view.setViewVisibility(id, View.VISIBLE);

			view.setTextColor(id, highlight ? 0xFFEFDE30 : 0xFFFFFFFF);
		}

		view.setViewVisibility(flagId, View.VISIBLE);

		view.setTextViewText(ids[0], entry.getDisplayTime());
		view.setTextViewText(ids[1], Currency.stripLabel(entry.getTitle()));

		view.setTextViewText(ids[3], entry.getDetailPrimary(context));
		// Each value cell is sized from its own text length, so long numbers shrink independently.
		view.setFloat(ids[3], "setTextSize",
				measureTextSize(entry.getDetailPrimary(context)));

		view.setTextViewText(ids[5], entry.getSubtitle(context));
		view.setFloat(ids[5], "setTextSize",
				measureTextSize(entry.getSubtitle(context)));

		view.setTextViewText(ids[7], entry.getDetailSecondary(context));
		view.setFloat(ids[7], "setTextSize",
				measureTextSize(entry.getDetailSecondary(context)));

		view.setImageViewResource(flagId, getFlagResource(entry));

		// Highlight swaps which line pair is visible and matches the text colour set above.
		for (int id : whiteLineIds[slot]) {
			view.setViewVisibility(id, highlight ? View.INVISIBLE: View.VISIBLE);
		}

		for (int id : orangeLineIds[slot]) {
			view.setViewVisibility(id, highlight ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Flag is chosen from the currency found by the title's label prefix.
	 */
	protected int getFlagResource(CalendarEntry entry) {
		return Currency.findByLabelPrefix(entry.getTitle()).getFlagResId();
	}

	/** Hides specific entry. */
	private void hideEntry(RemoteViews view, int slot) {
		// Hides every cell, the flag and both line pairs so a partly filled last page shows blank
		// rows.
		for (int id : rowTextIds[slot]) {
			view.setViewVisibility(id, View.INVISIBLE);
		}

		view.setViewVisibility(flagIds[slot], View.INVISIBLE);

		for (int id : whiteLineIds[slot]) {
			view.setViewVisibility(id, View.INVISIBLE);
		}

		for (int id : orangeLineIds[slot]) {
			view.setViewVisibility(id, View.INVISIBLE);
		}
	}

	/** Hide/show of the body block. */
	private void setBodyVisible(RemoteViews view, boolean visible) {
		for (int id : bodyIds) {
			view.setViewVisibility(id, visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private CalendarWidgetConfig getConfig() {
		return configManager.getWidgetConfig();
	}

	/**
	 * Slot index is into the whole entry list, not the page; with no entries no divider is shown.
	 */
	private boolean isSlotCurrent(int slot) {
		if (entries.isEmpty()) {
			return false;
		}

		return isInSlot(Calendar.getInstance(), slot, entries);
	}

	private void renderPage() {
		// In any non-zero state the current views are left as they are.
		if (0 != getStateMachine().getState()) {
			return;
		}

		RemoteViews view = new RemoteViews(context.getPackageName(),
				getLayoutId());

		setBodyVisible(view, true);

		// Page indicator shows a one-based page number over the page count, such as "2/3".
		view.setTextViewText(R.id.text_title_numer,
				Integer.toString(page + 1));
		view.setTextViewText(R.id.text_title_slash, "/");
		view.setTextViewText(R.id.text_title_denom,
				Integer.toString(getPageCount()));

		// Row i shows entry page * 4 + i; rows past the end of the list are hidden.
		for (int i = 0; i < 4; i++) {
			int index = page * 4 + i;

			if (index >= entries.size()) {
				hideEntry(view, i);

				continue;
			}

			CalendarEntry entry = entries.get(index);

			bindEntry(view, i, entry, entry.isStartingSoon());
		}

		// Divider indexes run to page * 4 + 4, so the last divider covers times after the page's
		// last row.
		for (int i = 0; i < dividerIds.length; i++) {
			int index = page * 4 + i;
			int visibility = isSlotCurrent(index) ? View.VISIBLE: View.INVISIBLE;

			view.setViewVisibility(dividerIds[i], visibility);
		}
		if (lastUpdated == null) {
			view.setViewVisibility(R.id.txt_update, View.INVISIBLE);
		} else {
			view.setViewVisibility(R.id.txt_update, View.VISIBLE);
			view.setTextViewText(R.id.txt_update, updateTimeFormat.format(lastUpdated.getTime()));
		}
		updateViews(view);
	}

	/**
	 * Starts a poller that creates a fresh CalendarResponse session; results come back through
	 * onData or onFailure on this widget.
	 */
	private void requestData() {
		MobileQuotePoller<CalendarResponse> poller = new MobileQuotePoller<CalendarResponse>(){
			@Override
			public CalendarResponse createSession() {
				return CalendarResponse.create();
			}
		};

		poller.start(this);
	}

	/** Lets the widget application to receive periodical updates.
	 * 
	 * Events: 0 reloads the data, 1 switches the page, 2 checks the alerts. */
	private void scheduleAlarm(int event) {
		// Unknown events return before setAlarm2, so no alarm is set for them.
		long delay = 0;

		switch (event) {
		case 0:
			delay = getConfiguredReloadTime();

			break;
		case 1:
			delay = getPageIntervalMs();

			break;
		case 2:
			delay = getNowKey();

			break;
		default:
			return;
		}

		setAlarm2(event, delay);
	}

	/** Calculates the poller interval in milliseconds. */
	private long getConfiguredReloadTime() {
		// Converts the configured interval setting to milliseconds via getIntervalMillis with the
		// reload-time key.
		int intervalConstant = getConfig().getIntvl();

		long result = getIntervalMillis(intervalConstant,
				"KEY_WIDGET_CALENDARRELOADTIME");

		return result;
	}

	/** Calculates interval of switching between separate pages. */
	private long getPageIntervalMs() {
		// Spreads all pages over one minute: 3 pages switch every 20000 ms, a single page every
		// 60000 ms.
		return 60000 / getPageCount();
	}

	// ////////////////////////////////////////////////////////////////////
	// widget event handling

	public static <T extends TimedEntry> int findSlot(Calendar now, List<T> list) {
		// Runs to list.size() inclusive because that slot covers every time after the last entry.
		for (int i = 0; i <= list.size(); i++) {
			if (isInSlot(now, i, list)) {
				return i;
			}
		}

		DebugLog.logWarn(TAG, "ASSERT: it cant be happend.");

		return 0;
	}

	/**
	 * Slots before the list start at Long.MIN_VALUE and slots past its end at Long.MAX_VALUE, so
	 * the first and last slots are open-ended.
	 */
	private static <T extends TimedEntry> Calendar getSlotTime(int slot, List<T> list) {
		if (slot < 0) {
			Calendar result = Calendar.getInstance();

			result.setTimeInMillis(Long.MIN_VALUE);

			return result;
		}

		if (slot >= list.size()) {
			Calendar result = Calendar.getInstance();

			result.setTimeInMillis(Long.MAX_VALUE);

			return result;
		}

		T value = list.get(slot);

		return value.getTime();
	}

	/**
	 * Slot i covers times after entry i - 1 and up to entry i inclusive. Example with entries at
	 * 10:00 and 11:00: 10:30 is slot 1, 09:00 slot 0, 12:00 slot 2.
	 */
	public static <T extends TimedEntry> boolean isInSlot(Calendar now, int slot, List<T> list) {
		long before = now.getTimeInMillis();
		Calendar slotTime = getSlotTime(slot, list);
		long after = slotTime.getTimeInMillis();

		slotTime = getSlotTime(slot - 1, list);

		long beforeMs = slotTime.getTimeInMillis();

		return beforeMs < before && before <= after;
	}

	@Override
	public void onStart2() {
		super.onStart2();

		// Preferences are loaded before onWakeup2 schedules alarms, since the reload interval
		// comes from the config.
		configManager.loadFromPreferences(context);

		updateWidget(getLayoutId(), R.id.btn_app);
		updateWidget(getLayoutId(), R.id.btn_update);

		// Pushes a bare layout first; rows are filled only once data arrives and renderPage runs.
		updateViews(new RemoteViews(context.getPackageName(), getLayoutId()));

		// Starts the first fetch and all three alarms.
		onWakeup2();
	}

	@Override
	public void onDelete2() {
		super.onDelete2();

		// Cancels all three alarms before finishMigration runs.
		onSleep2();

		configManager.finishMigration(context);
	}

	@Override
	public void onWakeup2() {
		super.onWakeup2();

		requestData();
		scheduleAlarm(0);
		scheduleAlarm(1);
		scheduleAlarm(2);
	}

	@Override
	public void onSleep2() {
		super.onSleep2();

		cancelAlarm2(0);
		cancelAlarm2(1);
		cancelAlarm2(2);
	}

	@Override
	public void onAlarm2(int event) {
		super.onAlarm2(event);

		// While offline nothing runs, and alarm 1 is not re-armed here.
		if (isOffline()) {
			return;
		}

		switch (event) {
		case 0:
			requestData();

			break;
		case 1:
			// Advance, redraw and re-arm form the page loop; alarm 0 is re-armed by onData or
			// onFailure and alarm 2 by checkAlerts.
			advancePage();
			renderPage();
			scheduleAlarm(1);

			break;
		case 2:
			checkAlertsNow();

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick2(int viewId) {
		super.onClick2(viewId);

		switch (viewId) {
		case R.id.btn_app:
			Intent intent = createConfig().createLoadingIntent(context);
			context.startActivity(intent);
			break;
		case R.id.btn_update:
			// The update button reuses the reload alarm path, so it also does nothing while
			// offline.
			onAlarm2(0);
			break;
		}
	}

	private static final int[] errorStringIds = new int[] {
		R.string.common_text_empty,
		R.string.wdgt_053_text_error_1,
		R.string.wdgt_053_text_error_2,
		R.string.wdgt_053_text_erorr_3, };

	@Override
	public void onFailure(ErrorInfo error) {
		// State 1 carries an event derived from the error type, which stops rendering and page
		// advance until onData returns to state 0.
		getStateMachine().transition(1, WidgetStateMachine.toEvent(error.getType()));

		scheduleAlarm(0);
	}

	public void showAlert(CalendarEntry entry, PriceWidgetConfig.NotifyMode type) {
		// Message text is the currency's name string followed by the title with its label
		// stripped.
		String currency = context
				.getString(Currency.findByLabelPrefix(entry.getTitle()).getNameResId())
				+ Currency.stripLabel(entry.getTitle());
		String text = "";

		switch (type) {
		case NOTIFICATION:
			showNotification(currency, entry.getDisplayTime(), currency, 0L);

			break;
		// Popup shows display time then currency as a long toast; modes other than notification
		// and popup show nothing.
		case POPUP:
			text = entry.getDisplayTime() + currency;
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();

			break;
		default:
			break;
		}
	}
}
