package b.d.a.c.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the Zebra SDK's printable image (a device library no registry serves).
 */
public class d {

    public final Bitmap bitmap;

    public d(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
