/*
 * Builds the parameters for a request on the "/ifdBeldanorHenko" path, which is appended to the
 * base path from AbstractParam. The request carries four sc values and four kc values along with
 * the session. create rejects a null session, getParams turns the stored values into a key/value
 * map, and parseRows reads one value back from the server's rows.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IfdBeldanorHenkoRequest extends AbstractParam
{
	/**
	 * Cell 0 of the first server row once parseRows has run; it stays empty until then.
	 */
	private String inputTime = "";

	private final Session session;

	private final String scCmk;

	private final String scCrp;

	private final String kcCmk;

	private final String kcCrp;

	private final String scDat;

	private final String scYkd;

	private final String kcDat;

	private final String kcYkd;

	public static IfdBeldanorHenkoRequest create(Session session, String scCmk, String scCrp, String scDat, String scYkd
			, String kcCmk, String kcCrp, String kcDat, String kcYkd)
	{
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new IfdBeldanorHenkoRequest(session, scCmk, scCrp, scDat, scYkd, kcCmk, kcCrp, kcDat, kcYkd);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ifdBeldanorHenko";
	}

	private IfdBeldanorHenkoRequest(Session session, String scCmk, String scCrp, String scDat, String scYkd
			, String kcCmk, String kcCrp, String kcDat, String kcYkd)
	{
		this.session = session;
		this.scCmk = scCmk;
		this.scCrp = scCrp;
		this.scDat = scDat;
		this.scYkd = scYkd;

		this.kcCmk = kcCmk;
		this.kcCrp = kcCrp;
		this.kcDat = kcDat;
		this.kcYkd = kcYkd;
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
		// The four sc keys are added only when their value is non-null, but the four kc keys below
		// are always put. A null kc value therefore becomes a null-valued entry, which HashMap
		// allows. For example, with scDat and kcDat both null, the map has no "sc.dat" key but
		// does map "kc.dat" to null.
		if (this.scCmk != null)
		{
		text.put("sc.cmk", this.scCmk);
		}
		if (this.scCrp != null)
		{
			text.put("sc.crp", this.scCrp);
		}
		if (this.scDat != null)
		{
			text.put("sc.dat", this.scDat);
		}
		if (this.scYkd != null)
		{
			text.put("sc.ykd", this.scYkd);
		}

		text.put("kc.cmk", this.kcCmk);
		text.put("kc.crp", this.kcCrp);
		text.put("kc.dat", this.kcDat);
		text.put("kc.ykd", this.kcYkd);

		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	public String toString()
	{
		return "IfdBeldanorHenko [scCmk=" + scCmk + ", scCrp=" + scCrp + ", kcCmk=" + kcCmk + ", kcCrp=" + kcCrp
				+ ", scDat=" + scDat + ", scYkd=" + scYkd + ", kcDat=" + kcDat + ", kcYkd=" + kcYkd
				+ ", inputTime=" + inputTime + ", session=" + session
				+ "]";
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Removes the first row from the caller's list and keeps its cell 0. An empty list throws
		// IndexOutOfBoundsException, and an empty first row throws ArrayIndexOutOfBoundsException.
		inputTime = serverDataList.remove(0)[0];
	}
}
