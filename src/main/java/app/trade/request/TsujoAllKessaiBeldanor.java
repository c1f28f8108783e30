/*
 * Builds a non-retryable request for a session, sent to the tsujoAllKessaiBeldanor path, from a
 * ticket, five codes, a date and a product. The reply's first row is the input time, and each
 * later row becomes a key and value pair.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsujoAllKessaiBeldanor extends AbstractParam {
	private final Session session;
	private final String ticket;
	private final String bbtCode;
	private final String thnCode;
	private final String crpCode;
	private final String sjtCode;
	private final String date;
	private final String ykdCode;
	private final String productId;
	private String inputTime = "";
	private List<KeyValue> items = Collections.emptyList();

	private TsujoAllKessaiBeldanor(Session session, String ticket, String bbtCode, String thnCode, String crpCode, String sjtCode, String date, String ykdCode, String productId) {
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.thnCode = thnCode;
		this.crpCode = crpCode;
		this.sjtCode = sjtCode;
		this.date = date;
		this.ykdCode = ykdCode;
		this.productId = productId;
	}

	/**
	 * Only the session is checked; all other arguments are stored as given, null included.
	 */
	public static TsujoAllKessaiBeldanor create(Session session, String ticket, String bbtCode, String thnCode, String crpCode, String sjtCode, String date, String ykdCode, String productId) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new TsujoAllKessaiBeldanor(session, ticket, bbtCode, thnCode, crpCode, sjtCode, date, ykdCode, productId);
	}

	public String getPath() {
		return super.getPath() + "/tsujoAllKessaiBeldanor";
	}

	public Session getSession() {
		return this.session;
	}

	/**
	 * There is no optional key here: all eight keys are always put, so a null field is sent as a
	 * null map value.
	 */
	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("tkt", this.ticket);
		params.put("bbt", this.bbtCode);
		params.put("thn", this.thnCode);
		params.put("crp", this.crpCode);
		params.put("sjt", this.sjtCode);
		params.put("dat", this.date);
		params.put("ykd", this.ykdCode);
		params.put("prid", this.productId);
		return params;
	}

	public boolean isRetryable() {
		return false;
	}

	/**
	 * Every row after the first needs at least two cells, or row[1] throws
	 * ArrayIndexOutOfBoundsException. items is replaced only after all rows are read.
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
	 * Keeps the first two cells of one reply row; any further cells are ignored.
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
