/*
 * Builds the getRecentCurrencyPairList request, sent with the application's language as "lng", and
 * holds the reply as an input time plus one Rate per currency pair row. parseRows takes the first
 * row's first cell as the input time and turns each later row into a Rate through createRate,
 * which fills missing trailing cells with empty strings. The fields, the no-argument constructor
 * and createRate are protected and open to subclasses. RateList and Rate are both Parcelable, and
 * each writes its fields in the order its Parcel constructor reads them.
 */
package hk.com.vallania.fx.clicktrade.http;

import android.os.Parcel;
import android.os.Parcelable;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import app.alert.AppUtil;
import app.quote.CurrencyPair;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RateList extends AbstractParam implements Parcelable {

    public static class Rate implements Parcelable {

        public static final Creator<Rate> CREATOR = new Creator<Rate>() {

            @Override
            public Rate createFromParcel(Parcel source) {
                return new Rate(source);
            }

            @Override
            public Rate[] newArray(int size) {
                return new Rate[size];
            }
        };

        private final String ask;
        private final String bid;
        private final String change;
        private final String changeRate;
        private final String endRate;
        private final String high;
        private final String low;
        private final String pairCode;
        private final String pairName;
        private final String tradeEnabledFlag;

        protected Rate(Parcel source) {
            // Arguments are evaluated left to right, so the ten reads fill pairCode through
            // tradeEnabledFlag in the order writeToParcel writes them.
            this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(),
                    source.readString(), source.readString());
        }

        protected Rate(String pairCode, String pairName, String bid, String ask, String endRate, String high, String low, String change, String changeRate, String tradeEnabledFlag) {
            this.pairCode = pairCode;
            this.pairName = pairName;
            this.bid = bid;
            this.ask = ask;
            this.endRate = endRate;
            this.high = high;
            this.low = low;
            this.change = change;
            this.changeRate = changeRate;
            this.tradeEnabledFlag = tradeEnabledFlag;
        }

        public String getAsk() {
            return ask;
        }

        public String getBid() {
            return bid;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getChange() {
            return change;
        }

        public String getEndRate() {
            return endRate;
        }
        
        /**
         * Treats endRate as an integer count of units of 10 to the minus precision. With endRate
         * "12345" and precision 2, 12345 divided by 100 gives "123.45", which
         * CurrencyPair.formatRate then formats for the pair. Dividing by a power of ten always
         * terminates, so divide needs no rounding mode. A null or empty endRate is returned
         * unchanged, and non-numeric text throws NumberFormatException from BigDecimal.
         */
        public String getFormattedEndRate() {
            String formattedEndRate = endRate;
            if (AppUtil.isNullOrEmpty(formattedEndRate) == false) {
                CurrencyPair currencyPair = CurrencyPair.fromCode(pairCode);
                int pairPrecision = ForexAndroidApplication.getInstance().getPairPrecision(currencyPair);
                formattedEndRate = CurrencyPair.formatRate(new BigDecimal(endRate).divide(new BigDecimal(Math.pow(10, pairPrecision))).toString(), pairCode);
            }
            
            return formattedEndRate;
        }

        public String getChangeRate() {
            return changeRate;
        }

        public String getPairCode() {
            return pairCode;
        }

        /**
         * Only the exact string "1" counts as enabled; the empty string that getValueAt returns
         * for a missing tenth cell means disabled.
         */
        public boolean isTradeEnabled() {
            return tradeEnabledFlag.equals("1");
        }

        @Override
        public String toString() {
            return "Rate [tsukaPairCode=" + pairCode + ", tsukaPairName=" + pairName + ", bidRate=" + bid + ", askRate=" + ask + ", endRate" + endRate + ", bitRateHigh=" + high
                    + ", bitRateLow=" + low + ", change=" + change + ", isEnableTradeFlg" + tradeEnabledFlag + "]";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pairCode);
            dest.writeString(pairName);
            dest.writeString(bid);
            dest.writeString(ask);
            dest.writeString(endRate);
            dest.writeString(high);
            dest.writeString(low);
            dest.writeString(change);
            dest.writeString(changeRate);
            dest.writeString(tradeEnabledFlag);
        }

    }

    public static RateList create() {
        return new RateList();
    }

    public static final Creator<RateList> CREATOR = new Creator<RateList>() {

        @Override
        public RateList createFromParcel(Parcel source) {
            return new RateList(source);
        }

        @Override
        public RateList[] newArray(int size) {
            return new RateList[size];
        }
    };
    protected String inputTime = "";
    protected List<Rate> rates = new ArrayList<Rate>();
    private final String language;

    /**
     * Reads the language once, so later changes to the application's language do not affect this
     * object.
     */
    protected RateList() {
        language = ForexAndroidApplication.getInstance().getLanguage();

    }

    /**
     * The rates field initializer has already run, so readTypedList fills that new list. Reads
     * follow writeToParcel: base fields, language, input time, then rates.
     */
    private RateList(Parcel source) {
        readFromParcel(source);
        language = source.readString();
        inputTime = source.readString();
        source.readTypedList(rates, Rate.CREATOR);
    }

    public List<Rate> getRates() {
        return rates;
    }

    protected Rate createRate(final String[] param) {
        return new Rate(getValueAt(param, 0), getValueAt(param, 1), getValueAt(param, 2), getValueAt(param, 3), getValueAt(param, 4), getValueAt(param, 5), getValueAt(param, 6),
                getValueAt(param, 7), getValueAt(param, 8), getValueAt(param, 9));
    }

    @Override
    public String getPath() {
        return super.getPath() + "/getRecentCurrencyPairList";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Always added, even when the language is null, unlike CalendarList, which skips null
        // values.
        params.put("lng", language);
        return params;
    }

    @Override
    public String toString() {
        return "RateList [inputTime=" + inputTime + ", rates=" + rates + ", toString()=" + super.toString() + "]";
    }

    @Override
    protected void parseRows(List<String[]> params) {
        List<Rate> rates = new ArrayList<Rate>();
        // Removing the header row first leaves only pair rows for the loop and shortens the
        // caller's list by one. An empty list throws IndexOutOfBoundsException.
        inputTime = params.remove(0)[0];
        for (String[] param : params) {
            rates.add(createRate(param));
        }
        // A new list replaces the old one, so earlier getRates results are not updated.
        this.rates = rates;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeBaseToParcel(dest, flags);
        dest.writeString(language);
        dest.writeString(inputTime);
        dest.writeTypedList(rates);
    }

    /**
     * Returns "" for any index past the end: a row of eight cells yields "" for indexes 8 and 9,
     * so short rows do not throw in createRate.
     */
    protected String getValueAt(String rateArray[], int index) {

        if (rateArray.length >= index + 1) {
            return rateArray[index];
        } else {
            return "";
        }
    }

    public String getInputTime() {
        return inputTime;
    }

    public String getLanguage() {
        return language;
    }

}
