/*
 * Turns each failed response into a dialog and marks the handler cancelled. A cancelled handler
 * makes RequestTask.runAll stop at this handler and skip its finished callback. handleResponse
 * classifies a response in a fixed order and calls exactly one hook, while subclasses supply the
 * query itself.
 */
package app.request;

import android.app.Activity;
import android.content.DialogInterface;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.HttpStatus;

import app.alert.DialogManager.ActionCallback;
import app.alert.DialogManager.DialogAction;
import app.alert.DialogManager.DialogLauncher;
import app.ui2.AppScreen;

/**
 * A {@link RequestHandler} that cancels the request on every error and shows
 * the matching dialog.
 *
 */
public abstract class ConfirmRetryHandler extends RequestHandler {

	private boolean showConfirm = false;

	/**
	 * Calls BaseActivity.finishAll and then clears the busy state. It is the action given to the
	 * version-update dialog.
	 */
	private final ActionCallback okListener = new ActionCallback() {

		@Override
		public void onAction(DialogInterface dialog,
				DialogAction which) {
			BaseActivity.finishAll();
			clearBusy();
		}
	};

	private final ActionCallback retryListener = new ActionCallback() {

		@Override
		public void onAction(DialogInterface dialog,
				DialogAction which) {
			AppScreen.launchLogin(getActivity());
			clearBusy();
		}
	};

	public ConfirmRetryHandler(Activity activity) {
		super(activity);
	}

	@Override
	public DialogLauncher showCodeOneError(HttpRequestData response) {
		setCancelled(true);
		if (showConfirm) {
			return buildDialog(response, retryListener);
		} else {
			return defaultDialog(response);
		}
	}

	@Override
	public DialogLauncher showTimeoutError(HttpRequestData response) {
		setCancelled(true);
		return reconnectDialog();
	}

	@Override
	public DialogLauncher showDataError(HttpRequestData response) {
		setCancelled(true);
		return reconnectDialog();
	}

	@Override
	public DialogLauncher showRetryError(HttpRequestData response) {
		setCancelled(true);
		return reconnectDialog(response.getRetryCount());
	}

	@Override
	public DialogLauncher showFinishAppError(HttpRequestData response) {
		setCancelled(true);
		return reconnectDialog();
	}

	@Override
	protected DialogLauncher showVersionUpdate(HttpRequestData response) {
		// Only a host equal to NO_ERROR_STATUS cancels and builds a dialog. Any other value, such
		// as "0" from the last branch of handleResponse, returns null without cancelling, so later
		// handlers in RequestTask still run.
		if ("NO_ERROR_STATUS".equals(response.getHost())) {
			setCancelled(true);
			return buildDialog(response, okListener);
		}
		return null;
	}

	@Override
	protected DialogLauncher showExtraError(HttpRequestData response) {
		return null;
	}

	@Override
	public DialogLauncher showLoginError(HttpRequestData response) {
		setCancelled(true);
		return defaultDialog(response);
	}

	@Override
	public DialogLauncher showCodeTwoError(HttpRequestData response) {
		setCancelled(true);
		return defaultDialog(response);
	}

	@Override
	protected void handleResponse(HttpRequestData response) {
		// The extra-error hook runs before the null check, so an override also receives a null
		// response.
		showDialog(showExtraError(response));
		if (response == null) {
			return;
		}

		DialogLauncher dialog = null;
		// The first matching check wins, in this order: a timeout or out-of-range error, then a
		// response HttpStatus does not accept, then an unavailable one, then a host other than
		// "0". For example, an accepted and available response with host "0" ends in
		// showVersionUpdate, which returns null.
		if (response.getError() == HttpRequestData.ErrorType.TIMEOUT
				|| response.getError() == HttpRequestData.ErrorType.OUT_OF_RANGE) {
			dialog = showTimeoutError(response);
		} else if (!HttpStatus.isAcceptedResponse(response)) {
			dialog = showRetryError(response);
		} else if (HttpStatus.isUnavailableResponse(response)) {
			dialog = showFinishAppError(response);
		} else if (!"0".equals(response.getHost())) {
			dialog = showCodeOneError(response);
		} else {
			dialog = showVersionUpdate(response);
		}
		showDialog(dialog);
	}
}
