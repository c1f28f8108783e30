/*
 * Downloads the economic calendar as a CSV file and turns its rows into events. getUrl joins the
 * configured calendar base URL with a file name chosen by the app language. parseRows takes the
 * first row as the input time and makes each later row into an Event. Each row is checked for
 * exactly seven cells, a div of 0, 1 or 2, a yyyyMMdd date and an H:m or "***" time. The first bad
 * row throws a RuntimeException and ends the whole parse.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CalendarResponse  extends AbstractParam implements UrlRequest{

	private String inputTime = "";
	private List<CalendarEvent> events = Collections.emptyList();

	private CalendarResponse() {
	}
	
	/**
	 * Language "3" picks the simplified Chinese file and "2" the traditional one. Any other value,
	 * null included, falls back to cal_en.csv.
	 */
	private String csvFileName (String locLng)
	{
		if ("3".equals(locLng)) return "cal_zh_CN.csv";
		else if ("2".equals(locLng)) return "cal_zh_TW.csv";
		return "cal_en.csv";
	}

	public static CalendarResponse create() {
		return new CalendarResponse();
	}

	/**
	 * The cell count is checked before the constructor reads row[0] to row[6], so indexing cannot
	 * go out of bounds. For example, a six-cell row fails with error(0), and a seven-cell row
	 * whose div is "3" fails with error(1).
	 */
	protected Event parseEvent(String[] row) {
		if (!Event.isValidFields(row)) throw new RuntimeException("Event parse error(0).");
		Event event = new Event(row[0], row[1], row[2], row[3], row[4], row[5], row[6]);
		if (!event.isValid()) {
			throw new RuntimeException("Event parse error(1).");
		}
		return event;
	}

	/**
	 * If no KEY_URL_CALENDARFILEURL is stored, the base is empty and the URL is only the file
	 * name, such as cal_en.csv.
	 */
	public String getUrl() {
		return new StringBuffer()
				.append(ClientConfigLoader.getPreferences().getString("KEY_URL_CALENDARFILEURL", ""))
				.append(csvFileName(ForexAndroidApplication.getInstance().getLanguage()))
				.toString();
	}

	public String toString() {
		return "CalendarResponse [inputTime=" + this.inputTime + ", events=" + this.events + ", toString()=" + super.toString() + "]";
	}

	/**
	 * events is replaced only after every row has parsed, so a failing row leaves the earlier list
	 * in place. By then inputTime has already been overwritten.
	 */
	protected void parseRows(List<String[]> rows) {
		List<CalendarEvent> events = new ArrayList<CalendarEvent>();

		// the first row carries the input time, every further row is one event
		this.inputTime = ((String[])rows.remove(0))[0];
		for (String[] row : rows) {
			events.add(parseEvent(row));
		}

		this.events = events;
	}

	public List<CalendarEvent> getEvents() {
		return this.events;
	}

	public String getInputTime() {
		return this.inputTime;
	}

	/**
	 * Keeps the seven cells of one row in column order: div, date, time, index or event, last,
	 * estimate, result. Only the first three are validated.
	 */
	public static class Event implements app.trade.request.CalendarEvent {
		/** Shared by the widget and app threads that load the file: used only under the class lock. */
		private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		private static SimpleDateFormat timeFormat = new SimpleDateFormat("H:m");

		private final String div;
		private final String date;
		private final String time;
		private final String indexOrEvent;
		private final String last;
		private final String estimate;
		private final String result;

		private Event(String div, String date, String time, String indexOrEvent, String last, String estimate, String result) {
			this.div = div;
			this.date = date;
			this.time = time;
			this.indexOrEvent = indexOrEvent;
			this.last = last;
			this.estimate = estimate;
			this.result = result;
		}

		/**
		 * The class lock guards the shared formatter. parse reads only a leading date, so text
		 * after a valid date still passes. A null string throws NullPointerException instead of
		 * returning false.
		 */
		private static synchronized boolean isDate(String s) {
			try {
				dateFormat.parse(s);
				return true;
			} catch (ParseException e) {
				return false;
			}
		}

		private static boolean isDiv(String div) {
			if ("0".equals(div)) return true;
			if ("1".equals(div)) return true;
			if ("2".equals(div)) return true;
			return false;
		}

		/**
		 * Exactly seven cells are required, so both a short row and a row with an extra column are
		 * rejected.
		 */
		public static boolean isValidFields(String[] fields) {
			if (fields == null) return false;
			if (fields.length != 7) return false;
			return true;
		}

		// "***" is accepted in place of a time
		private static synchronized boolean isTime(String s) {
			if ("***".equals(s)) return true;
			// The H:m pattern accepts one- or two-digit parts, so both "9:5" and "09:30" count as
			// times. The method shares the class lock with isDate.
			try {
				timeFormat.parse(s);
				return true;
			} catch (ParseException e) {

			}
			return false;
		}

		@Override
		public String getResult() {
			return this.result;
		}

		@Override
		public String getDiv() {
			return this.div;
		}

		@Override
		public String getTime() {
			return this.time;
		}

		@Override
		public String getEstimate() {
			return this.estimate;
		}

		@Override
		public String getIndexOrEvent() {
			return this.indexOrEvent;
		}

		@Override
		public String getDate() {
			return this.date;
		}

		@Override
		public String getLast() {
			return this.last;
		}

		/**
		 * The checks run in the order div, date, time and stop at the first failure. The other
		 * four fields may hold any text, including empty text.
		 */
		public boolean isValid() {
			if (!isDiv(this.div)) return false;
			if (!isDate(this.date)) return false;
			if (!isTime(this.time)) return false;
			return true;
		}

		@Override
		public String toString() {
			return "Calendar [date=" + this.date + ", div=" + this.div + ", estimate=" + this.estimate + ", indexOrEvent=" + this.indexOrEvent + ", last=" + this.last + ", result=" + this.result + ", time=" + this.time + "]";
		}
	}
}
