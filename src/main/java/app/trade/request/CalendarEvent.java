package app.trade.request;

/**
 * One economic-calendar event, as the calendar list and the calendar file both give it.
 */
public interface CalendarEvent {

	String getDiv();

	String getDate();

	String getTime();

	String getIndexOrEvent();

	String getLast();

	String getEstimate();

	String getResult();

	/** The calendar widget's names for the same fields. */
	default String getId() {
		return getDiv();
	}

	default String getTimeText() {
		return getTime();
	}

	default String getTitle() {
		return getIndexOrEvent();
	}

	default String getForecast() {
		return getEstimate();
	}
}
