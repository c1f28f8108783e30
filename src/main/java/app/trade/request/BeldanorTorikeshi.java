/*
 * Wraps one order key as a non-retryable request on a session, sent to a path ending in
 * beldanorTorikeshi. getParams sends the key under "cmk", and parseRows keeps only the first cell
 * of the first response row as the input time.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeldanorTorikeshi extends AbstractParam {
	private final Session session;
	private final String orderKey;
	private String inputTime = "";

	private BeldanorTorikeshi(Session session, String orderKey) {
		this.session = session;
		this.orderKey = orderKey;
	}

	/**
	 * Only the session is checked. A null order key is accepted and goes into the parameter map as
	 * a null value, which HashMap allows.
	 */
	public static BeldanorTorikeshi create(Session session, String orderKey) {
		if (session == null)
			throw new NullPointerException("session is null");
		return new BeldanorTorikeshi(session, orderKey);
	}

	public String getPath() {
		return super.getPath() + "/beldanorTorikeshi";
	}

	public Session getSession() {
		return this.session;
	}

	public Map<String, String> getParams() {
		Map<String, String> params = new HashMap();

		params.put("cmk", this.orderKey);
		return params;
	}

	/**
	 * When HttpClientFactory builds a client for this request, false gives it a retry count and
	 * retry time of 0.
	 */
	public boolean isRetryable() {
		return false;
	}

	public String toString() {
		return "BeldanorTorikeshi [cmk=" + this.orderKey + ", inputTime=" + this.inputTime + ", session=" + this.session + "]";
	}

	/**
	 * The row is removed from the caller's list, so an empty reply throws
	 * IndexOutOfBoundsException before inputTime changes.
	 */
	protected void parseRows(List<String[]> rows) {
		this.inputTime = ((String[])rows.remove(0))[0];    
	}
}
