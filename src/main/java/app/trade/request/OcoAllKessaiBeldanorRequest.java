/*
 * Holds the inputs for a request on the "/ocoAllKessaiBeldanor" path and turns the server's reply
 * into a list of three-cell items. create rejects a null session, and getParams sends the ticket,
 * six codes and prid under plain keys. parseRows takes inputTime from the first row and builds one
 * Item for each remaining row.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcoAllKessaiBeldanorRequest extends AbstractParam
{
	private String inputTime = "";

	/**
	 * Starts as the immutable empty list and is replaced as a whole by parseRows; it is never
	 * added to in place.
	 */
	private List<Item> items = Collections.emptyList();

	private final Session session;

	private final String ticket;

	private final String bbtCode;

	private final String thnCode;

	private final String srpCode;

	private final String grpCode;

	private final String datCode;

	private final String ykdCode;

	private final String pridCode;

	/**
	 * Argument order is bbt, thn, srp, grp, which differs from OcoBeldanorRequest.create (bbt, srp,
	 * grp, thn). All are Strings, so a mix-up still compiles.
	 */
	public static OcoAllKessaiBeldanorRequest create(Session session, String ticket, String bbtCode, String thnCode,
			String srpCode, String grpCode, String datCode, String ykdCode, String pridCode) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new OcoAllKessaiBeldanorRequest(session, ticket, bbtCode, thnCode, srpCode, grpCode, datCode, ykdCode, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ocoAllKessaiBeldanor";
	}

	private OcoAllKessaiBeldanorRequest(Session session, String ticket, String bbtCode, String thnCode,
			String srpCode, String grpCode, String datCode, String ykdCode, String pridCode)
	{
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.thnCode = thnCode;
		this.srpCode = srpCode;
		this.grpCode = grpCode;
		this.datCode = datCode;
		this.ykdCode = ykdCode;
		this.pridCode = pridCode;
	}

	@Override
	public Session getSession()
	{
		return this.session;
	}

	@Override
	public Map<String, String> getParams()
	{
		Map<String, String> text = new HashMap<String, String>();
		text.put("tkt", this.ticket);
		text.put("bbt", this.bbtCode);
		text.put("thn", this.thnCode);
		text.put("srp", this.srpCode);
		text.put("grp", this.grpCode);
		text.put("dat", this.datCode);
		text.put("ykd", this.ykdCode);
		text.put("prid", this.pridCode);
		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Items are collected in a local list and assigned only after every row has been read. A
		// row with fewer than three cells throws ArrayIndexOutOfBoundsException and leaves the
		// previous items in place, even though inputTime has already been replaced. Example: rows
		// [t], [a,b,c], [d,e,f] give inputTime t and two items.
		List<Item> items = new ArrayList<Item>();
		inputTime = serverDataList.remove(0)[0];
		for (String[] row : serverDataList) {
			items.add(new Item(row[0], row[1], row[2]));
		}
		this.items = items;
	}

	/**
	 * One result row, holding cells 0, 1 and 2 in that order. Only the enclosing class can create
	 * one, through the private constructor.
	 */
	public static class Item
	{
		private final String key;
		private final String value;
		private final String extra;

		private Item(String key, String value, String extra)
		{
			this.key = key;
			this.value = value;
			this.extra = extra;
		}
	}
}
