/*
 * Stores whether a currency pair is shown and its position in the pair list, under the class name,
 * ".pair" plus the pair's ordinal, and ".shown" or ".index". A new instance starts shown at the
 * pair's own indexInOrder, and load keeps those values for any missing key.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.quote.CurrencyPair;

public class CurrencyPairConfig implements Persistable
{
    private CurrencyPair pair;
    private boolean shown;
    private int index;
    
    public CurrencyPairConfig(CurrencyPair pair)
    {
        this.pair = pair;
        // pair is assigned first because reset reads its indexInOrder.
        reset();
    }

    @Override
    public void save(SharedPreferences.Editor editor)
    {
        String className = getClass().getName();
        String prefixName = className + ".pair" + pair.ordinal();

        PreferenceUtils.putBoolean(editor, prefixName + ".shown", isShown());
        PreferenceUtils.putInt(editor, prefixName + ".index", getIndex());
    }

    public int getIndex()
    {
        return index;
    }

    public CurrencyPair getPair()
    {
        return pair;
    }

    @Override
    public void load(SharedPreferences pref)
    {
        String className = getClass().getName();
        String prefixName = className + ".pair" + pair.ordinal();

        setShown(PreferenceUtils.getBoolean(pref, prefixName + ".shown", isShown()));
        setIndex(PreferenceUtils.getInt(pref, prefixName + ".index", getIndex()));
    }

    @Override
    public void reset()
    {
        setShown(true);
        setIndex(pair.indexInOrder());
    }

    public boolean isShown()
    {
        return shown;
    }

    /**
     * Restores only the position and leaves shown as it is; the manager calls this when stored
     * positions collide.
     */
    public void resetIndex()
    {
        setIndex(pair.indexInOrder());
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setShown(boolean shown)
    {
        this.shown = shown;
    }

}
