package com.zebra.sdk.graphics.internal;

import android.graphics.Bitmap;

/**
 * Stand-in for the Zebra SDK's printable image (a device library no registry serves).
 */
public class ZebraImageAndroid {

    public final Bitmap bitmap;

    public ZebraImageAndroid(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
