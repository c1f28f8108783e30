package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the broker's server, which can't be had here: a small HTTP server on this machine
 * (port {@link #PORT}, the one that res/values/strings_core.xml points the app at) that keeps
 * real state and answers in the formats the app's parsers read. Each area registers its
 * requests by name in its own *Api class; requests are routed by the last path segment, with
 * ";jsessionid=..." taken off (the app sends "//ctx/...", "/ctx/..." and "ctx/..." alike).
 */
public class StubServer {

	public static final int PORT = 18931;

	/** One request: its routing name, session id (or null), method and form/query parameters. */
	public static class Request {
		public final String name;
		public final String session;
		public final String method;
		public final String path;
		public final Map<String, List<String>> params;

		Request(String name, String session, String method, String path, Map<String, List<String>> params) {
			this.name = name;
			this.session = session;
			this.method = method;
			this.path = path;
			this.params = params;
		}

		/** First value of a parameter, or null. */
		public String param(String key) {
			List<String> values = params.get(key);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		/** Values of indexed parameters such as tga[0].tgk, tga[1].tgk ... */
		public List<String> indexed(String prefix, String suffix) {
			List<String> values = new ArrayList<String>();
			for (int i = 0; param(prefix + "[" + i + "]" + suffix) != null; i++) {
				values.add(param(prefix + "[" + i + "]" + suffix));
			}
			return values;
		}
	}

	/** A reply: HTTP code, content type, body and extra headers. */
	public static class Reply {
		public final int code;
		public final String contentType;
		public final byte[] body;
		public final Map<String, String> headers = new LinkedHashMap<String, String>();

		public Reply(int code, String contentType, byte[] body) {
			this.code = code;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** The app's TSV format: a status line, then one line per row, fields joined by TAB. */
		public static Reply tsv(String status, List<String[]> rows) {
			StringBuilder sb = new StringBuilder(status).append('\n');
			for (String[] row : rows) {
				sb.append(String.join("\t", row)).append('\n');
			}
			return text(sb.toString());
		}

		/** Status "0" with an input-time line first (yyyyMMddHHmmss, as the app reads it), then the rows. */
		public static Reply ok(List<String[]> rows) {
			List<String[]> all = new ArrayList<String[]>();
			all.add(new String[] { Clock.inputTime() });
			all.addAll(rows);
			return tsv("0", all);
		}

		/** An error status ("1", "2", "3", "4") with its message line. */
		public static Reply error(String status, String message) {
			List<String[]> rows = new ArrayList<String[]>();
			rows.add(new String[] { message });
			return tsv(status, rows);
		}
	}

	public interface Api {
		Reply answer(Request request) throws Exception;
	}

	private static StubServer instance;

	private final Map<String, Api> routes = new HashMap<String, Api>();
	/** Requests that the server cannot answer now, with the HTTP code it gives instead. */
	private static final Map<String, Integer> down = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
	private HttpServer server;

	/** Starts the server once per class loader; a port already taken means one is running. */
	public static synchronized StubServer start() {
		if (instance == null) {
			instance = new StubServer();
			CoreApi.register(instance);
			MarketApi.register(instance);
			TradeApi.register(instance);
			ChartApi.register(instance);
			try {
				instance.server = HttpServer.create(new InetSocketAddress("localhost", PORT), 50);
				instance.server.createContext("/", instance::handle);
				instance.server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				instance.server.start();
			} catch (IOException e) {
				// already served on this machine
			}
		}
		return instance;
	}

	/** Makes a request fail with an HTTP code (e.g. 503 in maintenance), or, with 0, work again. */
	public static void setDown(String request, int code) {
		if (code == 0) {
			down.remove(request);
		} else {
			down.put(request, code);
		}
	}

	public void route(String name, Api api) {
		routes.put(name, api);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String raw = exchange.getRequestURI().getRawPath();
		String session = null;
		int semi = raw.indexOf(";jsessionid=");
		if (semi >= 0) {
			session = raw.substring(semi + ";jsessionid=".length());
			raw = raw.substring(0, semi);
		}
		String name = raw.substring(raw.lastIndexOf('/') + 1);
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		Request request = new Request(name, session, exchange.getRequestMethod(), raw, params);
		Reply reply;
		Api api = routes.get(name);
		try {
			reply = down.containsKey(name) ? new Reply(down.get(name), "text/plain", "Service unavailable".getBytes(StandardCharsets.UTF_8))
					: api == null ? new Reply(404, "text/plain", ("no route " + name).getBytes(StandardCharsets.UTF_8))
					: api.answer(request);
		} catch (Exception e) {
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> header : reply.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.getResponseHeaders().add("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parse(String form, Map<String, List<String>> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
	}

	/** Rows of a TAB-separated seed file in stubs/data (on the class path under stubdata/); '#' lines are skipped. */
	public static List<String[]> data(String file) {
		List<String[]> rows = new ArrayList<String[]>();
		try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + file)) {
			for (String line : new String(readAll(in), StandardCharsets.UTF_8).split("\n")) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.replace("\r", "").split("\t", -1));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(file, e);
		}
		return rows;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the stand-in on its own: java -cp target/test-classes stub.StubServer */
	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}
}
