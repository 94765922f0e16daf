/*
 * Runs on a worker thread started by the sample-report button. It renders the bundled
 * sampleticket.xml asset to a bitmap, saves it as the sample report image, opens that file, logs
 * the time taken and dismisses the progress dialog passed in by ReportPropertiesClickHandler. The
 * image is regenerated on every run, because any existing file is deleted first.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Looper;

import app.paths.StoragePaths;
import app.report.ImageReportGenerator;

import java.io.File;
import java.util.Date;

public class SampleReportRunnable implements Runnable {
    public final ProgressDialog progressDialog;
    public final ReportPropertiesClickHandler clickHandler;

    public SampleReportRunnable(ReportPropertiesClickHandler clickHandler, ProgressDialog progressDialog) {
        this.clickHandler = clickHandler;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // Gives this worker thread a Looper, which Android requires before a Handler or Toast can
        // be created on it. The thread must be new, since prepare throws if called twice on the
        // same thread.
        Looper.prepare();
        Date startTime = new Date();
        try {

            // Render the bundled sample ticket to an image file and open it
            File sampleTxtFile = new File(StoragePaths.sampleReportImage);
            // Deleting an old image makes sure the file opened is the one rendered by this run.
            // When no image exists, the parent folder is created if missing so the save has
            // somewhere to write.
            if (sampleTxtFile.exists()) {
                sampleTxtFile.delete();
            } else if (!sampleTxtFile.getParentFile().exists()) {
                sampleTxtFile.getParentFile().mkdirs();
            }
            if (!sampleTxtFile.exists()) {
                AssetManager assetMgr = clickHandler.properties.getResources().getAssets();
                String testReportStr = AppLogger.readStream(assetMgr.open("sampleticket.xml"));
                Bitmap bitmap = ImageReportGenerator.getInstance().generate(clickHandler.properties.context, testReportStr);
                // A null bitmap saves nothing, so the file stays absent and nothing is opened
                // below.
                if (bitmap != null)
                    sampleTxtFile = AppLogger.saveBitmap(bitmap,StoragePaths.sampleReportImage);
            }
            if(sampleTxtFile.exists()){
                AppLogger.openFile(clickHandler.properties.context, sampleTxtFile);
            }

            Date endTime = new Date();

            long diffTime = endTime.getTime() - startTime.getTime();

            // For example, 65432 ms gives 65 whole seconds, shown modulo 60 as 5 seconds, next to
            // the full 65432 ms.
            String timeDiff = "Sample Report Open as Image Time :" + ((diffTime / 1000) % 60) + " seconds, (milliseconds : " + diffTime + ")";
            AppLogger.logDebug(timeDiff);
            progressDialog.dismiss();
        } catch (Exception e) {
            AppLogger.logError("Exception while Opening Sample Report:", e);
            progressDialog.dismiss();
        }
        // Nothing else runs on this looper: it ends once what is queued has run.
        Looper.myLooper().quitSafely();
        Looper.loop();
    }
}
