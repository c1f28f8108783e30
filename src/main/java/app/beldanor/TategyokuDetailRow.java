/*
 * Holds one open position's fields, copied as strings from a detail record, and renders them into
 * a list row showing side, pair, execution date and time, quantities, rates, estimated profit and
 * loss, and swap total. initView looks up the row's views and stores them in holder slots v1 to
 * v11, and bindView fills those same slots from the fields, so the slot numbering in both methods
 * must stay aligned. Tapping the row hands the original detail record to
 * MainKessaiBeldanorActivity through a static setter, finishes the current activity and starts the
 * settlement screen. The two estimate fields are the only mutable values, and they are replaced
 * through their setters.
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

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.MainKessaiBeldanorActivity;
import hk.com.vallania.fx.clicktrade.http.TategyokuDetailList;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;

import java.util.ArrayList;

/**
 * 建玉明細リストの1行
 */
public class TategyokuDetailRow extends AdapterItem<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, View, Void, Void, Void, Void, Void, Void, Void, Void, Void> {
	private Activity activity;
	private final String saleType;		// 売買区分(1:売、2:買)
	private final String yakujoTime;	// 約定日時
	private final String pairCode;		// 通貨ペアコード
	private final String tradeNum;		// 取引数量
	private final String beldanorNum;		// 注文中数量
	private final String tateRate;		// 建玉レート
	private String estimateRate;		// 推定決済レート
	private String estimateProfitAndLoss;	// 推定決済損益
	private final String sumSwap;		// スワップ合計
	/**
	 * Kept whole so a tap can pass the full record onward, not just the copied display fields.
	 */
	private final TategyokuDetailList.TategyokuDetail tategyokuDetail;

	public TategyokuDetailRow(Activity activity, TategyokuDetailList.TategyokuDetail detail) {
		// Unpacks the detail record into the private constructor, which also keeps the record
		// itself for onItemClick.
		this(activity,
			detail.getSaleDiv(),
			detail.getYakujoTime(),
			detail.getTsukaPairCode(),
			detail.getTradeNum(),
			detail.getBeldanorNum(),
			detail.getTateRate(),
			detail.getEstimateRate(),
			detail.getEstimateProfitAndLoss(),
			detail.getSumSwap(),
			detail
		);
	}

	private TategyokuDetailRow(
			Activity activity,
			String saleType,
			String yakujoTime,
			String pairCode,
			String tradeNum,
			String beldanorNum,
			String tateRate,
			String estimateRate,
			String estimateProfitAndLoss,
			String sumSwap,
			TategyokuDetailList.TategyokuDetail tategyokuDetail
	) {
		this.activity = activity;
		this.saleType = saleType;
		this.yakujoTime = yakujoTime;
		this.pairCode = pairCode;
		this.tradeNum = tradeNum;
		this.beldanorNum = beldanorNum;
		this.tateRate = tateRate;
		this.estimateRate = estimateRate;
		this.estimateProfitAndLoss = estimateProfitAndLoss;
		this.sumSwap = sumSwap;
		this.tategyokuDetail = tategyokuDetail;
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
		// Inflated with a null parent, so layout params declared on the root of tategyoku_list_row
		// are not resolved against the list.
		return inflater.inflate(R.layout.tategyoku_list_row, null);
	}

	@Override
	protected void onItemClick(AdapterView<?> parent, View view, int position, long id, final ArrayList<?> itemList) {
		// The pending item is stored before the activity starts so MainKessaiBeldanorActivity can
		// pick it up. This screen is finished first, so Back does not return to it.
		MainKessaiBeldanorActivity.setPendingItem(tategyokuDetail);
		Intent intent = new Intent(activity, MainKessaiBeldanorActivity.class);
		activity.finish();
		activity.startActivity(intent);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, View, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {
		holder.v1 = (TextView) view.findViewById(R.id.saleDiv);
		holder.v2 = (TextView) view.findViewById(R.id.tsukaPairCode);
		holder.v3 = (TextView) view.findViewById(R.id.yakujoTimeYMD);
		holder.v4 = (TextView) view.findViewById(R.id.yakujoTimeHM);
		holder.v5 = (TextView) view.findViewById(R.id.tradeNum);
		holder.v6 = (TextView) view.findViewById(R.id.beldanorNum);
		holder.v7 = (TextView) view.findViewById(R.id.tateRate);
		holder.v8 = (TextView) view.findViewById(R.id.estimateRate);
		holder.v9 = (TextView) view.findViewById(R.id.estimateProfitAndLoss);
		holder.v10 = (TextView) view.findViewById(R.id.sumSwap);
		// The arrow is kept as a plain View; bindView never touches it.
		holder.v11 = view.findViewById(R.id.arrow_right_orange);
 	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, View, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {

		// 各項目セット
		holder.v1.setBackgroundResource(OrderDisplayHelper.getSaleDrawable(saleType));
		// getBuySellType parses saleType as an integer index, so a non-numeric or null sale
		// division throws here, while the background call above only receives -1.
		holder.v1.setText(OrderDisplayHelper.getBuySellType(activity, saleType));
		holder.v2.setText(CurrencyPair.getDisplayName(context, pairCode));

		// The two elements are used as the date part and the time part, shown in separate views.
		String[] dateTimeArr = DateUtils.splitDateTime(yakujoTime);
		holder.v3.setText(dateTimeArr[0]);
		holder.v4.setText(dateTimeArr[1]);

		holder.v5.setText(DateUtils.formatThousands(tradeNum));
		holder.v6.setText(DateUtils.formatThousands(beldanorNum));
		holder.v7.setText(DateUtils.formatThousands(tateRate));
		holder.v8.setText(DateUtils.formatThousands(estimateRate));
		holder.v9.setText(DateUtils.formatThousands(estimateProfitAndLoss));
		holder.v10.setText(DateUtils.formatThousands(sumSwap));
		// A raw value containing a minus sign anywhere, such as "-1250", turns opaque red (ARGB
		// 0xFFFF0000); anything else, including null, stays opaque white.
		holder.v9.setTextColor(estimateProfitAndLoss!=null && estimateProfitAndLoss.indexOf("-")!=-1 ?0xFFFF0000 :0xFFFFFFFF);
		holder.v10.setTextColor(sumSwap!=null && sumSwap.indexOf("-")!=-1 ?0xFFFF0000 :0xFFFFFFFF);
	}

	public String getSaleType() {
		return saleType;
	}

	public String getTateRate() {
		return tateRate;
	}

	public String getTradeNum() {
		return tradeNum;
	}
	/**
	 * Resolves the row's pair code through CurrencyPair and returns that pair's quoted flag.
	 */
	public boolean isPairValid() {
		return CurrencyPair.fromCode(pairCode).isQuoted();
	}

	public String getPairCode() {
		return pairCode;
	}

	/**
	 * The setters change only the stored string; the visible text changes at the next bindView.
	 */
	public void setEstimateProfitAndLoss(String estimateProfitAndLoss) {
		this.estimateProfitAndLoss = estimateProfitAndLoss;
	}

	public void setEstimateRate(String estimateRate) {
		this.estimateRate = estimateRate;
	}
}
