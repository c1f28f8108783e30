package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The stand-in's market: one seeded random walk per currency pair, moved forward to the time of
 * every request (a step per {@link #STEP_MILLIS} ms that passed). The previous close is taken at
 * each Hong Kong midnight, and the day's high and low of the bid follow the walk. The server starts
 * with a day of history already walked (a step a minute), so the first quotes have a real range.
 * The market, trade and chart stand-ins all read it.
 */
public final class Rates {

	public static final long STEP_MILLIS = 250;
	private static final long MINUTE = 60000;
	private static final int MAX_HISTORY = 10000;

	/** A pair of the table: code as the app sends it ("USDJPY"), display name, decimals. */
	public static final class Pair {
		public final String code;
		public final String name;
		public final int precision;
		final double base;
		final int spreadPoints;
		final double volatilityPoints;

		Pair(String code, double base, int spreadPoints, double volatilityPoints) {
			this.code = code;
			this.name = code.substring(0, 3) + "/" + code.substring(3);
			this.precision = code.endsWith("JPY") ? 3 : 5;
			this.base = base;
			this.spreadPoints = spreadPoints;
			this.volatilityPoints = volatilityPoints;
		}

		/** One point: the last decimal (0.001 for JPY pairs, 0.00001 for the others). */
		public double point() {
			return Math.pow(10, -precision);
		}

		/** One pip: ten points. */
		public double pip() {
			return point() * 10;
		}

		public String format(double value) {
			return new BigDecimal(value).setScale(precision, RoundingMode.HALF_UP).toPlainString();
		}
	}

	/** A pair's quote at one moment. direction: 0 no change, 1 up, 2 down (since the last move). */
	public static final class Quote {
		public final Pair pair;
		public final long time;
		public final double bid;
		public final double ask;
		public final double high;
		public final double low;
		public final double prevClose;
		public final int direction;

		Quote(Pair pair, long time, double bid, double high, double low, double prevClose, int direction) {
			this.pair = pair;
			this.time = time;
			this.bid = bid;
			this.ask = bid + pair.spreadPoints * pair.point();
			this.high = high;
			this.low = low;
			this.prevClose = prevClose;
			this.direction = direction;
		}

		/** Change against the previous close, in pips with one decimal and a sign ("+12.3"). */
		public String changePips() {
			BigDecimal pips = new BigDecimal((bid - prevClose) / pair.pip()).setScale(1, RoundingMode.HALF_UP);
			return (pips.signum() > 0 ? "+" : "") + pips.toPlainString();
		}

		/** The previous close as an integer scaled by 10^precision ("148203" for 148.203). */
		public String prevCloseScaled() {
			return new BigDecimal(prevClose).setScale(pair.precision, RoundingMode.HALF_UP).unscaledValue().toString();
		}
	}

	/** A point of the walk's history: time and bid. */
	public static final class Tick {
		public final long time;
		public final double bid;

		Tick(long time, double bid) {
			this.time = time;
			this.bid = bid;
		}
	}

	private static final class Walk {
		final Pair pair;
		double bid;
		double high;
		double low;
		double prevClose;
		int direction;
		final List<Tick> history = new ArrayList<Tick>();

		Walk(Pair pair) {
			this.pair = pair;
			bid = high = low = prevClose = round(pair, pair.base);
		}

		void step(Random random, double sigmaPoints, double reversion) {
			double next = bid + random.nextGaussian() * sigmaPoints * pair.point();
			// a slight pull back to the base keeps the walk near it over long runs
			next = round(pair, next + (pair.base - next) * reversion);
			direction = next > bid ? 1 : next < bid ? 2 : direction;
			bid = next;
			high = Math.max(high, bid);
			low = Math.min(low, bid);
		}

		void newDay() {
			prevClose = bid;
			high = low = bid;
		}

		void record(long time) {
			history.add(new Tick(time, bid));
			if (history.size() > MAX_HISTORY) {
				history.remove(0);
			}
		}

		Quote quote(long time) {
			return new Quote(pair, time, bid, high, low, prevClose, direction);
		}
	}

	private static final Map<String, Walk> walks = new LinkedHashMap<String, Walk>();
	private static final Random random = new Random(20261216L);
	private static final TimeZone HONG_KONG = TimeZone.getTimeZone("Asia/Hong_Kong");
	private static long time;

	static {
		pair("EURUSD", 1.08500, 8, 1.5);
		pair("USDJPY", 148.200, 5, 1.5);
		pair("GBPUSD", 1.26500, 12, 2);
		pair("AUDUSD", 0.65500, 10, 1.5);
		pair("EURJPY", 160.800, 12, 2);
		pair("NZDUSD", 0.59500, 15, 1.5);
		pair("GBPJPY", 187.500, 20, 3);
		pair("AUDJPY", 97.100, 15, 1.5);
		pair("NZDJPY", 88.200, 20, 1.5);
		pair("CADJPY", 108.900, 20, 1.5);
		pair("CHFJPY", 168.300, 25, 2);
		pair("USDCHF", 0.88000, 12, 1.5);
		pair("EURCHF", 0.95500, 20, 1.5);
		pair("GBPCHF", 1.11300, 30, 2);
		pair("EURGBP", 0.85800, 15, 1);
		// the app values HKD profits at these (it lists neither pair)
		pair("USDHKD", 7.80000, 20, 0.5);
		pair("HKDJPY", 19.000, 10, 1);
		// a day of history, a step a minute (a minute's spread of 240 fine steps)
		long now = System.currentTimeMillis();
		time = now - 24 * 60 * MINUTE;
		while (time + MINUTE <= now) {
			advance(time + MINUTE, MINUTE);
		}
	}

	private Rates() {
	}

	private static void pair(String code, double base, int spreadPoints, double volatilityPoints) {
		walks.put(code, new Walk(new Pair(code, base, spreadPoints, volatilityPoints)));
	}

	private static double round(Pair pair, double value) {
		return new BigDecimal(value).setScale(pair.precision, RoundingMode.HALF_UP).doubleValue();
	}

	/** Walks every pair from the last time to {@code to}, a step per {@code stepMillis}. */
	private static void advance(long to, long stepMillis) {
		long steps = (to - time) / stepMillis;
		if (steps <= 0) {
			return;
		}
		double fineSteps = stepMillis / (double) STEP_MILLIS;
		for (long i = 1; i <= steps; i++) {
			long at = time + i * stepMillis;
			boolean newDay = day(at - stepMillis) != day(at);
			for (Walk walk : walks.values()) {
				if (newDay) {
					walk.newDay();
				}
				walk.step(random, walk.pair.volatilityPoints * Math.sqrt(fineSteps), 0.00002 * fineSteps);
			}
		}
		time += steps * stepMillis;
		for (Walk walk : walks.values()) {
			walk.record(time);
		}
	}

	/** The Hong Kong day number of a time (Hong Kong keeps no summer time). */
	private static long day(long millis) {
		return (millis + HONG_KONG.getOffset(millis)) / (24 * 60 * MINUTE);
	}

	/** Moves the market to now. Long pauses are caught up a minute at a time. */
	private static void catchUp() {
		long now = System.currentTimeMillis();
		if (now - time > 10 * MINUTE) {
			advance(now - MINUTE, MINUTE);
		}
		advance(now, STEP_MILLIS);
	}

	/** The pair codes of the table, in table order. */
	public static List<String> codes() {
		return new ArrayList<String>(walks.keySet());
	}

	/** The pair with that code, or null. */
	public static Pair pair(String code) {
		Walk walk = walks.get(code);
		return walk == null ? null : walk.pair;
	}

	/** The current quote of a pair (null for a code outside the table). */
	public static synchronized Quote quote(String code) {
		catchUp();
		Walk walk = walks.get(code);
		return walk == null ? null : walk.quote(time);
	}

	/** The current quotes of every pair, in table order. */
	public static synchronized List<Quote> quotes() {
		catchUp();
		List<Quote> quotes = new ArrayList<Quote>();
		for (Walk walk : walks.values()) {
			quotes.add(walk.quote(time));
		}
		return quotes;
	}

	/** The walk's history of a pair up to now, oldest first (a point a minute, then one per request). */
	public static synchronized List<Tick> history(String code) {
		catchUp();
		Walk walk = walks.get(code);
		return walk == null ? Collections.<Tick>emptyList() : new ArrayList<Tick>(walk.history);
	}
}
