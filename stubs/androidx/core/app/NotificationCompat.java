package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for androidx-core's notification compat: its builder hands on to the framework builder.
 */
public class NotificationCompat {

    public static class Builder {

        public Context mContext;
        public Bitmap mLargeIcon;
        public int mPriority;
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            mContext = context;
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setColor(int color) {
            builder.setColor(color);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            builder.setLargeIcon(mLargeIcon);
            builder.setPriority(mPriority);
            return builder.build();
        }
    }
}
