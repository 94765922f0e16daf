package com.ixdeno.poshardwaremanager.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import app.device.comm.ParallelSession;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.NetworkPrinter;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.printer.AddPrinter;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterActivity;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterDetails;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterTest;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import regdevice.comm.DeviceService;

@RunWith(RobolectricTestRunner.class)
public class CasioTest {

    @After
    public void stopServers() {
        AppHost.stopServers();
    }

    private static void logoAndBarcodeOn() {
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                .putBoolean("getDefaultAddLogoToReport", true).putBoolean("getDefaultAddBarcodeToReport", true).commit();
    }

    /** Adds a Casio network printer at this machine's address and opens its details. */
    private static PrinterDetails addCasio(boolean isDefault) throws Exception {
        PrinterActivity list = PrinterTest.openPrinters();
        AddPrinter form = PrinterTest.addPrinter(list, "Casio", 1, 1, isDefault);
        assertEquals("9100", form.portEdit.getText().toString());
        form.ipAddressEdit.setText("127.0.0.1");
        return PrinterTest.saveAndOpen(list, form, 0);
    }

    private static String sampleTicket() throws Exception {
        return WebServerTest.sampleTicket();
    }

    private static String written(DeviceService service) {
        return new String(service.written(), StandardCharsets.ISO_8859_1);
    }

    private static void assertTicketWithImagesAndBold(NetworkPrinter printer) {
        String sent = printer.text();
        assertTrue(sent.contains("Coffee"));
        assertTrue("bitmaps stored (FS q)", sent.contains("\u001cq\u0002"));
        assertTrue("stored bitmap 1 printed (FS p 1)", sent.contains("\u001cp\u0001"));
        assertTrue("stored bitmap 2 printed (FS p 2)", sent.contains("\u001cp\u0002"));
        assertTrue("bold on before TOTAL", sent.matches("(?s).*\u001bE\u0001[^\r\n]*TOTAL.*"));
    }

    @Test
    public void testPrintSendsTicketWithBoldAndStoredImages() throws Exception {
        logoAndBarcodeOn();
        try (NetworkPrinter printer = new NetworkPrinter(9100)) {
            PrinterDetails details = addCasio(false);
            details.findViewById(R.id.button_printerDetail_testprint).performClick();
            AppHost.await(() -> printer.text().contains("Thank you"));
            AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);
            assertTicketWithImagesAndBold(printer);
        }
    }

    @Test
    public void postedTicketPrintsOnTheDefaultCasio() throws Exception {
        logoAndBarcodeOn();
        try (NetworkPrinter printer = new NetworkPrinter(9100)) {
            PrinterDetails details = addCasio(true);
            WebServerTest.startAndPost(details, sampleTicket());
            AppHost.await(() -> printer.text().contains("Thank you"));
            assertTicketWithImagesAndBold(printer);
            AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);

            WebServerTest.http("http://127.0.0.1:8090/printer", "<opendrawer/>");
            AppHost.await(() -> printer.text().contains(new String(AppLogger.OPEN_DRAWER, StandardCharsets.ISO_8859_1)));
        }
    }

    @Test
    public void refusingPrinterShowsItsErrorMessage() throws Exception {
        try (NetworkPrinter printer = new NetworkPrinter(9100)) {
            printer.status[1] = 0x08;
            printer.status[2] = 0x04;
            PrinterDetails details = addCasio(false);
            details.findViewById(R.id.button_printerDetail_testprint).performClick();
            AppHost.await(() -> AppLogger.getString(R.string.casio_error_offline).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void failedWriteReachesTheCaller() {
        printer.escpos.PrinterBase refusing = new printer.escpos.PrinterBase() {
            public int open2() { return 0; }
            public int close() { return 0; }
            public int write(byte[] data) { lastError = -104; return lastError; }
            public void send(byte[] bytes) { }
            public void flush() { }
        };
        app.device.comm.PrintJob job = new app.device.comm.PrintJob();
        assertEquals(0, job.begin(refusing));
        assertEquals(-104, job.processText("Coffee\r\n"));
    }

    @Test
    public void usbCasioPrintsThroughTheDeviceService() throws Exception {
        DeviceService service = new DeviceService();
        try {
            PrinterTest.attachUsbPrinter();
            PrinterActivity list = PrinterTest.openPrinters();
            AddPrinter form = PrinterTest.addPrinter(list, "Cash register", 1, 2, true);
            assertEquals("USB Receipt", form.usbDeviceSpinner.getSelectedItem());
            PrinterDetails details = PrinterTest.saveAndOpen(list, form, 0);
            details.findViewById(R.id.button_printerDetail_testprint).performClick();
            AppHost.await(() -> written(service).contains("Thank you"));
            String written = written(service);
            assertTrue(written.contains("Croissant x2"));
            assertTrue(written.contains("\u001b@"));
            AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);

            WebServerTest.startAndPost(details, sampleTicket().replace("Coffee", "Espresso"));
            AppHost.await(() -> written(service).contains("Espresso"));
            AppHost.await(() -> !app.printer.report.ReportPrinter.isPrinting);
            WebServerTest.http("http://127.0.0.1:8090/printer", "<opendrawer/>");
            AppHost.await(() -> written(service).contains(new String(AppLogger.OPEN_DRAWER, StandardCharsets.ISO_8859_1)));
        } finally {
            service.close();
        }
    }

    @Test
    public void parallelSessionOpensReadsAndClosesItsSlots() throws Exception {
        DeviceService service = new DeviceService();
        try {
            ParallelSession session = new ParallelSession(1, "localhost");
            assertEquals(0, session.open());
            assertEquals(1, session.opened);
            assertEquals(0, session.read(1));
            assertEquals(-1, session.read(5));
            assertEquals(0, session.close());
            assertEquals(-2, session.read(1));
        } finally {
            service.close();
        }
    }
}
