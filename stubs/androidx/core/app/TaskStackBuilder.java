package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Stand-in for androidx-core's task stack builder: the intents of a back stack.
 */
public class TaskStackBuilder {

    public final ArrayList<Intent> mIntents = new ArrayList<>();
    public final Context mSourceContext;

    private TaskStackBuilder(Context context) {
        mSourceContext = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    /** Adds the parent activities declared in the manifest for the given activity. */
    public TaskStackBuilder addParentStack(ComponentName component) {
        int insertAt = mIntents.size();
        try {
            ActivityInfo info = mSourceContext.getPackageManager().getActivityInfo(component, 0);
            while (info.parentActivityName != null) {
                ComponentName parent = new ComponentName(mSourceContext, info.parentActivityName);
                mIntents.add(insertAt, new Intent().setComponent(parent));
                info = mSourceContext.getPackageManager().getActivityInfo(parent, 0);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            throw new IllegalArgumentException(ex);
        }
        return this;
    }
}
