package androidx.core;

/**
 * Stand-in for androidx-core's notification dimension ids: the framework's large-icon sizes.
 */
public final class R {
    public static final class dimen {
        public static final int compat_notification_large_icon_max_width = android.R.dimen.notification_large_icon_width;
        public static final int compat_notification_large_icon_max_height = android.R.dimen.notification_large_icon_height;
    }
}
