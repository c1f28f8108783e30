/*
 * Sends several ticket keys and trade numbers in one non-retryable request to the
 * nariyukiKessaiBeldanor path. They are written as indexed form keys, with optional slippage and a
 * shared product id. The reply's first row is the input time, and each later row is kept as a key
 * and value pair.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NariyukiKessaiBeldanor extends AbstractParam {
	private final Session session;
	private final String[] ticketKeys;
	private final String productId;
	private final String slippage;
	private final String[] tradeNumbers;
	private String inputTime = "";
	private List<KeyValue> items = Collections.emptyList();

	
	private NariyukiKessaiBeldanor(Session session, String[] ticketKeys, String productId, String slippage, String[] tradeNumbers) {
		this.session = session;
		this.ticketKeys = ticketKeys;
		this.productId = productId;
		this.tradeNumbers = tradeNumbers;
		this.slippage = slippage;
	}

	/**
	 * Only the session is checked. Both arrays are kept by reference, so changing them before
	 * getParams changes what is sent.
	 */
	public static NariyukiKessaiBeldanor create(Session session, String[] ticketKeys, String productId, String slippage, String[] tradeNumbers) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new NariyukiKessaiBeldanor(session, ticketKeys, productId, slippage, tradeNumbers);
	}

	public String getPath() {
		return super.getPath() + "/nariyukiKessaiBeldanor";
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * Index i pairs ticketKeys[i] with tradeNumbers[i]. For example, two keys and two numbers give
	 * tga[0].tgk, tga[1].tgk, tga[0].thn and tga[1].thn. The two lengths are not compared, and a
	 * null array throws NullPointerException.
	 */
	public Map<String, String> getParams() {
		Map params = new HashMap();

		for (int i = 0; i < this.ticketKeys.length; i++) {
			params.put("tga[" + i + "].tgk", this.ticketKeys[i]);
		}
		params.put("prid", this.productId);
		if (this.slippage != null) {
			params.put("slp", this.slippage);
		}
		for (int i = 0; i < this.tradeNumbers.length; i++) {
			params.put("tga[" + i + "].thn", this.tradeNumbers[i]);
		}
		return params;
	}

	public boolean isRetryable() {
		return false;
	}

	/**
	 * Every row after the first needs at least two cells. items is assigned only after the loop
	 * finishes.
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
	 * Holds the first two cells of one reply row; any later cells are dropped.
	 */
	public static class KeyValue {
		@SuppressWarnings("unused")
		private final String key;
		@SuppressWarnings("unused")
		private final String value;

		private KeyValue(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}
}
