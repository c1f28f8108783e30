/*
 * Builds the request for held positions at "tategyokuList.do", sending tkt as the only parameter
 * when it is present. parseRows is called with the status line already removed. It takes inputTime
 * from the first remaining row and builds one Tategyoku from each later row of ten fields.
 * Tategyoku can also be built by aggregate, which sums detail records that share an OrderKey into
 * one position. Both classes are Parcelable, and each writer matches its reader field for field.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.quote.AppUtils;
import app.trade.request.OrderKey;
import app.alert.AppUtil;

/**
 * 自分が保有している建玉情報を返す。
 * 
 */
public class TategyokuList extends AbstractParam implements Parcelable{

	/**
	 * Written through session.writeToParcel, so it must be non-null when the object is parcelled.
	 */
	private final Session session;
	
	// InParam
	private final String tkt;
	
	// OutParam
	private String inputTime = "";
	private List<Tategyoku> tategyokus = new ArrayList<Tategyoku>();

	/**
	 * Reads in writeToParcel's order: base fields, session, tkt, inputTime, then the typed list.
	 * That list fills the already-created tategyokus.
	 */
	private TategyokuList(final Parcel parcel) {
		readFromParcel(parcel);
		this.session = Session.CREATOR.createFromParcel(parcel);
		this.tkt = parcel.readString();
		this.inputTime = parcel.readString();
		parcel.readTypedList(tategyokus, Tategyoku.CREATOR);
	}
	
