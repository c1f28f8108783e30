package stub;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import stub.StubServer.Reply;
import stub.StubServer.Request;

/**
 * Stand-in server: the requests of the chart area. Price history (yonhonneList) and ticks
 * (tickList) come from the {@link Rates} walk: bars of an interval are the walk's points grouped
 * by Hong Kong time, and bars older than the walk's history are a seeded walk per pair and
 * interval going back from the oldest real bar, so a chart always has {@link #BARS} bars. The
 * chart widget's PNG (wdgt_055_PAIR_INTERVAL.png) is drawn from the same bars.
 */
final class ChartApi {

	/** Bars sent on a first load; the app keeps about 300. */
	static final int BARS = 300;
	/** Interval codes indexed by the typ the app sends (its Interval ordinal). */
	static final String[] CODES = { "tick", "01min", "05min", "10min", "30min", "60min", "day", "week", "month",
			"15min", "240min", "480min" };
	/** Bar length in minutes by typ; 0 for ticks, -1 for calendar months. */
	private static final int[] MINUTES = { 0, 1, 5, 10, 30, 60, 1440, 10080, -1, 15, 240, 480 };
	private static final long MINUTE = 60000;
	private static final TimeZone HONG_KONG = TimeZone.getTimeZone("Asia/Hong_Kong");
	private static final int WIDGET_WIDTH = 320;
	private static final int WIDGET_HEIGHT = 160;

	private ChartApi() {
	}

	/** A bar: start time and prices. */
	static final class Bar {
		final long time;
		final double open, high, low, close;

		Bar(long time, double open, double high, double low, double close) {
			this.time = time;
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
		}
	}

	static void register(StubServer server) {
		server.route("yonhonneList", ChartApi::yonhonneList);
		server.route("tickList", ChartApi::tickList);
		for (String code : Rates.codes()) {
			for (int typ = 0; typ < CODES.length; typ++) {
				final int t = typ;
				server.route("wdgt_055_" + code + "_" + CODES[typ] + ".png",
						req -> new Reply(200, "image/png", widgetImage(code, t)));
			}
		}
	}

	private static Reply yonhonneList(Request req) {
		Rates.Pair pair = Rates.pair(req.param("tkt"));
		int typ = parseTyp(req.param("typ"));
		if (pair == null || typ <= 0) {
			return Reply.error("1", "No chart for this currency pair and interval.");
		}
		long since = parseTime(req.param("ymd"), "yyyyMMddHHmm");
		List<String[]> rows = header(pair);
		String previous = "";
		for (Bar bar : bars(pair, typ)) {
			// the app updates the bar of its latest time in place and appends newer ones
			if (bar.time >= since) {
				rows.add(new String[] { Clock.format("yyyyMMddHHmm", new Date(bar.time)), pair.format(bar.open),
						pair.format(bar.high), pair.format(bar.low), pair.format(bar.close), previous });
			}
			previous = pair.format(bar.close);
		}
		return Reply.ok(rows);
	}

	private static Reply tickList(Request req) {
		Rates.Pair pair = Rates.pair(req.param("tkt"));
		if (pair == null) {
			return Reply.error("1", "No chart for this currency pair.");
		}
		long since = parseTime(req.param("ymd"), "yyyyMMddHHmmss");
		List<Rates.Tick> history = Rates.history(pair.code);
		List<String[]> rows = header(pair);
		double previous = Double.NaN;
		// the app appends every tick it gets, so only the ones after the given second are sent
		for (Rates.Tick tick : history.subList(Math.max(0, history.size() - BARS), history.size())) {
			if (tick.time / 1000 * 1000 > since) {
				rows.add(new String[] { Clock.format("yyyyMMddHHmmss", new Date(tick.time)), pair.format(tick.bid),
						Double.isNaN(previous) ? "" : pair.format(previous) });
			}
			previous = tick.bid;
		}
		return Reply.ok(rows);
	}

