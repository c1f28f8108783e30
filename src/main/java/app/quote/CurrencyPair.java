package app.quote;

import android.content.Context;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.app.MainActivity;
import hk.com.vallania.fx.clicktrade.http.RateList;

import app.alert.AppUtil;
import app.trade.request.ForexSettings;

/**
 * Constant order is a contract. ordinal() indexes pairCodes, flagResIds, crossPairs and the
 * currencypair_names string array, and RateRow saves ordinals to a Bundle. Add or move a constant
 * only together with all of these.
 */
public enum CurrencyPair
{
	NONE,
	EUR_USD,
	USD_JPY,
	GBP_USD,
	AUD_USD,
	EUR_JPY,
	USD_HKD,
	NZD_USD,
	HKD_JPY,
	GBP_JPY,
	AUD_JPY,
	NZD_JPY,
	CAD_JPY,
	CHF_JPY,
	USD_CHF,
	EUR_CHF,
	GBP_CHF,
	USD_CAD,
	EUR_GBP,
	CAD_HKD,
	CHF_HKD,
	GBP_HKD;
	
	/**
	 * Display order. NONE sits at index 0, so indexInOrder gives 0 both for NONE and for the pairs
	 * left out here: USD_HKD, HKD_JPY and the HKD crosses.
	 */
	private static final CurrencyPair orderedPairs[] = 
	{ NONE, 
			USD_JPY,
			EUR_USD,
			EUR_JPY,
			USD_CHF,
			USD_CAD, 
			GBP_USD,
			AUD_USD,
			NZD_USD,
			GBP_JPY,
			AUD_JPY,
			NZD_JPY,
			CHF_JPY,
			CAD_JPY,
			EUR_CHF,
			GBP_CHF,
			EUR_GBP
			};

