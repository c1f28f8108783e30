package app.request;

import android.app.Activity;
import android.content.DialogInterface;

import app.alert.DialogManager;
import app.alert.DialogManager.DialogLauncher;
import app.alert.DialogManager.DialogMode;
import app.alert.ErrorType;
import app.quote.AppUtils;
import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.ClientConfigParam;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;

/**
 * Loads the client configuration and checks whether the app version is still valid. Retry, timeout
 * and data errors offer reconnect-or-quit, an unavailable service offers quit, and an invalid
 * version shows an update dialog that closes the app. Code-one, code-two and login cases show
 * nothing, so the worker resumes at once.
 */
public class VersionRequestHandler extends RequestHandler {
   public VersionRequestHandler(Activity activity) {
      super(activity);
   }

   @Override
   public DialogLauncher showCodeOneError(HttpRequestData response) {
      return null;
   }

   @Override
   public DialogLauncher showCodeTwoError(HttpRequestData response) {
      return null;
   }

   @Override
   public DialogLauncher showDataError(HttpRequestData response) {
      return this.reconnectOrFinishDialog();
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
      return null;
   }

   @Override
   public DialogLauncher showRetryError(HttpRequestData response) {
      return this.reconnectOrFinishDialog();
   }

   @Override
   public DialogLauncher showTimeoutError(HttpRequestData response) {
      return this.reconnectOrFinishDialog();
   }

   // Outdated app versions get an update dialog that closes the app afterwards.
   @Override
   protected DialogLauncher showVersionUpdate(HttpRequestData response) {
      Activity activity = this.getActivity();
      // The cast assumes queryResponse returned a ClientConfigParam; this path is reached only for
      // a non-null response with no earlier error match.
      ClientConfigParam config = (ClientConfigParam)response;
      if(!config.isValidVersion()) {
         // The request is flagged as cancelled when the dialog is built, before the user acts.
         this.setCancelled(true);
         DialogManager.ActionCallback callback = new DialogManager.ActionCallback() {
            @Override
            public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
               switch(which) {
               // There is no break here: the update URL from preferences is opened, then control
               // falls through to the shared close-out that every other action also takes.
               case ACTION_MARKET:
                  String url = ClientConfigLoader.getPreferences().getString("KEY_VERSIONUPURL", null);
                  AppUtils.openUrl(activity, url);
               default:
                  VersionRequestHandler.this.setCancelled(true);
                  // Releases the waiting worker before closing every activity.
                  VersionRequestHandler.this.clearBusy();
                  BaseActivity.finishAll();
               }
            }
         };
         DialogLauncher launcher = DialogManager.getInstance().createDialog(activity, ErrorType.VERUP, "", DialogMode.USER_ACTION, 0, callback);
         return launcher;
      } else {
         // A valid version needs no dialog, so the worker returns the configuration straight away.
         return null;
      }
   }

   @Override
   public HttpRequestData queryResponse() throws InterruptedException {
      ForexAndroidApplication application = ForexAndroidApplication.getInstance();
      // Runs on the worker or reconnect thread; it returns whatever configuration the application
      // holds after the load.
      application.loadClientConfig();
      return application.getClientConfig();
   }
}
