/*
 * Keeps a trade book per account (orders, executions, open times) beside the account's own
 * position list, seeded from trade.tsv when the class loads and again for reset. Every request
 * registered here goes through on: the session picks the account, its book is locked, match runs
 * before and after the handler, and the handler's rows come back with status 0 or a Refused
 * message with status 2. Market requests fill at once through open and close, which record
 * executions and move the balance. Limit and stop orders wait in state 1, and child legs in state
 * 0, until match finds the rate reached. A fill then sets the children working on the opened
 * position and ends an OCO sibling, while expiry or lost targets end the group through
 * cancelGroup.
 */
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Reply;
import stub.StubServer.Request;

/**
 * Stand-in server: the requests of the trade area. Each account (of {@link Accounts}) keeps its open
 * positions (in {@link Accounts.Account#positions}, which the margin figures also read), its orders
 * and its executions, seeded from stubs/data/trade.tsv. Market orders fill at the current rate of
 * {@link Rates} (buy at the ask, sell at the bid); limit and stop orders wait and fill when the
 * moving rate reaches them, checked at every request of the account. The legs of IFD, OCO and
 * IFD-OCO orders follow their parents: a filled parent makes its settle legs work on the new
 * position, a filled OCO leg cancels the other. A request that breaks a rule answers with status 2
 * and its message.
 */
public final class TradeApi {

	static final int MAX_LOTS = 100;
	private static final long MINUTE = 60000;
	private static final long START = System.currentTimeMillis();

	/** An order; for settle orders, the positions it closes (in that order). */
	static final class Order {
		String id;
		String parentId;
		String groupId;
		String pair;
		String side;
		String tradeKind;
		String state;
		String type;
		String exec;
		String rate;
		long lots;
		long time;
		String period;
		String expiry = "";
		List<String> targets = new ArrayList<String>();

		boolean live() {
			return "0".equals(state) || "1".equals(state);
		}
	}

	static final class Execution {
		String id;
		String pair;
		String side;
		String tradeKind;
		long lots;
		String rate;
		String openRate;
		String profit;
		long time;
	}

	/** The trade state of one account. */
	static final class Book {
		final Accounts.Account account;
		final List<Order> orders = new ArrayList<Order>();
		final List<Execution> executions = new ArrayList<Execution>();
		final Map<String, Long> openTimes = new HashMap<String, Long>();
		int next = 1;

		Book(Accounts.Account account) {
			this.account = account;
		}

		String nextId(String prefix) {
			return String.format("%s%s%04d", prefix, account.id, next++);
		}
	}

	/** Rule broken by a request: answered with status 2 and the message. */
	static final class Refused extends Exception {
		Refused(String message) {
			super(message);
		}
	}

	interface BookApi {
		List<String[]> answer(Book book, Request req) throws Exception;
	}

	private static final Map<String, Book> books = new HashMap<String, Book>();
	private static final Map<String, String[]> swaps = new HashMap<String, String[]>();

	static {
		seed(null);
	}

	/** Puts an account's trade state (every account's for null) back to the seed of stubs/data/trade.tsv. */
	public static synchronized void reset(String accountId) {
		Accounts.Account account = Accounts.find(accountId);
		if (account != null) {
			synchronized (book(account)) {
				books.remove(accountId);
				account.positions.clear();
				seed(accountId);
			}
		}
	}

	private static void seed(String only) {
		for (String[] row : StubServer.data("trade.tsv")) {
			if ("S".equals(row[0])) {
				if (only == null) {
					swaps.put(row[2], row);
				}
				continue;
			}
			Accounts.Account account = Accounts.find(row[1]);
			if (account == null || only != null && !only.equals(account.id)) {
				continue;
			}
			Book book = book(account);
			if ("P".equals(row[0])) {
				Accounts.Position position = new Accounts.Position(row[2], row[3], "2".equals(row[4]), Long.parseLong(row[5]),
						Double.parseDouble(row[6]));
				position.swap = Double.parseDouble(row[8]);
				account.positions.add(position);
				book.openTimes.put(row[2], START - Long.parseLong(row[7]) * MINUTE);
			} else if ("O".equals(row[0])) {
				Order o = new Order();
				o.id = row[2];
				o.parentId = row[3];
				o.groupId = row[4];
				o.pair = row[5];
				o.side = row[6];
				o.tradeKind = row[7];
				o.state = row[8];
				o.type = row[9];
				o.exec = row[10];
				o.rate = row[11];
				o.lots = Long.parseLong(row[12]);
				o.time = START - Long.parseLong(row[13]) * MINUTE;
				o.period = row[14];
				if (!row[15].isEmpty()) {
					o.targets.addAll(Arrays.asList(row[15].split(",")));
				}
				book.orders.add(o);
			} else if ("E".equals(row[0])) {
				Execution e = new Execution();
				e.id = row[2];
				e.pair = row[3];
				e.side = row[4];
				e.tradeKind = row[5];
				e.lots = Long.parseLong(row[6]);
				e.rate = row[7];
				e.openRate = row[8];
				e.profit = row[9];
				e.time = START - Long.parseLong(row[10]) * MINUTE;
				book.executions.add(e);
			}
		}
	}

