package com.ixdeno.poshardwaremanager.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import app.device.comm.Device;
import app.device.comm.ParallelSession;
import app.device.comm.Transport;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.NetworkPrinter;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ScriptedDeviceService;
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

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import printer.escpos.EscPosEncoder;
import printer.escpos.SerialPrinter;
import printer.escpos.SocketPrinter;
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

    /** A printer on the register's serial port COM1, 8 data bits, no parity, one stop bit. */
    private static SerialPrinter serialPrinter(SerialPrinter.BaudRate rate) {
        return new SerialPrinter(SerialPrinter.Port.PORT_COM1, rate, SerialPrinter.DataBits.BITLEN_8,
                SerialPrinter.ParityBit.PARITYBIT_NON, SerialPrinter.StopBits.STOPBIT_1, SerialPrinter.FlowControl.FLOWCNTL_NON);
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
            AppHost.await(() -> ShadowToast.showedToast(AppLogger.getString(R.string.casio_error_offline)));
        }
    }

    @Test
    public void failedWriteReachesTheCaller() throws Exception {
        printer.escpos.PrinterBase refusing = new printer.escpos.PrinterBase() {
            public int open() { return 0; }
            public int close() { return 0; }
            public int write(byte[] data) { lastError = -104; return lastError; }
            public void send(byte[] bytes) { }
            public void flush() { }
        };
        app.device.comm.PrintJob job = new app.device.comm.PrintJob();
        assertEquals(0, job.begin(refusing));
        assertEquals(-104, job.processText("Coffee\r\n"));
        try (NetworkPrinter listener = new NetworkPrinter(9100)) {
            SocketPrinter printer = new SocketPrinter(InetAddress.getLoopbackAddress(), 9100);
            assertEquals(0, printer.open());
            OutputStream socket = printer.socket.getOutputStream();
            printer.outputStream = new BufferedOutputStream(new FilterOutputStream(socket) {
                @Override
                public void write(byte[] data, int offset, int length) throws IOException {
                    if (data[offset] != 0x10) throw new IOException("write failed");
                    socket.write(data, offset, length);
                }
            });
            assertEquals(-109, printer.write("Coffee\r\n".getBytes()));
        }
        SerialPrinter serial = serialPrinter(SerialPrinter.BaudRate.BAUDRATE_9600);
        serial.handle = new Device() {
            public int fetchStatus(StatusRecord[] record) { return -5; }
            public int write(byte[] data, int size) { return 0; }
            public int read(byte[] data) { data[0] = 0x12; return 1; }
        };
        assertEquals(-5, serial.write("Coffee\r\n".getBytes()));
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

    @Test
    public void encoderFollowsCodePage858AndTakesOddInput() {
        EscPosEncoder encoder = new EscPosEncoder("ISO-8859-1");
        String sent = new String(encoder.renderWith(new ArrayList<>(), "\u00de\u00fe \u00b2\u00b3").get(0), StandardCharsets.ISO_8859_1);
        assertEquals("\u00e8\u00e7 \u00fd\u00fc", sent);
        assertEquals("FS q 1 and a header with no data", 3 + 4,
                encoder.encodeBitmaps(new Bitmap[] {Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888)}).length);
    }

    @Test
    public void deviceServiceFailuresAreReportedAndReleased() throws Exception {
        byte[] none = new byte[64];
        try (ScriptedDeviceService service = new ScriptedDeviceService((command, frame) -> -104)) {
            Transport transport = new Transport();
            assertEquals(-104, transport.connect(1, 1, 3, 1, none, 0, new byte[64], "localhost"));
            transport.connection.close();
        }
        try (ScriptedDeviceService service = new ScriptedDeviceService((command, frame) -> frame == 0 ? 0 : ScriptedDeviceService.RESET)) {
            Transport transport = new Transport();
            assertEquals(0, transport.connect(1, 1, 3, 1, none, 0, new byte[64], "localhost"));
            assertEquals(-5, transport.send(2, none, 0, new byte[64]));
            assertEquals(0, transport.connect(1, 1, 3, 1, none, 0, new byte[64], "localhost"));
            transport.connection.close();

            ParallelSession session = new ParallelSession(1, "localhost");
            assertEquals(0, session.open());
            assertTrue(session.close() != 0);
            assertEquals(-2, session.read(1));
        }
        try (ScriptedDeviceService service = new ScriptedDeviceService((command, frame) -> command == 3 ? -1 : 0)) {
            SerialPrinter printer = serialPrinter(SerialPrinter.BaudRate.BAUDRATE_9600);
            assertEquals(-1, printer.open());
            assertTrue("the opened port is finished again", service.commands.contains(2));
        }
        DeviceService service = new DeviceService();
        try {
            SerialPrinter printer = serialPrinter(SerialPrinter.BaudRate.BAUDRATE_38400);
            assertEquals(0, printer.open());
            assertEquals(0, printer.close());
        } finally {
            service.close();
        }
    }
}
