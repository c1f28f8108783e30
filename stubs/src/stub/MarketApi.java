package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import stub.StubServer.Reply;
import stub.StubServer.Request;

/**
 * Stand-in server: the requests of the market area. Rates come from {@link Rates}; news, the
 * economic calendar and the messages from the files in stubs/data/market (news and calendar per
 * language). Their times are given there relative to the stand-in's start, so news ages and
 * calendar events come due while it runs; an event's result is only sent once its time has passed.
 * Messages keep a read state per account: the list's header says how many are new, and a message
 * counts as read once a list holding it has been sent. The files that widgets and the settings
 * menu GET (rate list, calendar files, banner) are routed by the file names that the client config
 * (CoreApi, stubs/data/client_config.tsv) puts in their URLs.
 */
final class MarketApi {

	private static final long MINUTE = 60000;
	private static volatile long start = System.currentTimeMillis() / MINUTE * MINUTE;
	private static final Map<String, Set<String>> readMessages = new HashMap<String, Set<String>>();

	private MarketApi() {
	}

	/**
	 * Starts the data files' clock over (news ages and events come due from now) and forgets what
	 * was read. Tests ask for it by the request "market-restart", so that it reaches the server
	 * that answers, whichever class loader started it.
	 */
	private static synchronized Reply restart() {
		start = System.currentTimeMillis() / MINUTE * MINUTE;
		readMessages.clear();
		return Reply.text("0");
	}

	static void register(StubServer server) {
		server.route("getRecentCurrencyPairList", req -> Reply.ok(rateRows()));
		server.route("ratelist.txt", req -> Reply.ok(rateRows()));
		server.route("mainInformation", req -> Reply.ok(news(req)));
		server.route("newsList", req -> Accounts.bySession(req.session) == null ? Accounts.sessionLost() : Reply.ok(news(req)));
		server.route("newsArticle", req -> Accounts.bySession(req.session) == null ? Accounts.sessionLost() : Reply.ok(article(req)));
		server.route("calendarList", req -> Reply.ok(calendar(language(req.param("lng")), req.param("ymd"), "1".equals(req.param("iit")))));
		server.route("cal_en.csv", req -> Reply.ok(calendar("en", null, true)));
		server.route("cal_zh_TW.csv", req -> Reply.ok(calendar("zh_TW", null, true)));
		server.route("cal_zh_CN.csv", req -> Reply.ok(calendar("zh_CN", null, true)));
		server.route("messageList", req -> Accounts.bySession(req.session) == null ? Accounts.sessionLost() : messages(Accounts.bySession(req.session).id));
		server.route("banner.png", req -> new Reply(200, "image/png", banner()));
		server.route("market-restart", req -> restart());
		server.route("banner.html", req -> Reply.text("<html><body>Click Trade: open an account today.</body></html>"));
	}

	/** lng: "2" traditional Chinese, "3" simplified Chinese, anything else English. */
	private static String language(String lng) {
		return "2".equals(lng) ? "zh_TW" : "3".equals(lng) ? "zh_CN" : "en";
	}

	private static String time(String pattern, long millis) {
		return Clock.format(pattern, new Date(millis));
	}

	/** pairCode, name, bid, ask, previous close (scaled), high, low, change, pips vs close, tradable */
	private static List<String[]> rateRows() {
		List<String[]> rows = new ArrayList<String[]>();
		for (Rates.Quote q : Rates.quotes()) {
			rows.add(new String[] { q.pair.code, q.pair.name, q.pair.format(q.bid), q.pair.format(q.ask), q.prevCloseScaled(),
					q.pair.format(q.high), q.pair.format(q.low), String.valueOf(q.direction), q.changePips(), "1" });
		}
		return rows;
	}

