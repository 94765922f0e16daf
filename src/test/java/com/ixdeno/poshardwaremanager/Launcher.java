/*
 * Launches the main activity with permission granted, forces its window to a fixed 720 by 1280
 * pixel layout and draws it into a bitmap. It then writes that bitmap as a PNG and prints the
 * activity's class name and the file's absolute path.
 */
package com.ixdeno.poshardwaremanager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would (README: the start command) and saves a screenshot of the main
 * screen as target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity main = AppHost.launch(true);
        View decor = main.getWindow().getDecorView();
        // The decor view must be measured and laid out before draw, or its views have no size;
        // EXACTLY specs give it 720 by 1280 whatever its content asks for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/main.png");
        // Creates target/screenshots if it is missing; the result is ignored, so a directory that
        // already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + main.getClass().getName() + ", screenshot " + file.getAbsolutePath());
    }
}