	private TradeApi() {
	}

	static void register(StubServer server) {
		on(server, "tategyokuDetailList", TradeApi::positions);
		on(server, "tategyokuList.do", TradeApi::positionSums);
		on(server, "beldanorList", TradeApi::orders);
		on(server, "yakujoList", TradeApi::executions);
		on(server, "swapShokokinList", (book, req) -> swapRows());
		on(server, "beldanorTorikeshi", TradeApi::cancel);
		on(server, "nariyukiBeldanor", (book, req) -> market(book, req, false));
		on(server, "nariyukiTriggerBeldanor", (book, req) -> market(book, req, true));
		on(server, "tsujoBeldanor", TradeApi::normal);
		on(server, "ocoBeldanor", TradeApi::oco);
		on(server, "ifdBeldanor", (book, req) -> ifd(book, req, false));
		on(server, "ifdOcoBeldanor", (book, req) -> ifd(book, req, true));
		on(server, "nariyukiKessaiBeldanor", (book, req) -> settleMarket(book, req, false));
		on(server, "nariyukiAllKessaiBeldanor", (book, req) -> settleMarket(book, req, true));
		on(server, "tsujoKessaiBeldanor", (book, req) -> settleOrder(book, req, false, false));
		on(server, "tsujoAllKessaiBeldanor", (book, req) -> settleOrder(book, req, true, false));
		on(server, "ocoKessaiBeldanor", (book, req) -> settleOrder(book, req, false, true));
		on(server, "ocoAllKessaiBeldanor", (book, req) -> settleOrder(book, req, true, true));
		on(server, "tsujoBeldanorHenko", TradeApi::changeNormal);
		on(server, "ocoBeldanorHenko", TradeApi::changeOco);
		on(server, "ifdBeldanorHenko", (book, req) -> changeIfd(book, req, false));
		on(server, "ifdOcoBeldanorHenko", (book, req) -> changeIfd(book, req, true));
		on(server, "speedBeldanor", (book, req) -> speed(book, req, false));
		on(server, "speedTriggerBeldanor", (book, req) -> speed(book, req, true));
		on(server, "allKessaiBeldanor", TradeApi::closeAll);
	}

	/** Routes a request of a logged-in account: its book is brought up to the current rates first. */
	private static void on(StubServer server, String name, BookApi api) {
		server.route(name, req -> {
			Accounts.Account account = Accounts.bySession(req.session);
			if (account == null) {
				return Accounts.sessionLost();
			}
			Book book = book(account);
			synchronized (book) {
				try {
					match(book);
					List<String[]> rows = api.answer(book, req);
					match(book);
					return Reply.ok(rows);
				} catch (Refused e) {
					return Reply.error("2", e.getMessage());
				}
			}
		});
	}

	static synchronized Book book(Accounts.Account account) {
		Book book = books.get(account.id);
		if (book == null) {
			book = new Book(account);
			books.put(account.id, book);
		}
		return book;
	}

	// ---- rules of the market

	private static Rates.Quote quote(String pair) throws Refused {
		Rates.Quote quote = pair == null ? null : Rates.quote(pair);
		if (quote == null) {
			throw new Refused("This currency pair cannot be traded.");
		}
		return quote;
	}

	/** The rate a buy (side 2) or sell (side 1) fills at now. */
	private static double price(Rates.Quote quote, String side) {
		return "2".equals(side) ? quote.ask : quote.bid;
	}

	private static String opposite(String side) {
		return "2".equals(side) ? "1" : "2";
	}

	private static String sideOf(Accounts.Position position) {
		return position.buy ? "2" : "1";
	}

	private static long lots(String value) throws Refused {
		long lots;
		try {
			lots = Long.parseLong(value == null ? "" : value.trim());
		} catch (NumberFormatException e) {
			throw new Refused("Please enter the lots.");
		}
		if (lots <= 0) {
			throw new Refused("Please enter the lots.");
		}
		if (lots > MAX_LOTS) {
			throw new Refused("The lots exceed the maximum of " + MAX_LOTS + ".");
		}
		return lots;
	}

	private static String side(String value) throws Refused {
		if (!"1".equals(value) && !"2".equals(value)) {
			throw new Refused("Please choose sell or buy.");
		}
		return value;
	}

	private static String rate(Rates.Quote quote, String value) throws Refused {
		try {
			BigDecimal rate = new BigDecimal(value == null ? "" : value.trim());
			if (rate.signum() <= 0) {
				throw new NumberFormatException();
			}
			return quote.pair.format(rate.doubleValue());
		} catch (NumberFormatException e) {
			throw new Refused("Please enter a valid rate.");
		}
	}

	private static String exec(String value) throws Refused {
		if (!"2".equals(value) && !"3".equals(value)) {
			throw new Refused("Please choose limit or stop.");
		}
		return value;
	}

