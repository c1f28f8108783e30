/*
 * Builds the ipSendTerminalID request, sending uid, model and osVersion as the uid, mdl and osv
 * parameters. create substitutes a fixed value for a missing uid.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendTerminalIdRequest extends AbstractParam {

    private final Session session;

    private final String uid;

    private final String model;

    private final String osVersion;

    private SendTerminalIdRequest(final Session session, final String uid, final String model, final String osVersion) {
        this.session = session;
        this.uid = uid;
        this.model = model;
        this.osVersion = osVersion;
    }

    /**
     * A null or empty uid becomes "unknown"; model and osVersion are passed as given, even null.
     */
    public static SendTerminalIdRequest create(final Session session, final String uid, final String model, final String osVersion) {
    	return new SendTerminalIdRequest(session,
    			(uid == null || "".equals(uid)) ? "unknown" : uid,
    			model,
    			osVersion);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/ipSendTerminalID";
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public java.util.Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();
        // All three keys are always present; a null model or version is stored as a null value.
        params.put("uid", this.uid);
        params.put("mdl", this.model);
        params.put("osv", this.osVersion);

        return params;
    }

    // The response body is ignored; the request is always treated as successful.
    @Override
    public void setResponse(final String response) {
    	setStatus("0");
    }

	/**
	 * Reads nothing; this class keeps no parsed state.
	 */
	@Override
	protected void parseRows(List<String[]> rows) {
	}

}
