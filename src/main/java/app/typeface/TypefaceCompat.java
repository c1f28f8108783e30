/*
 * Builds Typeface objects from font files, resources, provider requests or font info. The
 * version-specific work goes to one implementation chosen at class load by SDK level. Results from
 * createFromFontRequest and createFromResources are cached under a key of resource package, id and
 * style, which getCached reads back. Provider requests first try a named system font, then fetch
 * through FontsProvider and forward the outcome to the caller's callback, while file entries go
 * straight to the implementation.
 */
package app.typeface;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import app.cache.SimpleLruCache;
import app.fontrequest.FontCallbacks;
import app.fontrequest.FontRequest;
import app.fonts.FontsProvider;

/**
 * Helper for accessing features in {@link Typeface}.
 */
@SuppressLint("NewApi")
public class TypefaceCompat {

    /* 実装クラス。 */
    private static final TypefaceCompatImpl implementation;
    /* LRUキャッシュ。 */
    private static final SimpleLruCache<String, Typeface> cache = new SimpleLruCache<>(16);

    static {
        // Checks from Q downward and picks the newest implementation the device supports; on N,
        // Api24Impl is taken only when its isSupported check passes, otherwise BaseImpl.
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.Q) {
            implementation = new Api29Impl();
        } else if (sdkVersion >= Build.VERSION_CODES.P) {
            implementation = new Api28Impl();
        } else if (sdkVersion >= Build.VERSION_CODES.O) {
            implementation = new Api26Impl();
        } else if (sdkVersion >= Build.VERSION_CODES.N && Api24Impl.isSupported()) {
            implementation = new Api24Impl();
        } else {
            implementation = new BaseImpl();
        }
    }

    /**
     * 元となる Typeface を新しいフォントスタイルで再作成して、新しい Typeface を返します。
     *
     * @param context Typeface を作成するためのコンテキスト
     * @param base 元となる Typeface
     * @param style 希望するスタイル
     */
    public static Typeface createFromTypeface(final Context context, final Typeface base, final int style) {

        // Only the context is checked; base and style go straight to Typeface.create.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        return Typeface.create(base, style);
    }

    /**
     * フォント情報から作成する Typeface を返します。
     *
     * @param context Typeface を作成するためのコンテキスト
     * @param cancellationSignal キャンセル通知
     * @param fonts フォント情報
     * @param style 希望するスタイル
     */
    public static Typeface createFromFontInfo(final Context context, final CancellationSignal cancellationSignal,
            final FontsProvider.FontInfo[] fonts, final int style) {

        return implementation.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    /**
     * フォントのエントリから Typeface を作成し、キャッシュします。
     *
     * @param context Typeface を作成するためのコンテキスト。
     * @param request フォントのエントリ。
     * @param resources キャッシュキーに用いるリソース。
     * @param resourceId キャッシュキーに用いるリソース識別子。
     * @param style 希望するスタイル。
     * @param callback 結果を通知するコールバック(null 可)。
     * @param handler コールバックを呼び出すハンドラ。
     * @param isBlockingFetch ブロッキング取得かどうか。
     * @return 作成した Typeface。作成できない場合は null。
     */
    public static Typeface createFromFontRequest(final Context context, final FontRequest.Entry request,
            final Resources resources, final int resourceId, final int style,
            final FontCallbacks.Callback callback, final Handler handler,
            final boolean isBlockingFetch) {

        final Typeface typeface;
        // Provider entries go through the system-font check and FontsProvider; any other entry is
        // handled as a FileEntry by the implementation.
        if (request instanceof FontRequest.ProviderEntry) {

            final FontRequest.ProviderEntry providerEntry = (FontRequest.ProviderEntry) request;

            // エントリにシステムフォント名が指定されていた場合、とりあえず利用可能かどうかを照会し、利用可能
            // な場合はそれを返す。
            final Typeface familyTypeface = createFromFamilyName(providerEntry.getSystemFamilyName());
            // A system font found by name is returned at once and is not put in the cache.
            if (familyTypeface != null) {

                if (callback != null) {
                    callback.sendFontFetched(familyTypeface, handler);
                }

                return familyTypeface;
            }

            // Example: a blocking request whose status code is 0 passes true, and a non-blocking
            // request with a callback passes false.
            final boolean isNeedIgnoreCache = isBlockingFetch
                    ? providerEntry.getStatusCode() == 0
                    : callback == null;

            // Only blocking fetches pass the entry's timeout; non-blocking ones pass -1.
            final int timeout = isBlockingFetch ? providerEntry.getTimeout() : -1;
            final Handler wrappedHandler = FontCallbacks.Callback.createReplyHandler(handler);

            typeface = FontsProvider.fetchFonts(context, providerEntry.getFonts(), style, isNeedIgnoreCache,
                    timeout, wrappedHandler, new TypefaceResultCallback(callback));

        } else {
            typeface = implementation.createFromFontFile(context, (FontRequest.FileEntry) request, resources, style);

            if (callback != null) {
                if (typeface != null) {
                    callback.sendFontFetched(typeface, handler);
                } else {
                    // A file entry that yields no Typeface is reported to the callback as failure
                    // code -3.
                    callback.sendFailure(-3, handler);
                }
            }
        }

        // A null result leaves any earlier cache entry for the same key in place.
        if (typeface != null) {
            cache.put(createCacheKey(resources, resourceId, style), typeface);
        }

        return typeface;
    }

    /**
     * リソースから作成する Typeface を返します。
     * <p>
     * <p>このメソッドは、作成した Typeface をキャッシュします。
     *
     * @param context Typeface を作成するためのコンテキスト。
     * @param resources キャッシング処理のリソース。
     * @param id 対象でキャッシングするリソース識別子。
     * @param assetName ファイルのエントリ名。
     * @param style 希望するスタイル。
     */
    public static Typeface createFromResources(final Context context, final Resources resources,
            final int id, final String assetName, final int style) {

        // Caching here uses the same key as getCached, so a later lookup with the same resources,
        // id and style finds this Typeface.
        final Typeface typeface = implementation.createFromResources(context, resources, id, assetName, style);

        if (typeface != null) {
            final String key = createCacheKey(resources, id, style);
            cache.put(key, typeface);
        }

        return typeface;
    }

    /* リソースキーを作成。 */
    private static String createCacheKey(final Resources resources, final int id, final int style) {

        // Example: package pkg, id 42 and style 2 give the key pkg-42-2; an id with no resource
        // makes getResourcePackageName throw.
        return new StringBuilder().append(resources.getResourcePackageName(id)).append("-").append(id)
                .append("-").append(style).toString();
    }

    /* キャッシュを取得。 */
    public static Typeface getCached(final Resources resources, final int id, final int style) {

        // The key is built exactly as when storing, so resources, id and style must match the
        // values used when the Typeface was created.
        final String key = createCacheKey(resources, id, style);
        return cache.get(key);
    }

    /* システムフォント名の Typeface を作成。 */
    private static Typeface createFromFamilyName(final String familyName) {
        // Null or empty names skip the lookup and fall through to the provider fetch.
        if (familyName == null || familyName.isEmpty()) {
            return null;
        }
        // システムにフォント名が存在するか照会する。既定の Typeface と異なる場合のみそれを返す。
        final Typeface nameTypeface = Typeface.create(familyName, Typeface.NORMAL);
        // Typeface.create gives the default family for a name it cannot resolve, so only a result
        // differing from the default normal typeface counts as a real system font.
        final Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        return nameTypeface != null && !nameTypeface.equals(defaultTypeface) ? nameTypeface : null;
    }

    /**
     * Typeface 取得結果コールバック。
     */
    public static class TypefaceResultCallback extends FontsProvider.FontCallback {

        /* 結果コールバック。 */
        private FontCallbacks.Callback callback;

        /**
         * Typeface 取得結果コールバック。
         */
        public TypefaceResultCallback(final FontCallbacks.Callback originalCallback) {
            // The wrapped callback may be null, and both forwarding methods then do nothing.
            this.callback = originalCallback;
        }

        @Override
        public void onFailed(final int reason) {
            if (callback != null) {
                callback.onFailed(reason);
            }
        }

        @Override
        public void onFontFetched(final Typeface typeface) {
            if (callback != null) {
                callback.onFontFetched(typeface);
            }
        }
    }
}
