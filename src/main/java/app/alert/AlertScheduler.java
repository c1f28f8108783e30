/*
 * Runs a background thread that, about once a minute, filters the calendar list held by
 * BaseActivity down to the entries whose alert is due. When that set is new and non-empty, it
 * hands the set to the activity and fires vibration and sound. AlertScheduler owns at most one
 * AlertWorker: start replaces any running worker, and stop interrupts the thread and waits for it
 * to end. The worker takes its config object from AlertConfigManager at start, after loading
 * preferences, and polls until stopped or until that config reports alerts disabled.
 */
package app.alert;

import hk.com.vallania.fx.clicktrade.app.BaseActivity;
import hk.com.vallania.fx.clicktrade.config.AlertCalendarConfig;
import hk.com.vallania.fx.clicktrade.config.AlertConfigManager;
import hk.com.vallania.fx.clicktrade.http.CalendarList;
import app.calendar.CalendarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 指定時間に経済指標の更新されたアラートを取得
 */
public class AlertScheduler {
    private AlertWorker worker;

    /** 有効か無効か */
    public boolean isEnabled() {
        // With no worker there is no loaded config to ask, so the scheduler reports disabled.
        if (worker == null) {
            return false;
        }

        return worker.isConfigEnabled();
    }

    public void start(BaseActivity activity) {
        // Stopping first joins any previous thread, so an old worker's thread has ended before the
        // new one starts.
        stop();
        worker = new AlertWorker();
        worker.start(activity);
    }

    public void stop() {
        if (worker == null) {
            return;
        }

        worker.stop();
        worker = null;
    }

    /**
     * The target is built from a fresh clock reading, not from now: it moves to second 1 of the
     * next minute and keeps the current milliseconds. At 10:15:30.250 that is 10:16:01.250, about
     * 31000 ms away.
     */
    public static long millisUntilNextMinute(Calendar now) {
        Calendar nextCal = Calendar.getInstance();
        nextCal.set(Calendar.SECOND, 1);
        nextCal.add(Calendar.MINUTE, 1);

        long next = nextCal.getTimeInMillis();
        long millis = next - now.getTimeInMillis();
        return millis;
    }

    private class AlertWorker implements Runnable {
        public BaseActivity activity;
        public AlertCalendarConfig config;
        public Thread thread;

        public boolean isConfigEnabled() {
            return config.isEnabled();
        }

        public void sleepUntilNextMinute() {
            Calendar now = Calendar.getInstance();
            long millis = millisUntilNextMinute(now);

            AppUtil.sleep(millis);
        }

        public void start(BaseActivity activity) {
            if (this.activity != null) {
                throw new IllegalStateException("doubly started.");
            }

            AlertConfigManager.getInstance().loadFromPreferences(activity);

            this.config = AlertConfigManager.getInstance().getAlertConfig().getCalendarConfig();
            this.activity = activity;

            thread = new Thread(this);
            thread.start();
        }

        public void stop() {
            // Clearing activity first makes shouldRun false, so when the interrupt cuts the sleep
            // short the loop ends instead of polling again.
            activity = null;

            if (thread != null) {
                AppUtil.interruptAndJoin(thread);
                thread = null;
            }
        }

        public boolean shouldRun() {
            if (activity == null) {
                return false;
            }

            if (!config.isEnabled()) {
                return false;
            }

            return true;
        }

        public synchronized void checkAlerts() {
            // Local copy, so a concurrent stop nulling the field cannot change the activity used
            // below.
            BaseActivity activity = this.activity;
            if (activity == null) {
                return;
            }

            CalendarList cl = BaseActivity.getCalendarList();
            if (cl == null) {
                return;
            }

            List<CalendarList.Calendar> in = cl.getCalendars();
            if (in == null) {
                return;
            }

            Calendar now = Calendar.getInstance();
            int time = config.getTime();
            List<CalendarList.Calendar> out = new ArrayList<CalendarList.Calendar>();

            for (CalendarList.Calendar c : cl.getCalendars()) {
                CalendarEntry ce = new CalendarEntry(c);
                if (ce.isAlertDue(now, time)) {
                    out.add(c);
                }
            }

            // An unchanged due set was already delivered, so it is not alerted twice; an empty set
            // is never delivered.
            if (out.equals(BaseActivity.calendars)) {
                return;
            }

            if (out.size() == 0) {
                return;
            }

            activity.setCalendars(out);

            boolean vibrate = config.isVibrationOn();
            AlertHelper.vibrate(activity, vibrate);

            int sound = config.getSound();
            AlertHelper.playSound(activity, sound);
        }

        @Override
        public void run() {
            while (shouldRun()) {
                checkAlerts();
                sleepUntilNextMinute();
            }
        }
    }
}
