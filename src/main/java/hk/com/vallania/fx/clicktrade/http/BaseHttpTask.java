/*
 * Runs an HTTP exchange as an AsyncTask and gives subclasses shared request helpers.
 * doInBackground checks connectivity and clears the cancel flag. It then passes its arguments to
 * the subclass's executeRequest, which calls get, postForm, postFormWithRedirect or send. Each
 * helper builds a client from HttpClientFactory, checks the cancel flag, executes the request,
 * records the status on the request data and rejects codes that HttpStatus does not accept.
 * Failures are reported by setting an ErrorType on the request data instead of throwing out of the
 * task, and the static readers turn a response body into a string in a given charset.
 */
package hk.com.vallania.fx.clicktrade.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

import app.trade.request.AppState;
import app.trade.request.ClickTradeException;
import app.trade.request.HttpClientFactory;
import app.trade.request.NetworkState;
import app.alert.DebugLog;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData.ErrorType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * HTTP通信を行うタスクの基底クラスです
 */
public abstract class BaseHttpTask<PR extends HttpRequestData> extends
		AsyncTask<PR, Void, PR> {
	/**
	 * Tag under which this class logs all its debug and warning output.
	 */
	private static final String TAG = "hk.com.vallania.fx.clicktrade.http.c";

	/**
	 * Builds one multi-line debug message with the host, URI and headers. A body section, decoded
	 * as Shift_JIS, is added only for requests that can carry an entity.
	 */
	private static void logRequest(HttpHost host, HttpRequestBase base) {
		StringBuilder buf = new StringBuilder();
		buf.append("REQUEST HOST[");
		buf.append(host.toURI());
		buf.append("]\n");
		buf.append("REQUEST URI[");
		buf.append(base.getURI());
		buf.append("]\n");
		buf.append("REQUEST HEADER[");
		buf.append(Arrays.toString(base.getAllHeaders()));
		buf.append("]\n");
		// A ClickTradeException while reading the body is swallowed, so logging cannot stop the
		// request.
		try {
			if (base instanceof HttpEntityEnclosingRequestBase) {
				buf.append("REQUEST BODY[");
				buf.append(entityToShiftJisString(((HttpEntityEnclosingRequestBase) base)
						.getEntity()));
				buf.append("]\n");
			}
		} catch (ClickTradeException ignore) {
		}
		DebugLog.logDebug(TAG, buf.toString());
	}

	/**
	 * ボディの解析
	 */
	protected static String entityToShiftJisString(HttpEntity entity)
			throws ClickTradeException {
		return readEntity(entity, "Shift_JIS");
	}

	/**
	 * Reads the whole entity line by line and rejoins the lines with "\n", so CRLF and CR line
	 * endings come out as LF. A null entity gives "". Encoding, state and I/O failures are wrapped
	 * in ClickTradeException, and the reader is closed on every path once it has been opened.
	 */
	protected static String readEntity(HttpEntity entity, String enc)
			throws ClickTradeException {
		if (entity == null) {
			return "";
		}
		BufferedReader reader = null;
		try {
			StringBuilder buf = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), enc), 16 * 1024);
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line).append("\n");
			}
			// Drops the "\n" added after the last line. For example, the body "a\r\nb\n" reads as
			// lines "a" and "b", builds "a\nb\n" and returns "a\nb". An empty body leaves buf
			// empty and skips this step.
			if (buf.length() > 0) {
				buf.deleteCharAt(buf.length() - 1);
			}
			return buf.toString();
		} catch (UnsupportedEncodingException e) {
			throw new ClickTradeException(e);
		} catch (IllegalStateException e) {
			throw new ClickTradeException(e);
		} catch (IOException e) {
			throw new ClickTradeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	protected static String readUtf8Body(HttpResponse response)
			throws ClickTradeException {
		return readBody(response, "UTF-8");
	}

	/**
	 * Takes the response's entity, so a response without an entity gives "".
	 */
	protected static String readBody(HttpResponse response, String enc)
			throws ClickTradeException {
		HttpEntity entity = response.getEntity();
		return readEntity(entity, enc);
	}

	/**
	 * Volatile so the flag set in onCancelled is seen by the thread running the request. Each run
	 * clears it, as execute clears the task's own flag.
	 */
	private volatile boolean cancelled2 = false;

	/**
	 * The request helpers poll this only just before executing, so they do not see a cancel that
	 * arrives while a request is in flight.
	 */
	protected boolean isCancelled2() {
		return cancelled2;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		cancelled2 = true;
	}

	/**
	 * ステータスコードを検証します。
	 */
	protected void checkStatusCode(int statusCode) throws ClickTradeException {
		// Any code that HttpStatus rejects becomes an exception whose message holds the code, e.g.
		// "HttpStatusCode 500".
		if (!HttpStatus.isAcceptedCode(statusCode)) {
			throw new ClickTradeException("HttpStatusCode " + statusCode);
		}
	}

	/**
	 * リクエストを実行します。
	 */
	protected abstract PR executeRequest(PR... args) throws ClickTradeException;

	@Override
	protected PR doInBackground(PR... args) {
		// Reset before anything else, so a flag left from an earlier cancelled run does not abort
		// this one.
		cancelled2 = false;
		// When offline, no request is made. The first argument is marked OUT_OF_RANGE and
		// returned, or null is returned if that argument is null.
		if (!NetworkState.isConnected()) {
			HttpRequestData retry = args[0];
			if (retry != null) {
				retry.setError(ErrorType.OUT_OF_RANGE);
				return args[0];
			} else {
				return null;
			}
		}
		// Defaults to the first argument, so an error can still be recorded on it if
		// executeRequest throws before returning.
		HttpRequestData result = args[0];
		try {
			result = executeRequest(args);
			// Reached only when execute returns normally, so a failed request leaves
			// AppState.errorDialogShown as it was.
			AppState.errorDialogShown = false;
		} catch (ClickTradeException e) {
			// Only exceptions that carry a cause are logged and marked DATA_ERROR. Any other
			// exception returns the first argument with its error left as it was.
			if (e.getCause() != null) {
				DebugLog.logWarnThrowable(TAG, "", e.getCause());
				result.setError(ErrorType.DATA_ERROR);
			}
		}
		return (PR) result;
	}

	/**
	 * Sends a GET to a full URI with no redirect handler. Unlike the other helpers, it does not
	 * log the request itself.
	 */
	protected final HttpResponse get(String uri, HttpRequestData retry)
			throws ClickTradeException {
		HttpClient client = HttpClientFactory.newClient(null, retry);
		if (isCancelled2()) {
			throw new ClickTradeException("Cancelled");
		}
		HttpResponse response;
		try {
			// Any Throwable, not only an I/O error, is recorded as TIMEOUT before it is wrapped.
			response = client.execute(new HttpGet(uri));
		} catch (Throwable e) {
			retry.setError(ErrorType.TIMEOUT);
			throw new ClickTradeException(e);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		// The status is handed to the request data before the check, so it is recorded even when
		// checkStatusCode then throws.
		retry.setRetryLimit(statusCode);
		DebugLog.logDebug(TAG, "RESPONSE HTTP STATUS[" + statusCode + ":" + uri
				+ "]");
		checkStatusCode(response.getStatusLine().getStatusCode());
		return response;
	}

	/**
	 * POST - リダイレクト
	 */
	protected final HttpResponse postForm(HttpHost host, HttpRequestData retry,
			HttpEntityEnclosingRequestBase request,
			List<? extends NameValuePair> form,
			RedirectHandler redirectHandler) throws ClickTradeException {
		// Takes its client from newHttpClient, while the other helpers use newClient.
		HttpClient client = HttpClientFactory.newHttpClient(redirectHandler, retry);

		// Form fields are URL-encoded as UTF-8 and replace any entity already on the request. A
		// null form keeps the existing entity.
		if (form != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
			} catch (UnsupportedEncodingException ignore) {
			}
		}
		if (isCancelled2()) {
			throw new ClickTradeException("Cancelled");
		}
		logRequest(host, request);
		HttpResponse response;
		try {
			response = client.execute(host, request);
		} catch (Throwable e) {
			retry.setError(ErrorType.TIMEOUT);
			throw new ClickTradeException(e);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		retry.setRetryLimit(statusCode);
		DebugLog.logDebug(TAG, "RESPONSE HTTP STATUS[" + statusCode + ":"
				+ request.getURI() + "]");
		checkStatusCode(response.getStatusLine().getStatusCode());
		return response;
	}

	/**
	 * POST - リダイレクト
	 */
	protected final HttpResponse postFormWithRedirect(HttpHost host,
			HttpRequestData retry, HttpEntityEnclosingRequestBase request,
			List<? extends NameValuePair> form,
			RedirectHandler redirectHandler) throws ClickTradeException {
		// Follows the same sequence as postForm and differs only in taking its client from
		// newClient.
		HttpClient client = HttpClientFactory.newClient(redirectHandler, retry);
		if (form != null) {
			try {
				request.setEntity(new UrlEncodedFormEntity(form, HTTP.UTF_8));
			} catch (UnsupportedEncodingException ignore) {
			}
		}
		if (isCancelled2()) {
			throw new ClickTradeException("Cancelled");
		}
		logRequest(host, request);
		HttpResponse response;
		try {
			response = client.execute(host, request);
		} catch (Throwable e) {
			retry.setError(ErrorType.TIMEOUT);
			throw new ClickTradeException(e);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		retry.setRetryLimit(statusCode);
		DebugLog.logDebug(TAG, "RESPONSE HTTP STATUS[" + statusCode + ":"
				+ request.getURI() + "]");
		checkStatusCode(response.getStatusLine().getStatusCode());
		return response;
	}

	/**
	 * Sends a prepared request of any method, with no redirect handler and no form encoding. It
	 * follows the same cancel, log, execute and status sequence as the POST helpers.
	 */
	protected final HttpResponse send(HttpHost host, HttpRequestData retry,
			HttpRequestBase request) throws ClickTradeException {
		HttpClient client = HttpClientFactory.newClient(null, retry);
		if (isCancelled2()) {
			throw new ClickTradeException("Cancelled");
		}
		logRequest(host, request);
		HttpResponse response;
		try {
			response = client.execute(host, request);
		} catch (Throwable e) {
			retry.setError(ErrorType.TIMEOUT);
			throw new ClickTradeException(e);
		}
		int statusCode = response.getStatusLine().getStatusCode();
		retry.setRetryLimit(statusCode);
		DebugLog.logDebug(TAG, "RESPONSE HTTP STATUS[" + statusCode + ":"
				+ request.getURI() + "]");
		checkStatusCode(response.getStatusLine().getStatusCode());
		return response;
	}
}
