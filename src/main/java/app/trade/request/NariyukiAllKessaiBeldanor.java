/*
 * Builds a non-retryable request for a session, sent to the nariyukiAllKessaiBeldanor path.
 * getParams turns the ticket, codes, product, optional slippage and trade number into form keys.
 * parseRows reads the first reply row as the input time and every later row as a key and value
 * pair.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NariyukiAllKessaiBeldanor extends AbstractParam {
	private final Session session;
	private final String ticket;
	private final String bbtCode;
	private final String productId;
	private final String slippage;
	private final String tradeNumber;
	private String inputTime = "";
	private List<KeyValue> items = Collections.emptyList();

	private NariyukiAllKessaiBeldanor(Session session, String ticket, String bbtCode, String productId, String slippage, String tradeNumber) {
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.productId = productId;
		this.slippage = slippage;
		this.tradeNumber = tradeNumber;
	}

	/**
	 * Only the session is checked. Any other null argument is stored and later put into the map as
	 * a null value.
	 */
	public static NariyukiAllKessaiBeldanor create(Session session, String ticket, String bbtCode, String productId, String slippage, String tradeNumber) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new NariyukiAllKessaiBeldanor(session, ticket, bbtCode, productId, slippage, tradeNumber);
	}

	public String getPath() {
		return super.getPath() + "/nariyukiAllKessaiBeldanor";
	}

	public Session getSession() {
		return this.session;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("tkt", this.ticket);
		params.put("bbt", this.bbtCode);
		params.put("prid", this.productId);
		// slp is the only optional key: a null slippage leaves it out, while the other fields are
		// put even when null.
		if (this.slippage != null) {
			params.put("slp", this.slippage);
		}
		params.put("thn", this.tradeNumber);
		return params;
	}

	public boolean isRetryable() {
		return false;
	}

	/**
	 * Every row after the first needs at least two cells, or row[1] throws
	 * ArrayIndexOutOfBoundsException. items is replaced only after the whole loop succeeds.
	 */
	protected void parseRows(List<String[]> rows) {
		List<KeyValue> tt = new ArrayList();

		this.inputTime = ((String[])rows.remove(0))[0];
		for (String[] row : rows) {
			tt.add(new KeyValue(row[0], row[1]));
		}

		this.items = tt;
	}

	/**
	 * Keeps the first two cells of one reply row; any further cells in that row are dropped.
	 */
	public static class KeyValue
	{
		@SuppressWarnings("unused")
		private final String key;
		@SuppressWarnings("unused")
		private final String value;

		private KeyValue(String key, String value)
		{
			this.key = key;
			this.value = value;
		}
	}
}
