/*
 * Request for the order list at the beldanorList path, optionally filtered by pair code, status
 * and side. Each filter goes into the parameters through TategyokuDetailList.putIfSet. parseRows
 * takes the input time from the first row and wraps each later row in a Beldanor, and the list is
 * replaced only after every row is wrapped. Beldanor copies fifteen positional fields and hands
 * them out through getters, several of which are alternative names for the same field.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.CurrencyPair;

/**
 * 注文一覧を返す。
 */
public class BeldanorList extends AbstractParam {

	private final Session session;

	// InParam
	private final String tkt;
	private final String statusFilter;
	private final String sideFilter;

	// OutParam
	private String inputTime = "";
	private List<Beldanor> beldanors = new ArrayList<Beldanor>();

	private BeldanorList(final Session session, final String tkt, final String statusFilter, final String sideFilter) {
		this.session = session;
		this.tkt = tkt;
		this.statusFilter = statusFilter;
		this.sideFilter = sideFilter;
	}

	/** All orders, unfiltered. */
	public static BeldanorList create(final Session session) {
		return new BeldanorList(session, null, null, null);
	}

	/**
	 * @param tkt pair code ("" all)
	 * @param statusFilter index of R.array.beldanor_states_param
	 * @param sideFilter "0" new only, "1" settle only, null both
	 */
	public static BeldanorList create(final Session session, final String tkt, final String statusFilter, final String sideFilter) {
		return new BeldanorList(session, tkt, statusFilter, sideFilter);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/beldanorList";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		final Map<String, String> params = new HashMap<String, String>();
		TategyokuDetailList.putIfSet(params, "tkt", tkt);
		TategyokuDetailList.putIfSet(params, "cjt", statusFilter);
		TategyokuDetailList.putIfSet(params, "snk", sideFilter);
		return params;
	}

	/**
	 * Row 0 is the input time; each further row is one order.
	 */
	@Override
	protected void parseRows(final List<String[]> rows) {
		final List<Beldanor> list = new ArrayList<Beldanor>();
		// Removes the first row from the caller's list, so that list must be modifiable and
		// non-empty. An empty response throws before the order list is touched.
		inputTime = rows.remove(0)[0];
		for (final String[] data : rows) {
			list.add(new Beldanor(data));
		}
		this.beldanors = list;
	}

	public String getInputTime() {
		return inputTime;
	}

	public List<Beldanor> getOrders() {
		return beldanors;
	}

	/**
	 * getOrders, getChumons and getCancelOrders all return the same list object.
	 */
	public List<Beldanor> getChumons() {
		return beldanors;
	}

	/** The whole answer, in which the legs of a group find their parent and siblings. */
	public List<Beldanor> getCancelOrders() {
		return beldanors;
	}

	/**
	 * One order.
	 */
	public static class Beldanor {

		private static final int FIELDS = 15;

		/**
		 * Always fifteen non-null entries. A short row is padded with "" (a 10-field row leaves
		 * indexes 10 to 14 as ""), and fields past index 14 are dropped.
		 */
		private final String[] f = new String[FIELDS];

		private Beldanor(final String[] data) {
			for (int i = 0; i < FIELDS; i++) {
				f[i] = i < data.length && data[i] != null ? data[i] : "";
			}
		}

		public String getBeldanorId() { return f[0]; }		// 注文番号
		public String getOrderId() { return f[0]; }
		public String getParentBeldanorId() { return f[1]; }	// 親注文番号
		public String getGroupId() { return f[2]; }
		public String getPairCode() { return f[3]; }		// 通貨ペアコード
		public String getCurrencyPairCode() { return f[3]; }
		/**
		 * Converts the code anew on each call.
		 */
		public CurrencyPair getPair() { return CurrencyPair.fromCode(f[3]); }
		public String getSaleDiv() { return f[4]; }		// 売買区分
		public String getSide() { return f[4]; }
		/**
		 * Only "1" counts as bid; any other value, "" included, gives false.
		 */
		public boolean isBid() { return "1".equals(f[4]); }
		public String getTradeKind() { return f[5]; }		// 新規決済区分
		public String getOrderKubun() { return f[5]; }
		/**
		 * isShinki and isReorderable apply the same test: a trade kind of "0".
		 */
		public boolean isShinki() { return "0".equals(f[5]); }
		public boolean isReorderable() { return "0".equals(f[5]); }
		public String getBeldanorState() { return f[6]; }	// 注文状態
		public String getStatusCode() { return f[6]; }
		public String getOrderStatus() { return f[6]; }
		public String getBeldanorType() { return f[7]; }	// 注文種別
		public String getBeldanorShurui() { return f[7]; }
		public String getExecuteCondition() { return f[8]; }	// 執行条件
		public String getShikkouCode() { return f[8]; }
		public String getBeldanorRate() { return f[9]; }	// 注文レート
		public String getRate() { return f[9]; }
		public String getTradeNum() { return f[10]; }		// 注文数量
		public String getVolume() { return f[10]; }
		public String getBeldanorTime() { return f[11]; }	// 注文日時
		public String getValidTerm() { return f[12]; }		// 有効期限区分
		public String getKikanCode() { return f[12]; }
		public String getValidTermTime() { return f[13]; }	// 有効期限日時
		public String getKigenDate() { return f[13]; }
		public String getBeldanorPrice() { return f[14]; }
	}
}
