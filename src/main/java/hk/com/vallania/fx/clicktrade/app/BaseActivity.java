/*
 * Common base activity for the app's screens. It keeps a static set of live instances, and it
 * restarts the process when a screen is created, started or resumed while no loading is in
 * progress. It also manages a full-screen progress overlay and a set of dialogs. On resume it
 * subscribes the rate and calendar request sources to the ReloadScheduler and resumes the shared
 * app state, and onPause pauses that state again. Rate and calendar results flow from each
 * RequestSource's fetch into deliver and then into onRatesLoaded or onCalendarsLoaded, which store
 * them in the application or in static fields.
 */
package hk.com.vallania.fx.clicktrade.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import hk.com.vallania.fx.clicktrade.http.HttpRequestData;
import hk.com.vallania.fx.clicktrade.http.RateList;
import hk.com.vallania.fx.clicktrade.http.SessionRequestTask;
import hk.com.vallania.fx.clicktrade.view.AlertDialogWrapper;
import hk.com.vallania.fx.clicktrade.view.DialogWrapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.alert.AlertScheduler;
import app.alert.DebugLog;
import app.alert.ScreenInfo;

import app.reload.ConfigReloadInterval;
import app.reload.ReferenceLongSpanReloadInterval;
import app.reload.RequestSource;
import schedule.ReloadScheduler;

public class BaseActivity extends TransitionActivity {

    private static final String TAG2 = BaseActivity.class.getName();

    /**
     * Every BaseActivity that got past the restart check in onCreate is added here and removed in
     * onDestroy. finishAll relies on this set.
     */
    private static Set<Activity> activeActivities = new HashSet<Activity>();

