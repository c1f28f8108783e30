/*
 * Builds a status request for the parent path plus "/TFAStatus", bound to a non-null session, and
 * exposes the parsed status through getTfaStatus.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.List;

public class TfaStatusRequest extends AbstractParam {
	private final Session session;
	private String resultCode;
	private String tfaStatus;

	private TfaStatusRequest(Session session) {
		this.resultCode = "";
		this.tfaStatus = "";
		this.session = session;
	}
	
	public static TfaStatusRequest create(Session session) {
		if (session == null) {
			throw new NullPointerException("session is null");
		} else {
			return new TfaStatusRequest(session);
		}
	}
	
	@Override
	public String getPath() {
		return super.getPath() + "/TFAStatus";
	}

	@Override
	public Session getSession() {
		return session;
	}
	
	@Override
	protected void parseRows(List<String[]> rows) {
		// Removes the first two rows in order: row one's first cell is the result code and row
		// two's is the status. Fewer than two rows throws IndexOutOfBoundsException.
		resultCode = rows.remove(0)[0];
		tfaStatus = rows.remove(0)[0];
	}
	
	public String getTfaStatus() {
		return this.tfaStatus;
	}

}
