/*
 * Handles one fixed request by choosing a dialog for each failure state. Code-one and code-two
 * errors get a user-action dialog naming the service. Data and timeout errors get an immediate
 * background dialog, retry errors one delayed by the response's retry count, and login errors the
 * dialog that leads to the login screen. queryResponse hands back the request given at
 * construction instead of making a new call.
 */
package app.request;

import android.app.Activity;

import app.alert.DialogManager.DialogLauncher;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

public class LoggedInRequestHandler extends RequestHandler {
   private HttpRequestData request;

   public LoggedInRequestHandler(Activity activity, HttpRequestData request) {
      super(activity);
      this.request = request;
   }

   @Override
   public DialogLauncher showCodeOneError(HttpRequestData response) {
      return this.defaultDialog(response);
   }

   @Override
   public DialogLauncher showCodeTwoError(HttpRequestData response) {
      return this.defaultDialog(response);
   }

   @Override
   public DialogLauncher showDataError(HttpRequestData response) {
      return this.backgroundDialog();
   }

   @Override
   protected DialogLauncher showExtraError(HttpRequestData response) {
      return null;
   }

   @Override
   public DialogLauncher showFinishAppError(HttpRequestData response) {
      return this.finishAppDialog();
   }

   @Override
   public DialogLauncher showLoginError(HttpRequestData response) {
      return this.loginDialog(response);
   }

   @Override
   public DialogLauncher showRetryError(HttpRequestData response) {
      return this.delayedDialog(response.getRetryCount());
   }

   @Override
   public DialogLauncher showTimeoutError(HttpRequestData response) {
      return this.backgroundDialog();
   }

   @Override
   protected DialogLauncher showVersionUpdate(HttpRequestData response) {
      // A null launcher here means any code other than 1 to 4 shows no dialog, so the worker gets
      // the response straight away.
      return null;
   }

   @Override
   public HttpRequestData queryResponse() {
      return this.request;
   }
}