	/**
	 * Find the CurrencyPair for a pair code, or NONE if there is none.
	 * @param pairCode
	 */
	public static CurrencyPair fromCode(String pairCode) {
		// NONE's code is "", so a null, empty or unknown code yields NONE.
		CurrencyPair result = NONE;
		for (CurrencyPair pair : CurrencyPair.values())
		{
			if (pair.getCode().equals(pairCode))
			{
				result = pair;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the shared array itself, so callers must not write to it.
	 */
	public static CurrencyPair[] getOrderedPairs() {
		return orderedPairs;
	}
	
	public static String getDisplayName(Context context, String pairCode) {
		return fromCode(pairCode).getName(context);
	}
    
    /**
     * Pair codes by ordinal; NONE has an empty code.
     */
    private static final String pairCodes[] = 
    { 		"", 
				"EURUSD", "USDJPY", "GBPUSD",
				"AUDUSD", "EURJPY", "USDHKD", "NZDUSD", "HKDJPY", "GBPJPY", "AUDJPY",
				"NZDJPY", "CADJPY", "CHFJPY", "USDCHF", "EURCHF", "GBPCHF", "USDCAD", "EURGBP",
			"CADHKD", "CHFHKD", "GBPHKD" 
			}; 

    // What coin icons to show for each currency pair selection list
    private static final int flagResIds[] =
    {
    		0, R.drawable.main_000_lb_eur_usd, R.drawable.main_000_lb_usd_jpy,
    			R.drawable.main_000_lb_gbp_usd, R.drawable.main_000_lb_aud_usd, R.drawable.main_000_lb_eur_jpy, R.drawable.main_000_lb_usd_hkd,
    			R.drawable.main_000_lb_nzd_usd, R.drawable.main_000_lb_hkd_jpy, R.drawable.main_000_lb_gbp_jpy, R.drawable.main_000_lb_aud_jpy,
    			R.drawable.main_000_lb_nzd_jpy, R.drawable.main_000_lb_cad_jpy, R.drawable.main_000_lb_chf_jpy, R.drawable.main_000_lb_usd_chf,
    			R.drawable.main_000_lb_eur_chf, R.drawable.main_000_lb_gbp_chf,
    		R.drawable.main_000_lb_usd_cad, R.drawable.main_000_lb_eur_gbp, 0,	
    			0, 0,
    	};
    
    /**
     * Indexed by ordinal, like pairCodes. For example, EUR_USD maps to USD_HKD, and CAD_JPY and
     * HKD_JPY itself map to HKD_JPY. USD_CAD maps to CAD_HKD. NONE, USD_HKD and the HKD crosses
     * have no cross pair.
     */
    private static final CurrencyPair[] crossPairs =
    { 	NONE, USD_HKD, HKD_JPY, USD_HKD, 
    			USD_HKD, HKD_JPY, NONE, USD_HKD, HKD_JPY, HKD_JPY, HKD_JPY, HKD_JPY, HKD_JPY, HKD_JPY, 
    			CHF_HKD, CHF_HKD, CHF_HKD, CAD_HKD, GBP_HKD,
    			NONE, NONE, NONE,
    };

    
	/**
	 * Position of this pair in the ordered pair list, or 0 if it is not in it.
	 */
	public int indexInOrder() {
		for (int i=0; i<orderedPairs.length; ++i)
		{
			if (this == orderedPairs[i])
				return i;
		}
		return 0;
	}

    /**
     * Localized display name of this pair.
     * @param ctx
     */
    public String getName(Context ctx) {
    	// Needs one entry per constant in declaration order, starting with NONE.
    	return ctx.getResources().getStringArray(R.array.currencypair_names)[this.ordinal()];
    }
    
    /**
     * Get the resource id of the icon for this currency pair, or 0 if there is none.
     */
    public int getIconRes() {
    	// 0 for NONE and for CAD_HKD, CHF_HKD and GBP_HKD, which have no icon.
    	return flagResIds[this.ordinal()];
    }

    /**
     * Lower-case pair name without the underscore, e.g. "eurusd".
     */
    public String getNameKey() {
    	// For example, USD_JPY gives "usdjpy" and NONE gives "none".
    	return this.name().replace("_", "").toLowerCase();
    }

	/**
	 * Whether this is one of the HKD cross pairs.
	 */
	private boolean isHkdCross() {
		return this == CurrencyPair.CAD_HKD || this == CurrencyPair.CHF_HKD || this == CurrencyPair.GBP_HKD;
	}
	
	/**
	 * Number of decimal digits of this pair: 3 for the JPY pairs, else 5.
	 */
	public int getDecimals() {
		switch (this) {
		case USD_JPY:
		case EUR_JPY:
		case GBP_JPY:
		case AUD_JPY:
		case NZD_JPY:
		case HKD_JPY:
		case CAD_JPY:
		case CHF_JPY:
			return 3;
		default:
			return 5;
		}
	}

	/**
	 * トレード単位を取得する。
	 * 取得できなかった場合、デフォルト値
	 * 通貨ペア	トレード単位
	 * AUD/JPY		10000
	 * CAD/JPY		10000
	 * CHF/JPY		10000
	 * EUR/JPY		10000
	 * GBP/JPY		10000
	 * NZD/JPY		10000
	 * USD/JPY		10000
	 * HKD/JPY		100000
	 */
	public int getTradeUnit() {
		/**
		 * トレード単位
		 */
		String tradeUnit = "";
		
		// A configured value wins. A missing config, an empty value or "0" falls back to 100000
		// for HKD_JPY and 10000 otherwise. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		ForexSettings.CurrencyConfig config = ForexAndroidApplication.getInstance().findPairConfig(this);
		if (config != null) {
			tradeUnit = config.getTradeUnit();
		}

		if (AppUtil.isNullOrEmpty(tradeUnit) || tradeUnit.equals("0")) {
			switch (this) {
			case HKD_JPY:
				tradeUnit = "100000";
				break;
			default:
				tradeUnit = "10000";
			break;}
		}

		return Integer.parseInt(tradeUnit);
	}
	
	/**
	 * False when the cross pair of this pair is HKD_JPY.
	 */
	public boolean supportsFraction() {
		// By crossPairs this is false for every JPY pair, HKD_JPY included.
		switch (this.getCrossPair()) {
		case HKD_JPY:
			return false;
		default:
			return true;
		}
	}
	
	/**
	 * Whether the product can be traded at all.
	 */
	public boolean isQuoted() {
		// NONE, USD_HKD, HKD_JPY, USD_CAD and the HKD crosses are never quoted. For other pairs
		// the rate list decides: a pair missing from a loaded list is not quoted, and before any
		// list arrives every such pair counts as quoted.
		boolean result = false;
		if (this == CurrencyPair.NONE)
			result = false;
		else if(this.isHkdCross())
			result = false;
		else if(this == CurrencyPair.USD_HKD || this == CurrencyPair.HKD_JPY || this == CurrencyPair.USD_CAD)
			result = false;
		else if (MainActivity.rateList != null) {
			for (RateList.Rate rate : MainActivity.rateList.getRates())
			{
				if (rate.getPairCode().equals(this.getCode()))
				{
					result = rate.isTradeEnabled();
					break;
				}
			}
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Whether this is the last pair of the ordered pair list.
	 */
	public boolean isLastPair() {
		// True only for EUR_GBP.
		return this == orderedPairs[orderedPairs.length - 1];
	}

    /**
     * The pair code of this pair, e.g. "EURUSD".
     */
    public String getCode() {
    	return pairCodes[this.ordinal()];
    }
    
    /**
     * Get the HKD pair used to cross this pair,
     * e.g. CAD_JPY.getCrossPair() == HKD_JPY
     */
	public CurrencyPair getCrossPair() {
		return crossPairs[this.ordinal()];
	}
	

    /**
     * 文字列をフォーマットします。
     * @param src 変換元の数値
     * @param code 通貨ペア
     * @return フォーマット後の文字列
     */
	public static String formatRate(String src, String code) {
        // Pads with zeros up to the precision from getPairPrecision, adding a dot when there is no
        // fraction. Existing digits are never cut. With precision 3, "110.5" becomes "110.500" and
        // "110" becomes "110.000".
        StringBuilder sb = new StringBuilder();
        int decimals = ForexAndroidApplication.getInstance().getPairPrecision(CurrencyPair.fromCode(code));
        String strSrc = String.valueOf(src);
        int differenceLow = 0;
		String strArray[] = strSrc.split("\\.");
        sb.append(strSrc);
        if (strArray.length > 1) {
        	// 小数点付き
        	differenceLow = strArray[1].length();
        }
        if (differenceLow == 0) {
            sb.append(".");
        }
		for (; differenceLow < decimals; differenceLow++) {
            sb.append("0");
        }
        return sb.toString();
    }

	/**
	 * Formats an amount with the precision of this pair.
	 * @param amount
	 */
	public String formatAmount(double amount) {
		// Uses getPairPrecision, not getDecimals, for the number of places.
		int decimalPlaces = ForexAndroidApplication.getInstance().getPairPrecision(this);

		double d = AppUtil.truncateDecimals(amount, decimalPlaces);

		return AppUtil.createDecimalFormat(decimalPlaces).format(d);
	}


}
