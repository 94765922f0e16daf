package com.ixdeno.poshardwaremanager.ui.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.hardware.BluetoothSocketManager;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.printer.defaults.AppPreferences;
import app.printer.listener.PrinterListItem;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.PipeReader;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.StartTest;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrinterTest.RecordingUsbManager.class, PrinterTest.RecordingUsbConnection.class})
public class PrinterTest {

    public static final String MAC = "00:11:22:33:44:55";

    /** Robolectric's USB manager, keeping the last connection it opened so a test can read it. */
    @Implements(UsbManager.class)
    public static class RecordingUsbManager extends ShadowUsbManager {
        public static UsbDeviceConnection last;
        public static int permissionRequests;

        @Implementation
        protected void requestPermission(UsbDevice device, android.app.PendingIntent reply) {
            permissionRequests++;
        }

        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            last = super.openDevice(device);
            return last;
        }
    }

    /**
     * Robolectric's USB connection, noting that the app closed it. Its pipe stands for the wire, so
     * releasing the interface leaves what was sent readable, as on a device.
     */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        public static boolean closed;

        @Implementation
        @Override
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    @After
    public void stopServers() {
        AppHost.stopServers();
    }

    /** A paired Bluetooth printer, as the phone's settings would leave it. */
    public static void pairBluetoothPrinter() {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Receipt BT");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** An attached USB printer with a bulk OUT endpoint, its permission granted. */
    public static UsbDevice attachUsbPrinter() {
        return attachUsbPrinter(true);
    }

    public static UsbDevice attachUsbPrinter(boolean permitted) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        usbInterface.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1208, 3587, 0, 0, 0, "Maker",
                "USB Receipt", "1.0", new UsbConfiguration[] {configuration}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager manager = (UsbManager) AppHost.app().getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    public static PrinterActivity openPrinters() throws Exception {
        Activity main = AppHost.launch(true);
        StartTest.defaultPrinter();
        return (PrinterActivity) AppHost.openEntry(main, 4);
    }

    private static void tapRow(PrinterActivity list, int position) {
        ListView view = list.findViewById(R.id.activity_printer_listview);
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AppHost.idle();
    }

    /** Fills the add-printer form and saves it; gives the form and the list's reload. */
    public static AddPrinter addPrinter(PrinterActivity list, String name, int manufacturer, int type, boolean isDefault) {
        tapRow(list, list.printers.size() - 1);
        AddPrinter form = (AddPrinter) AppHost.follow(list, true);
        form.nameEdit.setText(name);
        select(form.manufacturerSpinner, manufacturer);
        select(form.typeSpinner, type);
        if (isDefault) form.defaultCheckBox.setChecked(true);
        return form;
    }

    private static void selectDevice(AddPrinter form, String mac) {
        for (int i = 0; i < form.bluetoothSpinner.getCount(); i++) {
            if (form.bluetoothSpinner.getItemAtPosition(i).toString().startsWith(mac)) select(form.bluetoothSpinner, i);
        }
    }

    /** Saves the form, reloads the list as the result asks and opens the printer at the row. */
    public static PrinterDetails saveAndOpen(PrinterActivity list, AddPrinter form, int row) {
        save(list, form);
        tapRow(list, row);
        return (PrinterDetails) AppHost.follow(list, true);
    }

    private static void save(PrinterActivity list, AddPrinter form) {
        form.findViewById(R.id.button_addPrinter).performClick();
        AppHost.idle();
        if (form.isFinishing()) {
            list.onActivityResult(1002, 1, shadowOf(form).getResultIntent());
        }
    }

    private static PrinterDetails openDetails(PrinterActivity list, String name) {
        for (int i = 0; i < list.printers.size(); i++) {
            if (list.printers.get(i).title.equals(name)) {
                tapRow(list, i);
                return (PrinterDetails) AppHost.follow(list, true);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void confirm(PrinterDetails details, int button) {
        details.findViewById(button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static PipeReader bluetoothBytes() {
        AppHost.await(() -> BluetoothSocketManager.sockets.get(MAC) != null);
        return new PipeReader(shadowOf(BluetoothSocketManager.sockets.get(MAC)).getOutputStreamSink());
    }

    @Test
    public void listShowsOpenAsImageAsDefault() throws Exception {
        PrinterActivity list = openPrinters();
        assertEquals(2, list.printers.size());
        PrinterListItem first = list.printers.get(0);
        assertEquals("Open as Image", first.title);
        assertTrue(first.imageVisible);
    }

    @Test
    public void addBluetoothPrinterRefusingEmptyNameAndDuplicate() throws Exception {
        pairBluetoothPrinter();
        PrinterActivity list = openPrinters();
        AddPrinter form = addPrinter(list, "", 0, 1, false);
        save(list, form);
        assertEquals(AppLogger.getString(R.string.addPrinter_emptyname), ShadowToast.getTextOfLatestToast());

        form.nameEdit.setText("Counter");
        assertEquals(MAC + " - Receipt BT", form.bluetoothSpinner.getSelectedItem());
        save(list, form);
        assertEquals(AppLogger.getString(R.string.printer_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.printers.size());
        assertEquals("Counter", list.printers.get(0).title);
        assertEquals("Generic, Bluetooth", list.printers.get(0).subtitle);

        AddPrinter again = addPrinter(list, "Counter", 0, 1, false);
        save(list, again);
        assertEquals(AppLogger.getString(R.string.printer_nameExists), ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void bluetoothPrinterTestPrintsTheSampleTicket() throws Exception {
        pairBluetoothPrinter();
        PrinterActivity list = openPrinters();
        save(list, addPrinter(list, "Counter", 0, 1, false));
        PrinterDetails details = openDetails(list, "Counter");
        assertTrue(((TextView) details.findViewById(R.id.textView_printerDetails_address)).getText().toString().contains(MAC));

        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        PipeReader socket = bluetoothBytes();
        AppHost.await(() -> socket.text().contains("Thank you"));
        String sent = socket.text();
        assertTrue(sent.contains("Coffee"));
        assertTrue("ESC ! selects the print mode", sent.contains("\u001b!"));
        assertTrue("bold on after the size, before TOTAL", sent.matches("(?s).*\u001b!.\u001bE\u0001[^\n]*TOTAL.*"));
        assertTrue("each line ends", sent.contains("2.50\n"));
        AppHost.await(() -> AppLogger.getString(R.string.printer_reportprint_success).equals(ShadowToast.getTextOfLatestToast()));
        AppHost.awaitThreadsEnd(PrinterDetails.class);
    }

    @Test
    public void printerThatTheTableRefusesIsReportedAndLeavesTheDefault() throws Exception {
        pairBluetoothPrinter();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice twin = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(twin).setName("Receipt BT");
        shadowOf(twin).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(adapter.getRemoteDevice(MAC), twin)));
        PrinterActivity list = openPrinters();
        AddPrinter form = addPrinter(list, "Counter", 0, 1, false);
        selectDevice(form, MAC);
        save(list, form);
        form = addPrinter(list, "Till", 0, 1, true);
        selectDevice(form, "00:11:22:33:44:66");
        assertTrue(PrinterDao.instance.checkPrinterExist(new String[] {"devicename"}, new String[] {"Receipt BT"}, null));
        form.findViewById(R.id.button_addPrinter).performClick();
        AppHost.idle();
        assertEquals(AppLogger.getString(R.string.printer_add_error), ShadowToast.getTextOfLatestToast());
        assertEquals("1", AppPreferences.getDefaultPrinter());
        assertTrue(PrinterDao.instance.getPrinterByDBColumn(null, new String[] {"id"}, new String[] {"1"}, null, PrinterConfig.columns).get(0).isDefault);
    }

    @Test
    public void usbPrinterTestPrintsTheSampleTicket() throws Exception {
        RecordingUsbConnection.closed = false;
        UsbDevice device = attachUsbPrinter();
        PrinterActivity list = openPrinters();
        AddPrinter form = addPrinter(list, "Desk USB", 0, 2, false);
        assertEquals("USB Receipt", form.usbDeviceSpinner.getSelectedItem());
        save(list, form);
        PrinterDetails details = openDetails(list, "Desk USB");
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> RecordingUsbManager.last != null);
        PipeReader usb = new PipeReader(shadowOf(RecordingUsbManager.last).getOutgoingDataStream());
        AppHost.await(() -> usb.text().contains("Thank you"));
        assertTrue(usb.text().contains("Croissant x2"));
        AppHost.await(() -> RecordingUsbConnection.closed);

        UsbManager manager = (UsbManager) AppHost.app().getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(manager).removeUsbDevice(device);
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> ShadowToast.showedToast(AppLogger.getString(R.string.printer_usb_notattached)));
        AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);
    }

    @Test
    public void usbDeviceWithoutPermissionIsAskedForIt() throws Exception {
        UsbDevice device = attachUsbPrinter(false);
        PrinterActivity list = openPrinters();
        AddPrinter form = addPrinter(list, "Desk USB", 0, 2, false);
        assertNull(form.usbDeviceSpinner.getSelectedItem());
        int asked = RecordingUsbManager.permissionRequests;
        AppHost.app().sendBroadcast(new Intent(AddPrinter.getUsbPermissionAction()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        AppHost.idle();
        assertEquals("a refusal asks no more", asked, RecordingUsbManager.permissionRequests);
        UsbManager manager = (UsbManager) AppHost.app().getSystemService(android.content.Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        AppHost.app().sendBroadcast(new Intent(AddPrinter.getUsbPermissionAction()).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        AppHost.idle();
        assertEquals("USB Receipt", form.usbDeviceSpinner.getSelectedItem());
    }

    @Test
    public void makeDefaultThenDeleteGivesDefaultBackToOpenAsImage() throws Exception {
        pairBluetoothPrinter();
        PrinterActivity list = openPrinters();
        save(list, addPrinter(list, "Counter", 0, 1, false));
        PrinterDetails details = openDetails(list, "Counter");
        confirm(details, R.id.button_printerDetail_makedefault);
        assertEquals(AppLogger.getString(R.string.printer_makedefault_success), ShadowToast.getTextOfLatestToast());
        String key = details.printerKey;
        assertEquals(key, AppPreferences.getDefaultPrinter());

        list.onActivityResult(1001, 1, shadowOf(details).getResultIntent());
        details = openDetails(list, "Counter");
        confirm(details, R.id.button_printerDetail_delete);
        assertEquals(AppLogger.getString(R.string.printer_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", AppPreferences.getDefaultPrinter());
        assertNull(PrinterDao.instance.getPrinterByDBColumn(null, new String[] {"id"}, new String[] {key}, null, PrinterConfig.columns));
        assertTrue(PrinterDao.instance.getPrinterByDBColumn(null, new String[] {"id"}, new String[] {"1"}, null, PrinterConfig.columns).get(0).isDefault);

        details = openDetails(list, "Open as Image");
        assertEquals(android.view.View.GONE, details.findViewById(R.id.button_printerDetail_delete).getVisibility());
        details.findViewById(R.id.button_printerDetail_testprint).performClick();
        AppHost.await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void postedTicketAndDrawerCommandGoToTheNewDefaultPrinter() throws Exception {
        pairBluetoothPrinter();
        PrinterActivity list = openPrinters();
        save(list, addPrinter(list, "Counter", 0, 1, true));
        assertNotNull(AppPreferences.getDefaultPrinter());
        assertTrue(!"1".equals(AppPreferences.getDefaultPrinter()));

        WebServerTest.startAndPost(list, WebServerTest.sampleTicket());
        PipeReader socket = bluetoothBytes();
        AppHost.await(() -> socket.text().contains("Thank you"));
        AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);

        WebServerTest.http("http://127.0.0.1:8090/printer", "<opendrawer/>");
        AppHost.await(() -> socket.text().contains(new String(AppLogger.OPEN_DRAWER, java.nio.charset.StandardCharsets.ISO_8859_1)));
    }
}
