package app.request;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.Session;

import app.alert.DialogManager.DialogLauncher;
import app.trade.request.LogoutRequest;
import app.trade.request.LogoutTask;

/**
 * A {@link RequestHandler} that runs a LogoutTask for the current session and
 * returns its result. It doesn't show any errors itself.
 *
 */
public class SessionFetchHandler extends RequestHandler {

	/**
	 * Creates a new SessionFetchHandler and uses the given activity to interact
	 * with the UI resources when required.
	 *
	 * @param activity
	 *            the activity that contains the resources used for the UI.
	 */
	public SessionFetchHandler(Activity activity) {
		super(activity);
	}

	/**
	 * Every hook returns null and none calls setCancelled, so this handler never stops the chain
	 * in RequestTask.runAll.
	 */
	@Override
	public DialogLauncher showCodeOneError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showTimeoutError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showDataError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showRetryError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showFinishAppError(HttpRequestData response) {
		return null;
	}

	@Override
	protected DialogLauncher showVersionUpdate(HttpRequestData response) {
		return null;
	}

	@Override
	protected DialogLauncher showExtraError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showLoginError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showCodeTwoError(HttpRequestData response) {
		return null;
	}

	@Override
	public HttpRequestData queryResponse() throws InterruptedException {
		// The session is read at call time, so the logout targets whichever session is current
		// when the handler runs.
		final Session session = ForexAndroidApplication.getInstance()
				.getSession();

		final LogoutTask logoutTask = new LogoutTask() {};
		// get() blocks this thread until the logout task ends, and an interrupt propagates to the
		// caller. The cast is needed because the task result is untyped here.
		return (HttpRequestData) logoutTask
				.execute(new LogoutRequest[] { new LogoutRequest(session) })
				.get();
	}
}
