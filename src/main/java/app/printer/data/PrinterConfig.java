package app.printer.data;

/**
 * One row of the qpos_printer table, one field per column.
 */
public class PrinterConfig {

    /** The table's columns, in the order PrinterDao selects them. */
    public static final String[] columns = {"id", "name", "desc", "manufacturer", "type", "devicename",
            "macaddress", "usbdevice", "ipaddress", "portno", "format", "isdefault", "hascashdrawer"};

    public String id;
    public String name;
    public String desc;
    /** ManufacturerCatalog key: 100 generic, 200 Casio, 300 Zebra. */
    public String manufacturer;
    /** PrinterConnectionCatalog key: 100 Bluetooth, 200 network, 300 USB. */
    public String type;
    public String deviceName;
    public String macAddress;
    /** USB device as "deviceId-productId". */
    public String usbDevice;
    public String ipAddress;
    public String portNo;
    /** ReportFormatCatalog key: 0 text, 1 image. */
    public String format;
    public boolean isDefault;
    public boolean hasCashDrawer;
    /** Serial port number (1 to 3) of a Casio printer on the register's device service; no column stores it, so COM1. */
    public String comPort = "1";
}
