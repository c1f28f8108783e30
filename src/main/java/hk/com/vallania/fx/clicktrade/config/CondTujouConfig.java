/*
 * Keeps one set of order form values for a currency pair under a caller-chosen id, and maps them
 * to and from SharedPreferences. Every key is built from the runtime class name, the id, ".pair"
 * plus the pair's ordinal, and a field suffix, so two instances with the same id and pair share
 * storage. Load falls back to each field's current value when a key is missing, and reset restores
 * the same values the field initializers give.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

import app.quote.CurrencyPair;

public class CondTujouConfig implements Persistable
{
    private String configId;
    private CurrencyPair pair;
    
    /**
     * These initializers are the defaults the first load sees when nothing is stored yet; reset
     * sets the same values again.
     */
    private boolean uri = false;
    private String shikkou = "2";
    private String suuryou = "";
    private String rate = "";
    private String kigen = "1";
    private String nichiji ="";
    
    public CondTujouConfig(String configId, CurrencyPair pair, SharedPreferences pref)
    {
        this.configId = configId;
        this.pair = pair;
        // configId and pair must be assigned before this call, because load builds every key from
        // them.
        load(pref);
    }

    public CondTujouConfig(String configId, CurrencyPair pair, boolean uri, String suuryou, String shikkou, String rate, String kigen, String nichiji)
    {
        this.configId = configId;
        this.pair = pair;
        this.uri = uri;
        this.suuryou = suuryou;
        this.shikkou = shikkou;
        this.rate = rate;
        this.kigen = kigen;
        this.nichiji = nichiji;
    }
    
    public void setNichiji(String nichiji)
    {
        this.nichiji = nichiji;
    }

    public void setRate(String rate)
    {
        this.rate = rate;
    }

    public void setShikkou(String shikkou)
    {
        this.shikkou = shikkou;
    }

    public void setSuuryou(String suuryou)
    {
        this.suuryou = suuryou;
    }

    public void setUri(boolean uri)
    {
        this.uri = uri;
    }

    @Override
    public void save(SharedPreferences.Editor editor)
    {
        String prefixName = getClass().getName() + "." + this.configId;
        String nameWithPair = prefixName + ".pair" + this.pair.ordinal();
        PreferenceUtils.putBoolean(editor, nameWithPair + ".uri", isUri());
        PreferenceUtils.putString(editor, nameWithPair + ".suuryou", getSuuryou());
        // shikkou is stored as a boolean that is true only for "2", so "3" or any other value
        // comes back from load as "3".
        PreferenceUtils.putBoolean(editor, nameWithPair + ".shikkou", getShikkou().equals("2"));
        PreferenceUtils.putString(editor, nameWithPair + ".rate", getRate());
        // kigen must hold a decimal integer string here, or Integer.parseInt throws
        // NumberFormatException before the remaining puts run.
        PreferenceUtils.putInt(editor, nameWithPair + ".kigen", Integer.parseInt(getKigen()));
        PreferenceUtils.putString(editor, nameWithPair + ".nichiji", getNichiji());
    }
    
    public String getKigen()
    {
        return kigen;
    }
    
    public String getNichiji()
    {
        return nichiji;
    }

    @Override
    public void load(SharedPreferences pref)
    {
        String className = getClass().getName();
        String prefixName = className + "." + this.configId;
        String nameWithPair = prefixName + ".pair" + pair.ordinal();

        this.setUri(PreferenceUtils.getBoolean(pref, nameWithPair + ".uri", isUri()));
        this.setSuuryou(PreferenceUtils.getString(pref, nameWithPair + ".suuryou", getSuuryou()));
        // Reverses the boolean encoding from save; with no stored key, a current "2" stays "2" and
        // any other current value becomes "3".
        String fixedStr = PreferenceUtils.getBoolean(pref, nameWithPair + ".shikkou", getShikkou().equals("2")) ? "2" : "3";
        this.setShikkou(fixedStr);
        this.setRate(PreferenceUtils.getString(pref, nameWithPair + ".rate", getRate()));
        // Read as an int and turned back into a string, so a stored 7 gives kigen "7"; the default
        // parse needs kigen to be numeric too.
        this.setKigen(Integer.toString(PreferenceUtils.getInt(pref, nameWithPair + ".kigen", Integer.parseInt(getKigen()))));
        this.setNichiji(PreferenceUtils.getString(pref, nameWithPair + ".nichiji", getNichiji()));
    }

    @Override
    public void reset()
    {
        this.setUri(false);
        this.setSuuryou("");
        this.setShikkou("2");
        this.setRate("");
        this.setKigen("1");
        this.setNichiji("");
    }
    
    public String getRate()
    {
        return rate;
    }
    
    public String getShikkou()
    {
        return shikkou;
    }
    
    public String getSuuryou()
    {
        return suuryou;
    }
    
    public boolean isUri()
    {
        return uri;
    }
    
    public void setKigen(String kigen)
    {
        this.kigen = kigen;
    }

}
