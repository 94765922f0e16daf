/*
 * Tests the report settings screen and the image renderer it feeds. Native graphics mode is used
 * so the bitmaps have real sizes. The screen opens from the main screen's entry at index 2. The
 * main activity sits in a static field and is reused until a test sets it to null or it is
 * finishing, so tests that clear it start from a freshly launched app with the default printer
 * added. Image widths are checked as millimetres times 8; for example, the 48 mm default width
 * gives 48 * 8 = 384 pixels.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;
import app.printer.output.ReportBuilder;
import app.report.ImageReportGenerator;
import app.shared.prefs.editor.PreferenceWriter;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.StartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportPropertiesTest {

    private static Activity main;

    private static ReportProperties openScreen() throws Exception {
        // Relaunching only when there is no usable main activity lets one test reopen the screen
        // on the same app and read back the values it saved.
        if (main == null || main.isFinishing()) {
            main = AppHost.launch(true);
            StartTest.defaultPrinter();
        }
        return (ReportProperties) AppHost.openEntry(main, 2);
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        // BitmapFactory returns null rather than throwing when the bytes are not an image.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Taps "sample report as image" and gives the image it opens. */
    private static Bitmap sampleImage(ReportProperties screen) throws Exception {
        File sample = new File(StoragePaths.sampleReportImage);
        // Removes the previously generated sample before the tap.
        sample.delete();
        screen.findViewById(R.id.button_reportProp_samplereport_image).performClick();
        // The image is rendered off the main thread, so the test polls until the view intent has
        // been started.
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return decode(new File(view.getData().getPath()));
    }

    @Test
    public void settingsAreChangedWithinTheirLimitsAndShownAgain() throws Exception {
        main = null;
        ReportProperties screen = openScreen();
        assertEquals("4.5", screen.fontSizeView.getText().toString());
        assertEquals("48mm X 100mm", screen.reportSizeView.getText().toString());

        screen.fontSizeView.performClick();
        // Above the maximum, a font size of 20 is rejected with a toast, the dialog stays open and
        // 4.5 stays stored.
        AlertDialog dialog = AppHost.answerDialog("20");
        assertEquals(AppLogger.getString(R.string.report_fontsize_maxvalue), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("4.5", AppPreferences.getDefaultFontSize());
        // A fractional size where the locale writes a decimal comma
        java.util.Locale locale = java.util.Locale.getDefault();
        // Under the German locale the decimal separator is a comma; "6.5" must still be accepted
        // and later shown as "6.5", so neither parsing nor display may depend on the default
        // locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            dialog = AppHost.answerDialog("6.5");
        } finally {
            // Restored in finally so the changed locale cannot leak into later code if the answer
            // throws.
            java.util.Locale.setDefault(locale);
        }
        assertFalse(dialog.isShowing());

        screen.reportSizeView.performClick();
        // Two answers set width and height, shown later as "80mm X 120mm"; the margin dialog below
        // takes four.
        AppHost.answerDialog("80", "120");
        screen.reportMarginView.performClick();
        AppHost.answerDialog("3", "3", "3", "3");
        screen.reportDotsPerMmView.performClick();
        AppHost.answerDialog("10");
        // Spinner position 2 must be stored as font type "300", as asserted after reopening.
        screen.fontTypeSpinner.setSelection(2);
        AppHost.idle();
        screen.addLogoCB.performClick();
        // Finishing the screen makes the next openScreen build a new one that rereads the stored
        // settings, while the unfinished main activity is reused.
        screen.finish();

        screen = openScreen();
        assertEquals("6.5", screen.fontSizeView.getText().toString());
        assertEquals("80mm X 120mm", screen.reportSizeView.getText().toString());
        assertEquals("3mm X 3mm X 3mm X 3mm", screen.reportMarginView.getText().toString());
        assertEquals("10 dots/mm", screen.reportDotsPerMmView.getText().toString());
        assertEquals(2, screen.fontTypeSpinner.getSelectedItemPosition());
        assertEquals("300", AppPreferences.getDefaultFontType());
        assertTrue(screen.addLogoCB.isChecked());
    }

    @Test
    public void longRowsWrapAndTallReportsStillPrint() throws Exception {
        String row = "<line><text>%s</text></line>";
        // "Coffee " repeated 30 times is 210 characters. It cannot fit on one line, so the long
        // image must be taller while its width, set by the report size, stays the same.
        Bitmap shortRow = ImageReportGenerator.getInstance().generate(AppHost.app(), ticket(String.format(row, "Coffee")));
        Bitmap longRow = ImageReportGenerator.getInstance().generate(AppHost.app(), ticket(String.format(row, "Coffee ".repeat(30))));
        assertEquals(shortRow.getWidth(), longRow.getWidth());
        assertTrue("a long row wraps", longRow.getHeight() > shortRow.getHeight());

        // Writing the preference directly skips the screen's font-size limit check. At 15.0, 120
        // rows make an image more than ten times as tall as it is wide, and renderImageBytes must
        // still produce bytes for it.
        PreferenceWriter.save(AppHost.app(), "getDefaultFontSize", "15.0");
        String tall = ticket(String.format(row, "Coffee").repeat(120));
        Bitmap image = ImageReportGenerator.getInstance().generate(AppHost.app(), tall);
        assertTrue(image.getHeight() > 10 * image.getWidth());
        assertNotNull(new ReportBuilder().renderImageBytes(AppHost.app(), tall));
    }

    private static String ticket(String lines) {
        // Wraps the rows in the output and ticket elements that the generator is given here.
        return "<output><ticket>" + lines + "</ticket></output>";
    }

    @Test
    public void newLogoIsScaledToTheLogoSizeAndStored() throws Exception {
        main = null;
        ReportProperties screen = openScreen();
        screen.findViewById(R.id.button_reportProp_updatelogo).performClick();
        // The logo is picked with ACTION_GET_CONTENT. The test then delivers the result itself by
        // calling onActivityResult with request code 101 and the picked file's URI.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The picked image is 600 by 300, and the stored logo must be 240 by 80 (30 * 8 by 10 *
        // 8). It is scaled to that fixed size, so the 2:1 shape becomes 3:1.
        Bitmap picked = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.RED);
        File file = new File(AppHost.app().getCacheDir(), "picked.png");
        AppLogger.saveBitmap(picked, file.getAbsolutePath());
        screen.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Bitmap logo = decode(new File(StoragePaths.logoFile));
        assertEquals(30 * 8, logo.getWidth());
        assertEquals(10 * 8, logo.getHeight());
        assertEquals(AppLogger.getString(R.string.report_reportlogo_update), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.button_reportProp_showlogo).performClick();
        AppHost.idle();
        AlertDialog preview = (AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        java.util.List<android.widget.ImageView> images = AppHost.views(preview.getWindow().getDecorView(), android.widget.ImageView.class);
        // The last ImageView in the preview dialog must hold the logo at the stored 240-pixel
        // width.
        android.widget.ImageView shown = images.get(images.size() - 1);
        assertEquals(30 * 8, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void sampleReportImageFollowsTheSettings() throws Exception {
        main = null;
        ReportProperties screen = openScreen();
        Bitmap plain = sampleImage(screen);
        assertEquals(48 * 8, plain.getWidth());

        screen.addLogoCB.performClick();
        screen.reportSizeView.performClick();
        AppHost.answerDialog("80", "100");
        Bitmap withLogo = sampleImage(screen);
        // 80 * 8 = 640 pixels for the new 80 mm width; the logo, now switched on, must also add
        // height compared with the plain image.
        assertEquals(80 * 8, withLogo.getWidth());
        assertTrue("the logo adds height", withLogo.getHeight() > plain.getHeight());
        // Waits for the rendering threads to end so none is still running after this test.
        AppHost.awaitThreadsEnd(SampleReportRunnable.class);
    }

    @Test
    public void sampleReportAsXmlShowsTheBundledTicket() throws Exception {
        main = null;
        ReportProperties screen = openScreen();
        screen.findViewById(R.id.button_reportProp_samplereport_openasxml).performClick();
        // Opening the sample as XML starts SampleReport, which must show the bundled ticket's
        // text.
        SampleReport sample = (SampleReport) AppHost.follow(screen, true);
        String text = ((TextView) sample.content).getText().toString();
        assertTrue(text.contains("<ticket>"));
        assertTrue(text.contains("Sample Ticket"));
    }
}
