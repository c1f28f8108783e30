package app.quote;

import android.content.ContextWrapper;

import app.alert.AppUtil;
import app.alert.DebugLog;
import app.alert.DialogManager;
import app.alert.ErrorInfo;
import app.alert.ErrorInfoAdapter;
import app.alert.ErrorType;
import hk.com.vallania.fx.clicktrade.config.UpdateConfigManager;
import hk.com.vallania.fx.clicktrade.http.AsyncTask;
import hk.com.vallania.fx.clicktrade.http.BaseHttpTask;
import hk.com.vallania.fx.clicktrade.http.ClientConfigLoader;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;

/**
 * Polls on its own thread. At most one request is in flight, because run() starts a new one only
 * while request is null and onResult clears it.
 */
public abstract class QuotePoller<T extends HttpRequestData> implements Runnable
{
	public static class PollResult implements ErrorInfo {
		private ErrorType status;
		private String message;
		private DialogManager.DialogMode source;
		private int errorCode;
	
		public PollResult(ErrorType status, String message, DialogManager.DialogMode source, int errorCode) {
	        this.status = status;
	        this.message = message;
	        this.source = source;
			this.errorCode = errorCode;
	    }

		@Override
		public int getCode() {
			return this.errorCode;
		}
		
		@Override
		public ErrorType getType() {
			return this.status;
		}
	
	    @Override
	    public String getDescription() {
	        return message;
	    }
	    
	    @Override
	    public DialogManager.DialogMode getMode() { return source; }
	}
	
	private static final String TAG = "l0.c";
	
	protected QuoteListener<T> listener;
	private Thread thread;
	// Every how many milliseconds do we try to ask for another session
	private int interval = 2000;
	
	/**
	 * The first result is reported as USER_ACTION. onResult switches to BACKGROUND for every later
	 * one.
	 */
	protected DialogManager.DialogMode updateSource = DialogManager.DialogMode.USER_ACTION;

	/**
	 * 参照相場
	 */
	public static int getReferenceReloadTime() {
		// Milliseconds; the default of 180000 is three minutes.
		return getPreference("KEY_REFERENCERELOADTIME_LONGSPAN", 180000);
	}
	
	/**
	 * レート
	 */
	public static int getQuoteReloadTime(ContextWrapper context) {
		// 0 means no quote reload. Otherwise the configured seconds become milliseconds, raised to
		// KEY_QUOTERELOADTIME if that is larger. For example, 1 second with a preference of 2000
		// gives 2000.
		int reloadTime = 0;
		
		// 再読み込みするなし
		UpdateConfigManager.getInstance().loadFromPreferences(context);
		int j = UpdateConfigManager.getInstance().getUpdateConfig().getInterval();
		if (j !=0) {
			// 再読み込みするあり
			reloadTime = j * 1000;
			reloadTime = Math.max(reloadTime, getPreference("KEY_QUOTERELOADTIME", 0));
		}
		
		return reloadTime;
	}

	/**
	 * ティック一覧
	 */
	public static int getTickReloadTime() {
		return getPreference("KEY_TICKRELOADTIME", 3000);
	}

	/**
	 * 四本値
	 */
	public static int getYonhonneReloadTime() {
		return getPreference("KEY_YONHONNERELOADTIME", 4000);
	}
	
	private static int getPreference(String key, int def) {
		return ClientConfigLoader.getPreferences().getInt(key, def);
	}
	
	/**
	 * Creates the request data for the next poll.
	 */
	public abstract T createSession();
	
	/**
	 * Creates the task that runs the request; subclasses may use another task type.
	 */
	protected BaseHttpTask<T> createSessionCallback() {
		return new SessionCallback();
	}

	@Override
	public void run()
	{
		// With interval 0, one request is sent and the loop ends. Otherwise the thread sleeps
		// while a request is pending, so the next request starts on the first wake after a result.
		while(true) {
			if (request == null) {
				runRequest();
			} else {
				AppUtil.sleep(interval);
			}
			if (interval <= 0)
				break;
		}

		if (request != null) {
			while (request.getStatus() == AsyncTask.Status.FINISHED) {
				AppUtil.sleep(100L);
			}
			request = null;
		}
	}
	
	/**
	 * Called by the onCancelled() method of the task.
	 * Informs the listener that the request failed and stops polling.
	 */
	protected void onFailure() { 
		if (listener != null)
		{
			PollResult stat = new PollResult(ErrorType.A, "", updateSource, 0);
			listener.onFailure(stat);
		}
		stop(); 
	}

	protected BaseHttpTask<T> request;
	
	/**
	 * Passes the result of a finished request on to the listener.
	 * @param result
	 */
	protected void onResult(T result) {
		// Clearing request lets run() send the next poll.
		request = null;
		if (listener == null)
			return;
		ErrorInfo adapter = new ErrorInfoAdapter(result, updateSource);
		if (adapter.getType() == ErrorType.OK) {
			// Inform our listener about the new data
			listener.onData(result);
		} else {
			// Inform our listener about the problem
			listener.onFailure(adapter);
		}
		// After the first result, later errors are shown as background errors.
		updateSource = DialogManager.DialogMode.BACKGROUND;
	}

	/**
	 * Execute the http request and deal with failure conditions
	 */
	protected void runRequest() {
		// Only NullPointerException is caught and reported as ErrorType.D. Any other exception is
		// thrown out of run() and ends the polling thread.
		try {
			request = createSessionCallback();
			request.execute(createSession());
		} catch (NullPointerException e) {
			DebugLog.logVerboseThrowable(TAG, "session error", e);
			if (listener != null)
			{
				PollResult stat = new PollResult(ErrorType.D, "", updateSource, 0);
				listener.onFailure(stat);
			}
		}
	}

	/**
	 * Throws while a listener is set. stop() clears the listener, so a stopped poller can be
	 * started again.
	 */
	public void start(QuoteListener<T> listener, int interval) {
		if (this.listener != null)
			throw new RuntimeException("Thread already running.");
		this.listener = listener;
		this.interval = interval;
		thread = new Thread(this);
		thread.start();
	}
	
	public void start(QuoteListener<T> listener) {
		start(listener, 0);
	}

	/**
	 * interval is zeroed first so the loop exits after its current sleep. listener is cleared so
	 * that onResult drops any late result.
	 */
	public void stop() {
		this.interval = 0;
		this.listener = null;
		if (this.thread != null) {
			AppUtil.interruptAndJoin(thread);
			thread = null;
		}
	}
	
	/**
	 * This is the simplest, default implementation of the session callback
	 *
	 */
	private class SessionCallback extends SessionRequestTask<T>
	{
		@Override
		protected synchronized void onPostExecute(T result) {
			onResult(result);
		}

		@Override
		protected synchronized void onCancelled() {
			super.onCancelled();
			// A cancelled request counts as a failure and stops polling.
			QuotePoller.this.onFailure();
		}
	}

}
