/*
 * Answers the core requests from in-memory state. The client config is loaded once from a TSV into
 * a map that setConfig, getConfig and the XML builder share under the class lock. A login that
 * matches opens a session in Accounts, and the 302 reply carries its id in the Location path.
 * Routes bound to an account go through withAccount, which answers status 3 for an unknown session
 * and 4 for a locked account before the handler runs; getMultifeedRanges and tsukaPairList check
 * the session only when one is sent. The margin figures add up each open position's profit, margin
 * and swap while holding the positions list's lock.
 */
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.StubServer.Reply;
import stub.StubServer.Request;

/**
 * Stand-in server: the requests of the core area. The client config (XML, from
 * stubs/data/client_config.tsv), login with its session redirect, logout, the 2FA and account
 * requests checked against {@link Accounts}, the pair settings (tsukaPairList, the pairs of
 * {@link Rates}) and the margin figures (yoryokuJoho) computed from the account's balance and
 * positions at the current rates.
 */
public final class CoreApi {

	static final String BASE = "http://localhost:" + StubServer.PORT;
	private static final Map<String, String> config = new LinkedHashMap<String, String>();

	static {
		for (String[] row : StubServer.data("client_config.tsv")) {
			config.put(row[0], row[1]);
		}
	}

	private CoreApi() {
	}

