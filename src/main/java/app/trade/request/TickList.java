/*
 * Requests tick data for one ticket from the tickList path, optionally filtered by date and
 * category code, in the app language. parseRows expects three header rows, then one row per tick.
 * The headers are the input time, a currency pair code and name, and bid, previous close and
 * change. Every field starts empty and ticks starts as an empty list until a reply is parsed.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.AbstractParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TickList extends AbstractParam {
	private final String ticket;
	private final String date;
	private final String categoryCode;
	private final String language;
	private String inputTime = "";
	private String currencyPairCode = "";
	private String currencyPairName = "";
	private String bid = "";
	private String prevDayClosePrice = "";
	private String change = "";
	private List<Tick> ticks = Collections.emptyList();

	/**
	 * The language is read once at creation, so a later language change does not reach this
	 * request.
	 */
	private TickList(String ticket, String date, String categoryCode) {
		this.ticket = ticket;
		this.date = date;
		this.categoryCode = categoryCode;
		this.language = ForexAndroidApplication.getInstance().getLanguage();
	}

	/**
	 * Unlike the session-based requests, there is no null check; a null ticket is still sent under
	 * tkt.
	 */
	public static TickList create(String ticket, String date, String categoryCode) {
		return new TickList(ticket, date, categoryCode);
	}

	public String getPath() {
		return super.getPath() + "/tickList";
	}

	/**
	 * tkt is always put. ymd, cdc and lng are put only when non-null, so a null date or category
	 * simply drops that filter key.
	 */
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("tkt", this.ticket);
		if (this.date != null) {
			params.put("ymd", this.date);
		}
		if (this.categoryCode != null) {
			params.put("cdc", this.categoryCode);
		}
		if (this.language != null) {
			params.put("lng", this.language);
		}
		return params;
	}

	public String toString() {
		return "TickList [tkt=" + this.ticket + ", ymd=" + this.date + ", cdc=" + this.categoryCode + ", inputTime=" + this.inputTime + ", tsukaPairCode=" + this.currencyPairCode + ", tsukaPairName=" + this.currencyPairName + ", genneBid=" + this.bid + ", genneZenjitsuowarinehi=" + this.prevDayClosePrice + ", genneChange=" + this.change + ", ticks=" + this.ticks + ", toString()=" + super.toString() + "]";
	}

	/**
	 * The pair row needs two cells and the price row three. Every tick row needs at least three
	 * cells. Exactly three rows give an empty ticks list; fewer than three throw
	 * IndexOutOfBoundsException after the rows read so far have updated their fields.
	 */
	protected void parseRows(List<String[]> rows) {
		List<Tick> ticks = new ArrayList();

		this.inputTime = ((String[])rows.remove(0))[0];
		String[] cur = (String[])rows.remove(0);
		this.currencyPairCode = cur[0];
		this.currencyPairName = cur[1];
		String[] genne = (String[])rows.remove(0);
		this.bid = genne[0];
		this.prevDayClosePrice = genne[1];
		this.change = genne[2];
		for (String[] row : rows) {
			ticks.add(new Tick(row[0], row[1], row[2]));
		}

		this.ticks = ticks;
	}

	public List<Tick> getTicks() {
		return this.ticks;
	}

	/**
	 * Holds one tick row: time, owarine and a third cell that only toString shows.
	 */
	public static class Tick
	{
		private final String time;
		private final String owarine;
		@SuppressWarnings("unused")
		private final String owarineMaenehi;

		private Tick(String time, String owarine, String owarinemaenehi)
		{
			this.time = time;
			this.owarine = owarine;
			this.owarineMaenehi = owarinemaenehi;
		}

		public String getOwarine()
		{
			return this.owarine;
		}

		public String getTime()
		{
			return this.time;
		}

		public String toString()
		{
			return "Tick [time=" + this.time + ", owarine=" + this.owarine + ", owarinemaenehi=" + this.owarineMaenehi + "]";
		}
	}
}
