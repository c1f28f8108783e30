/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package app.typeface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.fontrequest.FontRequest;
import app.fonts.FontsProvider;

class BaseImpl implements TypefaceCompatImpl {
    /** Font infos carry no file here (no provider is bundled). */
    @Override
    public Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontsProvider.FontInfo[] fonts, int style) {
        return null;
    }

    /** The entry names a font file in src/main/assets. */
    @Override
    public Typeface createFromFontFile(Context context, FontRequest.FileEntry entry, Resources resources, int style) {
        try {
            return Typeface.create(Typeface.createFromAsset(context.getAssets(), entry.getFileName()), style);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Copies the font resource (res/font or res/raw) to a cache file and loads it from there. */
    @Override
    public Typeface createFromResources(Context context, Resources resources, int id, String assetName, int style) {
        File file = new File(context.getCacheDir(), "font_" + id);
        try {
            InputStream in = resources.openRawResource(id);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return Typeface.create(Typeface.createFromFile(file), style);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            file.delete();
        }
    }
}
