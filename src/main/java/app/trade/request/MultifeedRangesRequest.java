/*
 * Requests rate ranges for a set of currency pair codes and looks up a rate by value. getParams
 * sends each code as an indexed tka[i].tkt parameter, and parseRows turns every row after the
 * timestamp into a RateRange. getRate then filters those ranges by pair and matches the value
 * against their from/to bounds. Bounds and rates stay strings until getRate parses them.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AbstractParam;
import hk.com.vallania.fx.clicktrade.http.Session;
import app.quote.CurrencyPair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultifeedRangesRequest extends AbstractParam  {

    private String inputTime = "";

    private List<RateRange> ranges = Collections.emptyList();

    private final Session session;

    /**
     * Pair codes to request; a null array sends no tka parameters, and codes ["A","B"] give
     * tka[0].tkt=A and tka[1].tkt=B.
     */
    private final String[] tkts;

    private MultifeedRangesRequest(final Session session, final String[] tkts) {
        this.session = session;
        this.tkts = tkts;
    }

    /**
     * Passes the session and codes through without a null check.
     */
    public static MultifeedRangesRequest of(final Session session, final String[] tkts) {
        return new MultifeedRangesRequest(session, tkts);
    }

    @Override
    public String getPath() {
        return super.getPath() + "/getMultifeedRanges";
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    @Override
    public Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<String, String>();
        if (this.tkts != null) {
            for (int i = 0; i < this.tkts.length; i++) {
                params.put("tka[" + i + "].tkt", this.tkts[i]);
            }
        }
        return params;
    }

	@Override
	protected void parseRows(List<String[]> rows) {
		final List<RateRange> ranges = new ArrayList<RateRange>();
		final int CE = 0;

	    // Row 0 holds only the timestamp; each following row needs four cells: pair code, from, to
	    // and rate.
	    this.inputTime = rows.remove(CE)[CE];

		for (final String[] row : rows) {
			ranges.add(new RateRange(row[0], row[1], row[2], row[3]));
		}

		this.ranges = ranges;
	}

    /**
     * Returns the rate of the range containing the value, or of the range with
     * the highest upper bound when the value lies above all ranges.
     */
    public float getRate(final CurrencyPair currencyPair, final long value) {
        // Ranges 1–100 at "0.5" and 101–500 at "0.3" give 0.5 for value 50, and 0.3 for value 800
        // because 800 exceeds the top bound 500. With ranges 1–100 and 200–500, value 150 falls in
        // the gap, so the result stays empty and 0 is returned, as it is when no range matches the
        // pair.
        final List<RateRange> ranges = filterRanges(currencyPair);
        String result = "";
        String result2 = "";
        long maximum = Long.MIN_VALUE;
        for (int i = 0; i < ranges.size(); i++) {
            final RateRange range = ranges.get(i);
            // Non-numeric bounds or rates throw NumberFormatException from these parse calls.
            final long from = Long.parseLong(RateRange.getFrom(range));
            final long to = Long.parseLong(RateRange.getTo(range));
            // If ranges overlap, the last matching one in list order wins.
            if (from <= value && value <= to) {
                result = RateRange.getRate(range);
            }
            // Strict comparison keeps the first range when two share the highest upper bound.
            if (maximum < to) {
                result2 = RateRange.getRate(range);
                maximum = to;
            }
        }
        // When some upper bound reaches the value, only a containing range may supply the rate.
        if (maximum >= value) {
            result2 = result;
        }
        if (!result2.equals("")) {
            return Float.parseFloat(result2);
        } else {
            return 0;
        }
    }

    public List<RateRange> filterRanges(final CurrencyPair currencyPair) {
        final List<RateRange> result = new ArrayList<RateRange>();
        for (final RateRange range : this.ranges) {
            // Matching is exact string equality against the pair code, and the result keeps parse
            // order.
            if (range.getTkt().equals(currencyPair.getCode())) {
                result.add(range);
            }
        }
        return result;
    }

    public static class RateRange {

        private String tkt;

        private String from;

        private String to;

        private String rate;

        private RateRange(final String tkt, final String from, final String to, final String rate) {
            this.tkt = tkt;
            this.from = from;
            this.to = to;
            this.rate = rate;
        }

        static String getFrom(final RateRange range) {
            return range.from;
        }

        static String getRate(final RateRange range) {
            return range.rate;
        }

        static String getTo(final RateRange range) {
            return range.to;
        }

        public String getTkt() {
            return this.tkt;
        }

    }

}
