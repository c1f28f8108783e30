/*
 * Runs each poll request through a SessionRequest task. A finished request goes to onResult, which
 * hands it to the listener. A cancelled one runs the task's own cancel handling, then onFailure,
 * which reports failure and stops polling.
 */
package app.quote;

import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.SessionRequest;

/**
 * Variant of the {@link QuotePoller} which runs its requests through a {@link SessionRequest}.
 */
public abstract class AltQuotePoller<T extends HttpRequestData> extends QuotePoller<T>
{
	@Override
	protected BaseHttpTask<T> createSessionCallback() {
		return new AltCallback();
	}
	
	private class AltCallback extends SessionRequest<T>
	{
		@Override
		protected synchronized void onPostExecute(T result) {
			AltQuotePoller.this.onResult(result);
		}

		@Override
		protected synchronized void onCancelled() {
			super.onCancelled();
			AltQuotePoller.this.onFailure();
		}
	}

}
