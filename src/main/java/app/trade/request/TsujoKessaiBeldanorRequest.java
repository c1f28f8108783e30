/*
 * Holds the inputs for a request on the "/tsujoKessaiBeldanor" path: two parallel arrays, tgks and
 * thns, plus four codes and prid. getParams flattens the arrays into indexed keys. parseRows takes
 * inputTime from the first server row and turns each remaining row into a two-cell Item.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsujoKessaiBeldanorRequest extends AbstractParam
{
	private String inputTime = "";

	private List<Item> items = Collections.emptyList();

	private final Session session;

	/**
	 * Both arrays are stored by reference, not copied, so any change the caller makes to them
	 * before getParams runs is what gets sent.
	 */
	private final String[] tgks;
	private final String[] thns;

	private final String crpCode;

	private final String sjtCode;

	private final String datCode;

	private final String ykdCode;

	private final String pridCode;

	public static TsujoKessaiBeldanorRequest create(Session session, String[] tgks, String[] thns, String crpCode, String sjtCode,
			String datCode, String ykdCode, String pridCode) {
		if (session == null) {
			throw new NullPointerException("session is null");
		}
		return new TsujoKessaiBeldanorRequest(session, tgks, thns, crpCode, sjtCode, datCode, ykdCode, pridCode);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/tsujoKessaiBeldanor";
	}

	private TsujoKessaiBeldanorRequest(Session session, String[] tgks, String[] thns, String crpCode, String sjtCode,
			String datCode, String ykdCode, String pridCode)
	{
		this.session = session;
		this.tgks = tgks;
		this.thns = thns;
		this.crpCode = crpCode;
		this.sjtCode = sjtCode;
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
		Map<String, String> text = new HashMap<String, String>();
		
		// Each array is walked on its own, so their lengths need not match. For example, tgks
		// {"A","B"} and thns {"X"} give only tga[0].tgk=A, tga[1].tgk=B and tga[0].thn=X. A null
		// array throws NullPointerException here.
		for (int i = 0; i < tgks.length; i++) {
			text.put("tga[" + i + "]" + ".tgk", this.tgks[i]);
		}
		
		for (int i = 0; i < thns.length; i++) {
			text.put("tga[" + i + "]" + ".thn", this.thns[i]);
		}
		text.put("crp", this.crpCode);
		text.put("sjt", this.sjtCode);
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

	@Override
	protected void parseRows(List<String[]> serverDataList) {
		// Rows need at least two cells. items is replaced only after the whole loop, so a short
		// row throws and leaves the earlier list in place, while inputTime has already been
		// updated.
		List<Item> items = new ArrayList<Item>();
		inputTime = serverDataList.remove(0)[0];
		for (String[] row : serverDataList) {
			items.add(new Item(row[0], row[1]));
		}
		this.items = items;
	}
	
	/**
	 * One result row, with cell 0 as tgk and cell 1 as thn; only the enclosing class can create
	 * one.
	 */
	public static class Item
	{
		private final String tgk;
		private final String thn;

		private Item(String tgk, String thn)
		{
			this.tgk = tgk;
			this.thn = thn;
		}
	}
}
