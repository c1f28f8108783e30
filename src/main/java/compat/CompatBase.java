package compat;

import android.content.Context;
import android.os.Process;

public class CompatBase {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
