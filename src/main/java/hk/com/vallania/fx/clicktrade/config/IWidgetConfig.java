/*
 * A persistable widget setting that exposes its key prefix, deletes its own keys, copies another
 * config and carries an entry-exists flag.
 */
package hk.com.vallania.fx.clicktrade.config;

import android.content.SharedPreferences;

public interface IWidgetConfig extends Persistable
{
    void removeKeys(SharedPreferences.Editor editor);
    
    String getPrefix();
    
    void copyFrom(IWidgetConfig config);

    void setEntryExist(boolean entryExist);

    boolean isEntryExist();

}
