/*
 * Runs the Zebra printer's test print over the network and over Bluetooth and checks that the
 * received bytes start with the PNG signature. It also checks the error toasts for a network port
 * with no listener and for a disabled Bluetooth adapter. Each test adds the printer through the
 * PrinterTest helpers, clicks the test print button and waits with AppHost.await for the output or
 * the toast. Native graphics mode makes Robolectric draw bitmaps with real graphics code, so image
 * output has real content.
 */
package com.ixdeno.poshardwaremanager.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.hardware.BluetoothSocketManager;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.NetworkPrinter;
import com.ixdeno.poshardwaremanager.PipeReader;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.printer.AddPrinter;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterActivity;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterDetails;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZebraTest {

    /**
     * The PNG signature starts with byte 0x89 followed by "PNG"; both readers decode as
     * ISO-8859-1, which turns 0x89 into U+0089, so startsWith compares the raw bytes.
     */
    private static final String PNG = "\u0089PNG";

    /** Adds a Zebra printer of the given type (1 Bluetooth, 2 network) and opens its details. */
    private static PrinterDetails addZebra(int type, String port) throws Exception {
        PrinterActivity list = PrinterTest.openPrinters();
        // The printer is added without being made the default.
        AddPrinter form = PrinterTest.addPrinter(list, "Zebra", 2, type, false);
        // Only network printers get an address and port; the Bluetooth case passes null and keeps
        // the form's own values.
        if (port != null) {
            form.ipAddressEdit.setText("127.0.0.1");
            form.portEdit.setText(port);
        }
        return PrinterTest.saveAndOpen(list, form, 1);
    }

    @Test
    public void networkTestPrintReachesTheListener() throws Exception {
        // A register on Wi-Fi with no mobile data
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow connectivity manager reports no mobile network and a connected Wi-Fi network
        // to any code that queries it during the test print.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The listener's port has to match the port typed into the form below.
        try (NetworkPrinter printer = new NetworkPrinter(9101)) {
            PrinterDetails details = addZebra(2, "9101");
            details.findViewById(R.id.button_printerDetail_testprint).performClick();
            AppHost.await(() -> printer.text().startsWith(PNG));
            // Waiting until printing has finished keeps the listener open for the whole job, since
            // leaving the try block closes it.
            AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);
        }
    }

    @Test
    public void addressWhereNothingListensGivesTheConnectError() throws Exception {
        // Nothing listens on 9102 in this test, so the connection fails and the network connect
        // error toast must appear.
        PrinterDetails details = addZebra(2, "9102");
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> ShadowToast.showedToast(AppLogger.getString(R.string.zebra_error_connect_network)));
    }

    @Test
    public void bluetoothTestPrintWritesToThePairedDevice() throws Exception {
        PrinterTest.pairBluetoothPrinter();
        // Builds a socket for the paired device's MAC and the SPP UUID from
        // BluetoothSocketManager; its shadow's output stream sink receives bytes written to the
        // socket's output stream.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PrinterTest.MAC)
                .createRfcommSocketToServiceRecord(BluetoothSocketManager.sppUuid);
        // The reader starts before the click, so the sink is drained the whole time the print
        // runs.
        PipeReader received = new PipeReader(shadowOf(socket).getOutputStreamSink());
        PrinterDetails details = addZebra(1, null);
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> received.text().startsWith(PNG));
        AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);
        // More than 1000 bytes shows the image was sent beyond its first few bytes.
        assertTrue(received.bytes().length > 1000);

        // The printer is still saved and paired, so with the adapter disabled the second click
        // must end in the Bluetooth-not-enabled toast rather than a write.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> ShadowToast.showedToast(AppLogger.getString(R.string.printer_bluetooth_notenabled)));
    }
}
