/*
 * Abstract base for a price widget's alert settings: pair, rate, rateSell flag, sound, vibration,
 * notify mode, update interval and two state flags. Subclasses supply only getPrefix, and save,
 * load and removeKeys append the same ten suffixes to it. A field added here therefore needs
 * matching lines in those three methods plus copyFrom and reset. Fields are null or zero until
 * reset or load runs, and load keeps each current value when its key is missing.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.alert.AppUtil;
import app.alert.DebugLog;
import hk.com.vallania.fx.clicktrade.R;
import hk.com.vallania.fx.clicktrade.widget.WidgetConfigUpdateIntvlActivity;
import app.quote.AppUtils;
import app.quote.CurrencyPair;

abstract public class PriceWidgetConfig implements IWidgetConfig, TradeSettings {
    /**
     * The single constant is the only key the widget config managers use.
     */
    public static enum PriceWidgetKey {
        PRICE_WIDGET
    }

    public static enum NotifyMode {
        POPUP,
        NOTIFICATION;

        public static final NotifyMode defaultMode = NOTIFICATION;
        /**
         * Both arrays are indexed by ordinal: POPUP (ordinal 0) gets value 1 and title
         * main_907_column_2, and NOTIFICATION (ordinal 1) gets value 0 and title
         * main_907_column_1.
         */
        public static final int[] titleIds = new int[] { R.string.main_907_column_2,
                R.string.main_907_column_1 };
        /**
         * Lists the default NOTIFICATION first and then POPUP, the reverse of their ordinals.
         */
        public static final NotifyMode[] modes = new NotifyMode[] { defaultMode, POPUP };
        public static final int[] values = new int[] { 1, 0 };

        public int getValue() {
            return values[ordinal()];
        }

        public int getTitleRes() {
            return titleIds[ordinal()];
        }
    }

    /**
     * Set through setEntryExist and carried through save, load and copyFrom; nothing else in this
     * class reads it.
     */
    private boolean entryExist;
    private boolean enabled;
    private CurrencyPair pair;
    private boolean rateSell;
    private String rate;
    private int sound;
    private boolean vibrationOn;
    private NotifyMode type;
    private int interval;
    private boolean alertHappened;

    public boolean isAlertHappened() {
        return alertHappened;
    }

    public boolean isVibrationOn() {
        return vibrationOn;
    }

    public void setAlertHappened(boolean alertHappened) {
        this.alertHappened = alertHappened;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setPair(int pairOrdinal) {
        // The ordinal must lie inside CurrencyPair.values(), or ArrayIndexOutOfBoundsException is
        // thrown.
        this.pair = CurrencyPair.values()[pairOrdinal];
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRateSell(boolean rateSell) {
        this.rateSell = rateSell;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public void setType(int ordinal) {
        // NotifyMode.defaultMode is passed as the fallback argument to AppUtil.enumFromOrdinal.
        this.type = AppUtil.enumFromOrdinal(ordinal, NotifyMode.defaultMode);
    }

    public void setVibrationOn(boolean vibrationOn) {
        this.vibrationOn = vibrationOn;
    }

    @Override
    public void removeKeys(SharedPreferences.Editor editor) {
        // These suffixes must match those in save and load; ".intvl" is the interval's key.
        String prefixName = getPrefix();
        PreferenceUtils.remove(editor, prefixName + ".entryExist");
        PreferenceUtils.remove(editor, prefixName + ".enabled");
        PreferenceUtils.remove(editor, prefixName + ".pair");
        PreferenceUtils.remove(editor, prefixName + ".rateSell");
        PreferenceUtils.remove(editor, prefixName + ".rate");
        PreferenceUtils.remove(editor, prefixName + ".sound");
        PreferenceUtils.remove(editor, prefixName + ".vibrationOn");
        PreferenceUtils.remove(editor, prefixName + ".type");
        PreferenceUtils.remove(editor, prefixName + ".intvl");
        PreferenceUtils.remove(editor, prefixName + ".alertHappened");
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        String prefixName = getPrefix();
        PreferenceUtils.putBoolean(editor, prefixName + ".entryExist", entryExist);
        PreferenceUtils.putBoolean(editor, prefixName + ".enabled", enabled);
        PreferenceUtils.putEnum(editor, prefixName + ".pair", pair);
        PreferenceUtils.putBoolean(editor, prefixName + ".rateSell", rateSell);
        PreferenceUtils.putString(editor, prefixName + ".rate", rate);
        PreferenceUtils.putInt(editor, prefixName + ".sound", sound);
        PreferenceUtils.putBoolean(editor, prefixName + ".vibrationOn", vibrationOn);
        PreferenceUtils.putEnum(editor, prefixName + ".type", type);
        PreferenceUtils.putInt(editor, prefixName + ".intvl", interval);
        PreferenceUtils.putBoolean(editor, prefixName + ".alertHappened", alertHappened);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean isActive() {
        return rateSell;
    }

    @Override
    public double getRatio() {
        // The rate string is parsed by AppUtils.parseDouble with -1 passed as the fallback value.
        return AppUtils.parseDouble(rate, -1);
    }

    @Override
    public void copyFrom(IWidgetConfig config) {
        // The argument must be a PriceWidgetConfig or this cast throws ClassCastException. Only
        // fields are copied and the target keeps its own prefix, so copying one subclass into
        // another and then saving writes the values under the target's keys.
        PriceWidgetConfig pwConfig = (PriceWidgetConfig) config;
        entryExist = pwConfig.entryExist;
        enabled = pwConfig.enabled;
        pair = pwConfig.pair;
        rateSell = pwConfig.rateSell;
        rate = pwConfig.rate;
        sound = pwConfig.sound;
        vibrationOn = pwConfig.vibrationOn;
        type = pwConfig.type;
        interval = pwConfig.interval;
        alertHappened = pwConfig.alertHappened;
    }

    @Override
    public void setEntryExist(boolean entryExist) {
        this.entryExist = entryExist;
    }

    @Override
    public boolean isEntryExist() {
        return entryExist;
    }

    @Override
    public void load(SharedPreferences pref) {
        String prefixName = getPrefix();
        entryExist = PreferenceUtils.getBoolean(pref, prefixName + ".entryExist", entryExist);
        enabled = PreferenceUtils.getBoolean(pref, prefixName + ".enabled", enabled);
        pair = PreferenceUtils.getEnum(pref, prefixName + ".pair", pair);
        rateSell = PreferenceUtils.getBoolean(pref, prefixName + ".rateSell", rateSell);
        // getString throws ClassCastException when the value stored under this key is not a
        // String; the rate is then logged and set to an empty string.
        try {
            rate = PreferenceUtils.getString(pref, prefixName + ".rate", rate);
        } catch (ClassCastException e) {
            DebugLog.logVerboseThrowable("AlertPriceConfig", "", e);
            rate = "";
        }
        sound = PreferenceUtils.getInt(pref, prefixName + ".sound", sound);
        vibrationOn = PreferenceUtils.getBoolean(pref, prefixName + ".vibrationOn", vibrationOn);
        type = PreferenceUtils.getEnum(pref, prefixName + ".type", type);
        interval = PreferenceUtils.getInt(pref, prefixName + ".intvl", interval);
        alertHappened = PreferenceUtils.getBoolean(pref, prefixName + ".alertHappened", alertHappened);
    }

    @Override
    public void reset() {
        entryExist = false;
        enabled = false;
        pair = CurrencyPair.USD_JPY;
        rateSell = false;
        rate = "";
        // The sound and interval defaults come from AlertPriceConfig.SOUND_LOW and
        // WidgetConfigUpdateIntvlActivity.defaultShortInterval.
        sound = AlertPriceConfig.SOUND_LOW;
        vibrationOn = false;
        type = NotifyMode.defaultMode;
        interval = WidgetConfigUpdateIntvlActivity.defaultShortInterval;
        alertHappened = false;
    }

    public int getInterval() {
        return interval;
    }

    public CurrencyPair getPair() {
        // pair must be non-null here, which reset ensures; an unquoted pair is replaced by
        // USD_JPY, and the replacement is kept.
        if (!pair.isQuoted()) {
            pair = CurrencyPair.USD_JPY;
        }
        return pair;
    }

    public String getRate() {
        return rate;
    }

    public int getSound() {
        return sound;
    }

    public NotifyMode getType() {
        return type;
    }

}
