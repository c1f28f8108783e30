/*
 * Enum singleton whose one method returns System.currentTimeMillis() through a shared instance.
 */
package app.trade.request;

/**
 * time singleton
 */
public enum Clock {

    INSTANCE;

    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

}
