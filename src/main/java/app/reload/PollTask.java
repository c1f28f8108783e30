/*
 * Runs one request source on its own worker thread. Each pass sleeps for the owner's interval,
 * fetches, and hands a non-null result to the activity's UI thread, or to a logged-in request
 * handler when the status checks fail. The interval is read once from the owner with a default of
 * 0, and start() creates no thread unless it is positive. stop() interrupts the worker, which ends
 * the loop through InterruptedException from the sleep or from fetch().
 */
package app.reload;

import android.app.Activity;
import android.os.SystemClock;

import app.alert.DebugLog;
import app.request.LoggedInRequestHandler;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.HttpStatus;

/**
 * ポーリングタスク。
 */
public class PollTask implements Lifecycle, Runnable {

    /** TAG */
    private static final String TAG = "p0.i";
    /** リクエスト元。 */
    private final RequestSource source;
    /** 実行スレッドオーナー。 */
    private final PollScheduler owner;
    /** 実行間隔。 */
    private int interval = 0;
    /** ワーカースレッド。 */
    private Thread worker = null;

    /**
     * ポーリングタスク。
     *
     * @param source 　リクエスト元
     * @param owner 実行オーナー
     */
    public PollTask(final RequestSource source, final PollScheduler owner) {

        this.source = source;
        this.owner = owner;
        // Read once here, so a later configuration change reaches only tasks built after it.
        this.interval = owner.getReloadInterval(0);
    }

    /**
     * リクエスト結果の配送。
     *
     * @param responseRunner リクエスト結果ランナブル
     * @param activity 表示先アクティビティ
     * @param result リクエスト実行結果
     */
    private void deliverOnUi(final Runnable responseRunner, final Activity activity,
                             final HttpRequestData result) {

        // Only a result passing both status checks is delivered on the UI thread; any other result
        // is logged and passed to a newly started LoggedInRequestHandler instead of the source.
        if (HttpStatus.hasZeroStatus(result) && HttpStatus.hasNoFailure(result)) {
            activity.runOnUiThread(responseRunner);
            return;
        }

        DebugLog.logDebug(TAG, "ERROR class[" + getClass() + "] STATUS[" + result.getHost()
                + "] CLASS[" + result.getClass().getName() + "]");

        final LoggedInRequestHandler loginHandler = new LoggedInRequestHandler(activity, result);
        loginHandler.startWorker();
    }

    /**
     * ソース判定を実行。
     * @param doJudge 判定対象
     * @return 判定結果
     */
    public boolean matches(final RequestSource doJudge) {

        // Uses the argument's equals, so a null argument throws NullPointerException.
        return doJudge.equals(this.source);
    }

    @Override
    public void run() {

        try {

            // The interval never changes after construction, so once started this loop repeats
            // until the thread is interrupted or an exception escapes.
            do {
                // 実行前に現在の間隔をログ出力する。
                DebugLog.logDebug(TAG, "run millis=" + SystemClock.uptimeMillis()
                        + " ival=" + this.interval + " tC=" + this.owner.getClass().getSimpleName()
                        + " l.toT=" + this.source.getTargetClass().getSimpleName() + " act="
                        + this.source.getActivity());

                Thread.sleep(this.interval);

                // 結果を取得する。中断時は InterruptedException で抜ける。
                final HttpRequestData result = this.source.fetch();

                // A null fetch result skips delivery, and the loop goes on to the next sleep.
                if (result != null) {

                    deliverOnUi(new Runnable() {

                        @Override
                        public void run() {

                            source.deliver(result);
                        }
                    }, source.getActivity(), result);
                }

            } while (this.interval != 0);

        } catch (final InterruptedException e) {
            DebugLog.logDebug(TAG, this.worker + ":STOP");

        } catch (final Exception ex) {
            DebugLog.logWarnException(TAG, "", ex);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see Lifecycle#start()
     */
    @Override
    public synchronized void start() {

        // A zero or negative interval leaves the task idle, with no thread created.
        if (this.interval <= 0) {
            return;
        }

        // Interrupts any previous worker first, so that one task does not keep two threads
        // polling.
        stop();

        // 開始
        this.worker = new Thread(this, new StringBuilder(PollTask.class.getSimpleName())
                .append(".").append(this.source.getTargetClass().getSimpleName()).toString());

        this.worker.start();
    }

    /*
     * (非 Javadoc)
     *
     * @see Lifecycle#stop()
     */
    @Override
    public synchronized void stop() {

        if (this.worker != null) {
            this.worker.interrupt();
        }
    }
}
