package a.d.f;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for androidx-core's permission check: the framework check for this process.
 */
public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
