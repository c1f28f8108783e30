/*
 * Wraps one CalendarEvent as a timed calendar row for the widget. parseEntries builds the row list
 * from a response and drops untitled events, and sameEntries compares two such lists field by
 * field so a caller can tell whether new data changed anything. getTime turns the event's date and
 * time text into a Calendar, and the display, alert and starting-soon checks all build on it. A
 * time text of "***" marks an event with no set time, which changes formatting and disables
 * alerts.
 */
package app.calendar;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.trade.request.CalendarEvent;
import app.trade.request.CalendarResponse;

public class CalendarEntry implements TimedEntry {
	/**
	 * The four static formatters are shared by every entry: dateTimeFormat reads the stored date
	 * and time, displayFormat and dayFormat write what the widget shows.
	 */
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMdd H:m");
	private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM HH:mm");
	
	private CalendarEvent data;
	
	public CalendarEntry(CalendarEvent data) {
		this.data = data;
	}

	/**
	 * Null-safe equality: two nulls count as equal, one null never equals a string.
	 */
	private static boolean stringsEqual(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}

		if (str1 == null) {
			return false;
		}

		if (str2 == null) {
			return false;
		}

		return (str1.equals(str2));
	}

	/**
	 * Order-sensitive: lists holding the same events in a different order are reported as
	 * different, and two null lists count as the same.
	 */
	public static boolean sameEntries(List<CalendarEntry> thisList, List<CalendarEntry> thatList) {
		if (thisList == null && thatList == null) {
			return true;
		}

		if (thisList == null) {
			return false;
		}

		if (thatList == null) {
			return false;
		}

		if (thisList.size() != thatList.size()) {
			return false;
		}

		for (int i = 0; i < thisList.size(); i++) {
			CalendarEntry a = thisList.get(i);
			CalendarEntry b = thatList.get(i);
			
			if (!sameEntry(a, b)) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Compares every text field of the event, so any change in id, date, time, title or the three
	 * values counts as new data.
	 */
	private static boolean sameData(CalendarEvent thisData, CalendarEvent thatData) {
		if (thisData == null && thatData == null) {
			return true;
		}

		if (thisData == null) {
			return false;
		}

		if (thatData == null) {
			return false;
		}

		if (!stringsEqual(thisData.getId(), thatData.getId())) {
			return false;
		}

		if (!stringsEqual(thisData.getDate(), thatData.getDate())) {
			return false;
		}

		if (!stringsEqual(thisData.getTimeText(), thatData.getTimeText())) {
			return false;
		}

		if (!stringsEqual(thisData.getTitle(), thatData.getTitle())) {
			return false;
		}

		if (!stringsEqual(thisData.getLast(), thatData.getLast())) {
			return false;
		}

		if (!stringsEqual(thisData.getForecast(), thatData.getForecast())) {
			return false;
		}

		if (!stringsEqual(thisData.getResult(), thatData.getResult())) {
			return false;
		}
		
		return true;
	}

	private static boolean sameEntry(CalendarEntry thisEntry, CalendarEntry thatEntry) {
		if (thisEntry == null && thatEntry == null) {
			return true;
		}

		if (thisEntry == null) {
			return false;
		}

		if (thatEntry == null) {
			return false;
		}

		return sameData(thisEntry.data, thatEntry.data);
	}

	/**
	 * Untitled events are skipped, so the returned list can be shorter than response.getEvents().
	 */
	public static List<CalendarEntry> parseEntries(CalendarResponse response) {
		List<CalendarEntry> result = new ArrayList<CalendarEntry>();
		
		List<CalendarEvent> datas = response.getEvents();
		
		for (CalendarEvent data : datas) {
			CalendarEntry entry = new CalendarEntry(data);
			
			if (entry.hasNoTitle()) {
				continue;
			}
			
			result.add(entry);
		}
		
		return result;
	}
	
	@Override
	public Calendar getTime() {
		Calendar cal = Calendar.getInstance();
		try {
			String time = data.getTimeText();
			// An unset time is read as midnight of the event's date, so such events still sort and
			// slot by day.
			if (isTimeUnset()) {
				time = "00:00";
			}
			// The date is read as yyyyMMdd and the time as H:m, so "9:5" and "09:05" parse alike.
			cal.setTime(dateTimeFormat.parse(data.getDate()+" "+time));
		} catch (ParseException e) {
			// the current time is kept
		}
		return cal;
	}

	private static String orEmpty(String str) {
		return str == null ? "" : str;
	}
	/**
	 * Timed entries show as "dd/MM HH:mm"; untitled-time entries show the day followed by the raw
	 * time text; an unparsable date gives "".
	 */
	public String getDisplayTime() {
		if (!isTimeUnset()) {
			return displayFormat.format(getTime().getTime());
		}
		try {
			return dayFormat.format(dateFormat.parse(data.getDate())) + " " + data.getTimeText();
		} catch (ParseException e) {
			return "";
		}
	}
	
	public String getSubtitle(Context context) {
		if(data.getForecast() == null) {
			return "";
		}
		return data.getForecast();
	}

	public String getTitle() {
		return orEmpty(data.getTitle());
	}

	public String getDetailPrimary(Context context) {
		if(data.getLast() == null) {
			return "";
		}
		return data.getLast();
	}

	public String getDetailSecondary(Context context) {
		if(data.getResult() == null) {
			return "";
		}
		return data.getResult();
	}

	/**
	 * datum is a lead time in minutes: with datum 15, an entry at 14:30 is due when now is any
	 * moment in 14:15, since both sides are compared as formatted "dd/MM HH:mm" text.
	 */
	public boolean isAlertDue(Calendar now, int datum) {
		if (isTimeUnset()) {
			return false;
		}
		if (hasNoTitle()) {
			return false;
		}
		Calendar testDate = Calendar.getInstance();
		testDate.setTimeInMillis(now.getTimeInMillis());
		testDate.add(Calendar.MINUTE, datum);
		return displayFormat.format(testDate.getTime()).equals(getDisplayTime());
	}

	public boolean hasNoTitle() {
		return "".equals(getTitle());
	}

	/**
	 * True only for a timed entry starting now or within the next ten minutes; entries already
	 * past return false.
	 */
	public boolean isStartingSoon() {
		if (isTimeUnset()) {
			return false;
		}
		long entryTime = getTime().getTimeInMillis();
		long now = Calendar.getInstance().getTimeInMillis();
		// only entries planned in the future
		if (entryTime < now) {
			return false;
		}
		long millisUntil = entryTime - now;
		// if 10 mins to schedule
		return millisUntil <= 10*60*1000;
	}

	/**
	 * "***" is the marker for an event that has no set time.
	 */
	public boolean isTimeUnset() {
		return "***".equals(data.getTimeText());
	}
}
