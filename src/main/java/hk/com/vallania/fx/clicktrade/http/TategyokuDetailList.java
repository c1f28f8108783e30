/*
 * Requests the list of held positions and parses the reply into TategyokuDetail rows of twelve
 * string fields each. getParams sends only the inputs that are not null, and parseRows splits off
 * the input time and the page row. The static helpers then group positions by pair and side or add
 * up their estimated profit at given rates. Each TategyokuDetail is Parcelable, so a position can
 * be passed between screens.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.alert.AppUtil;
import app.quote.AppUtils;
import app.trade.request.OrderKey;

/**
 * 保有建玉の明細（1建玉1行）を返す。
 */
public class TategyokuDetailList extends AbstractParam {

	private final Session session;

	// InParam
	private final String tkt;
	private final String bbt;
	private final String pgn;
	private final String srt;

	// OutParam
	private String inputTime = "";
	/**
	 * The list stays empty until parseRows runs, and each parse replaces it rather than clearing
	 * it.
	 */
	private List<TategyokuDetail> details = new ArrayList<TategyokuDetail>();

	private TategyokuDetailList(final Session session, final String tkt, final String bbt, final String pgn, final String srt) {
		this.session = session;
		this.tkt = tkt;
		this.bbt = bbt;
		this.pgn = pgn;
		this.srt = srt;
	}

	public static TategyokuDetailList create(final Session session, final String tkt, final String bbt, final String pgn, final String srt) {
		return new TategyokuDetailList(session, tkt, bbt, pgn, srt);
	}