	/** Period code and expiry: code 4 needs a date (yyyyMMddHHmm) still to come. */
	private static String[] period(String dat, String ykd) throws Refused {
		if (dat == null || !dat.matches("[1-4]")) {
			throw new Refused("Please choose the period.");
		}
		if (!"4".equals(dat)) {
			return new String[] { dat, "" };
		}
		if (ykd == null || !ykd.matches("\\d{12}") || ykd.compareTo(now("yyyyMMddHHmm")) <= 0) {
			throw new Refused("The expiry date has passed.");
		}
		return new String[] { dat, ykd };
	}

	private static String now(String pattern) {
		return Clock.format(pattern, new Date());
	}

	private static String time(long millis) {
		return Clock.format("yyyyMMddHHmm", new Date(millis));
	}

	private static Accounts.Position position(Book book, String id) {
		synchronized (book.account.positions) {
			for (Accounts.Position position : book.account.positions) {
				if (position.id.equals(id)) {
					return position;
				}
			}
		}
		return null;
	}

	/** Positions of a pair and side, oldest first. */
	private static List<Accounts.Position> positions(Book book, String pair, String side) {
		List<Accounts.Position> list = new ArrayList<Accounts.Position>();
		synchronized (book.account.positions) {
			for (Accounts.Position position : book.account.positions) {
				if (position.pairCode.equals(pair) && sideOf(position).equals(side)) {
					list.add(position);
				}
			}
		}
		return list;
	}

	/** Lots of a position that working settle orders already take (first targets first). */
	static long ordered(Book book, Accounts.Position target) {
		long ordered = 0;
		for (Order o : book.orders) {
			if (!o.live() || !"1".equals(o.tradeKind) || isOcoSecondLeg(book, o)) {
				continue;
			}
			long rest = o.lots;
			for (String id : o.targets) {
				Accounts.Position position = position(book, id);
				if (position == null) {
					continue;
				}
				long take = Math.min(rest, position.lots);
				if (position == target) {
					ordered += take;
				}
				rest -= take;
			}
		}
		return ordered;
	}

	/** The stop leg of an OCO pair takes the same lots as its limit leg: counted once. */
	private static boolean isOcoSecondLeg(Book book, Order o) {
		if (!"5".equals(o.type) && !"6".equals(o.type)) {
			return false;
		}
		for (Order other : book.orders) {
			if (other != o && other.groupId.equals(o.groupId) && other.tradeKind.equals(o.tradeKind) && other.live()
					&& book.orders.indexOf(other) < book.orders.indexOf(o)) {
				return true;
			}
		}
		return false;
	}

	private static Execution execution(Book book, String pair, String side, String kind, long lots, String rate,
			String openRate, String profit) {
		Execution e = new Execution();
		e.id = book.nextId("Y");
		e.pair = pair;
		e.side = side;
		e.tradeKind = kind;
		e.lots = lots;
		e.rate = rate;
		e.openRate = openRate;
		e.profit = profit;
		e.time = System.currentTimeMillis();
		book.executions.add(e);
		return e;
	}

	/** Opens a position at the given rate and records the execution; returns the position. */
	private static Accounts.Position open(Book book, Rates.Quote quote, String side, long lots, double rate) {
		Accounts.Position position = new Accounts.Position(book.nextId("T"), quote.pair.code, "2".equals(side), lots, rate);
		book.account.positions.add(position);
		book.openTimes.put(position.id, System.currentTimeMillis());
		execution(book, quote.pair.code, side, "0", lots, quote.pair.format(rate), "", "0");
		return position;
	}

	/** Closes up to lots of a position at the rate: realizes the profit into the balance. Returns the lots closed. */
	private static long close(Book book, Accounts.Position position, long lots, double rate) {
		long closed = Math.min(lots, position.lots);
		if (closed <= 0) {
			return 0;
		}
		Rates.Pair pair = Rates.pair(position.pairCode);
		double diff = (position.buy ? rate - position.rate : position.rate - rate) * closed * Accounts.TRADE_UNIT;
		double profit = Accounts.toHkd(position.pairCode.substring(3), diff);
		double swap = position.swap * closed / position.lots;
		List<Accounts.Position> positions = book.account.positions;
		synchronized (positions) {
			int index = positions.indexOf(position);
			if (closed == position.lots) {
				positions.remove(index);
			} else {
				Accounts.Position rest = new Accounts.Position(position.id, position.pairCode, position.buy,
						position.lots - closed, position.rate);
				rest.swap = position.swap - swap;
				positions.set(index, rest);
			}
		}
		book.account.balance += profit + swap;
		execution(book, position.pairCode, opposite(sideOf(position)), "1", closed, pair.format(rate),
				pair.format(position.rate), money(profit));
		return closed;
	}