	/** The pair line and the current bid, previous close and change. */
	private static List<String[]> header(Rates.Pair pair) {
		Rates.Quote quote = Rates.quote(pair.code);
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { pair.code, pair.name });
		rows.add(new String[] { pair.format(quote.bid), pair.format(quote.prevClose),
				pair.format(quote.bid - quote.prevClose) });
		return rows;
	}

	private static int parseTyp(String typ) {
		try {
			int value = Integer.parseInt(typ);
			return value >= 0 && value < CODES.length ? value : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** A Hong Kong time the app sent back, or Long.MIN_VALUE when there is none. */
	private static long parseTime(String text, String pattern) {
		if (text == null || text.isEmpty()) {
			return Long.MIN_VALUE;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(HONG_KONG);
		format.setLenient(false);
		try {
			return format.parse(text).getTime();
		} catch (ParseException e) {
			return Long.MIN_VALUE;
		}
	}

	/** Start of the bar of interval typ that holds the given time (Hong Kong calendar). */
	static long barStart(int typ, long time) {
		Calendar calendar = Calendar.getInstance(HONG_KONG);
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (MINUTES[typ] < 0) {
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			return calendar.getTimeInMillis();
		}
		if (MINUTES[typ] == 10080) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			int back = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
			calendar.add(Calendar.DAY_OF_MONTH, -back);
			return calendar.getTimeInMillis();
		}
		long length = MINUTES[typ] * MINUTE;
		long offset = HONG_KONG.getOffset(time);
		return Math.floorDiv(time + offset, length) * length - offset;
	}

	/**
	 * The last {@link #BARS} bars of interval typ up to now, oldest first: the walk's points
	 * grouped into bars, and before the walk's history a seeded walk back from the oldest real bar.
	 */
	static List<Bar> bars(Rates.Pair pair, int typ) {
		List<Rates.Tick> history = Rates.history(pair.code);
		long[] starts = new long[BARS];
		starts[BARS - 1] = barStart(typ, history.get(history.size() - 1).time);
		for (int i = BARS - 2; i >= 0; i--) {
			starts[i] = barStart(typ, starts[i + 1] - 1);
		}
		long first = history.get(0).time;
		Bar[] bars = new Bar[BARS];
		int next = 0;
		double previousClose = Double.NaN;
		int oldestReal = BARS;
		for (int i = 0; i < BARS; i++) {
			if (starts[i] < first) {
				continue;
			}
			long end = i + 1 < BARS ? starts[i + 1] : Long.MAX_VALUE;
			while (next < history.size() && history.get(next).time < starts[i]) {
				previousClose = history.get(next++).bid;
			}
			double open = Double.isNaN(previousClose) ? history.get(next).bid : previousClose;
			double high = open, low = open, close = open;
			while (next < history.size() && history.get(next).time < end) {
				close = history.get(next++).bid;
				high = Math.max(high, close);
				low = Math.min(low, close);
			}
			previousClose = close;
			bars[i] = new Bar(starts[i], open, high, low, close);
			oldestReal = Math.min(oldestReal, i);
		}
		// older bars: a walk back from the oldest real open, the same for the same pair, interval
		// and anchor
		Random random = new Random(pair.code.hashCode() * 31L + typ);
		double length = MINUTES[typ] < 0 ? 30 * 1440 * MINUTE : MINUTES[typ] * MINUTE;
		double sigma = Math.min(pair.volatilityPoints * pair.point() * Math.sqrt(length / Rates.STEP_MILLIS),
				pair.base * 0.01);
		double close = oldestReal < BARS ? bars[oldestReal].open : Rates.quote(pair.code).bid;
		for (int i = oldestReal - 1; i >= 0; i--) {
			double open = close + (pair.base - close) * 0.1 + random.nextGaussian() * sigma;
			double high = Math.max(open, close) + Math.abs(random.nextGaussian()) * sigma / 2;
			double low = Math.min(open, close) - Math.abs(random.nextGaussian()) * sigma / 2;
			bars[i] = new Bar(starts[i], round(pair, open), round(pair, high), round(pair, low), round(pair, close));
			close = bars[i].open;
		}
		List<Bar> list = new ArrayList<Bar>();
		for (Bar bar : bars) {
			list.add(bar);
		}
		return list;
	}

	private static double round(Rates.Pair pair, double value) {
		return Double.parseDouble(pair.format(value));
	}

	/** The widget's chart: a line of the closes of the pair's bars (the tick walk for "tick"). */
	static byte[] widgetImage(String code, int typ) throws IOException {
		Rates.Pair pair = Rates.pair(code);
		List<Double> closes = new ArrayList<Double>();
		if (typ == 0) {
			for (Rates.Tick tick : Rates.history(code)) {
				closes.add(tick.bid);
			}
			closes = closes.subList(Math.max(0, closes.size() - BARS), closes.size());
		} else {
			for (Bar bar : bars(pair, typ)) {
				closes.add(bar.close);
			}
		}
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double close : closes) {
			min = Math.min(min, close);
			max = Math.max(max, close);
		}
		if (max <= min) {
			max = min + pair.point();
		}
		BufferedImage image = new BufferedImage(WIDGET_WIDTH, WIDGET_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, WIDGET_WIDTH, WIDGET_HEIGHT);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0x424242));
		for (int y = WIDGET_HEIGHT / 4; y < WIDGET_HEIGHT; y += WIDGET_HEIGHT / 4) {
			g.drawLine(0, y, WIDGET_WIDTH, y);
		}
		g.setColor(new Color(0x40C0FF));
		g.setStroke(new BasicStroke(1.5f));
		int margin = 8;
		int px = 0, py = 0;
		for (int i = 0; i < closes.size(); i++) {
			int x = closes.size() == 1 ? WIDGET_WIDTH / 2 : i * (WIDGET_WIDTH - 1) / (closes.size() - 1);
			int y = margin + (int) Math.round((max - closes.get(i)) / (max - min) * (WIDGET_HEIGHT - 2 * margin));
			if (i > 0) {
				g.drawLine(px, py, x, y);
			}
			px = x;
			py = y;
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