	/** Changes an entry of the served client config (e.g. "version", "availableTo"). */
	public static synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}

	public static synchronized String getConfig(String key) {
		return config.get(key);
	}

	static void register(StubServer server) {
		server.route("clientConfig", req -> clientConfig());
		server.route("login", CoreApi::login);
		server.route("fix", req -> Reply.text(Accounts.bySession(req.session) != null ? "0" : "3"));
		server.route("map-logout", req -> {
			Accounts.logout(req.session);
			return Reply.text("0");
		});
		server.route("accountStatus", req -> withAccount(req, account -> Reply.ok(rows(new String[] { "1", account.state, "1" }))));
		server.route("ipSendTerminalID", req -> withAccount(req, account -> Reply.ok(new ArrayList<String[]>())));
		server.route("getMultifeedRanges", req -> req.session != null && Accounts.bySession(req.session) == null
				? Accounts.sessionLost() : Reply.ok(ranges(req.indexed("tka", ".tkt"))));
		server.route("TFAStatus", req -> withAccount(req, account -> Reply.tsv("0", rows(new String[] { "0" }, new String[] { account.tfaStatus }))));
		server.route("TFA", req -> withAccount(req, account -> Reply.tsv("0", rows(new String[] { "" },
				new String[] { !account.tfaCode.isEmpty() && account.tfaCode.equals(req.param("token")) ? "0" : "1" }))));
		server.route("tsukaPairList", req -> req.session != null && Accounts.bySession(req.session) == null
				? Accounts.sessionLost() : Reply.ok(pairs(req.indexed("tka", ".tkt"))));
		server.route("yoryokuJoho", req -> withAccount(req, account -> Reply.ok(rows(margin(account)))));
	}

	interface AccountApi {
		Reply answer(Accounts.Account account) throws Exception;
	}

	/** Answers for the session's account, or status 3 when the session is unknown, 4 when its account is locked. */
	static Reply withAccount(Request req, AccountApi api) throws Exception {
		Accounts.Account account = Accounts.bySession(req.session);
		return account == null ? Accounts.sessionLost()
				: account.locked ? Reply.error("4", "Your account is locked.") : api.answer(account);
	}

	static List<String[]> rows(String[]... rows) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] row : rows) {
			list.add(row);
		}
		return list;
	}

	/** A matching login redirects (absolute Location) to the page whose last segment carries the new session. */
	private static Reply login(Request req) {
		String session = Accounts.login(req.param("j_username"), req.param("j_password"));
		if (session == null) {
			return Reply.error("1", "Login failed.");
		}
		Reply reply = new Reply(302, "text/plain", new byte[0]);
		reply.headers.put("Location", BASE + "/stub/fix;jsessionid=" + session);
		return reply;
	}

	private static synchronized Reply clientConfig() {
		String[] version = config.get("version").split("\\.");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n");
		xml.append("<version major=\"").append(version[0]).append("\" minor=\"").append(version[1])
				.append("\" revision=\"").append(version[2]).append("\" availableTo=\"")
				.append(config.get("availableTo")).append("\">\n");
		for (String key : new String[] { "quoteReloadTime", "yonhonneReloadTime", "tickReloadTime", "longSpan",
				"shortSpan", "retrytime", "retrycount", "messageout" }) {
			element(xml, key, config.get(key));
		}
		xml.append("<widget>\n");
		element(xml, "quoteReloadTime", config.get("widgetQuoteReloadTime"));
		element(xml, "chartReloadTime", config.get("widgetChartReloadTime"));
		element(xml, "calendarReloadTime", config.get("widgetCalendarReloadTime"));
		xml.append("</widget>\n<oneClick>\n");
		element(xml, "oneClickReloadTime", config.get("oneClickReloadTime"));
		element(xml, "oneClickRetry", config.get("oneClickRetry"));
		xml.append("</oneClick>\n<url>\n");
		for (String key : new String[] { "helpURL", "regulationURL", "accountURL", "corporateURL", "bannerImageURL",
				"bannerImageLinkTextURL" }) {
			localized(xml, key);
		}
		xml.append("<widgetURL>\n");
		for (String key : new String[] { "rateListFileURL", "chartImageURL", "calendarFileURL" }) {
			element(xml, key, BASE + config.get(key));
		}
		xml.append("</widgetURL>\n");
		localized(xml, "faq2faURL");
		xml.append("</url>\n");
		element(xml, "versionUpURL", BASE + config.get("versionUpURL"));
		xml.append("</version>\n</config>\n");
		return new Reply(200, "text/xml; charset=UTF-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(value).append("</").append(name).append(">\n");
	}

	private static void localized(StringBuilder xml, String key) {
		String url = config.get(key);
		String separator = url.contains("?") ? "&" : "?";
		xml.append('<').append(key).append(">\n");
		for (String language : new String[] { "en", "tc", "sc" }) {
			element(xml, language, BASE + url + separator + "lng=" + language);
		}
		xml.append("</").append(key).append(">\n");
	}

	private static List<String> codes(List<String> asked) {
		return asked.isEmpty() ? Rates.codes() : asked;
	}

	/** pairCode, pairName, decimals, pip size, trade unit, maximum lots. */
	private static List<String[]> pairs(List<String> asked) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String code : codes(asked)) {
			Rates.Pair pair = Rates.pair(code);
			if (pair != null) {
				rows.add(new String[] { pair.code, pair.name, String.valueOf(pair.precision),
						BigDecimal.valueOf(pair.pip()).setScale(pair.precision - 1, RoundingMode.HALF_UP).toPlainString(),
						String.valueOf(Accounts.TRADE_UNIT), "100" });
			}
		}
		return rows;
	}

	/** Offset (price units) added to each side of the quote by order size: the pair's spread up to 100 lots, twice it above. */
	private static List<String[]> ranges(List<String> asked) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String code : codes(asked)) {
			Rates.Pair pair = Rates.pair(code);
			if (pair != null) {
				String spread = BigDecimal.valueOf(pair.spreadPoints).movePointLeft(pair.precision).toPlainString();
				String wide = BigDecimal.valueOf(pair.spreadPoints * 2L).movePointLeft(pair.precision).toPlainString();
				rows.add(new String[] { code, "1", "100", spread });
				rows.add(new String[] { code, "101", "500", wide });
			}
		}
		return rows;
	}

	private static String money(double value) {
		return BigDecimal.valueOf(value).setScale(0, RoundingMode.HALF_UP).toPlainString();
	}

	/** The 24 margin fields, from the balance and the open positions at the current rates. */
	static String[] margin(Accounts.Account account) {
		double profit = 0;
		double required = 0;
		double swap = 0;
		synchronized (account.positions) {
			for (Accounts.Position position : account.positions) {
				profit += position.profitHkd();
				required += position.marginHkd();
				swap += position.swap;
			}
		}
		double balance = account.balance;
		double equity = balance + profit + swap;
		double available = equity - required;
		String upkeep = required == 0 ? "0" : BigDecimal.valueOf(equity * 100 / required).setScale(2, RoundingMode.HALF_UP).toPlainString();
		String status = required > 0 && equity < required ? "2" : "0";
		String withdrawable = money(Math.max(0, Math.min(balance, available)));
		return new String[] { money(available), withdrawable, status, upkeep, money(equity), money(profit),
				money(balance), money(balance), "0", "0", "0", "0", money(swap), "0", money(required), "0", "0", "0",
				"0", money(swap), "0", "0", String.valueOf(Accounts.LEVERAGE), money(profit) };
	}
}
