/* Stand-in (stubs/lib): support-library code that the app carries under its own package names and that no
 * registry reached here serves; only the members that the app's files call. */
package notification;

import android.app.Notification;
import android.content.Context;
import android.os.Build;

/**
 * Notification.Builder that sets the channel where channels exist (API 26 and up).
 */
public class NotificationBuilder extends Notification.Builder {
    public NotificationBuilder(Context context, String channelId) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannelId(channelId);
        }
    }
}
