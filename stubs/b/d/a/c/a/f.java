package b.d.a.c.a;

import android.graphics.Bitmap;

import b.d.a.a.b_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Zebra SDK's printer (a device library no registry serves): sends the image it
 * is given, scaled to the given size, over the connection as PNG bytes.
 */
public class f {

    private final b_2 connection;

    public f(b_2 connection) {
        this.connection = connection;
    }

    public void a(d image, int x, int y, int width, int height, boolean insideFormat) throws IOException {
        Bitmap bitmap = Bitmap.createScaledBitmap(image.bitmap, width, height, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        connection.write(png.toByteArray());
    }
}
