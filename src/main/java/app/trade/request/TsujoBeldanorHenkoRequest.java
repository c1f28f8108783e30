/*
 * Holds the inputs for a request on the "/tsujoBeldanorHenko" path: cmk, crpCode, scDat and scYkd.
 * create rejects a null session and getParams sends the four values. parseRows keeps cell 0 of the
 * first server row as inputTime, which toString prints with the inputs and the session.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsujoBeldanorHenkoRequest extends AbstractParam
{
	private String inputTime = "";

	private final Session session;

	private final String cmk;

	private final String scYkd;

	private final String crpCode;

	private final String scDat;

	/**
	 * Argument order is cmk, crpCode, scDat, scYkd, unlike the field declarations, which place
	 * scYkd before crpCode.
	 */
	public static TsujoBeldanorHenkoRequest create(Session session, String cmk, String crpCode, String scDat, String scYkd) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new TsujoBeldanorHenkoRequest(session, cmk,  crpCode, scDat, scYkd);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/tsujoBeldanorHenko";
	}

	private TsujoBeldanorHenkoRequest(Session session, String cmk, String crpCode, String scDat, String scYkd)
	{
		this.session = session;
		this.cmk = cmk;
		this.crpCode = crpCode;
		this.scDat = scDat;
		this.scYkd = scYkd;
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
		// cmk and crp go under plain keys, while the two sc values keep their "sc." prefix. All
		// four are put even when null.
		text.put("cmk", this.cmk);
		text.put("crp", this.crpCode);
		text.put("sc.dat", this.scDat);
		text.put("sc.ykd", this.scYkd);
		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	public String toString()
	{
		return "TsujoBeldanorHenko [cmk=" + cmk
				+ ", crp=" + crpCode + ", scDat=" + scDat
				+ ", inputTime=" + inputTime + ", session=" + session
				+ ", scYkd=" + scYkd + "]";
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		inputTime = serverDataList.remove(0)[0];
	}
}
