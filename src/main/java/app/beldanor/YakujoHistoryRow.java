/*
 * Renders one executed trade into a history row: pair, side, new-or-settle kind, executed quantity
 * and rate, position rate, settled profit and loss, and execution date and time split across two
 * views. All fields are fixed at construction. They are copied either from a YakujoList.Yakujo
 * record or through the public field-by-field constructor. initView stores the nine views in
 * holder slots v1 to v9, and bindView fills them. No item click handling is defined here, unlike
 * the position rows.
 */
package app.beldanor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.quote.CurrencyPair;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.YakujoList;
import hk.com.vallania.fx.clicktrade.view.AdapterItem;
import hk.com.vallania.fx.clicktrade.view.ItemViewHolder;

import java.util.ArrayList;

public class YakujoHistoryRow extends AdapterItem<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> {
	private Activity activity;
	private final String pairCode;			// 通貨ペアコード
	private final String saleType;			// 売買区分(1:売、2:買)
	private final String tradeKind;			// 新規決済区分(0:新規、1:決済)
	private final String yakujoNum;			// 約定数量
	private final String yakujoRate;		// 約定レート
	private final String tategyokuRate;		// 建玉レート
	private final String kessaiProfitAndLoss;	// 決済損益
	private final String yakujoTime;		// 約定日時

	/**
	 * The argument order follows the constructor below, with pair code first and side second,
	 * which differs from the position rows, where side comes first.
	 */
	public YakujoHistoryRow(Activity activity, YakujoList.Yakujo y) {
		this(activity,
			y.getTsukaPairCode(),
			y.getSaleDiv(),
			y.getTradeKind(),
			y.getYakujoNum(),
			y.getYakujoRate(),
			y.getTategyokuRate(),
			y.getKessaiProfitAndLoss(),
			y.getYakujoTime()
		);
	}

	public YakujoHistoryRow(
			Activity activity,
			String pairCode,
			String saleType,
			String tradeKind,
			String yakujoNum,
			String yakujoRate,
			String tategyokuRate,
			String kessaiProfitAndLoss,
			String yakujoTime
	) {
		this.activity = activity;
		this.pairCode = pairCode;
		this.saleType = saleType;
		this.tradeKind = tradeKind;
		this.yakujoNum = yakujoNum;
		this.yakujoRate = yakujoRate;
		this.tategyokuRate = tategyokuRate;
		this.kessaiProfitAndLoss = kessaiProfitAndLoss;
		this.yakujoTime = yakujoTime;
	}

	@Override
	protected View newRootView(Context context, ViewGroup parent, int position, LayoutInflater inflater) {
		return inflater.inflate(R.layout.yakujyo_history_row, null);
	}

	@Override
	protected void initView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {
		holder.v1 = (TextView) view.findViewById(R.id.tsukaPairCode);
		holder.v2 = (TextView) view.findViewById(R.id.saleDiv);
		holder.v3 = (TextView) view.findViewById(R.id.tradeKind);
		holder.v4 = (TextView) view.findViewById(R.id.yakujoNum);
		holder.v5 = (TextView) view.findViewById(R.id.yakujoRate);
		holder.v6 = (TextView) view.findViewById(R.id.tategyokuRate);
		holder.v7 = (TextView) view.findViewById(R.id.kessaiProfitAndLoss);
		holder.v8 = (TextView) view.findViewById(R.id.yakujoTimeYMD);
		holder.v9 = (TextView) view.findViewById(R.id.yakujoTimeHM);
	}

	@Override
	protected void bindView(ItemViewHolder<TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, TextView, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void, Void> holder, Context context, ViewGroup parent, int position, View view, ArrayList<?> itemList) {

		// 各項目セット
		holder.v1.setText(CurrencyPair.getDisplayName(context, pairCode));
		// Side and trade kind each get both a background drawable and a text. An unknown code
		// yields -1 for the drawable, while the text lookup still parses the code and indexes the
		// array directly.
		holder.v2.setBackgroundResource(OrderDisplayHelper.getSaleDrawable(saleType));
		holder.v2.setText(OrderDisplayHelper.getBuySellType(activity, saleType));
		holder.v3.setBackgroundResource(OrderDisplayHelper.getShinkiKessaiDrawable(tradeKind));
		// tradeKind "0" reads element 0 and "1" reads element 1 of trade_kinds.
		holder.v3.setText(OrderDisplayHelper.getTradeKind(activity, tradeKind));
		holder.v4.setText(DateUtils.formatThousands(yakujoNum));
		holder.v5.setText(DateUtils.formatThousands(yakujoRate));
		holder.v6.setText(DateUtils.formatThousands(tategyokuRate));
		holder.v7.setText(DateUtils.formatThousands(kessaiProfitAndLoss));

		String[] dateTimeArr = DateUtils.splitDateTime(yakujoTime);
		holder.v8.setText(dateTimeArr[0]);
		holder.v9.setText(dateTimeArr[1]);

		// Only the settled profit and loss is colored: red when it contains a minus sign, such as
		// "-500", and white otherwise or when null.
		holder.v7.setTextColor(kessaiProfitAndLoss!=null && kessaiProfitAndLoss.indexOf("-")!=-1 ?0xFFFF0000 :0xFFFFFFFF);
	}
	/**
	 * Same quoted-pair check as in the position rows, resolved from this row's pair code.
	 */
	public boolean isPairValid() {
		return CurrencyPair.fromCode(pairCode).isQuoted();
	}
}
