/*
 * Gate in front of LogWrapper: each method forwards to the LogWrapper call of the same level only
 * when isLoggingEnabled is true. isLoggingEnabled returns false, so as written none of these calls
 * logs anything; changing that one method turns them all on at once.
 */
package app.alert;

/**
 * デバッグ用のログユーティリティ
 *
 * ログ出力が有効な場合のみ LogWrapper へ委譲する
 */
public final class DebugLog extends LogWrapper {
    /**
     * デバッグ用ログ
     * レベル：DEBUG
     */
    public static void logDebug(String tag, String text) {
        if (isLoggingEnabled()) {
            debug(tag, text);
        }
    }

    /**
     * エラー用ログ
     * レベル: ERROR, 例外あり
     */
    public static void logError(String tag, String text, Exception ex) {
        if (isLoggingEnabled()) {
            error(tag, text, ex);
        }
    }

    /**
     * レベルが INFO用ログ
     */
    public static void logInfo(String tag, String text) {
        if (isLoggingEnabled()) {
            info(tag, text);
        }
    }

    /**
     * The single switch read by every method here; the verbose variants stay silent even when it
     * is true, since LogWrapper's verbose methods have empty bodies.
     */
    public static boolean isLoggingEnabled() {
        return false;
    }

    /**
     * 冗長ログ
     */
    public static void logVerbose(String tag, String text) {
        if (isLoggingEnabled()) {
            verbose(tag, text);
        }
    }

    /**
     * 冗長ログ（例外あり）
     */
    public static void logVerboseThrowable(String tag, String text, Throwable tr) {
        if (isLoggingEnabled()) {
            verboseThrowable(tag, text, tr);
        }
    }

    /**
     * レベルが WARN用ログ
     */
    public static void logWarn(String tag, String text) {
        if (isLoggingEnabled()) {
            warn(tag, text);
        }
    }

    /**
     * レベルが WARN用ログ（例外あり）
     */
    public static void logWarnException(String tag, String text, Exception ex) {
        if (isLoggingEnabled()) {
            warnException(tag, text, ex);
        }
    }

    /**
     * レベルが WARN用ログ（Throwableあり）
     */
    public static void logWarnThrowable(String tag, String text, Throwable tr) {
        if (isLoggingEnabled()) {
            warnThrowable(tag, text, tr);
        }
    }
}
