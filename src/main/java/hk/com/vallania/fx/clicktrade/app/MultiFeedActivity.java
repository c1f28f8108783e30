/*
 * Shows a live bid/ask quote for one currency pair, with each side shifted by a per-pair,
 * per-position amount taken from the server's multifeed range info. A rate is looked up by pair
 * code in the shared MainActivity.rateList and passed to updateBidAsk, which subtracts the offset
 * from the bid and adds it to the ask. It then splits each price into three display parts, draws
 * movement arrows against the previous quote, and fills the spread field when the layout has one.
 * The last raw bid and ask are kept in previousBid/previousAsk, so a later call with a null rate
 * can redraw from them.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.widget.ImageView;
import android.widget.TextView;

import app.alert.AppUtil;
import app.quote.CurrencyPair;
import app.request.DelegatingHandler;
import app.trade.request.MultifeedRangesRequest;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.RateList;

import java.math.BigDecimal;

/**
 * マルチフィード対応のメインコードだけを分離させます。
 */
public abstract class MultiFeedActivity extends MainActivity {
    /**
     * Subclasses name the pair; getPrice uses it for the offset lookup and updateBidAsk uses its
     * code when no rate is given.
     */
    public abstract CurrencyPair getPair();

    /**
     * Together with the pair, selects which offset getPrice reads from the server info.
     */
    public abstract long getPositionId();

    /**
     * Built lazily by getLoadingHandler, so every caller on this screen gets the same handler
     * instance.
     */
    private DelegatingHandler loadingHandler = null;

    /** The rate request of this screen, made on first use. */
    public DelegatingHandler getLoadingHandler() {
        if (loadingHandler == null) {
            loadingHandler = createRateTask();
        }
        return loadingHandler;
    }

    /**
     * Same as findRate: the last entry in the shared rate list with this pair's code, or null.
     */
    public RateList.Rate resolvePairEntry(CurrencyPair pair) {
        return findRate(pair);
    }

    public void applyPairEntry(RateList.Rate rate) {
        updateBidAsk(rate);
    }

    /**
     * ビット/アスク表示を更新
     */
    @Override
    public void updateBidAsk(RateList.Rate rate) {
        // The whole redraw is skipped when the base class says not to update, and
        // previousBid/previousAsk then stay as they were.
        if (!shouldUpdateAsk()) {
            return;
        }

        String bid, ask;
        // A null rate redraws from the last stored quote; before any quote has arrived both are
        // null and the method returns below.
        if (rate != null) {
            bid = rate.getBid();
            ask = rate.getAsk();
        } else {
            bid = previousBid;
            ask = previousAsk;
        }

        if (bid == null || ask == null) {
            return;
        }

        TextView bidLeft = (TextView) findViewById(R.id.txt_bit_left);
        TextView bidMiddle = (TextView) findViewById(R.id.txt_bit_middle);
        TextView bidRight = (TextView) findViewById(R.id.txt_bit_right);
        TextView askLeft = (TextView) findViewById(R.id.txt_ask_left);
        TextView askMiddle = (TextView) findViewById(R.id.txt_ask_middle);
        TextView askRight = (TextView) findViewById(R.id.txt_ask_right);

        float price = getPrice();
        // The bid is shown lowered by the offset, and BigDecimal keeps the subtraction free of
        // float error until the final conversion. Example: bid "1.2345" with a price of 0 gives
        // 1.2345; a nonzero price moves the bid down by that amount.
        float bp = new BigDecimal(bid).subtract(new BigDecimal(price)).floatValue();
        // With no rate object the pair code comes from getPair, so the fallback redraw still
        // formats with the right precision.
        String pairCode = rate != null ? rate.getPairCode() : getPair().getCode();
        // formatRate shapes the number for the pair, and splitRate breaks it into left, middle and
        // right pieces that go to the three text views.
        String[] bidParts = MainActivity.splitRate(CurrencyPair.formatRate(Float.toString(bp), pairCode));
        bidLeft.setText(bidParts[0]);
        bidMiddle.setText(bidParts[1]);
        bidRight.setText(bidParts[2]);

        // The ask is shifted the other way, up by the same offset, so the shown spread widens by
        // twice the price.
        float ap = new BigDecimal(ask).add(new BigDecimal(price)).floatValue();
        String[] askParts = MainActivity.splitRate(CurrencyPair.formatRate(Float.toString(ap), pairCode));
        askLeft.setText(askParts[0]);
        askMiddle.setText(askParts[1]);
        askRight.setText(askParts[2]);

        // 矢印を更新
        ImageView imgBidArrow = (ImageView) findViewById(R.id.img_bit_arrow);
        // The arrows compare against previousBid/previousAsk before they are overwritten at the
        // end, so this must stay ahead of those assignments.
        updateArrow(previousBid, bid, imgBidArrow);

        ImageView imgAskArrow = (ImageView) findViewById(R.id.img_ask_arrow);
        updateArrow(previousAsk, ask, imgAskArrow);

        //ビッドアスクの差を更新。
        TextView txtSpread = (TextView) findViewById(R.id.txt_bit_ask_diff);
        // Not every layout using this class has a spread field, so a missing view is skipped
        // instead of failing.
        if (txtSpread != null) {
            int numDigit = ForexAndroidApplication.getInstance().getPairPrecision(CurrencyPair.fromCode(pairCode));
            // Both prices are first formatted to the pair's precision, so the difference is
            // computed on the same digits the user sees.
            txtSpread.setText(AppUtil.subtractDecimal(AppUtil.formatFloat(bp, numDigit), AppUtil.formatFloat(ap, numDigit)));
        }

        // The raw server bid and ask are stored, not the shifted values, so the next arrow
        // comparison and any fallback redraw start from unshifted quotes.
        previousBid = bid;
        previousAsk = ask;
    }

    /**
     * 通貨ペアとポジションIDに応じた値をサーバ情報から取得（情報が無い場合は 0）
     */
    protected float getPrice() {
        // Returns 0 when no server info is loaded yet, which leaves bid and ask unshifted.
        MultifeedRangesRequest info = ForexAndroidApplication.getInstance().getServerInfo();
        return info != null ? info.getRate(getPair(), getPositionId()) : 0f;
    }

    /**
     * 指定された通貨ペアに合致する Rate オブジェクトを取得（複数ある場合は最後のもの）
     */
    public RateList.Rate findRate(CurrencyPair pair) {
        // Stays null when no entry matches, and updateBidAsk then falls back to the previous
        // quote.
        RateList.Rate bestRate = null;
        // The loop does not stop at the first match, so when one code appears several times the
        // last entry in list order wins.
        for (RateList.Rate rate : MainActivity.rateList.getRates()) {
            if (pair.getCode().equals(rate.getPairCode())) {
                bestRate = rate;
            }
        }
        return bestRate;
    }
}
