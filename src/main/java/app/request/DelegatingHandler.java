/*
 * Forwards every error hook to an optional next handler. Only when there is none does it fall back
 * to the base class's dialog builders. The next handler is fixed at construction, and subclasses
 * provide the query.
 */
package app.request;

import android.app.Activity;

import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

import app.alert.DialogManager.DialogLauncher;

/**
 * Passes each error to the wrapped handler, or shows the default dialog when
 * there is none.
 */
public abstract class DelegatingHandler extends RequestHandler {

	/**
	 * When null, this handler answers each hook itself. It is assigned once, by a constructor.
	 */
	private final RequestHandler next;

	public DelegatingHandler(Activity activity) {
		this(activity, null);
	}

	public DelegatingHandler(Activity activity, RequestHandler next) {
		super(activity);
		this.next = next;
	}

	/**
	 * Unlike the other constructors, this one passes the target activity to the base class. With
	 * invalidSession true it wraps a new LoggedInRequestHandler; otherwise it has no next handler.
	 */
	public DelegatingHandler(Activity activity, Class<?> targetActivity,
			boolean invalidSession) {
		super(activity, targetActivity);
		if (invalidSession) {
			next = new LoggedInRequestHandler(activity, null);
		} else {
			next = null;
		}
	}

	@Override
	public DialogLauncher showCodeOneError(HttpRequestData response) {
		if (next == null) {
			return defaultDialog(response);
		}
		return next.showCodeOneError(response);
	}

	@Override
	public DialogLauncher showTimeoutError(HttpRequestData response) {
		if (next == null) {
			return reconnectDialog();
		}
		return next.showTimeoutError(response);
	}

	@Override
	public DialogLauncher showDataError(HttpRequestData response) {
		if (next == null) {
			return reconnectDialog();
		}
		return next.showDataError(response);
	}

	@Override
	public DialogLauncher showRetryError(HttpRequestData response) {
		// Without a next handler, the reconnect dialog is built from the response's retry count,
		// so the response must not be null here.
		if (next == null) {
			return reconnectDialog(response.getRetryCount());
		}
		return next.showRetryError(response);
	}

	@Override
	public DialogLauncher showFinishAppError(HttpRequestData response) {
		if (next == null) {
			return finishAppDialog();
		}
		return next.showFinishAppError(response);
	}

	@Override
	protected DialogLauncher showVersionUpdate(HttpRequestData response) {
		// The version-update and extra-error hooks have no fallback dialog, so with no next
		// handler both return null.
		if (next == null) {
			return null;
		}
		return next.showVersionUpdate(response);
	}

	@Override
	protected DialogLauncher showExtraError(HttpRequestData response) {
		if (next == null) {
			return null;
		}
		return next.showExtraError(response);
	}

	@Override
	public DialogLauncher showLoginError(HttpRequestData response) {
		if (next == null) {
			return loginDialog(response);
		}
		return next.showLoginError(response);
	}

	@Override
	public DialogLauncher showCodeTwoError(HttpRequestData response) {
		if (next == null) {
			return defaultDialog(response);
		}
		return next.showCodeTwoError(response);
	}
}
