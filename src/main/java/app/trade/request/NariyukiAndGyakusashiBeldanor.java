/*
 * Builds a non-retryable request from a session, ticket, codes, trade number, date, product and
 * optional slippage. As its existing path comment says, it is sent to nariyukiTriggerBeldanor. The
 * reply is read in a fixed order: the first row gives the input time and the second row gives
 * newBeldanorNum. Both fields stay empty strings until parseRows succeeds.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NariyukiAndGyakusashiBeldanor extends AbstractParam {
	private final Session session;
	private final String ticket;
	private final String bbtCode;
	private final String tradeNumber;
	private final String twCode;
	private final String date;
	private final String ykdCode;
	private final String productId;
	private final String slippage;
	private String inputTime = "";
	private String newBeldanorNum = "";

	private NariyukiAndGyakusashiBeldanor(Session session, String ticket, String bbtCode, String tradeNumber, String twCode, String date, String ykdCode, String productId, String slippage) {
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.tradeNumber = tradeNumber;
		this.twCode = twCode;
		this.date = date;
		this.ykdCode = ykdCode;
		this.productId = productId;
		this.slippage = slippage;
	}

	/**
	 * Only the session is checked; a null in any other argument passes through to getParams.
	 */
	public static NariyukiAndGyakusashiBeldanor create(Session session, String ticket, String bbtCode, String tradeNumber, String twCode, String date, String ykdCode, String productId, String slippage) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new NariyukiAndGyakusashiBeldanor(session, ticket, bbtCode, tradeNumber, twCode, date, ykdCode, productId, slippage);
	}

	/**
	 * Posts to nariyukiTriggerBeldanor, not to a path named after this class.
	 */
	public String getPath() {
		return super.getPath() + "/nariyukiTriggerBeldanor";
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * The map holds at most eight keys. slp is omitted when slippage is null, and every other
	 * field is put even when it is null.
	 */
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("tkt", this.ticket);
		params.put("bbt", this.bbtCode);
		params.put("thn", this.tradeNumber);
		params.put("tw", this.twCode);
		params.put("dat", this.date);
		params.put("ykd", this.ykdCode);
		params.put("prid", this.productId);
		if (this.slippage != null) {
			params.put("slp", this.slippage);
		}
		return params;
	}

	public boolean isRetryable() {
		return false;
	}

	/**
	 * The text also shows the parsed values, so before a reply is read inputTime and
	 * newBeldanorNum print as empty.
	 */
	public String toString() {
		return "NariyukiAndGyakusashiBeldanor [tkt=" + this.ticket + ", bbt=" + this.bbtCode + ", thn=" + this.tradeNumber + ", tw=" + this.twCode + ", dat=" + this.date + ", ykd=" + this.ykdCode + ", prid=" + this.productId + ", slp=" + this.slippage + ", inputTime=" + this.inputTime + ", newBeldanorNum=" + this.newBeldanorNum + ", session=" + this.session + "]";
	}

	/**
	 * At least two rows are needed. A one-row reply sets inputTime and then throws
	 * IndexOutOfBoundsException on the second remove. Rows past the second stay in the caller's
	 * list.
	 */
	protected void parseRows(List<String[]> rows) {
		this.inputTime = ((String[])rows.remove(0))[0];
		this.newBeldanorNum = ((String[])rows.remove(0))[0];
	}
}