	@Override
	public String getPath() {
		return super.getPath() + "/tategyokuDetailList";
	}

	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		final Map<String, String> params = new HashMap<String, String>();
		putIfSet(params, "tkt", tkt);
		putIfSet(params, "bbt", bbt);
		putIfSet(params, "pgn", pgn);
		putIfSet(params, "srt", srt);
		return params;
	}

	/**
	 * YakujoList shares this helper; a null value leaves the key out, while an empty string is
	 * still sent.
	 */
	static void putIfSet(final Map<String, String> params, final String key, final String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/**
	 * Row 0 is the input time, row 1 the page information (skipped); each further row is one
	 * position.
	 */
	@Override
	protected void parseRows(final List<String[]> rows) {
		final List<TategyokuDetail> list = new ArrayList<TategyokuDetail>();
		// The first cell of row 0 becomes the input time; an empty reply throws
		// IndexOutOfBoundsException here.
		inputTime = rows.remove(0)[0];
		// A reply holding only the input-time row yields an empty list instead of failing on the
		// page row.
		if (!rows.isEmpty()) {
			rows.remove(0);
		}
		for (final String[] data : rows) {
			list.add(TategyokuDetail.fromFields(data));
		}
		this.details = list;
	}

	public String getInputTime() {
		return inputTime;
	}

	public List<TategyokuDetail> getDetails() {
		return details;
	}

	/**
	 * One position.
	 */
	public static class TategyokuDetail implements Parcelable {

		/**
		 * The number of columns kept per position, which fixes the size of f and the indexes the
		 * getters read.
		 */
		private static final int FIELDS = 12;

		private final String[] f;

		private TategyokuDetail(final String[] fields) {
			this.f = fields;
		}

		/** Missing trailing fields become "". */
		public static TategyokuDetail fromFields(final String[] data) {
			final String[] fields = new String[FIELDS];
			for (int i = 0; i < FIELDS; i++) {
				// Short or null-holding rows are padded, so a 10-column row yields "" for f[10]
				// and f[11] and no getter can go out of range; columns past the twelfth are
				// dropped.
				fields[i] = i < data.length && data[i] != null ? data[i] : "";
			}
			return new TategyokuDetail(fields);
		}

		public String getBeldanorAbleDiv() { return f[0]; }	// 取引可否区分
		public String getTsukaPairCode() { return f[1]; }	// 通貨ペアコード
		public String getTsukaPairName() { return f[2]; }	// 通貨ペア名
		public String getSaleDiv() { return f[3]; }		// 売買区分
		public String getBuySellType() { return f[3]; }
		public String getTradeNum() { return f[4]; }		// 建玉数量
		public String getTradeQuantity() { return f[4]; }
		public String getPositionLots() { return f[4]; }
		public long getTategyokuSuuryou() { return AppUtils.parseLong(f[4], 0L); }
		public String getBeldanorNum() { return f[5]; }	// 注文中数量
		public String getOrderedLots() { return f[5]; }
		public long getHacchuSuuryou() { return AppUtils.parseLong(f[5], 0L); }
		public String getTateRate() { return f[6]; }		// 建玉レート
		public String getRate() { return f[6]; }
		public String getEstimateRate() { return f[7]; }	// 想定レート
		public String getSumSwap() { return f[8]; }		// 累計スワップ
		public String getEstimateProfitAndLoss() { return f[9]; }	// 想定損益
		public String getTategyokuId() { return f[10]; }	// 建玉番号
		public String getYakujoTime() { return f[11]; }	// 約定日時

		/** One group per pair and side; null for an unknown pair. */
		public OrderKey getOrderKey() {
			return OrderKey.create(getTsukaPairCode(), getSaleDiv(), getSaleDiv());
		}

		public static Map<OrderKey, List<TategyokuDetail>> group(final List<TategyokuDetail> list) {
			// TreeMap keeps the groups in OrderKey's natural order, so OrderKey must be comparable
			// or the first put throws ClassCastException.
			final Map<OrderKey, List<TategyokuDetail>> groups = new TreeMap<OrderKey, List<TategyokuDetail>>();
			for (final TategyokuDetail t : list) {
				final OrderKey key = t.getOrderKey();
				// Positions without a key are left out of every group.
				if (key == null) {
					continue;
				}
				List<TategyokuDetail> members = groups.get(key);
				if (members == null) {
					members = new ArrayList<TategyokuDetail>();
					groups.put(key, members);
				}
				// Within a group, positions keep their input order. For example, three positions
				// where the first and third share a key give two groups, the first holding those
				// two in that order.
				members.add(t);
			}
			return groups;
		}

		/** Estimated profit of the positions at the given rates; a position with no rate counts 0. */
		public static BigDecimal sumEstimateProfitAndLoss(final List<TategyokuDetail> list, final List<RateList.Rate> rates) {
			BigDecimal sum = BigDecimal.ZERO;
			for (final TategyokuDetail t : list) {
				// The profit is recalculated from pair, side, quantity and open rate against the
				// given rates, not read from f[9].
				final String profit = MainTradeActivity.calculateProfit(t.getTsukaPairCode(), t.getSaleDiv(), t.getTradeNum(), t.getTateRate(), rates);
				// A null or empty result adds nothing, so results "1.5", "" and "-0.25" sum to
				// 1.25. A result that is not a decimal number makes new BigDecimal throw
				// NumberFormatException, and an empty list gives zero.
				if (!AppUtil.isNullOrEmpty(profit)) {
					sum = sum.add(new BigDecimal(profit));
				}
			}
			return sum;
		}

		public static BigDecimal calcTotalProfit(final List<TategyokuDetail> list, final List<RateList.Rate> rates) {
			return sumEstimateProfitAndLoss(list, rates);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			// The whole array is written in one call, so createFromParcel gets back the same
			// length and order without padding.
			out.writeStringArray(f);
		}

		public static final Parcelable.Creator<TategyokuDetail> CREATOR = new Parcelable.Creator<TategyokuDetail>() {
			public TategyokuDetail createFromParcel(final Parcel p) {
				return new TategyokuDetail(p.createStringArray());
			}

			public TategyokuDetail[] newArray(final int size) {
				return new TategyokuDetail[size];
			}
		};
	}
}
