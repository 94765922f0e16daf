package a.d.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for androidx-core's notification builder: hands on to the framework builder.
 */
public class e {

    public Context a_4;
    public Bitmap i;
    public int l;
    private final Notification.Builder builder;

    public e(Context context, String channelId) {
        a_4 = context;
        builder = new Notification.Builder(context, channelId);
    }

    public e a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public e b(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public e a(int color) {
        builder.setColor(color);
        return this;
    }

    public e b(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public e a(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public void a(int flag, boolean set) {
        if (flag == Notification.FLAG_ONGOING_EVENT) {
            builder.setOngoing(set);
        }
    }

    @SuppressWarnings("deprecation")
    public Notification a() {
        builder.setLargeIcon(i);
        builder.setPriority(l);
        return builder.build();
    }
}
