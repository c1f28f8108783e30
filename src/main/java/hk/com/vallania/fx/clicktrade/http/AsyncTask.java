package hk.com.vallania.fx.clicktrade.http;

import android.os.Handler;

/**
 * Runs work on a background thread and posts the result to the main handler.
 *
 * @param <Params>
 * @param <Progress>
 * @param <Result>
 */
public abstract class AsyncTask<Params, Progress, Result> {
	
	public enum Status { PENDING, RUNNING, FINISHED }
	
	/**
	 * new Handler() binds to the Looper of the thread that loads this class, so that must be the
	 * main thread.
	 */
	private static final Handler handler = new Handler();
	
	private Thread cancelRunnable = null;
	private Thread worker = null;
	private boolean cancelled = false;
	private Status status = Status.PENDING;
	
	private Params[] params;
	private Result result;
	private boolean finished = false;
	
	private Runnable workerRunnable = new Runnable() {

		@Override
		public void run() {
			android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
			
			Result workResult = doInBackground(params);
			synchronized (AsyncTask.this) {
				// A later execute has started another worker; this run's outcome is dropped.
				if (Thread.currentThread() != worker) {
					return;
				}
				// result is set before signalFinished so that get() sees it once woken.
				result = workResult;
				signalFinished();
				
				// Only one of onCancelled and onPostExecute runs, on the handler's thread, ahead of
				// messages already queued.
				handler.postAtFrontOfQueue(cancelled? cancelRunnable2: postResultRunnable);
			}
		}
	};
	
	private final Runnable postResultRunnable = new Runnable() {

		@Override
		public void run() {
			onPostExecute(result);
			status = Status.FINISHED;
		}
	};
	
	private final Runnable cancelRunnable2 = new Runnable() {

		@Override
		public void run() {
			onCancelled();
		}
	};
	
	private synchronized void signalFinished() {
		finished = true;
		notifyAll();
	}
	
	protected void onCancelled() {
	}

	protected void onPostExecute(Result result) {
	}

	public static Handler getMainHandler() {
		return handler;
	}
	
	/**
	 * Always returns true. Status returns to PENDING only if a worker thread was recorded.
	 */
	public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
		
		cancelled = true;
		if (cancelRunnable != null) {
			if (mayInterruptIfRunning) {
				cancelRunnable.interrupt();
			}
			cancelRunnable = null;
			status = Status.PENDING;
		}
		return true;
	}
	
	protected abstract Result doInBackground(Params... params);
	
	public final synchronized AsyncTask<Params, Progress, Result> execute(Params... params) {
		finished = false;
		// Cancels any earlier worker, then clears the flag so this run is not reported as
		// cancelled.
		cancel(true);		// cancel old working thread
		cancelled = false;
		this.params = params;
		cancelRunnable = new Thread(workerRunnable, getClass().getName() + ".AsyncTask");
		worker = cancelRunnable;
		cancelRunnable.start();
		status = Status.RUNNING;
		
		return this; 
	}
	
	/**
	 * <p>
	 * Blocks until the background work has finished and returns its result.<br>
	 * Check 'isCancelled' for cancellation.
	 * </p>
	 * @return
	 * @throws InterruptedException
	 */
	public final synchronized Result get() throws InterruptedException {
		// wait() releases this lock, letting signalFinished enter and notify.
		while (!finished) {
			wait();
		}
		
		return result;
	}
	
	public final Status getStatus() {
		return status;
	}
	
	public final boolean isCancelled() {
		return cancelled;
	}
}
