/*
 * Holds the inputs for a request on the "/ocoBeldanorHenko" path: scmk, gcmk and four codes.
 * create rejects a null session, getParams maps the six values to keys, and parseRows keeps cell 0
 * of the first server row as inputTime.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcoBeldanorHenkoRequest extends AbstractParam
{
	private String inputTime = "";

	private final Session session;

	private final String scmk;

	private final String srpCode;

	private final String gcmk;

	private final String grpCode;

	private final String datCode;

	private final String ykdCode;

	/**
	 * After the session, the arguments run scmk, gcmk, srp, grp, dat, ykd, matching the private
	 * constructor. The field declarations list them in a different order, which has no effect.
	 */
	public static OcoBeldanorHenkoRequest create(Session session, String scmk, String gcmk, String srpCode, String grpCode, String datCode, String ykdCode) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new OcoBeldanorHenkoRequest(session, scmk, gcmk, srpCode,
				grpCode, datCode, ykdCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ocoBeldanorHenko";
	}

	private OcoBeldanorHenkoRequest(Session session, String scmk, String gcmk, String srpCode, String grpCode, String datCode, String ykdCode)
	{
		this.session = session;
		this.scmk = scmk;
		this.gcmk = gcmk;
		this.srpCode = srpCode;
		this.grpCode = grpCode;
		this.datCode = datCode;
		this.ykdCode = ykdCode;
	}

	@Override
	public Session getSession()
	{
		return this.session;
	}

	@Override
	public Map<String, String> getParams()
	{
		// All six keys are always put, nulls included. Unlike OcoBeldanorRequest, no tkt or prid is
		// sent.
		Map<String, String> text = new HashMap<String, String>();
		text.put("scmk", this.scmk);
		text.put("gcmk", this.gcmk);
		text.put("srp", this.srpCode);
		text.put("grp", this.grpCode);
		text.put("dat", this.datCode);
		text.put("ykd", this.ykdCode);
		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// An empty list throws IndexOutOfBoundsException; rows after the first are left in the
		// caller's list.
		inputTime = serverDataList.remove(0)[0];
	}
}
