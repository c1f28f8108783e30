/*
 * Defines the indicator types shown on the charts and the contract that every indicator
 * implements: its type, the lines it plots and a visibility check. The enum also decides how each
 * type formats its values. Main-chart types follow the currency pair's precision, and sub-panel
 * types use fixed decimal places and a sign-aligned, truncated format.
 */
package app.chart.indicator;

import android.content.Context;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

import app.alert.AppUtil;
import app.quote.CurrencyPair;
import chart.ChartLayout;
import chart.ChartRequest;

import java.util.List;

public interface Indicator {

	public enum IndicatorType {
		CANDLE,
		TICK,
		SMA,
		EMA,
		BB,
		ICHIMOKU,
		AVERAGE_CANDLE,
		MACD,
		RSI,
		DMI,
		STOCASTICS,
		RCI, 
		NULL;
		
		/**
		 * COUNT includes NULL, so fromIndex(COUNT - 1) returns NULL as well.
		 */
		public static final int COUNT = IndicatorType.values().length;
		public static IndicatorType fromIndex(int index) 
		{
			// Any index outside the enum, negative or too large, maps to NULL instead of throwing
			// an exception.
			if (index < 0 || index >= COUNT) return NULL;
			else return IndicatorType.values()[index];
		}
		
		public String formatValue(double value, CurrencyPair pair)
		{
			if (getCategory() == ChartLayout.Category.MAIN)
			{
				return AppUtil.formatDecimal(value,
						decimalPlaces(pair));
			}
			else
			{
				String text = AppUtil.formatTruncated(value,
						decimalPlaces(pair));
				// Non-negative sub-panel values get a leading space, so they line up with values
				// that carry a minus sign.
				if (text.startsWith("-")) return text;
				else return " " + text;
			}
		}
			
		public int decimalPlaces(CurrencyPair pair)
		{
			switch (this)
			{
			case MACD:
				return 4;
			case RSI:
				return 0;
			case DMI:
			case STOCASTICS:
			case RCI:
				return 1;
			default:
				// Main-chart types use the pair's own precision from the application, so the pair
				// argument matters only here.
				return ForexAndroidApplication.getInstance().getPairPrecision(pair);
			}
		}
		
		public ChartLayout.Category getCategory()
		{
			switch (this)
			{
			case MACD:
			case RSI:
			case DMI:
			case STOCASTICS:
			case RCI:
				return ChartLayout.Category.TECH;
			default:
				return ChartLayout.Category.MAIN;
			}
		}
		
		public String getDisplayName(Context context)
		{
			// The name is taken by ordinal from a string array, so the array must list its entries
			// in the same order as this enum.
			return context.getResources().getStringArray(
					R.array.chart_types)[ordinal()];
		}
	}

	public IndicatorType getType();
	public List<ChartRequest> getPlots();
	public boolean isVisible(int visibility);
}
