/*
 * Requests the execution history for a ticket, side, date range and page, and parses the reply
 * into Yakujo rows of nine string fields. Parameters follow the position list's rule, where a null
 * input is left out. parseRows drops the input-time row and the page row before building one
 * Yakujo per remaining row.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 約定履歴を返す。
 */
public class YakujoList extends AbstractParam {

	private final Session session;

	// InParam
	private final String tkt;
	private final String sideFilter;
	private final String fromYmd;
	private final String toYmd;
	private final String pgn;
	private final String bbt;

	// OutParam
	private String inputTime = "";
	private List<Yakujo> yakujos = new ArrayList<Yakujo>();

	private YakujoList(final Session session, final String tkt, final String sideFilter, final String fromYmd,
			final String toYmd, final String pgn, final String bbt) {
		this.session = session;
		this.tkt = tkt;
		this.sideFilter = sideFilter;
		this.fromYmd = fromYmd;
		this.toYmd = toYmd;
		this.pgn = pgn;
		this.bbt = bbt;
	}

	public static YakujoList create(final Session session, final String tkt, final String sideFilter, final String fromYmd,
			final String toYmd, final String pgn, final String bbt) {
		return new YakujoList(session, tkt, sideFilter, fromYmd, toYmd, pgn, bbt);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/yakujoList";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		final Map<String, String> params = new HashMap<String, String>();
		// Reuses the position list's helper, so a null filter, date or page is not sent at all.
		TategyokuDetailList.putIfSet(params, "tkt", tkt);
		// The side filter is sent under the key snk.
		TategyokuDetailList.putIfSet(params, "snk", sideFilter);
		TategyokuDetailList.putIfSet(params, "fymd", fromYmd);
		TategyokuDetailList.putIfSet(params, "tymd", toYmd);
		TategyokuDetailList.putIfSet(params, "pgn", pgn);
		TategyokuDetailList.putIfSet(params, "bbt", bbt);
		return params;
	}

	/**
	 * Row 0 is the input time, row 1 the page information (skipped); each further row is one
	 * execution.
	 */
	@Override
	protected void parseRows(final List<String[]> rows) {
		final List<Yakujo> list = new ArrayList<Yakujo>();
		// Row 0 must exist and only its first cell is kept; an empty reply throws
		// IndexOutOfBoundsException here.
		inputTime = rows.remove(0)[0];
		// Guards the page row, so a reply holding only the input time parses to an empty list.
		if (!rows.isEmpty()) {
			rows.remove(0);
		}
		for (final String[] data : rows) {
			list.add(new Yakujo(data));
		}
		this.yakujos = list;
	}

	public String getInputTime() {
		return inputTime;
	}

	public List<Yakujo> getYakujos() {
		return yakujos;
	}

	/**
	 * One execution.
	 */
	public static class Yakujo {

		private static final int FIELDS = 9;

		private final String[] f = new String[FIELDS];

		private Yakujo(final String[] data) {
			for (int i = 0; i < FIELDS; i++) {
				// Missing or null columns become "", so a six-column row leaves getTategyokuRate,
				// getKessaiProfitAndLoss and getYakujoTime empty; extra columns are ignored.
				f[i] = i < data.length && data[i] != null ? data[i] : "";
			}
		}

		public String getYakujoId() { return f[0]; }		// 約定番号
		public String getTsukaPairCode() { return f[1]; }	// 通貨ペアコード
		public String getSaleDiv() { return f[2]; }		// 売買区分
		public String getTradeKind() { return f[3]; }		// 新規決済区分
		public String getYakujoNum() { return f[4]; }		// 約定数量
		public String getYakujoRate() { return f[5]; }		// 約定レート
		public String getTategyokuRate() { return f[6]; }	// 建玉レート
		public String getKessaiProfitAndLoss() { return f[7]; }	// 決済損益
		public String getYakujoTime() { return f[8]; }		// 約定日時
	}
}
