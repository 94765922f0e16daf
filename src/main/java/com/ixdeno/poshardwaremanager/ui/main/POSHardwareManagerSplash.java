/*
 * Opens the main POSHardwareManager screen at once and finishes itself, so pressing back from that
 * screen does not return here.
 */
package com.ixdeno.poshardwaremanager.ui.main;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.os.Bundle;

public class POSHardwareManagerSplash extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, POSHardwareManager.class));
		finish();

	}

}
