package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's accounts and login sessions, seeded from stubs/data/accounts.tsv. A login that
 * matches opens a session (a new id); logout ends it. Every area's stand-in checks its session
 * requests here ({@link #bySession}) and answers status 3 when the session is unknown
 * ({@link #sessionLost}).
 */
public final class Accounts {

	/** HKD is pegged to the US dollar. */
	static final double HKD_PER_USD = 7.8;
	/** Units of the base currency per lot. */
	public static final int TRADE_UNIT = 10000;
	public static final int LEVERAGE = 20;

	/** An open position: pair, side, lots, opening rate and swap so far (HKD). */
	public static final class Position {
		public final String id;
		public final String pairCode;
		public final boolean buy;
		public final long lots;
		public final double rate;
		public double swap;

		public Position(String id, String pairCode, boolean buy, long lots, double rate) {
			this.id = id;
			this.pairCode = pairCode;
			this.buy = buy;
			this.lots = lots;
			this.rate = rate;
		}

		/** Profit or loss in HKD when closed at the current rate (bid for a buy, ask for a sell). */
		public double profitHkd() {
			Rates.Quote quote = Rates.quote(pairCode);
			double close = buy ? quote.bid : quote.ask;
			double diff = (buy ? close - rate : rate - close) * lots * TRADE_UNIT;
			return toHkd(pairCode.substring(3), diff);
		}

		/** Margin this position takes: its value in HKD over the leverage. */
		public double marginHkd() {
			return toHkd(pairCode.substring(0, 3), (double) lots * TRADE_UNIT) / LEVERAGE;
		}
	}

	public static final class Account {
		public final String id;
		final String password;
		public final String tfaCode;
		public final String tfaStatus;
		public final String state;
		/** A locked account's requests answer status 4 (the broker locks it while a session runs). */
		public volatile boolean locked;
		/** Cash balance in HKD; realized profits and losses go here. */
		public volatile double balance;
		/** Open positions (the trade stand-in keeps them). */
		public final List<Position> positions = Collections.synchronizedList(new ArrayList<Position>());

		Account(String[] row) {
			id = row[0];
			password = row[1];
			tfaCode = row[2];
			tfaStatus = row[3];
			state = row[4];
			balance = Double.parseDouble(row[5]);
		}
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Account> sessions = new ConcurrentHashMap<String, Account>();

	static {
		for (String[] row : StubServer.data("accounts.tsv")) {
			Account account = new Account(row);
			accounts.put(account.id, account);
		}
	}

	private Accounts() {
	}

	public static Account find(String id) {
		return accounts.get(id);
	}

	/** Opens a session when id and password match; returns its id, or null. */
	public static String login(String id, String password) {
		Account account = accounts.get(id);
		if (account == null || !account.password.equals(password)) {
			return null;
		}
		String session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(session, account);
		return session;
	}

	/** The account of a live session, or null. */
	public static Account bySession(String session) {
		return session == null ? null : sessions.get(session);
	}

	public static void logout(String session) {
		if (session != null) {
			sessions.remove(session);
		}
	}

	/** The answer to a request whose session is unknown. */
	public static StubServer.Reply sessionLost() {
		return StubServer.Reply.error("3", "Your session has ended.");
	}

	/** Converts an amount in a currency of the rate table to HKD at the current rates. */
	static double toHkd(String currency, double amount) {
		if ("HKD".equals(currency)) {
			return amount;
		}
		if ("USD".equals(currency)) {
			return amount * HKD_PER_USD;
		}
		if (Rates.pair(currency + "USD") != null) {
			return amount * Rates.quote(currency + "USD").bid * HKD_PER_USD;
		}
		return amount / Rates.quote("USD" + currency).bid * HKD_PER_USD;
	}
}
