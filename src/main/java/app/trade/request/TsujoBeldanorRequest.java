/*
 * Holds the inputs for a request on the "/tsujoBeldanor" path: ticket, bbt, crp, sjt, thn, dat,
 * ykd and prid. create refuses a null session and keeps the argument order through to the private
 * constructor. getParams sends all eight under plain keys. parseRows stores inputTime and
 * beldanorNum from the server's first two rows, and toString prints both.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsujoBeldanorRequest extends AbstractParam
{
	private String inputTime = "";

	/**
	 * Cell 0 of the second server row; empty until parseRows runs.
	 */
	private String beldanorNum = "";

	private final Session session;

	private final String ticket;

	private final String bbtCode;

	private final String crpCode;

	private final String sjtCode;

	private final String thnCode;

	private final String datCode;

	private final String ykdCode;

	private final String pridCode;

	/**
	 * Only session is checked here. Any of the String codes may be null, and getParams then sends
	 * it as a null-valued entry.
	 */
	public static TsujoBeldanorRequest create(Session session, String ticket, String bbtCode, String crpCode, String sjtCode,
			String thnCode, String datCode, String ykdCode, String pridCode) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new TsujoBeldanorRequest(session, ticket, bbtCode, crpCode, sjtCode, thnCode,datCode, ykdCode, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/tsujoBeldanor";
	}

	private TsujoBeldanorRequest(Session session, String ticket, String bbtCode, String crpCode, String sjtCode,
			String thnCode, String datCode, String ykdCode, String pridCode)
	{
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.crpCode = crpCode;
		this.sjtCode = sjtCode;
		this.thnCode = thnCode;
		this.datCode = datCode;
		this.ykdCode = ykdCode;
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
		// Every key is put unconditionally, so the map always holds exactly eight entries.
		Map<String, String> text = new HashMap<String, String>();
		text.put("tkt", this.ticket);
		text.put("bbt", this.bbtCode);
		text.put("crp", this.crpCode);
		text.put("sjt", this.sjtCode);
		text.put("thn", this.thnCode);
		text.put("dat", this.datCode);
		text.put("ykd", this.ykdCode);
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
		return "TsujoBeldanor [tkt=" + ticket + " bbt=" + bbtCode + " crp=" + crpCode + ", sjt=" + sjtCode + ", thn=" + thnCode + ", dat=" + datCode + ", ykd=" + ykdCode + ", prid=" + pridCode + ", beldanorNum="
				+ beldanorNum + ", inputTime=" + inputTime + ", session=" + session + "]";
	}

	/**
	 * Needs at least two rows. Cell 0 of row one becomes inputTime and cell 0 of row two becomes
	 * beldanorNum. Both rows are removed from the caller's list, and fewer rows throw
	 * IndexOutOfBoundsException.
	 */
	@Override
	protected void parseRows(List<String[]> serverDataList) {
		inputTime = serverDataList.remove(0)[0];
		beldanorNum = serverDataList.remove(0)[0];
	}
}
