/*
 * Holds the totals of one position group and renders them into a summary row of side, pair,
 * quantities, rates, estimated profit and loss, and swap total. The row can be built from a
 * summary record directly, or from a list of detail records that
 * TategyokuList.Tategyoku.fromDetails turns into a summary record. Either way, the detail list is
 * kept so that updateEstimates can recompute profit and loss from the individual positions.
 * initView fills holder slots v1 to v8 and bindView writes into them. A tap passes the summary
 * record to MainKessaiBeldanorActivity, finishes this screen and starts that one.
 */
package app.beldanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.quote.AppUtils;
import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.MainKessaiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.app.MainTradeActivity;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList;
import hk.com.vallania.fx.clicktrade.http.TategyokuList;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 建玉合計リストの1行
 */
public class TategyokuSummaryRow extends AdapterItem<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> {
	private Activity activity;
	private final String saleType;		// 売買区分(1:売、2:買)
	private final String pairCode;		// 通貨ペアコード
	private final String tradeNum;		// 取引数量
	private final String beldanorNum;		// 注文中数量
	private final String tateRate;		// 建玉レート
	private String estimateRate;		// 推定決済レート
	private String estimateProfitAndLoss;	// 推定決済損益
	private final String sumSwap;		// スワップ合計
	private final TategyokuList.Tategyoku tategyoku;
	/**
	 * Detail records behind this summary; only updateEstimates reads them, to total the estimated
	 * profit and loss.
	 */
	private final List<TategyokuDetailList.TategyokuDetail> tategyokuDetails;

	public TategyokuSummaryRow(Activity activity, TategyokuList.Tategyoku tategyoku, List<TategyokuDetailList.TategyokuDetail> tategyokuDetails) {
		// Unpacks the summary record, then passes the record and the detail list to the private
		// constructor unchanged.
		this(activity,
		     tategyoku.getSaleDiv(),	// 売買区分SaleDiv
		     tategyoku.getTsukaPairCode(),	// 通貨ペアコードTsukaPairCode
		     tategyoku.getTradeNum(),	// 建玉数量TradeNum
		     tategyoku.getBeldanorNum(),	// 注文中数量ChumonNum
		     tategyoku.getTateRate(),	// 建玉レートTateRate
		     tategyoku.getEstimateRate(),	// 推定決済レート
		     tategyoku.getEstimateProfitAndLoss(),	// 推定決済損益
		     tategyoku.getSumSwap(),	// スワップ合計

		     tategyoku,
		     tategyokuDetails
		);
	}

	private TategyokuSummaryRow(
			Activity activity,
			String saleType,
			String pairCode,
			String tradeNum,
			String beldanorNum,
			String tateRate,
			String estimateRate,
			String estimateProfitAndLoss,
			String sumSwap,
			TategyokuList.Tategyoku tategyoku,
			List<TategyokuDetailList.TategyokuDetail> tategyokuDetails
	) {
		this.activity = activity;
		this.saleType = saleType;
		this.pairCode = pairCode;
		this.tradeNum = tradeNum;
		this.beldanorNum = beldanorNum;
		this.tateRate = tateRate;
		this.estimateRate = estimateRate;
		this.estimateProfitAndLoss = estimateProfitAndLoss;
		this.sumSwap = sumSwap;
		this.tategyoku = tategyoku;
		this.tategyokuDetails = tategyokuDetails;
	}

	public TategyokuSummaryRow(Activity activity, List<TategyokuDetailList.TategyokuDetail> tategyokuDetails) {
		// Used when only details are at hand: the summary record is derived from them, and the
		// same list is kept for later estimate updates.
		this(activity, TategyokuList.Tategyoku.fromDetails(tategyokuDetails), tategyokuDetails);
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
		return inflater.inflate(R.layout.tategyoku_sum_row, null);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id, final ArrayList<?> itemList) {
		// Hands over the summary record rather than any single detail; the setter runs before
		// finish and startActivity, as in the detail row.
		MainKessaiBeldanorActivity.setPendingItem(tategyoku);
		Intent intent = new Intent(activity, MainKessaiBeldanorActivity.class);
		activity.finish();
		activity.startActivity(intent);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {
		holder.v1 = (TextView) view.findViewById(R.id.saleDiv);
		holder.v2 = (TextView) view.findViewById(R.id.tsukaPairCode);
		holder.v3 = (TextView) view.findViewById(R.id.tradeNum);
		holder.v4 = (TextView) view.findViewById(R.id.beldanorNum);
		holder.v5 = (TextView) view.findViewById(R.id.tateRate);
		holder.v6 = (TextView) view.findViewById(R.id.estimateRate);
		holder.v7 = (TextView) view.findViewById(R.id.estimateProfitAndLoss);
		// Only v1 to v8 are set, matching the eight TextView type parameters; the remaining slots
		// are Void.
		holder.v8 = (TextView) view.findViewById(R.id.sumSwap);
 	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {

		// 各項目セット
		holder.v1.setBackgroundResource(OrderDisplayHelper.getSaleDrawable(saleType));
		holder.v1.setText(OrderDisplayHelper.getBuySellType(activity, saleType));
		holder.v2.setText(CurrencyPair.getDisplayName(context, pairCode));
		holder.v3.setText(DateUtils.formatThousands(tradeNum));
		holder.v4.setText(DateUtils.formatThousands(beldanorNum));
		holder.v5.setText(DateUtils.formatThousands(tateRate));
		holder.v6.setText(DateUtils.formatThousands(estimateRate));
		holder.v7.setText(DateUtils.formatThousands(estimateProfitAndLoss));
		holder.v8.setText(DateUtils.formatThousands(sumSwap));
		// Red for a value containing a minus sign, such as "-300" after updateEstimates; white
		// otherwise, including null.
		holder.v7.setTextColor(estimateProfitAndLoss!=null && estimateProfitAndLoss.indexOf("-")!=-1 ?0xFFFF0000 :0xFFFFFFFF);
		holder.v8.setTextColor(sumSwap!=null && sumSwap.indexOf("-")!=-1 ?0xFFFF0000 :0xFFFFFFFF);
	}

	public boolean isPairValid() {
		return CurrencyPair.fromCode(pairCode).isQuoted();
	}

	/**
	 * 最新レートで推定決済レートと推定決済損益を更新する
	 */
	public void updateEstimates(List<RateList.Rate> price) {
		// The rate string for this pair and saleType is looked up in price and parsed, with 0.0
		// given to parseDouble as its fallback argument.
		double p = AppUtils.parseDouble(MainTradeActivity.getRateForSide(pairCode, saleType, price), 0.0);
		// The parsed rate is turned back into a string by the pair's own formatAmount, not by
		// formatThousands.
		setEstimateRate(CurrencyPair.fromCode(pairCode).formatAmount(p));
		// Profit and loss is summed over the kept detail records against the same price list.
		// toPlainString avoids scientific notation, so a total of 1.2E+3 is stored as "1200". The
		// new values appear only at the next bindView.
		setEstimateProfitAndLoss(TategyokuDetailList.TategyokuDetail.sumEstimateProfitAndLoss(tategyokuDetails, price).toPlainString());
	}

	public void setEstimateProfitAndLoss(String estimateProfitAndLoss) {
		this.estimateProfitAndLoss = estimateProfitAndLoss;
	}

	public void setEstimateRate(String estimateRate) {
		this.estimateRate = estimateRate;
	}
}
