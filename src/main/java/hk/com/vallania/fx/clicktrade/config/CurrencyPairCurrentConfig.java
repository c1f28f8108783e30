/*
 * Persists the selected currency pair as its enum ordinal under the class name plus ".current", so
 * stored values depend on the constants' declaration order. Reads through getPair or getValue
 * never return an unquoted pair.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.quote.CurrencyPair;

/**
 * Holds the selected pair. It starts as USD_JPY until load or setPair changes it.
 */
public class CurrencyPairCurrentConfig implements Persistable {
    private CurrencyPair currentPair;

    public CurrencyPairCurrentConfig() {
        currentPair = CurrencyPair.USD_JPY;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        String className = getClass().getName();
        PreferenceUtils.putInt(editor, className + ".current", currentPair.ordinal());
    }

    public CurrencyPair getPair() {
        // An unquoted pair, whether it came from setPair or load, is replaced by USD_JPY, and the
        // replacement is kept in the field.
        if (!currentPair.isQuoted()) {
            currentPair = CurrencyPair.USD_JPY;
        }
        return currentPair;
    }

    public void setPair(CurrencyPair currentPair) {
        this.currentPair = currentPair;
    }

    public CurrencyPair getValue() {
        return getPair();
    }

    @Override
    public void load(SharedPreferences pref) {
        String className = getClass().getName();
        int currentInt = PreferenceUtils.getInt(pref, className + ".current", currentPair.ordinal());
        // A stored ordinal outside the values array throws ArrayIndexOutOfBoundsException.
        currentPair = CurrencyPair.values()[currentInt];
    }

    @Override
    public void reset() {
        this.currentPair = CurrencyPair.USD_JPY;
    }

    /**
     * The single constant serves as the only map key of CurrencyPairCurrentManager.
     */
    public static enum CurrencyPairCurrentKey {
        CURRENCY_PAIR_CURRENT
    }
}
