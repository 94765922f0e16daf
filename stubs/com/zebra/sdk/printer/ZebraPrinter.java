package com.zebra.sdk.printer;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the Zebra SDK's printer (a device library no registry serves): sends the image it
 * is given, scaled to the given size, over the connection as PNG bytes.
 */
public class ZebraPrinter {

    private final Connection connection;

    public ZebraPrinter(Connection connection) {
        this.connection = connection;
    }

    public void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat) throws IOException {
        Bitmap bitmap = Bitmap.createScaledBitmap(image.bitmap, width, height, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        connection.write(png.toByteArray());
    }
}
