package app.quote;

import app.alert.ErrorInfo;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

public interface QuoteListener<T extends HttpRequestData>
{
	/**
	 * After a cancelled request, polling stops right after this call; other failures keep polling.
	 */
	void onFailure(ErrorInfo result);

	/**
	 * Called with the result of a successful request.
	 * @param result
	 */
	void onData(T result);
}
