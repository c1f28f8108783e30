/*
 * Sends an order to the ifdOcoBeldanor path under one ticket. The sc fields describe the new order
 * and the kc fields the settle pair with its limit and stop rates, followed by pridCode. Every
 * field goes into the parameter map under its dotted key. The response's first row gives the input
 * time, and its second row gives the three resulting order numbers.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IfdOcoOrderRequest extends AbstractParam
{
	/**
	 * Output fields; parseRows fills them, and they start as "".
	 */
	private String inputTime = "";

	/**
	 * Taken from the second response row: index 0 is the new order, 1 the limit and 2 the stop.
	 */
	private String newBeldanorNum = "";

	private String limitBeldanorNum = "";

	private String stopBeldanorNum = "";

	private final Session session;
	private final String ticket;
	private final String scBbt;
	private final String scCrp;
	private final String scSjt;
	private final String scThn;
	private final String scDat;
	private final String scYkd;

	private final String kcBbt;
	private final String kcSrp;
	private final String kcGrp;
	private final String kcThn;
	private final String kcDat;
	private final String kcYkd;

	private final String pridCode;

	/**
	 * Positional like IfdBeldanorRequest: ticket, the sc (new) group, the kc (OCO settle) group
	 * with its limit and stop rates, then pridCode.
	 */
	public static IfdOcoOrderRequest create(Session session, String ticket, String scBbt, String scCrp, String scSjt,
			String scThn, String scDat, String scYkd, String kcBbt, String kcSrp, String kcGrp, String kcThn,
			String kcDat, String kcYkd, String pridCode)
	{
		// Only session is checked. Every other argument may be null and goes into the parameter
		// map unchanged.
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new IfdOcoOrderRequest(session, ticket, scBbt, scCrp, scSjt, scThn, scDat, scYkd, kcBbt, kcSrp, kcGrp, kcThn, kcDat, kcYkd, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ifdOcoBeldanor";
	}

	private IfdOcoOrderRequest(Session session, String ticket, String scBbt, String scCrp, String scSjt,
							 String scThn, String scDat, String scYkd, String kcBbt, String kcSrp, String kcGrp,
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
		this.kcSrp = kcSrp;
		this.kcGrp = kcGrp;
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
		Map<String, String> text = new HashMap<String, String>();
		text.put("tkt", this.ticket);

		text.put("sc.bbt", this.scBbt);
		text.put("sc.crp", this.scCrp);
		text.put("sc.sjt", this.scSjt);
		text.put("sc.thn", this.scThn);
		text.put("sc.dat", this.scDat);
		text.put("sc.ykd", this.scYkd);

		text.put("kc.bbt", this.kcBbt);
		text.put("kc.srp", this.kcSrp);
		text.put("kc.grp", this.kcGrp);
		text.put("kc.thn", this.kcThn);
		text.put("kc.dat", this.kcDat);
		text.put("kc.ykd", this.kcYkd);

		text.put("prid", this.pridCode);

		return text;
	}

	@Override
	public boolean isRetryable()
	{
		// Returns false, so callers that check this flag won't resend the order.
		return false;
	}

	/**
	 * Row one gives inputTime; row two the new, limit and stop order numbers.
	 */
	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Both removes change the caller's list. Fewer than two rows, or fewer than three fields
		// in the second row, throws partway, and the fields after the failing step keep their
		// earlier values.
		inputTime = serverDataList.remove(0)[0];
		String[] beldanorNum = serverDataList.remove(0);
		newBeldanorNum = beldanorNum[0];
		limitBeldanorNum = beldanorNum[1];
		stopBeldanorNum = beldanorNum[2];
	}
}
