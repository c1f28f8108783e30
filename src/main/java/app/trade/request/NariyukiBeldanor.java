/*
 * Builds a non-retryable request for a session, sent to the nariyukiBeldanor path, from a ticket,
 * code, product, optional slippage and trade number. The reply gives the input time in its first
 * row and beldanorNum in its second.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NariyukiBeldanor extends AbstractParam {
	private final Session session;
	private final String ticket;
	private final String bbtCode;
	private final String productId;
	private final String tradeNumber;
	private final String slippage;
	private String inputTime = "";
	private String beldanorNum = "";

	private NariyukiBeldanor(Session session, String ticket, String bbtCode, String productId, String slippage, String tradeNumber) {
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.productId = productId;
		this.tradeNumber = tradeNumber;
		this.slippage = slippage;
	}

	/**
	 * Only the session is checked. The constructor takes slippage before tradeNumber, so callers
	 * must keep that argument order.
	 */
	public static NariyukiBeldanor create(Session session, String ticket, String bbtCode, String productId, String slippage, String tradeNumber) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}   
		return new NariyukiBeldanor(session, ticket, bbtCode, productId, slippage, tradeNumber);
	}

	public String getPath() {
		return super.getPath() + "/nariyukiBeldanor";
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * slp is sent only when slippage is non-null; tkt, bbt, prid and thn are always put, even with
	 * null values.
	 */
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("tkt", this.ticket);
		params.put("bbt", this.bbtCode);
		params.put("prid", this.productId);
		if (this.slippage != null) {
			params.put("slp", this.slippage);
		}
		params.put("thn", this.tradeNumber);
		return params;
	}

	public boolean isRetryable() {
		return false;
	}

	public String toString() {
		return "NariyukiBeldanor [bbt=" + this.bbtCode + ", beldanorNum=" + this.beldanorNum + ", inputTime=" + this.inputTime + ", session=" + this.session + ", slp=" + this.slippage + ", thn=" + this.tradeNumber + ", tkt=" + this.ticket + ", prid=" + this.productId + "]";
	}

	/**
	 * Needs two rows in order. A one-row reply updates inputTime and then throws
	 * IndexOutOfBoundsException, leaving beldanorNum empty.
	 */
	protected void parseRows(List<String[]> rows) {
		this.inputTime = ((String[])rows.remove(0))[0];
		this.beldanorNum = ((String[])rows.remove(0))[0];
	}
}