	private static String money(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static Order order(Book book, Rates.Quote quote, String side, String kind, String type, String exec,
			String rate, long lots, String[] period) {
		Order o = new Order();
		o.id = book.nextId("B");
		o.parentId = o.id;
		o.groupId = o.id;
		o.pair = quote.pair.code;
		o.side = side;
		o.tradeKind = kind;
		o.state = "1";
		o.type = type;
		o.exec = exec;
		o.rate = rate;
		o.lots = lots;
		o.time = System.currentTimeMillis();
		o.period = period[0];
		o.expiry = period[1];
		book.orders.add(o);
		return o;
	}

	/** A settle leg that waits for its parent and then closes the position the parent opens. */
	private static Order child(Book book, Order parent, Rates.Quote quote, String side, String exec, String rate,
			long lots, String[] period) {
		Order o = order(book, quote, side, "1", parent.type, exec, rate, lots, period);
		o.parentId = parent.id;
		o.groupId = parent.groupId;
		o.state = "0";
		return o;
	}

	/** Fills and expires the account's working orders at the current rates, until nothing changes. */
	static void match(Book book) {
		String today = now("yyyyMMdd");
		boolean changed = true;
		while (changed) {
			changed = false;
			for (Order o : new ArrayList<Order>(book.orders)) {
				if (!"1".equals(o.state)) {
					continue;
				}
				if (expired(o, today)) {
					o.state = "4";
					cancelGroup(book, o, "4");
					changed = true;
					continue;
				}
				if ("1".equals(o.tradeKind) && !o.targets.isEmpty() && !anyPosition(book, o.targets)) {
					// its positions were closed otherwise: the settle order lapses
					o.state = "3";
					cancelGroup(book, o, "3");
					changed = true;
					continue;
				}
				Rates.Quote quote = Rates.quote(o.pair);
				if (quote == null || !reached(o, quote)) {
					continue;
				}
				fill(book, o, quote, price(quote, o.side));
				changed = true;
			}
		}
	}

	private static boolean anyPosition(Book book, List<String> ids) {
		for (String id : ids) {
			if (position(book, id) != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean expired(Order o, String today) {
		switch (o.period) {
		case "1":
			return time(o.time).substring(0, 8).compareTo(today) < 0;
		case "2":
			return System.currentTimeMillis() - o.time > 7 * 24 * 60 * MINUTE;
		case "4":
			return o.expiry.compareTo(now("yyyyMMddHHmm")) <= 0;
		default:
			return false;
		}
	}

	/** A limit buys at or below its rate and sells at or above it; a stop the other way round. */
	private static boolean reached(Order o, Rates.Quote quote) {
		double price = price(quote, o.side);
		double rate = Double.parseDouble(o.rate);
		boolean buy = "2".equals(o.side);
		if ("2".equals(o.exec)) {
			return buy ? price <= rate : price >= rate;
		}
		return buy ? price >= rate : price <= rate;
	}

	/** Executes an order at the rate; its legs follow. */
	private static void fill(Book book, Order o, Rates.Quote quote, double rate) {
		List<String> opened = new ArrayList<String>();
		if ("0".equals(o.tradeKind)) {
			opened.add(open(book, quote, o.side, o.lots, rate).id);
		} else {
			long rest = o.lots;
			for (String id : o.targets) {
				Accounts.Position position = position(book, id);
				if (position != null && rest > 0) {
					rest -= close(book, position, rest, rate);
				}
			}
			if (rest == o.lots) {
				// nothing left to close: the order lapses
				o.state = "3";
				cancelGroup(book, o, "3");
				return;
			}
		}
		o.state = "2";
		for (Order other : book.orders) {
			if (other == o || !other.groupId.equals(o.groupId) || !other.live()) {
				continue;
			}
			if (other.parentId.equals(o.id)) {
				// the legs waiting for this order now work on the position it opened
				other.state = "1";
				other.targets.addAll(opened);
			} else if ("5".equals(o.type) || "6".equals(o.type)) {
				// the other leg of an OCO
				other.state = "3";
			}
		}
	}

	/** Ends an order's legs and siblings with the order (cancel or expiry). */
	private static void cancelGroup(Book book, Order o, String state) {
		boolean parent = o.parentId.equals(o.id);
		for (Order other : book.orders) {
			if (other != o && other.groupId.equals(o.groupId) && other.live()
					&& (parent || other.parentId.equals(o.parentId))) {
				other.state = state;
			}
		}
	}

	private static Order live(Book book, String id) throws Refused {
		for (Order o : book.orders) {
			if (o.id.equals(id)) {
				if (!o.live()) {
					throw new Refused("The order has already been executed, cancelled or expired.");
				}
				return o;
			}
		}
		throw new Refused("The order was not found.");
	}

	// ---- lists

	/** f0 tradable, pair, name, side, lots, lots on order, open rate, valuation rate, swap, P&L, id, open time. */
	private static List<String[]> positions(Book book, Request req) {
		String pair = req.param("tkt");
		String side = req.param("bbt");
		List<String[]> rows = new ArrayList<String[]>();
		List<Accounts.Position> positions;
		synchronized (book.account.positions) {
			positions = new ArrayList<Accounts.Position>(book.account.positions);
		}
		for (Accounts.Position p : positions) {
			Rates.Quote quote = Rates.quote(p.pairCode);
			if (quote == null || pair != null && !pair.isEmpty() && !pair.equals(p.pairCode)
					|| side != null && !side.isEmpty() && !side.equals(sideOf(p))) {
				continue;
			}
			rows.add(new String[] { "1", p.pairCode, quote.pair.name, sideOf(p), String.valueOf(p.lots),
					String.valueOf(ordered(book, p)), quote.pair.format(p.rate),
					quote.pair.format(p.buy ? quote.bid : quote.ask), money(p.swap), money(p.profitHkd()), p.id,
					time(book.openTimes.containsKey(p.id) ? book.openTimes.get(p.id) : START) });
		}
		rows.add(0, new String[] { "1", "1", String.valueOf(rows.size()) });
		return rows;
	}

	/** tategyokuList.do: the position rows summed by pair and side (f0–f9). */
	private static List<String[]> positionSums(Book book, Request req) {
		Map<String, String[]> sums = new java.util.LinkedHashMap<String, String[]>();
		List<String[]> details = positions(book, req);
		for (String[] row : details.subList(1, details.size())) {
			String key = row[1] + row[3];
			String[] sum = sums.get(key);
			if (sum == null) {
				sums.put(key, Arrays.copyOf(row, 10));
				continue;
			}
			long lots = Long.parseLong(sum[4]) + Long.parseLong(row[4]);
			BigDecimal average = new BigDecimal(sum[6]).multiply(new BigDecimal(sum[4]))
					.add(new BigDecimal(row[6]).multiply(new BigDecimal(row[4])))
					.divide(new BigDecimal(lots), Rates.pair(row[1]).precision, RoundingMode.HALF_UP);
			sum[4] = String.valueOf(lots);
			sum[5] = String.valueOf(Long.parseLong(sum[5]) + Long.parseLong(row[5]));
			sum[6] = average.toPlainString();
			sum[8] = new BigDecimal(sum[8]).add(new BigDecimal(row[8])).toPlainString();
			sum[9] = new BigDecimal(sum[9]).add(new BigDecimal(row[9])).toPlainString();
		}
		return new ArrayList<String[]>(sums.values());
	}

	/**
	 * Orders, newest first. tkt pair; cjt state (0 all, 1 working, 2 executed, 3 cancelled, 4
	 * expired); snk 0 new, 1 settle. A group is sent whole when one of its legs matches.
	 */
	private static List<String[]> orders(Book book, Request req) {
		String pair = req.param("tkt");
		String cjt = req.param("cjt");
		String snk = req.param("snk");
		List<String> groups = new ArrayList<String>();
		for (Order o : book.orders) {
			boolean state = cjt == null || cjt.isEmpty() || "0".equals(cjt) || ("1".equals(cjt) ? o.live() : cjt.equals(o.state));
			if ((pair == null || pair.isEmpty() || pair.equals(o.pair)) && state
					&& (snk == null || snk.isEmpty() || snk.equals(o.tradeKind))) {
				groups.add(o.groupId);
			}
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (Order o : book.orders) {
			if (groups.contains(o.groupId)) {
				rows.add(new String[] { o.id, o.parentId, o.groupId, o.pair, o.side, o.tradeKind, o.state, o.type, o.exec,
						o.rate, String.valueOf(o.lots), time(o.time), o.period, o.expiry, "0" });
			}
		}
		Collections.reverse(rows);
		return rows;
	}

	/** Executions, newest first: id, pair, side, trade kind, lots, rate, open rate, P&L, time. */
	private static List<String[]> executions(Book book, Request req) {
		String pair = req.param("tkt");
		String snk = req.param("snk");
		String side = req.param("bbt");
		String from = req.param("fymd");
		String to = req.param("tymd");
		List<String[]> rows = new ArrayList<String[]>();
		for (Execution e : book.executions) {
			String day = time(e.time).substring(0, 8);
			if ((pair == null || pair.isEmpty() || pair.equals(e.pair)) && (snk == null || snk.isEmpty() || snk.equals(e.tradeKind))
					&& (side == null || side.isEmpty() || side.equals(e.side)) && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
					&& (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
				rows.add(0, new String[] { e.id, e.pair, e.side, e.tradeKind, String.valueOf(e.lots), e.rate, e.openRate,
						e.profit, time(e.time) });
			}
		}
		rows.add(0, new String[] { "1", "1", String.valueOf(rows.size()) });
		return rows;
	}

	/** Pair, (unused), swap sell, swap buy, date, days, margin per lot (HKD). */
	private static List<String[]> swapRows() {
		List<String[]> rows = new ArrayList<String[]>();
		String today = now("yyyyMMdd");
		// Wednesday's swap counts the weekend: three days
		String days = "Wed".equals(Clock.format("EEE", new Date())) ? "3" : "1";
		for (String code : Rates.codes()) {
			String[] swap = swaps.get(code);
			if (swap != null) {
				rows.add(new String[] { code, "", swap[3], swap[4], today, days, swap[5] });
			}
		}
		return rows;
	}

	// ---- orders

	private static List<String[]> rows(String... fields) {
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(fields);
		return rows;
	}

	/** Cancel: the order leaves the working list; a parent takes its group along, an OCO leg its pair. */
	private static List<String[]> cancel(Book book, Request req) throws Refused {
		Order o = live(book, req.param("cmk"));
		o.state = "3";
		cancelGroup(book, o, "3");
		if ("5".equals(o.type) || "6".equals(o.type)) {
			// the other leg of an OCO pair
			for (Order other : book.orders) {
				if (other.groupId.equals(o.groupId) && other.parentId.equals(o.parentId) && other.live()) {
					other.state = "3";
				}
			}
		}
		return new ArrayList<String[]>();
	}

	/** nariyukiBeldanor / nariyukiTriggerBeldanor: fills at once; the trigger adds a stop tw pips away. */
	private static List<String[]> market(Book book, Request req, boolean trigger) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		String side = side(req.param("bbt"));
		long lots = lots(req.param("thn"));
		String[] period = trigger ? period(req.param("dat"), req.param("ykd")) : null;
		double rate = price(quote, side);
		Order o = order(book, quote, side, "0", "1", "1", quote.pair.format(rate), lots, new String[] { "1", "" });
		o.state = "2";
		Accounts.Position position = open(book, quote, side, lots, rate);
		String tw = req.param("tw");
		if (trigger && tw != null && !tw.trim().isEmpty()) {
			double pips;
			try {
				pips = Double.parseDouble(tw.trim());
			} catch (NumberFormatException e) {
				throw new Refused("Please enter a valid stop distance.");
			}
			double stop = "2".equals(side) ? rate - pips * quote.pair.pip() : rate + pips * quote.pair.pip();
			Order s = order(book, quote, opposite(side), "1", "7", "3", quote.pair.format(stop), lots, period);
			s.targets.add(position.id);
		}
		return rows(o.id);
	}

	/** tsujoBeldanor: a limit or stop order that opens a position when the rate reaches it. */
	private static List<String[]> normal(Book book, Request req) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		String exec = exec(req.param("sjt"));
		Order o = order(book, quote, side(req.param("bbt")), "0", exec, exec, rate(quote, req.param("crp")),
				lots(req.param("thn")), period(req.param("dat"), req.param("ykd")));
		return rows(o.id);
	}

	/** ocoBeldanor: a limit and a stop order; the first to fill cancels the other. */
	private static List<String[]> oco(Book book, Request req) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		String side = side(req.param("bbt"));
		long lots = lots(req.param("thn"));
		String[] period = period(req.param("dat"), req.param("ykd"));
		Order limit = order(book, quote, side, "0", "5", "2", rate(quote, req.param("srp")), lots, period);
		Order stop = order(book, quote, side, "0", "5", "3", rate(quote, req.param("grp")), lots, period);
		stop.groupId = limit.groupId;
		return rows(limit.id, stop.id);
	}

	/** ifdBeldanor / ifdOcoBeldanor: a new order whose settle leg(s) work once it has filled. */
	private static List<String[]> ifd(Book book, Request req, boolean oco) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		String side = side(req.param("sc.bbt"));
		String exec = exec(req.param("sc.sjt"));
		String rate = rate(quote, req.param("sc.crp"));
		long lots = lots(req.param("sc.thn"));
		String[] period = period(req.param("sc.dat"), req.param("sc.ykd"));
		String settleSide = opposite(side);
		long settleLots = lots(req.param("kc.thn"));
		if (settleLots > lots) {
			throw new Refused("The settle lots exceed the new order's lots.");
		}
		String[] settlePeriod = period(req.param("kc.dat"), req.param("kc.ykd"));
		if (!oco) {
			String settleExec = exec(req.param("kc.sjt"));
			String settleRate = rate(quote, req.param("kc.crp"));
			Order parent = order(book, quote, side, "0", "4", exec, rate, lots, period);
			Order settle = child(book, parent, quote, settleSide, settleExec, settleRate, settleLots, settlePeriod);
			return rows(parent.id, settle.id);
		}
		String limitRate = rate(quote, req.param("kc.srp"));
		String stopRate = rate(quote, req.param("kc.grp"));
		Order parent = order(book, quote, side, "0", "6", exec, rate, lots, period);
		Order limit = child(book, parent, quote, settleSide, "2", limitRate, settleLots, settlePeriod);
		Order stop = child(book, parent, quote, settleSide, "3", stopRate, settleLots, settlePeriod);
		return rows(parent.id, limit.id, stop.id);
	}

	/** The positions a settle request names (tga[i].tgk, tga[i].thn) or, for "All", those of a pair and side. */
	private static Map<Accounts.Position, Long> targets(Book book, Request req, boolean all) throws Refused {
		Map<Accounts.Position, Long> targets = new java.util.LinkedHashMap<Accounts.Position, Long>();
		if (all) {
			Rates.Quote quote = quote(req.param("tkt"));
			long lots = lots(req.param("thn"));
			long rest = lots;
			for (Accounts.Position position : positions(book, quote.pair.code, opposite(side(req.param("bbt"))))) {
				long free = position.lots - ordered(book, position);
				if (rest > 0 && free > 0) {
					targets.put(position, Math.min(rest, free));
					rest -= Math.min(rest, free);
				}
			}
			if (rest > 0) {
				throw new Refused("The lots exceed the positions that can be settled.");
			}
			return targets;
		}
		List<String> ids = req.indexed("tga", ".tgk");
		List<String> lots = req.indexed("tga", ".thn");
		if (ids.isEmpty()) {
			throw new Refused("The position was not found.");
		}
		for (int i = 0; i < ids.size(); i++) {
			Accounts.Position position = position(book, ids.get(i));
			if (position == null) {
				throw new Refused("The position was not found.");
			}
			long n = lots(i < lots.size() ? lots.get(i) : null);
			if (n > position.lots - ordered(book, position)) {
				throw new Refused("The lots exceed the position's lots that can be settled.");
			}
			targets.put(position, n);
		}
		return targets;
	}

	/** nariyukiKessaiBeldanor / nariyukiAllKessaiBeldanor: closes at the current rate. */
	private static List<String[]> settleMarket(Book book, Request req, boolean all) throws Refused {
		List<String[]> rows = new ArrayList<String[]>();
		for (Map.Entry<Accounts.Position, Long> target : targets(book, req, all).entrySet()) {
			Accounts.Position position = target.getKey();
			Rates.Quote quote = quote(position.pairCode);
			String side = opposite(sideOf(position));
			double rate = price(quote, side);
			Order o = order(book, quote, side, "1", "1", "1", quote.pair.format(rate), target.getValue(), new String[] { "1", "" });
			o.state = "2";
			o.targets.add(position.id);
			close(book, position, target.getValue(), rate);
			rows.add(new String[] { position.id, o.id });
		}
		return rows;
	}

	/** tsuj/oco(All)KessaiBeldanor: settle orders that wait for their rate. */
	private static List<String[]> settleOrder(Book book, Request req, boolean all, boolean oco) throws Refused {
		Map<Accounts.Position, Long> targets = targets(book, req, all);
		Rates.Quote quote = quote(targets.keySet().iterator().next().pairCode);
		String[] period = period(req.param("dat"), req.param("ykd"));
		String side = opposite(sideOf(targets.keySet().iterator().next()));
		List<String[]> rows = new ArrayList<String[]>();
		if (oco) {
			String limitRate = rate(quote, req.param("srp"));
			String stopRate = rate(quote, req.param("grp"));
			for (Map.Entry<List<String>, Long> target : orderTargets(targets, all).entrySet()) {
				Order limit = order(book, quote, side, "1", "5", "2", limitRate, target.getValue(), period);
				Order stop = order(book, quote, side, "1", "5", "3", stopRate, target.getValue(), period);
				stop.groupId = limit.groupId;
				limit.targets.addAll(target.getKey());
				stop.targets.addAll(target.getKey());
				rows.add(new String[] { target.getKey().get(0), limit.id, stop.id });
			}
			return rows;
		}
		String exec = exec(req.param("sjt"));
		String rate = rate(quote, req.param("crp"));
		for (Map.Entry<List<String>, Long> target : orderTargets(targets, all).entrySet()) {
			Order o = order(book, quote, side, "1", exec, exec, rate, target.getValue(), period);
			o.targets.addAll(target.getKey());
			rows.add(new String[] { target.getKey().get(0), o.id });
		}
		return rows;
	}

	/** One order per named position, or one order over all the pair's positions for "All". */
	private static Map<List<String>, Long> orderTargets(Map<Accounts.Position, Long> targets, boolean all) {
		Map<List<String>, Long> orders = new java.util.LinkedHashMap<List<String>, Long>();
		if (all) {
			List<String> ids = new ArrayList<String>();
			long lots = 0;
			for (Map.Entry<Accounts.Position, Long> target : targets.entrySet()) {
				ids.add(target.getKey().id);
				lots += target.getValue();
			}
			orders.put(ids, lots);
		} else {
			for (Map.Entry<Accounts.Position, Long> target : targets.entrySet()) {
				orders.put(Collections.singletonList(target.getKey().id), target.getValue());
			}
		}
		return orders;
	}

	// ---- changes

	/** A change must change something. */
	private static void change(Order o, String rate, String[] period, boolean[] changed) {
		if (rate != null && !rate.equals(o.rate)) {
			o.rate = rate;
			changed[0] = true;
		}
		if (period != null && (!period[0].equals(o.period) || !period[1].equals(o.expiry))) {
			o.period = period[0];
			o.expiry = period[1];
			changed[0] = true;
		}
	}

	private static void changedOrRefused(boolean[] changed) throws Refused {
		if (!changed[0]) {
			throw new Refused("Nothing has been changed.");
		}
	}

	/** tsujoBeldanorHenko: cmk crp sc.dat sc.ykd. */
	private static List<String[]> changeNormal(Book book, Request req) throws Refused {
		Order o = live(book, req.param("cmk"));
		Rates.Quote quote = quote(o.pair);
		boolean[] changed = { false };
		change(o, rate(quote, req.param("crp")), period(req.param("sc.dat"), req.param("sc.ykd")), changed);
		changedOrRefused(changed);
		return new ArrayList<String[]>();
	}

	/** ocoBeldanorHenko: scmk (limit leg) gcmk (stop leg) srp grp dat ykd. */
	private static List<String[]> changeOco(Book book, Request req) throws Refused {
		Order limit = live(book, req.param("scmk"));
		Order stop = live(book, req.param("gcmk"));
		Rates.Quote quote = quote(limit.pair);
		String[] period = period(req.param("dat"), req.param("ykd"));
		boolean[] changed = { false };
		change(limit, rate(quote, req.param("srp")), period, changed);
		change(stop, rate(quote, req.param("grp")), period, changed);
		changedOrRefused(changed);
		return new ArrayList<String[]>();
	}

	/** ifdBeldanorHenko / ifdOcoBeldanorHenko: the new leg (sc.*, only while it works) and the settle leg(s) (kc.*). */
	private static List<String[]> changeIfd(Book book, Request req, boolean oco) throws Refused {
		boolean[] changed = { false };
		if (req.param("sc.cmk") != null) {
			Order parent = live(book, req.param("sc.cmk"));
			if (!"1".equals(parent.state)) {
				throw new Refused("The order has already been executed, cancelled or expired.");
			}
			change(parent, rate(quote(parent.pair), req.param("sc.crp")), period(req.param("sc.dat"), req.param("sc.ykd")), changed);
		}
		String[] period = period(req.param("kc.dat"), req.param("kc.ykd"));
		if (oco) {
			Order limit = live(book, req.param("kc.scmk"));
			Order stop = live(book, req.param("kc.gcmk"));
			Rates.Quote quote = quote(limit.pair);
			change(limit, rate(quote, req.param("kc.srp")), period, changed);
			change(stop, rate(quote, req.param("kc.grp")), period, changed);
		} else {
			Order settle = live(book, req.param("kc.cmk"));
			change(settle, rate(quote(settle.pair), req.param("kc.crp")), period, changed);
		}
		changedOrRefused(changed);
		return new ArrayList<String[]>();
	}

	// ---- speed order

	/**
	 * speedBeldanor / speedTriggerBeldanor: a market order; with st=0 it first closes opposite
	 * positions (kh 1 oldest first, else newest first), the rest opens a new one.
	 */
	private static List<String[]> speed(Book book, Request req, boolean trigger) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		String side = side(req.param("bbt"));
		long lots = lots(req.param("thn"));
		String[] period = trigger ? period(req.param("dat"), req.param("ykd")) : null;
		double rate = price(quote, side);
		Order o = order(book, quote, side, "0", trigger ? "7" : "1", "1", quote.pair.format(rate), lots, new String[] { "1", "" });
		o.state = "2";
		long rest = lots;
		if ("0".equals(req.param("st"))) {
			List<Accounts.Position> opposite = positions(book, quote.pair.code, opposite(side));
			if (!"1".equals(req.param("kh"))) {
				Collections.reverse(opposite);
			}
			for (Accounts.Position position : opposite) {
				if (rest > 0) {
					rest -= close(book, position, rest, rate);
				}
			}
			if (rest < lots) {
				o.tradeKind = "1";
			}
		}
		if (rest > 0) {
			Accounts.Position position = open(book, quote, side, rest, rate);
			String tw = req.param("tw");
			if (trigger && tw != null && !tw.trim().isEmpty()) {
				double pips = Double.parseDouble(tw.trim());
				double stop = "2".equals(side) ? rate - pips * quote.pair.pip() : rate + pips * quote.pair.pip();
				Order s = order(book, quote, opposite(side), "1", "7", "3", quote.pair.format(stop), rest, period);
				s.targets.add(position.id);
			}
		}
		return new ArrayList<String[]>();
	}

	/** allKessaiBeldanor: closes every position of the pair at the current rate. */
	private static List<String[]> closeAll(Book book, Request req) throws Refused {
		Rates.Quote quote = quote(req.param("tkt"));
		List<Accounts.Position> positions = new ArrayList<Accounts.Position>(positions(book, quote.pair.code, "1"));
		positions.addAll(positions(book, quote.pair.code, "2"));
		if (positions.isEmpty()) {
			throw new Refused("There are no positions to settle.");
		}
		for (Accounts.Position position : positions) {
			close(book, position, position.lots, price(quote, opposite(sideOf(position))));
		}
		return new ArrayList<String[]>();
	}
}
