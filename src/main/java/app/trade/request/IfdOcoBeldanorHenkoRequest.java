/*
 * Holds the inputs for a request on the "/ifdOcoBeldanorHenko" path: four sc values and six kc
 * values. On the kc side, the single cmk and crp pair of the plain Henko request is replaced by
 * kcScmk, kcGcmk, kcSrp and kcGrp. create rejects a null session and passes the rest straight to
 * the private constructor. getParams maps the values to keys, and parseRows keeps only inputTime.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IfdOcoBeldanorHenkoRequest extends AbstractParam
{
	private String inputTime = "";

	private final Session session;

	private final String scCmk;

	private final String scCrp;

	private final String kcScmk;

	private final String kcSrp;

	private final String kcGcmk;

	private final String kcGrp;

	private final String scDat;

	private final String scYkd;

	private final String kcDat;

	private final String kcYkd;

	/**
	 * After the four sc values, the kc arguments come in the order scmk, gcmk, srp, grp, dat, ykd.
	 * This differs from the order the fields are declared in, and the constructor takes the same
	 * order as this method.
	 */
	public static IfdOcoBeldanorHenkoRequest create(Session session, String scCmk, String scCrp, String scDat, String scYkd
			, String kcScmk, String kcGcmk, String kcSrp, String kcGrp, String kcDat, String kcYkd)
	{
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new IfdOcoBeldanorHenkoRequest(session, scCmk, scCrp, scDat, scYkd,
				kcScmk, kcGcmk, kcSrp, kcGrp, kcDat, kcYkd);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ifdOcoBeldanorHenko";
	}

	private IfdOcoBeldanorHenkoRequest(Session session, String scCmk, String scCrp, String scDat, String scYkd
			, String kcScmk, String kcGcmk, String kcSrp, String kcGrp, String kcDat, String kcYkd)
	{
		this.session = session;
		this.scCmk = scCmk;
		this.scCrp = scCrp;
		this.scDat = scDat;
		this.scYkd = scYkd;

		this.kcScmk = kcScmk;
		this.kcGcmk = kcGcmk;
		this.kcSrp = kcSrp;
		this.kcGrp = kcGrp;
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
		// As in IfdBeldanorHenkoRequest, sc keys are skipped when null, but all six kc keys are
		// always put. A null kc value is therefore sent as a null-valued entry.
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

		text.put("kc.scmk", this.kcScmk);
		text.put("kc.gcmk", this.kcGcmk);
		text.put("kc.srp", this.kcSrp);
		text.put("kc.grp", this.kcGrp);
		text.put("kc.dat", this.kcDat);
		text.put("kc.ykd", this.kcYkd);

		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Takes cell 0 of the first row and removes that row from the caller's list; any further
		// rows stay in place.
		inputTime = serverDataList.remove(0)[0];
	}
}
