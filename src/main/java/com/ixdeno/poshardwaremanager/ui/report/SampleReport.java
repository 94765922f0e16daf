/*
 * Reads sampleticket.xml from the app's assets into a selectable TextView inside a ScrollView, so
 * long content can scroll and be copied.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AppLogger;

/**
 * Shows the bundled sample ticket XML.
 */
public class SampleReport extends Activity {

    public TextView content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new TextView(this);
        content.setPadding(24, 24, 24, 24);
        content.setTextIsSelectable(true);
        try {
            // readStream closes the asset stream; on failure the error is logged and the screen
            // still opens with empty text.
            content.setText(AppLogger.readStream(getAssets().open("sampleticket.xml")));
        } catch (Exception e) {
            AppLogger.logError("Exception while showing sample report:", e);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);
    }
}
