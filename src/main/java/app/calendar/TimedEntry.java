package app.calendar;

import java.util.Calendar;

/** Entry that has a point in time. */
public interface TimedEntry {
	/**
	 * Callers that search slots need lists sorted ascending by this time.
	 */
	Calendar getTime();
}
