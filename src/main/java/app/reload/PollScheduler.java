/*
 * Keeps one polling task per added request source and starts or stops their worker threads as a
 * group, with the running flag deciding whether a newly added task starts at once. Subclasses
 * supply the period through getReloadInterval, which each task reads once when it is built. Every
 * public method is synchronized on the scheduler, so list changes and start or stop calls never
 * interleave.
 */
package app.reload;

import java.util.ArrayList;
import java.util.List;

/**
 * ポーリング定期実行。
 */
public abstract class PollScheduler {

    /** ポーリングタスクリスト。 */
    private final List<PollTask> tasks = new ArrayList<>();
    /** 実行フラグ。 */
    private boolean running;

    /**
     * 停止処理を委譲する。
     */
    private synchronized void stopTasks() {

        for (final PollTask task : tasks) {
            task.stop();
        }
    }

    /**
     * ポーリングタスク追加。
     * @param source リクエスト元
     */
    public synchronized void addTask(final RequestSource source) {

        final PollTask task = new PollTask(source, this);

        // A task added while the scheduler runs starts immediately; otherwise it waits for the
        // next start().
        if (this.running) {
            task.start();
        }

        this.tasks.add(task);
    }

    /**
     * 周期間隔を返す。
     * @param defaultInterval 既定の周期間隔
     * @return 周期間隔
     */
    protected abstract int getReloadInterval(int defaultInterval);

    /**
     * タスクのクリアを行う。
     */
    public synchronized void clearTasks() {

        this.tasks.clear();
    }

    /**
     * タスクの削除を行う。
     * @param source リクエスト元
     */
    public synchronized void removeTask(final RequestSource source) {

        PollTask targetTask = null;

        for (final PollTask pollTask : this.tasks) {
            // Only the first task whose source matches is removed and stopped; further tasks added
            // for an equal source stay in the list.
            if (pollTask.matches(source)) {
                targetTask = pollTask;
                break;
            }
        }

        if (targetTask == null) {
            return;
        }

        this.tasks.remove(targetTask);
        targetTask.stop();
    }

    /**
     * スケジューラ開始。
     */
    public synchronized void start() {

        // Repeated start() calls return here, so running tasks are not restarted.
        if (this.running) {
            return;
        }

        this.running = true;

        for (final PollTask task : this.tasks) {
            task.start();
        }
    }

    /**
     *  タスク開始。
     *  @param source リクエスト元
     */
    public synchronized void startTask(final RequestSource source) {

        PollTask targetTask = null;

        for (final PollTask pollTask : this.tasks) {
            // Starting one task does not set running, so tasks added later still wait for start().
            if (pollTask.matches(source)) {
                targetTask = pollTask;
                break;
            }
        }

        if (targetTask == null) {
            return;
        }

        targetTask.start();
    }

    /**
     * スケジューラ停止。
     */
    public synchronized void stop() {

        this.running = false;
        this.stopTasks();
    }
}
