/*
 * Passes the busy flag to cancel on the given task; a null task is ignored.
 */
package app.trade.request;

import hk.com.vallania.fx.clicktrade.http.AsyncTask;

public class ProgressHelper {

	public static void setBusy(final AsyncTask<?, ?, ?> task, final boolean busy) {
		if (task != null) {
			task.cancel(busy);
		}
	}

}
