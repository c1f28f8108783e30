/*
 * Holds the inputs for a request on the "/ocoBeldanor" path: a ticket, six codes and prid. create
 * passes them in the same order to the private constructor, and getParams puts all eight under
 * plain keys. parseRows reads the server's first two rows into inputTime, sashineNum and
 * gyakuSashineNum, and toString prints these with the inputs.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcoBeldanorRequest extends AbstractParam
{
	private String inputTime = "";

	/**
	 * Cell 0 of the second server row; empty until parseRows runs.
	 */
	private String sashineNum = "";

	/**
	 * Cell 1 of the second server row; empty until parseRows runs.
	 */
	private String gyakuSashineNum = "";

	private final Session session;

	private final String ticket;

	private final String bbtCode;

	private final String srpCode;

	private final String grpCode;

	private final String thnCode;

	private final String datCode;

	private final String ykdCode;

	private final String pridCode;

	/**
	 * Argument order is bbt, srp, grp, thn. This is not the order used by
	 * OcoAllKessaiBeldanorRequest.create. Only session is null-checked.
	 */
	public static OcoBeldanorRequest create(Session session, String ticket, String bbtCode, String srpCode, String grpCode,
			String thnCode, String datCode, String ykdCode, String pridCode) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new OcoBeldanorRequest(session, ticket, bbtCode, srpCode, grpCode, thnCode,
				datCode, ykdCode, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/ocoBeldanor";
	}

	private OcoBeldanorRequest(Session session, String ticket, String bbtCode, String srpCode,
			String grpCode, String thnCode, String datCode, String ykdCode, String pridCode)
	{
		this.session = session;
		this.ticket = ticket;
		this.bbtCode = bbtCode;
		this.srpCode = srpCode;
		this.grpCode = grpCode;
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
		// All eight keys are put even when the value is null. HashMap keeps no insertion order, so
		// the order of these puts gives the map's entries no order.
		Map<String, String> text = new HashMap<String, String>();
		text.put("tkt", this.ticket);
		text.put("bbt", this.bbtCode);
		text.put("srp", this.srpCode);
		text.put("grp", this.grpCode);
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
		return "OcoBeldanor [tkt=" + ticket + ", bbt=" + bbtCode
				+ ", srp=" + srpCode + ", grp=" + grpCode + ", thn=" + thnCode
				+ ", dat=" + datCode + ", ykd=" + ykdCode
				+ ", prid=" + pridCode + ", gyakuSashineNum=" + gyakuSashineNum
				+ ", inputTime=" + inputTime + ", sashineNum=" + sashineNum
				+ ", session=" + session + "]";
	}

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Consumes two rows from the front of the caller's list. Fewer than two rows throw
		// IndexOutOfBoundsException. A second row with fewer than two cells throws
		// ArrayIndexOutOfBoundsException after inputTime has already been set.
		inputTime = serverDataList.remove(0)[0];
		String[] beldanorNum = serverDataList.remove(0);
		sashineNum = beldanorNum[0];
		gyakuSashineNum = beldanorNum[1];
	}
}
