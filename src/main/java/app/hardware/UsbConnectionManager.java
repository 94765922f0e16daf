/*
 * Finds attached USB devices through the system USB service and writes byte arrays to them by bulk
 * transfer. A caller normally gets a UsbDevice from findDevice and passes it to bulkWrite, which
 * opens, uses and closes its own connection. The shared instance from getInstance holds no device
 * state, and all its methods are synchronized on it, so writes through it run one at a time.
 */
package app.hardware;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Helps to manage the USB Host connection.
 */
public class UsbConnectionManager
{
    public static UsbConnectionManager instance;

    /**
     * Returns the USB Manager.
     */
    public synchronized UsbManager getUsbManager()
    {
        // Looked up again on every call from the app-wide context, which must already be set; a
        // null context throws, and callers catch that and return null or false.
        return (UsbManager) POSHardwareManager.appContext.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns the instance of UsbConnectionManager.
     */
    public synchronized static UsbConnectionManager getInstance()
    {
        // The method is synchronized and static, so concurrent first calls create only one
        // instance.
        if (instance == null)
            instance = new UsbConnectionManager();
        return instance;
    }

    /**
     * Returns the usb device matching the device and product id.
     */
    public synchronized UsbDevice findDevice(String deviceId, String productId)
    {
        try
        {
            HashMap<String, UsbDevice> deviceList = getDeviceList();
            if (deviceList.size() > 0)
            {
                for (Map.Entry<String, UsbDevice> item: deviceList.entrySet())
                {
                    UsbDevice device = item.getValue();
                    // Both ids are compared as decimal strings, so deviceId "1003" matches
                    // getDeviceId() 1003. Any mismatch, an empty list or an exception returns
                    // null.
                    if (String.valueOf(device.getDeviceId()).equals(deviceId) && String.valueOf(device.getProductId()).equals(productId))
                        return item.getValue();
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("Exception while getting device by id:", e);
        }
        return null;
    }
    
    public synchronized HashMap<String, UsbDevice> getDeviceList() {
        return getUsbManager().getDeviceList();
    }

    /**
     * Write the data into usb device.
     */
    public synchronized boolean bulkWrite(UsbDevice device, byte[] data)
    {
        try
        {
            // Only interface 0 is searched and only its first bulk OUT endpoint is used. If there
            // is none, the method returns false.
            UsbInterface intf = device.getInterface(0);
            for (int i = 0; i < intf.getEndpointCount(); i++)
            {
                UsbEndpoint ep = intf.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT)
                {
                    // A new connection is opened on every call and closed again after the
                    // transfer. openDevice returns null without USB permission, and the resulting
                    // exception is caught below.
                    UsbDeviceConnection connection = getUsbManager().openDevice(device);
                    connection.claimInterface(intf, true);
                    // A timeout of 0 waits without limit. A negative count means failure, so a
                    // transfer of 0 bytes still counts as success.
                    int sent = connection.bulkTransfer(ep, data, data.length, 0);
                    connection.releaseInterface(intf);
                    connection.close();
                    return (sent >= 0);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("Exception while writing data to usb device:", e);
        }
        return false;
    }
}