	@Override
	public String getPath() {
		return super.getPath() + "/tategyokuList.do";
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public Session getSession() {
		return session;
	}

	@Override
	public Map<String, String> getParams() {
		// With a null tkt the request carries no parameters.
		if(tkt == null){
			return Collections.emptyMap();
		}
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("tkt", tkt);
		
		return params;
	}
	
	@Override
	public String toString() {
		return "TategyokuList [inputTime=" + inputTime + ", session=" + session + ", tategyokus=" + tategyokus
				+ ", tkt=" + tkt + "]";
	}
	
	@Override
	protected void parseRows(final List<String[]> rows) {
		final List<Tategyoku> list = new ArrayList<Tategyoku>();

		// The first data row holds only inputTime and is removed before the loop. A later row with
		// fewer than ten fields throws, and setResponse wraps that in ClickTradeException.
		final String[] data0 = rows.remove(0);
		inputTime 	= data0[0];
		for(final String[] data : rows) {
			list.add(new Tategyoku(
					data[0],
					data[1],
					data[2],
					data[3],
					data[4],
					data[5],
					data[6],
					data[7],
					data[8],
					data[9]
					));
		}
		
		// Replaces the whole list, so rows from an earlier reply are discarded.
		this.tategyokus = list;
	}

	public static class Tategyoku implements Parcelable{
		
//		取引可否区分
		private final String beldanorAbleDiv;

//		通貨ペアコード
		private final String tsukaPairCode;

//		通貨ペア名
		private final String tsukaPairName;

//		売買区分
		private final String saleDiv;
		
//		建玉数量
		private final String tradeNum;

//		注文数量
		private final String beldanorNum;
		
//		建玉レート
		private final String tateRate;

//		想定レート
		private final String estimateRate;
		
//		累計スワップ
		private final String sumSwap;
		
//		想定損益
		private final String estimateProfitAndLoss;
	
		/**
		 * The parameter order is also the parcel order used by writeToParcel and
		 * Tategyoku(Parcel).
		 */
		private Tategyoku(
				final String beldanorAbleDiv, //取引可否区分
				final String tsukaPairCode, //通貨ペアコード
				final String tsukaPairName, // 通貨ペア名
				final String saleDiv, //売買区分 
				final String tradeNum,  //建玉数量
				final String beldanorNum,//注文数
				final String tateRate, //約定レート
				final String estimateRate,//想定レート
				final String sumSwap,//累計スワップ
				final String estimateProfitAndLoss//想定損益
				) {
			super();
			this.beldanorAbleDiv = beldanorAbleDiv;
			this.tsukaPairCode = tsukaPairCode;
			this.tsukaPairName = tsukaPairName;
			this.saleDiv 	= saleDiv;
			this.tradeNum	= tradeNum;
			this.beldanorNum	= beldanorNum;
			this.tateRate   = tateRate;
			this.estimateRate = estimateRate;
			this.sumSwap	= sumSwap;
			this.estimateProfitAndLoss = estimateProfitAndLoss;
		}
		
		/**
		 * Java evaluates arguments left to right, so the ten reads follow writeToParcel's order.
		 */
		private Tategyoku(Parcel p) {
			this(p.readString(), p.readString(), p.readString(), p.readString(),
					p.readString(), p.readString(), p.readString(), p.readString(),
					p.readString(), p.readString());
		}
		
		/**
		 * Null, empty or "0" becomes "0.0". Any other string passes through, and a non-numeric one
		 * makes the BigDecimal constructor in aggregate throw.
		 */
		private static String getProfitOrZero(TategyokuDetailList.TategyokuDetail t) {
			final String strProfit = t.getEstimateProfitAndLoss();
			return ( AppUtil.isNullOrEmpty(strProfit) || strProfit.equals("0") ) ? "0.0" : strProfit;
		}

		/**
		 * Normalises getSumSwap the same way. The total feeds the sumSwap slot of the aggregated
		 * Tategyoku.
		 */
		private static String getEstimateRateOrZero(TategyokuDetailList.TategyokuDetail t) {
			final String rate = t.getSumSwap();
			return ( AppUtil.isNullOrEmpty(rate) || rate.equals("0") ) ? "0.0" : rate;
		}

		/**
		 * Uses the first detail's OrderKey, so details with any other key are left out of the
		 * totals.
		 */
		public static Tategyoku fromDetails(final List<TategyokuDetailList.TategyokuDetail> list) {
			if(list == null || list.isEmpty())
				return null;
			
			return aggregate(list.get(0).getOrderKey(), list);
		}
	
		public static Tategyoku aggregate(final OrderKey orderKey, final List<TategyokuDetailList.TategyokuDetail> list ){
			if(list == null || list.isEmpty()) {
				return null;
			}
			
			if (orderKey == null) {
				return null;
			}
			
			// new BigDecimal(0.0) is exactly zero, so the sums start with no rounding error.
			BigDecimal sumTateRate = new BigDecimal(0.0);
			BigDecimal sumEstimateRate = new BigDecimal(0.0);
			BigDecimal sumEstimateProfit = new BigDecimal(0.0);
			
			long sumTradeNum = 0;
			long sumBeldanorNum = 0;
			for(TategyokuDetailList.TategyokuDetail t : list){
				// Only details whose OrderKey equals orderKey add to the totals.
				if (!orderKey.equals(t.getOrderKey())) {
					continue;
				}

				
				final long tradeNum = AppUtils.parseLong(t.getTradeNum(), 0L);
				final long beldanorNum = AppUtils.parseLong(t.getBeldanorNum(), 0L);
				// Each rate is weighted by getTradeQuantity, and the weighted sum is later divided
				// by the summed tradeNum. A null or non-numeric rate or quantity throws
				// NumberFormatException.
				final BigDecimal tateRate = new BigDecimal(t.getTateRate()).multiply(new BigDecimal(t.getTradeQuantity()));
				final BigDecimal estimateRate = new BigDecimal(getEstimateRateOrZero(t));
				final BigDecimal estimateProfit = new BigDecimal(getProfitOrZero(t));

				sumTradeNum += tradeNum;
				sumBeldanorNum += beldanorNum;
				sumTateRate = sumTateRate.add(tateRate);
				sumEstimateRate = sumEstimateRate.add(estimateRate);
				sumEstimateProfit = sumEstimateProfit.add(estimateProfit);
			}
			
			// Gives the number of decimal places of the average rate for this pair type.
			int precision = ForexAndroidApplication.getInstance().getPairPrecision(orderKey.getType());
			
			// 数量で加重平均した建玉レート
			final BigDecimal avgTateRate = sumTateRate.divide(new BigDecimal(sumTradeNum), precision, BigDecimal.ROUND_FLOOR);
			// The descriptive fields come from the list's first element, whether or not its key
			// matched orderKey.
			return new Tategyoku(
					list.get(0).getBeldanorAbleDiv(),//取引可否区分
					list.get(0).getTsukaPairCode(),//通貨ペアコード
					list.get(0).getTsukaPairName(),// 通貨ペア名
					list.get(0).getSaleDiv(), //売買区分 
					Long.toString(sumTradeNum),//建玉数量
					Long.toString(sumBeldanorNum),//注文数
					avgTateRate.toPlainString(), //約定レート
					list.get(0).getEstimateRate(),//想定レート
					sumEstimateRate.toPlainString(), //累計スワップ
					sumEstimateProfit.toPlainString()//想定損益
					);
		}

		public String getBeldanorNum() {
			return beldanorNum;
		}
		
		/**
		 * Passes 0 to AppUtils.parseLong as the fallback value.
		 */
		public Long getBeldanorNumValue(){
			return AppUtils.parseLong(beldanorNum, 0L);
		}

		public String getEstimateProfitAndLoss() {
			return estimateProfitAndLoss;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getEstimateRate() {
			return estimateRate;
		}

		public String getSaleDiv() {
			return saleDiv;
		}

		public String getSumSwap() {
			return sumSwap;
		}

		public String getTateRate() {
			return tateRate;
		}

		public String getTradeNum() {
			return tradeNum;
		}
		
		public long getTradeNumValue() {
			return AppUtils.parseLong(tradeNum, 0L);
		}

		public String getTsukaPairCode() {
			return tsukaPairCode;
		}

		/**
		 * Another accessor for tateRate; getPositionLots and getOrderedLots likewise return
		 * tradeNum and beldanorNum.
		 */
		public String getRate() {
			return tateRate;
		}

		public String getPositionLots() {
			return tradeNum;
		}

		public String getOrderedLots() {
			return beldanorNum;
		}

		/**
		 * Numeric forms of the lot counts, built on the parseLong-based getters.
		 */
		public long getTategyokuSuuryou() {
			return getTradeNumValue();
		}

		public long getHacchuSuuryou() {
			return getBeldanorNumValue();
		}

		@Override
		public String toString() {
			return "Tategyoku [beldanorAbleDiv=" + beldanorAbleDiv + ", beldanorNum=" + beldanorNum
					+ ", estimateProfitAndLoss=" + estimateProfitAndLoss + ", estimateRate=" + estimateRate
					+ ", saleDiv=" + saleDiv + ", sumSwap=" + sumSwap + ", tateRate=" + tateRate
					+ ", tradeNum=" + tradeNum + ", tsukaPairCode=" + tsukaPairCode + ", tsukaPairName=" + tsukaPairName
					+ "]";
		}

		/**
		 * The write order must match Tategyoku(Parcel).
		 */
		@Override
		public void writeToParcel(Parcel out, int arg1) {
			out.writeString(beldanorAbleDiv);
			out.writeString(tsukaPairCode);
			out.writeString(tsukaPairName);
			out.writeString(saleDiv);
			out.writeString(tradeNum);
			out.writeString(beldanorNum);
			out.writeString(tateRate);
			out.writeString(estimateRate);
			out.writeString(sumSwap);
			out.writeString(estimateProfitAndLoss);
		}
		
	    public static final Parcelable.Creator<Tategyoku> CREATOR = new Parcelable.Creator<Tategyoku>() {
	        public Tategyoku createFromParcel(Parcel p) {
	            return new Tategyoku(p);
	        }
	        
	        public Tategyoku[] newArray(int size) {
	            return new Tategyoku[size];
	        }
	    };
    }
    
	/**
	 * Writes base fields, session, tkt, inputTime and positions in the order the parcel
	 * constructor reads them.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		writeBaseToParcel(out, flags);
		session.writeToParcel(out, flags);
		out.writeString(tkt);
		out.writeString(inputTime);
		out.writeTypedList(tategyokus);
	}
	
    /**
     * Android uses this to rebuild the request, including its parsed positions, from a Parcel.
     */
    public static final Parcelable.Creator<TategyokuList> CREATOR = new Parcelable.Creator<TategyokuList>() {
        public TategyokuList createFromParcel(Parcel p) {
            return new TategyokuList(p);
        }
        
        public TategyokuList[] newArray(int size) {
            return new TategyokuList[size];
        }
    };
}