	/** The news published by now, newest first: key, yyyyMMddHHmm, headline; sti (from 1) and cnt page it. */
	private static List<String[]> news(Request req) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] item : StubServer.data("market/news_" + language(req.param("lng")) + ".tsv")) {
			rows.add(new String[] { item[0], time("yyyyMMddHHmm", start - Long.parseLong(item[1]) * MINUTE), item[3] });
		}
		rows.sort(Comparator.comparing((String[] row) -> row[1]).reversed());
		int from = req.param("sti") == null ? 0 : Math.max(0, Integer.parseInt(req.param("sti")) - 1);
		int count = req.param("cnt") == null ? rows.size() : Integer.parseInt(req.param("cnt"));
		return new ArrayList<String[]>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
	}

	/** One row for a known key (date, time, source, body); none for an unknown one. */
	private static List<String[]> article(Request req) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] item : StubServer.data("market/news_" + language(req.param("lng")) + ".tsv")) {
			if (item[0].equals(req.param("nsk"))) {
				long published = start - Long.parseLong(item[1]) * MINUTE;
				rows.add(new String[] { time("yyyyMMdd", published), time("HH:mm", published), item[2], item[4] });
			}
		}
		return rows;
	}

	/** When an event of the file falls: "d<days> HH:mm" (or "***": no time) or "m<minutes from start>". */
	private static long eventTime(String when) {
		if (when.startsWith("m")) {
			return start + Long.parseLong(when.substring(1)) * MINUTE;
		}
		String[] dayAndTime = when.substring(1).split(" ");
		long day = Long.parseLong(dayAndTime[0]);
		String[] hm = "***".equals(dayAndTime[1]) ? new String[] { "0", "0" } : dayAndTime[1].split(":");
		java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Hong_Kong"));
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
		calendar.set(java.util.Calendar.MINUTE, Integer.parseInt(hm[1]));
		calendar.set(java.util.Calendar.SECOND, 0);
		calendar.set(java.util.Calendar.MILLISECOND, 0);
		calendar.add(java.util.Calendar.DATE, (int) day);
		return calendar.getTimeInMillis();
	}

	/**
	 * Events in time order (those of day ymd only, when given): div, yyyyMMdd, HH:mm or "***",
	 * label+event, and with the extra items last, estimate and the result, empty until due.
	 */
	private static List<String[]> calendar(String language, String ymd, boolean extraItems) {
		long now = System.currentTimeMillis();
		List<Object[]> events = new ArrayList<Object[]>();
		for (String[] item : StubServer.data("market/calendar_" + language + ".tsv")) {
			long at = eventTime(item[0]);
			String date = time("yyyyMMdd", at);
			if (ymd != null && !ymd.equals(date)) {
				continue;
			}
			String hm = item[0].endsWith("***") ? "***" : time("HH:mm", at);
			String[] row = extraItems ? new String[] { item[1], date, hm, item[2], item[3], item[4], at <= now ? item[5] : "" }
					: new String[] { item[1], date, hm, item[2] };
			events.add(new Object[] { at, row });
		}
		events.sort(Comparator.comparingLong(event -> (Long) event[0]));
		List<String[]> rows = new ArrayList<String[]>();
		for (Object[] event : events) {
			rows.add((String[]) event[1]);
		}
		return rows;
	}

	/**
	 * Header "new messages (1/0), count of new, total", then the messages newest first: id, subject,
	 * body, yyyyMMddHHmmss, "1" when important. They are read from now on for this account.
	 */
	private static synchronized Reply messages(String account) {
		Set<String> read = readMessages.computeIfAbsent(account, a -> new HashSet<String>());
		List<String[]> rows = new ArrayList<String[]>();
		int unread = 0;
		for (String[] item : StubServer.data("market/messages.tsv")) {
			if (!read.contains(item[0])) {
				unread++;
			}
			rows.add(new String[] { item[0], item[3], item[4], time("yyyyMMddHHmmss", start - Long.parseLong(item[1]) * MINUTE), item[2] });
		}
		rows.sort(Comparator.comparing((String[] row) -> row[3]).reversed());
		for (String[] row : rows) {
			read.add(row[0]);
		}
		rows.add(0, new String[] { unread > 0 ? "1" : "0", String.valueOf(unread), String.valueOf(rows.size()) });
		return Reply.ok(rows);
	}

	/** A small banner: a dark blue strip with a rising line of candle-like bars. */
	private static byte[] banner() throws IOException {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x10, 0x2A, 0x5C));
		g.fillRect(0, 0, 320, 50);
		for (int i = 0; i < 12; i++) {
			g.setColor(i % 3 == 2 ? new Color(0xE0, 0x40, 0x40) : new Color(0x40, 0xC0, 0x60));
			g.fillRect(180 + i * 11, 40 - i * 3 - (i % 3) * 2, 6, 8 + (i % 4) * 2);
		}
		g.setColor(new Color(0xF0, 0xA0, 0x20));
		g.fillRect(12, 14, 150, 22);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
