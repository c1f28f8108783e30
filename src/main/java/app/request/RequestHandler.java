/*
 * Runs a query on a worker thread, feeds the response to handleResponse, and lets subclasses pick
 * a dialog for each error state. Dialogs are posted to the main thread while the worker blocks
 * until a dialog action calls clearBusy. A reconnect action repeats the query on a separate
 * thread, and its outcome replaces the first response. When all this settles, run marks the
 * handler finished, wakes awaitFinished callers and posts the response to onResultReady on the
 * main thread. All shared state is guarded by this object's monitor, and startWorker must be
 * called to begin each run.
 */
package app.request;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.DialogManager.DialogLauncher;
import app.alert.DialogManager.DialogMode;
import app.alert.ErrorType;
import app.reload.RequestSource;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.app.LoginActivity;
import hk.com.vallania.fx.clicktrade.http.AsyncTask;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.HttpStatus;

import java.util.concurrent.CountDownLatch;

public abstract class RequestHandler implements Runnable, RequestSource {
   private static final String TAG = "j0.a";
   /**
    * One main-thread handler shared by every instance; dialog display and the final result
    * callback go through it so they run on the UI thread.
    */
   private static final Handler handler;
   private final Activity activity;
   /**
    * Set while a posted dialog waits for a user action; the worker stays in awaitResult until
    * clearBusy resets it.
    */
   private boolean busy = false;
   private boolean cancelled = false;
   /**
    * The plain acknowledge action only releases the waiting worker, with no retry and no cancel.
    */
   private DialogManager.ActionCallback defaultListener = new DialogManager.ActionCallback() {
      @Override
      public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
         RequestHandler.this.clearBusy();
      }
   };
   private boolean finished = false;
   private CountDownLatch latch = null;
   private Thread reconnectThread = null;
   /**
    * True from startWorker until the worker ends or stopWorker runs; a dialog whose post arrives
    * after it turns false is not shown.
    */
   protected boolean running = false;
   /**
    * response holds the first query's data; result holds a reconnect's outcome; resultOverride,
    * set once a reconnect begins, makes result take the place of response when run finishes.
    */
   private HttpRequestData response = null;
   private HttpRequestData result = null;
   private boolean resultOverride = false;
   private Class<?> targetClass;
   private Thread workerThread = null;

   static {
      handler = AsyncTask.getMainHandler();
   }

   public RequestHandler(Activity activity) {
      this.activity = activity;
   }

   public RequestHandler(Activity activity, Class<?> targetClass) {
      this.activity = activity;
      this.targetClass = targetClass;
   }

   // Waits while a dialog is pending and then returns the retried result.
   private synchronized HttpRequestData awaitResult() {
      // With no dialog pending, the first response is the answer; for example, an accepted
      // response whose handlers all return null comes back here at once.
      if(!this.busy) {
         return this.response;
      }

      try {
         while(this.busy) {
            this.wait();
         }
      } catch (InterruptedException e) {
      }

      // After a dialog, the answer is the reconnect outcome: null if the user dismissed without
      // reconnecting, since startWorker reset result. An interrupt from stopWorker ends the wait
      // early with whatever result holds.
      return this.result;
   }

   private void releaseLatch() {
      CountDownLatch latch = this.latch;
      if(latch != null) {
         latch.countDown();
      }

   }

   private void stopReconnectThread() {
      // Nulling the field makes the interrupted thread's identity checks fail, so it leaves shared
      // state untouched.
      Thread reconnectThread = this.reconnectThread;
      if(reconnectThread != null) {
         reconnectThread.interrupt();
         this.reconnectThread = null;
      }

   }

   public synchronized HttpRequestData awaitFinished() throws InterruptedException {
      while(!this.finished) {
         this.wait();
      }

      // run copies a reconnect's result into response and clears resultOverride before setting
      // finished.
      return this.resultOverride ? this.result : this.response;
   }

   public final DialogLauncher backgroundDialog() {
      return this.delayedDialog(0);
   }

   @Override
   public void deliver(HttpRequestData response) {
   }

   public final DialogLauncher defaultDialog(HttpRequestData response) {
      return this.buildDialog(response, this.defaultListener);
   }

   public final DialogLauncher buildDialog(HttpRequestData response, DialogManager.ActionCallback callback) {
      // The message is the response's service name, so response must be non-null on this path.
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.C, response.getServiceName(), DialogMode.USER_ACTION, 0, callback);
   }

   public final DialogLauncher delayedDialog(int delay) {
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.A, "", DialogMode.BACKGROUND, delay, this.defaultListener);
   }

   @Override
   public HttpRequestData fetch() throws InterruptedException {
      this.startWorker();
      this.awaitFinished();
      return null;
   }

   protected HttpRequestData fetchResponse() {
      // Only the query runs without the lock. A failed query leaves response null, and
      // handleResponse then gets null.
      HttpRequestData fetched = null;
      try {
         fetched = this.queryResponse();
      } catch (Exception e) {
         // An interrupt from stopWorker during the query also lands here, as InterruptedException
         // is an Exception.
         DebugLog.logWarnException(TAG, "", e);
      }

      synchronized(this) {
         // A worker replaced by startWorker leaves the new run's state alone.
         if(this.workerThread != null && this.workerThread != Thread.currentThread()) {
            return null;
         }
         this.response = fetched;
         // This must run before awaitResult, because it sets busy through showDialog; without
         // that, awaitResult would return at once. The lock is held into awaitResult's wait, so
         // no dialog action can clear busy in between.
         this.handleResponse(this.response);
         return this.awaitResult();
      }
   }

   @Override
   public Activity getActivity() {
      return this.activity;
   }

   @Override
   public Class<?> getTargetClass() {
      return this.targetClass;
   }

   // Picks the dialog for the response's error state or result code.
   protected void handleResponse(HttpRequestData response) {
      // The extra dialog is offered first, even for a null response; a null launcher leaves busy
      // as it was.
      this.showDialog(this.showExtraError(response));
      if(response == null) {
         return;
      }

      DialogLauncher launcher;
      // Timeout and out-of-range errors are tested first, so they win over every status check
      // below; then an unaccepted status beats unavailability, which beats a data error.
      if(response.getError() != HttpRequestData.ErrorType.TIMEOUT && response.getError() != HttpRequestData.ErrorType.OUT_OF_RANGE) {
         if(!HttpStatus.isAcceptedResponse(response)) {
            launcher = this.showRetryError(response);
         } else if(HttpStatus.isUnavailableResponse(response)) {
            launcher = this.showFinishAppError(response);
         } else if(response.getError() == HttpRequestData.ErrorType.DATA_ERROR) {
            launcher = this.showDataError(response);
         } else if("1".equals(response.getHost())) {
            launcher = this.showCodeOneError(response);
         } else if("2".equals(response.getHost())) {
            launcher = this.showCodeTwoError(response);
         } else if("3".equals(response.getHost())) {
            launcher = this.showLoginError(response);
         } else if("4".equals(response.getHost())) {
            // With null, loginDialog falls back to an empty message instead of the service name.
            response = null;
            launcher = this.showLoginError(response);
         } else {
            launcher = this.showVersionUpdate(response);
         }
      } else {
         launcher = this.showTimeoutError(response);
      }

      // At most one main dialog is shown for each response; a null launcher leaves busy as the
      // extra dialog set it.
      this.showDialog(launcher);
   }

   public boolean isCancelled() {
      return this.cancelled;
   }

   public void setCancelled(boolean cancelled) {
      this.cancelled = cancelled;
   }

   protected abstract DialogLauncher showCodeOneError(HttpRequestData response);

   protected abstract DialogLauncher showCodeTwoError(HttpRequestData response);

   protected abstract DialogLauncher showDataError(HttpRequestData response);

   protected abstract DialogLauncher showExtraError(HttpRequestData response);

   protected abstract DialogLauncher showFinishAppError(HttpRequestData response);

   protected abstract DialogLauncher showLoginError(HttpRequestData response);

   protected abstract DialogLauncher showRetryError(HttpRequestData response);

   protected abstract DialogLauncher showTimeoutError(HttpRequestData response);

   protected abstract DialogLauncher showVersionUpdate(HttpRequestData response);

   /**
    * Runs on the main thread through ResultPoster, after the worker has finished.
    */
   protected void onResultReady(HttpRequestData response) {
   }

   /**
    * Runs on the worker thread after finished is set and before running is cleared.
    */
   protected void onWorkerFinished(HttpRequestData response) {
   }

   // Repeats the query on its own thread; its outcome replaces the first response.
   protected synchronized void reconnect() {
      // Called from dialog callbacks while the worker still waits, so busy is still true when the
      // retry thread starts.
      this.stopReconnectThread();
      (this.reconnectThread = new Thread() {
         @Override
         public void run() {
            // busy stays set during the query, so the worker in awaitResult cannot return before
            // it ends. busy is cleared before handleResponse so that, if the new response needs no
            // dialog, clearBusy hands result to the worker; if it does need one, showDialog sets
            // busy again.
            // A retry stopped by stopWorker or by a newer reconnect leaves the new run alone.
            synchronized(RequestHandler.this) {
               if(RequestHandler.this.reconnectThread != this) {
                  return;
               }
               // Set before the query, so even a failed retry makes the worker return result,
               // which is null, instead of the first response.
               RequestHandler.this.resultOverride = true;
               RequestHandler.this.result = null;
            }
            try {
               HttpRequestData retried = RequestHandler.this.queryResponse();
               synchronized(RequestHandler.this) {
                  if(RequestHandler.this.reconnectThread != this) {
                     return;
                  }
                  RequestHandler.this.busy = false;
                  RequestHandler.this.result = retried;
                  RequestHandler.this.handleResponse(RequestHandler.this.result);
                  // For example, a retry that needs no dialog clears cancelled and wakes the
                  // worker, which returns the retried data; a retry that fails again with a
                  // reconnect dialog leaves busy set and the worker waits for the next action.
                  if(!RequestHandler.this.busy) {
                     RequestHandler.this.setCancelled(false);
                     RequestHandler.this.clearBusy();
                  }
               }
            } catch (Exception e) {
               // A failed or interrupted retry releases the worker with a null result.
               if(!(e instanceof InterruptedException)) {
                  DebugLog.logWarnException(TAG, "", e);
               }
               synchronized(RequestHandler.this) {
                  if(RequestHandler.this.reconnectThread == this) {
                     RequestHandler.this.clearBusy();
                  }
               }
            }
         }
      }).start();
   }

   protected synchronized void showDialog(DialogLauncher launcher) {
      if(launcher != null) {
         // busy is set under the lock before posting, so the worker entering awaitResult cannot
         // miss it.
         this.busy = true;
         handler.post(new Runnable() {
            @Override
            public void run() {
               // No dialog shown means nothing will release the wait.
               if(RequestHandler.this.running && launcher.show() == null) {
                  RequestHandler.this.clearBusy();
               }
            }
         });
      }

   }

   public synchronized void stopWorker() {
      // Clearing running skips dialogs still queued; the interrupt wakes the worker from its wait
      // or query; nulling workerThread makes the old worker skip every state update.
      this.running = false;
      Thread workerThread = this.workerThread;
      if(workerThread != null) {
         workerThread.interrupt();
         this.workerThread = null;
      }

      this.stopReconnectThread();
   }

   protected synchronized void clearBusy() {
      this.busy = false;
      // notifyAll also wakes awaitFinished callers, which check finished again and keep waiting.
      this.notifyAll();
   }

   protected synchronized void markFinished() {
      this.finished = true;
      // Wakes every awaitFinished caller; the worker in awaitResult checks busy again and keeps
      // waiting.
      this.notifyAll();
   }

   public final DialogLauncher finishAppDialog() {
      DialogManager.ActionCallback callback = new DialogManager.ActionCallback() {
         @Override
         public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
            switch(which) {
            case ACTION_FINISH_APP:
               // Closes every activity, then marks the request cancelled and releases the worker.
               BaseActivity.finishAll();
               RequestHandler.this.setCancelled(true);
               RequestHandler.this.clearBusy();
               break;
            default:
               break;
            }
         }
      };
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.E, "", DialogMode.USER_ACTION, 0, callback);
   }

   public final DialogLauncher reconnectDialog() {
      return this.reconnectDialog(0);
   }

   public final DialogLauncher reconnectDialog(int delay) {
      DialogManager.ActionCallback callback = new DialogManager.ActionCallback() {
         @Override
         public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
            switch(which) {
            case ACTION_RECONNECT:
               // busy stays set; the retry thread releases the worker when it is done.
               RequestHandler.this.reconnect();
               break;
            case ACTION_DISMISS:
               // Dismissing cancels and releases the worker, whose answer is then null unless an
               // earlier reconnect set result.
               RequestHandler.this.setCancelled(true);
               RequestHandler.this.clearBusy();
               break;
            default:
               break;
            }
         }
      };
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.B, "", DialogMode.USER_ACTION, delay, callback);
   }

   public final DialogLauncher showUnknownError() {
      DebugLog.logVerbose("aaaa", "G");
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.G, "", DialogMode.USER_ACTION, 0, this.defaultListener);
   }

   public final DialogLauncher reconnectOrFinishDialog() {
      DialogManager.ActionCallback callback = new DialogManager.ActionCallback() {
         @Override
         public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
            switch(which) {
            case ACTION_RECONNECT:
               RequestHandler.this.reconnect();
               break;
            case ACTION_FINISH_APP:
               BaseActivity.finishAll();
               RequestHandler.this.setCancelled(true);
               RequestHandler.this.clearBusy();
               break;
            default:
               break;
            }
         }
      };
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.F, "", DialogMode.USER_ACTION, 0, callback);
   }

   public final DialogLauncher loginDialog(HttpRequestData response) {
      DialogManager.ActionCallback callback = new DialogManager.ActionCallback() {
         @Override
         public void onAction(DialogInterface dialog, DialogManager.DialogAction which) {
            switch(which) {
            case ACTION_LOGIN: {
               // Closes this screen and opens the login screen before cancelling and releasing the
               // worker.
               RequestHandler.this.activity.finish();
               Intent intent = new Intent(RequestHandler.this.activity, LoginActivity.class);
               RequestHandler.this.activity.startActivity(intent);
               RequestHandler.this.setCancelled(true);
               RequestHandler.this.clearBusy();
               break;
            }
            default:
               break;
            }
         }
      };
      String message = response != null ? response.getServiceName() : "";
      return DialogManager.getInstance().createDialog(this.activity, ErrorType.D, message, DialogMode.USER_ACTION, 0, callback);
   }

   @Override
   public void run() {
      // Returns only after any dialogs and retries have been settled.
      HttpRequestData response = this.fetchResponse();
      synchronized(this) {
         // A worker replaced by startWorker leaves the new run's state alone.
         if(this.workerThread != null && this.workerThread != Thread.currentThread()) {
            return;
         }
         // Folds the retry's outcome into response so awaitFinished returns it.
         if(this.resultOverride) {
            this.response = this.result;
            this.resultOverride = false;
         }
         this.markFinished();
      }
      // These run outside the lock, so a slow hook does not hold up dialog callbacks or
      // stopWorker.
      this.onWorkerFinished(response);
      this.releaseLatch();
      synchronized(this) {
         // running is cleared only when no newer worker has taken over.
         if(this.workerThread == null || this.workerThread == Thread.currentThread()) {
            this.running = false;
         }
      }
      // The posted value is fetchResponse's answer, which already includes a retry's outcome.
      handler.post(new ResultPoster(response));
   }

   public void onInterrupted() {
      this.stopWorker();
   }

   public void reset() {
      this.stopWorker();
      // Unlike startWorker, reset also clears the cancelled flag.
      this.setCancelled(false);
   }

   public synchronized RequestHandler startWorker() {
      // Stops any earlier worker and retry, then resets all per-run state under the lock so the
      // new thread starts clean.
      this.stopWorker();
      this.response = null;
      this.result = null;
      this.busy = false;
      this.finished = false;
      this.resultOverride = false;
      this.running = true;
      (this.workerThread = new Thread(this)).start();
      return this;
   }

   /**
    * Called off the main thread by fetchResponse and by the reconnect thread; it may block and
    * throw.
    */
   public abstract HttpRequestData queryResponse() throws InterruptedException;

   /**
    * Carries the final response to onResultReady on the main thread.
    */
   private class ResultPoster implements Runnable {
      private final HttpRequestData response;


      public ResultPoster(HttpRequestData response) {
         this.response = response;
      }

      @Override
      public void run() {
         RequestHandler.this.onResultReady(this.response);
      }
   }
}
