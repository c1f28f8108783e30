/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import app.fontrequest.FontRequest;
import app.fonts.FontsProvider;

interface TypefaceCompatImpl {
    Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsProvider.FontInfo[] fonts, int style);

    Typeface createFromFontFile(Context context, FontRequest.FileEntry entry, Resources resources, int style);

    Typeface createFromResources(Context context, Resources resources, int id, String assetName, int style);
}
