package a.d.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for androidx-core's task stack builder: the intents of a back stack.
 */
public class j {

    public final ArrayList<Intent> b = new ArrayList<>();
    public final Context c;

    private j(Context context) {
        c = context;
    }

    public static j a(Context context) {
        return new j(context);
    }

    /** Adds the parent activities declared in the manifest for the given activity. */
    public j a(ComponentName component) {
        int insertAt = b.size();
        try {
            ActivityInfo info = c.getPackageManager().getActivityInfo(component, 0);
            while (info.parentActivityName != null) {
                ComponentName parent = new ComponentName(c, info.parentActivityName);
                b.add(insertAt, new Intent().setComponent(parent));
                info = c.getPackageManager().getActivityInfo(parent, 0);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
        return this;
    }
}
