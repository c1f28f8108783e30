/*
 * Runs each poll request through an HttpTaskExecutor. A finished request goes to onResult, which
 * forwards it to the listener. A cancellation runs the task's own handling, then onFailure, which
 * reports failure and stops polling.
 */
package app.quote;

import app.trade.request.HttpTaskExecutor;
import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * Variant of the {@link QuotePoller} which runs its requests through a {@link HttpTaskExecutor}.
 */
public abstract class MobileQuotePoller<T extends HttpRequestData> extends QuotePoller<T>
{
	@Override
	protected BaseHttpTask<T> createSessionCallback() {
		return new MobileCallback();
	}
	
	private class MobileCallback extends HttpTaskExecutor<T>
	{
		@Override
		protected synchronized void onPostExecute(T result) {
			onResult(result);
		}

		@Override
		protected synchronized void onCancelled() {
			super.onCancelled();
			MobileQuotePoller.this.onFailure();
		}
	}


}