    /**
     * Always returns null, so callers can hide a view and clear their reference in one assignment.
     */
    public static View hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            view = null;
        }
        return view;
    }

    public static void finishAll() {
        for (Activity activity : activeActivities) {
            activity.finish();
        }
    }

    public static Set<Activity> getActivities() {
        return activeActivities;
    }

    public static List<CalendarList.Calendar> calendars = null;

    protected static CalendarList calendarList = null;

    public static CalendarList getCalendarList() {
        return calendarList;
    }

    /**
     * A shared template. applyProgress copies it for each overlay, so this instance is never
     * attached to a view itself.
     */
    public static final FrameLayout.LayoutParams fullLayoutParams
            = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    private View progressView = null;

    private Set<DialogWrapper> dialogs = new HashSet<DialogWrapper>();

    /**
     * Started only for MainActivity subclasses in onResume and stopped in onPause. Its isEnabled()
     * decides whether the calendar source is scheduled.
     */
    private final AlertScheduler sessionWatcher
            = new AlertScheduler();

    /**
     * Checked at the top of onCreate, onStart and onResume. Standalone screens never restart;
     * others restart whenever LoadingActivity reports no loading in progress.
     */
    private boolean isRestartNeeded() {
        return !isStandalone()
                && !LoadingActivity.isLoading();
    }

    /**
     * 全画面を閉じてプロセスを終了する。
     * 親画面の場合はローディング画面を起動してから終了する。
     */
    private void restartApp() {

        if (isSubScreen()) {
            DebugLog.logVerbose(TAG2, "restart application: child");
            finishAll();
        } else {
            DebugLog.logVerbose(TAG2, "restart application: parent");
            finishAll();

            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        }

        // The process is terminated on both paths, after finishing every tracked activity and, for
        // a parent screen, after asking to launch LoadingActivity.
        System.exit(0);
    }

    private final RequestSource rateTask = new RequestSource() {
        @Override
        public HttpRequestData fetch() throws InterruptedException {
            final SessionRequestTask<RateList> task = new SessionRequestTask<RateList>() {
            };
            // Blocks on get() until the request task finishes, so fetch returns the completed
            // RateList.
            return (HttpRequestData) task.execute(new RateList[]{RateList.create()}).get();
        }

        @Override
        public void deliver(final HttpRequestData rates) {
            // The target class is passed along so onRatesLoaded can check that the result really
            // came from this rate source.
            onRatesLoaded(getTargetClass(), (RateList) rates);
        }

        @Override
        public Class<?> getTargetClass() {
            return ConfigReloadInterval.class;
        }

        @Override
        public Activity getActivity() {
            return BaseActivity.this;
        }
    };

    private RequestSource calendarTask
            = new RequestSource() {

        @Override
        public HttpRequestData fetch() throws InterruptedException {

            final SessionRequestTask<CalendarList> calendarTask
                    = new SessionRequestTask<CalendarList>() {
            };

            return (HttpRequestData) calendarTask
                    .execute(new CalendarList[]{CalendarList.create(null)}).get();
        }

        @Override
        public void deliver(HttpRequestData result) {
            onCalendarsLoaded
                    (getTargetClass(), (CalendarList) result);
        }

        @Override
        public Class<?> getTargetClass() {
            return ReferenceLongSpanReloadInterval.class;
        }

        @Override
        public Activity getActivity() {
            return BaseActivity.this;
        }
    };

    /**
     * カレンダーの更新
     *
     * @param calendars カレンダー
     */
    public void setCalendars(List<CalendarList.Calendar> calendars) {
        BaseActivity.calendars = calendars;
    }

    public void onCalendarsLoaded
    (Class<?> task, CalendarList calendarList) {
        // Only results tagged with ReferenceLongSpanReloadInterval replace the shared
        // calendarList; any other tag is ignored.
        if (ReferenceLongSpanReloadInterval.class == task) {
            BaseActivity.calendarList = (CalendarList) calendarList;
        }
    }

    /**
     * レート一覧の更新
     * @param rateList レート一覧
     */
    public void onRatesLoaded(Class<?> task, RateList rateList) {

        if (ConfigReloadInterval.class == task) {
            // The rate list is always stored in the application. The app state is updated only for
            // non-Main screens, or for Main screens when the state is active.
            ForexAndroidApplication.getInstance().setRateList(rateList);

            //MainActivity系は状態が有効な場合のみ反映する
            if (!MainActivity.class.isAssignableFrom(getClass())
                    || ForexAndroidApplication.getInstance()
                    .getAppState().isActive()) {
                ForexAndroidApplication.getInstance().getAppState().updateRates(rateList);
            }
        }
    }

    public static View showLoading(Activity activity) {
        return showProgressOverlay(activity, false);
    }

    public static View applyProgress
            (Activity activity, View progress, int bgColor, boolean showProgressBar) {
        // When no overlay exists yet, a new one is inflated and added on top of the content at
        // full size. Later calls with the same view only restyle it.
        if (progress == null) {
            LayoutInflater inflater
                    = (LayoutInflater) activity.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            progress = inflater
                    .inflate(R.layout.progress_view, null);
            activity.addContentView(progress, new FrameLayout.LayoutParams(fullLayoutParams));
        }
        progress.setVisibility(View.VISIBLE);
        progress.setBackgroundColor(bgColor);

        View progressBar = progress.findViewById(R.id.ProgressBar);
        progressBar.setVisibility
                (showProgressBar ? View.VISIBLE : View.INVISIBLE);
        return progress;
    }

    public static View showProgress(Activity activity, View progress, boolean lightShadow) {
        int lightColor = ForexAndroidApplication.getInstance().getResources().getColor(R.color.input_interface_all_bg);
        // With lightShadow the overlay is transparent and has no spinner. Otherwise it uses the
        // input background color and shows the spinner.
        int bgColor = lightShadow ? Color.TRANSPARENT : lightColor;

        return applyProgress(activity, progress, bgColor, !lightShadow);
    }

    public static View showProgressOverlay(Activity activity, boolean lightShadow) {
        // Passing null makes every call inflate and add a new overlay. toggleProgress instead
        // reuses this activity's progressView.
        return showProgress(activity, null, lightShadow);
    }

    protected void subscribe(RequestSource reloadTask) {
        ReloadScheduler.getInstance().addTask(reloadTask);
    }

    public void dismissDialogs() {

        for (DialogWrapper dialog : dialogs) {
            dialog.dismiss();
        }
        dialogs.clear();
    }

    public View hideProgressAndAlert(String alertMessage) {

        // Returns null without showing an alert when the overlay was never shown or is already
        // hidden, so the message appears only while an overlay is up.
        if (progressView == null
                || progressView.getVisibility() == View.GONE) {
            return null;
        }

        progressView.setVisibility(View.GONE);

        // A null or empty message hides the overlay without opening a dialog.
        if (alertMessage != null && !"".equals(alertMessage)) {
            //ダイアログ作成
            new AlertDialogWrapper.Builder(BaseActivity.this)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.common_btn_ok, null)
                    .create()
                    .show();
        }
        return progressView;
    }

    public boolean isStandalone() {
        return false;
    }

    protected boolean isSubScreen() {
        return false;
    }

    public Set<DialogWrapper> getDialogs() {
        return dialogs;
    }

    public boolean hasDialogs() {
        // getDialogs exposes the live set, so dialogs registered there by callers are dismissed by
        // dismissDialogs in onStop, finish and onDestroy.
        return dialogs.size() != 0;
    }

    public boolean isProgressShowing() {
        return progressView == null ? false
                : progressView.getVisibility() == View.VISIBLE;
    }

    public View showDefaultProgress() {
        return toggleProgress(false);
    }

    public View toggleProgress(boolean lightShadow) {
        progressView = showProgress(this, progressView, lightShadow);
        return progressView;
    }

    @Override
    protected void onPause() {
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onPause+" + this.getClass().getSimpleName());
        // Standalone screens leave the shared app state and the session watcher alone.
        if (!isStandalone()) {
            ForexAndroidApplication.getInstance().getAppState().pause();
            this.sessionWatcher.stop();

            ForexAndroidApplication.getInstance().flushState();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        // Android requires super.onResume even on the restart path; skipping it would throw, so it
        // is called before returning.
        if (isRestartNeeded()) {
            restartApp();
            super.onResume();
            return;
        }
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onResume+" + this.getClass().getSimpleName());

        // Runs on every resume, standalone screens included.
        ForexAndroidApplication.getInstance().setLoggedIn(false);

        if (!isStandalone()) {
            // The state is reset before it is resumed with this activity.
            ForexAndroidApplication.getInstance().resetState();
            ForexAndroidApplication.getInstance().getAppState().resume(this);

            if (MainActivity.class.isAssignableFrom(getClass())) {
                sessionWatcher.start(this);
            }
            applyTasks();
        }

        super.onResume();
    }

    private void applyTasks() {

        final boolean isMain =
                MainActivity.class.isAssignableFrom(getClass());
        scheduleTasks(isMain);
    }

    private void scheduleTasks(final boolean isMain) {

        final boolean gLockRateList
                = ForexAndroidApplication.getInstance().getAppState().isActive();
        // The rate source is subscribed for Main screens, and for any other screen only while the
        // app state is active.
        if (isMain
                || gLockRateList) {
            subscribe(rateTask);
        }

        if (sessionWatcher.isEnabled()) {
            Class<? extends BaseActivity> activity = getClass();
            //スピード注文画面ではカレンダーを更新しない
            if (MainSpeedActivity.class == activity) {
                return;
            }
            subscribe(calendarTask);
        }
    }

    public void resetRefresh() {
        ReloadScheduler.getInstance().stopTasks();
        ReloadScheduler.getInstance().stop();
    }

    protected void startRefresh() {

        // Clears the scheduled tasks first and then starts the rate source. The calendar source is
        // started only while the session watcher is enabled, and there is no MainSpeedActivity
        // exception here.
        ReloadScheduler.getInstance().stopTasks();

        ReloadScheduler.getInstance().startTask(rateTask);

        if (sessionWatcher.isEnabled()) {
            ReloadScheduler.getInstance().startTask(calendarTask);
        }
    }

    public void stopRefresh() {
        ReloadScheduler.getInstance().stopTasks();
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {

        // Returning true consumes trackball input while the overlay is visible, so the screen
        // beneath cannot be operated.
        if (progressView != null
                && progressView.getVisibility() == View.VISIBLE) {
            //ブロックする。
            return true;
        }

        return super.dispatchTrackballEvent(ev);
    }

    @Override
    protected void onStart() {
        if (isRestartNeeded()) {
            restartApp();
            super.onStart();
            return;
        }
        super.onStart();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onStart+" + this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When a restart is needed the activity is not registered in activeActivities and
        // ScreenInfo is not initialised; super.onCreate is still called because Android requires
        // it.
        if (isRestartNeeded()) {
            restartApp();
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        System.gc();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onCreate+" + this);
        this.activeActivities.add(this);

        ScreenInfo.init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onStop+" + this.getClass().getSimpleName());
        dismissDialogs();
    }

    @Override
    public void finish() {
        super.finish();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++finish+" + this.getClass().getSimpleName());
        ForexAndroidApplication.getInstance().sleepIfEmulator();
        dismissDialogs();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++finalize+" + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logVerbose(TAG2, "==========++++++++++==========+++++++++onDestroy+" + this.getClass().getSimpleName());
        // Removal happens only here, so a finished activity stays in the set until it is
        // destroyed.
        this.activeActivities.remove(this);

        dismissDialogs();
    }
}
