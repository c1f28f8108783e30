/*
 * Holds the inputs for a request on the "/ifdBeldanor" path: a ticket, six sc values, six kc
 * values and a prid code, all kept as given. create checks only the session for null and passes
 * everything to the private constructor in the same order. getParams sends every value under a
 * fixed key. parseRows reads three results from the server's first two rows into inputTime,
 * newBeldanorNum and kessaiBeldanorNum, and toString prints them alongside the inputs.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IfdBeldanorRequest extends AbstractParam
{
	private String inputTime = "";

	/**
	 * Cell 0 of the second server row; empty until parseRows succeeds.
	 */
	private String newBeldanorNum = "";

	/**
	 * Cell 1 of the second server row; empty until parseRows succeeds.
	 */
	private String kessaiBeldanorNum = "";

	private final Session session;
	private final String ticket;
	private final String scBbt;
	private final String scCrp;
	private final String scSjt;
	private final String scThn;
	private final String scDat;
	private final String scYkd;

	private final String kcBbt;
	private final String kcCrp;
	private final String kcSjt;
	private final String kcThn;
	private final String kcDat;
	private final String kcYkd;

	private final String pridCode;

	/**
	 * After session and ticket, the six sc values come in the order bbt, crp, sjt, thn, dat, ykd,
	 * then the six kc values in the same order, with prid last. All of them are Strings, so a
	 * swapped argument still compiles.
	 */
	public static IfdBeldanorRequest create(Session session, String ticket, String scBbt, String scCrp, String scSjt,
			String scThn, String scDat, String scYkd, String kcBbt, String kcCrp, String kcSjt, String kcThn,
			String kcDat, String kcYkd, String pridCode)
	{
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new IfdBeldanorRequest(session, ticket, scBbt, scCrp, scSjt, scThn, scDat, scYkd, kcBbt, kcCrp, kcSjt, kcThn, kcDat, kcYkd, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ifdBeldanor";
	}

	private IfdBeldanorRequest(Session session, String ticket, String scBbt, String scCrp, String scSjt,
							 String scThn, String scDat, String scYkd, String kcBbt, String kcCrp, String kcSjt, 
							 String kcThn, String kcDat, String kcYkd, String pridCode)
	{
		this.session = session;
		this.ticket = ticket;
		this.scBbt = scBbt;
		this.scCrp = scCrp;
		this.scSjt = scSjt;
		this.scThn = scThn;
		this.scDat = scDat;
		this.scYkd = scYkd;
		this.kcBbt = kcBbt;
		this.kcCrp = kcCrp;
		this.kcSjt = kcSjt;
		this.kcThn = kcThn;
		this.kcDat = kcDat;
		this.kcYkd = kcYkd;

		this.pridCode = pridCode;
	}

	@Override
	public Session getSession()
	{
		return this.session;
	}

	@Override
	public Map<String, String> getParams()
	{
		// All fourteen keys are put every time, nulls included, because nothing here checks for
		// null, unlike the sc keys of the Henko requests. The sc and kc groups share the same six
		// suffixes, so "sc.dat" and "kc.dat" are separate entries.
		Map<String, String> text = new HashMap<String, String>();
		text.put("tkt", this.ticket);
		
		text.put("sc.bbt", this.scBbt);
		text.put("sc.crp", this.scCrp);
		text.put("sc.sjt", this.scSjt);
		text.put("sc.thn", this.scThn);
		text.put("sc.dat", this.scDat);
		text.put("sc.ykd", this.scYkd);
		
		text.put("kc.bbt", this.kcBbt);
		text.put("kc.crp", this.kcCrp);
		text.put("kc.sjt", this.kcSjt);
		text.put("kc.thn", this.kcThn);
		text.put("kc.dat", this.kcDat);
		text.put("kc.ykd", this.kcYkd);
		
		text.put("prid", this.pridCode);

		return text;
	}

	@Override
	public boolean isRetryable()
	{
		return false;
	}

	public String toString()
	{
		return "IfdBeldanor [tkt=" + ticket + ", scBbt" + scBbt + ", scCrp=" + scCrp + ", scSjt=" + scSjt 
				+ ", scThn=" + scThn + ", scDat=" + scDat + ", scYkd=" + scYkd 
			+ ", kcBbt=" + kcBbt + ", kcCrp=" + kcCrp + ", kcSjt=" + kcSjt + ", kcThn=" + kcThn + ", kcDat=" + kcDat + ", kcYkd=" + kcYkd 
				+ ", prid=" + pridCode + ", kessaiBeldanorNum=" + kessaiBeldanorNum
				+ ", newBeldanorNum=" + newBeldanorNum + ", session=" + session + "]";
	}

	/**
	 * Needs two rows. Row one gives inputTime from cell 0. Row two must have at least two cells:
	 * cell 0 goes to newBeldanorNum and cell 1 to kessaiBeldanorNum. A shorter row throws
	 * ArrayIndexOutOfBoundsException after inputTime is already set.
	 */
	@Override
	protected void parseRows(List<String[]> serverDataList) {
		inputTime = serverDataList.remove(0)[0];
		String[] beldanorNum = serverDataList.remove(0);
		newBeldanorNum = beldanorNum[0];
		kessaiBeldanorNum = beldanorNum[1];
	}
}
