package app.hardware;

import app.util.AppLogger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Helps to manage the bluetooth socket connection.
 */

public class BluetoothSocketManager extends BluetoothManager {

    /**
     * Service Profile id for establish the socket connection.
     */
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * The mac addresses and the socket connections pair.
     */
    public static HashMap<String, BluetoothSocket> sockets = new HashMap<>();

    /**
     * Kept apart from the inherited instance field, so this singleton and the base one are
     * different objects. Both share the static adapter.
     */
    public static BluetoothSocketManager instance;

    /**
     * Returns the current instance of BluetoothSocketManager.
     */
    public synchronized static BluetoothSocketManager getInstance() {
        // Also sets the shared static adapter, so inherited methods such as getDevice work without
        // BluetoothManager.getInstance having run.
        if (instance == null) {
            instance = new BluetoothSocketManager();
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return instance;
    }

    /**
     * Write the data in bluetooth socket connection.
     * @param macAddress    The mac address where the data is to be written.
     * @param data          The data to be written.
     * @param needToCreate  To indicate whether to reconnect and retry once when the data could not be written.
     */
    public synchronized boolean writeData(String macAddress, byte[] data, boolean needToCreate)
    {
        try
        {
            // Returns a cached connected socket or opens a new one. It returns null if the device
            // is not bonded or connecting fails.
            BluetoothSocket socket = getInstance().openSocket(macAddress);
            if (socket != null && socket.isConnected()) {
                try {
                    OutputStream out = socket.getOutputStream();
                    AppLogger.logDebug("Bluetooth Socket Writing Data...");
                    // Data goes out in 512-byte chunks: 1200 bytes are sent as 512, 512 and 176.
                    // An empty array writes nothing but still returns true.
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                    int bytesRead = -1;
                    byte[] buffer = new byte[512];
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                    }
                    inputStream.close();
                    out.flush();
                    return true;
                } catch (Exception e) {
                    AppLogger.logError("Exception while writing data to bluetooth device:", e);
                }
            } else {
                AppLogger.logDebug("BluetoothSocket connection is not available to write the data");
            }
            // Drops a socket that is no longer connected, so the next openSocket creates a fresh
            // one.
            if (socket != null && !socket.isConnected()) {
                closeSocket(macAddress);
            }
            // Retries at most once, because the recursive call passes false. Java locks are
            // reentrant, so the nested synchronized call does not block. closeSocket also discards
            // a socket that is still connected but whose write threw.
            if (needToCreate) {
                AppLogger.logDebug("BluetoothSocket connection is not opened, So trying reconnect and write the data");
                closeSocket(macAddress);
                return writeData(macAddress, data, false);
            }
        } catch (Exception e) {
            AppLogger.logError("Exception while writing data to bluetooth device:", e);
        }
        // Reached when both attempts failed, or the only attempt failed with needToCreate false.
        return false;
    }

    /**
     * Create the bluetooth connection if the connection not been opened.
     * @param macAddress    The mac address.
     */
    public final synchronized BluetoothSocket openSocket(String macAddress)
    {
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = getInstance().getDevice(macAddress);
            // Only bonded devices are connected. Unpaired ones return null without a connection
            // attempt.
            if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
                AppLogger.logWarning(String.format("Bluetooth Device %s is not bonded", (device != null ? device.getName() + " : " : "") + macAddress));
                return null;
            }
            // A cached socket that is no longer connected is closed and removed before a new one
            // is made.
            if (sockets.get(macAddress) != null) {
                socket = sockets.get(macAddress);
                if (socket != null && socket.isConnected()) {
                    AppLogger.logDebug("Bluetooth Socket connection already available and open");
                    return socket;
                }
                closeSocket(macAddress);
            }
            try {
                socket = device.createRfcommSocketToServiceRecord(sppUuid);
                // connect blocks until it connects or fails. This object's lock is held meanwhile,
                // so other socket calls wait.
                socket.connect();
            } catch (Exception e) {
                AppLogger.logError("Exception while creating Bluetooth Socket connection:", e);
                if (socket != null) socket.close();
                return null;
            }
            if (!socket.isConnected()) {
                AppLogger.logDebug("Bluetooth Socket connection not created");
                return null;
            } else {
                AppLogger.logDebug("Bluetooth Socket connection created Successfully");
                // Only connected sockets are cached, keyed by the address string exactly as given.
                sockets.put(macAddress, socket);
            }
        } catch (Exception e) {
            AppLogger.logError("Exception while getting Bluetooth Socket connection:", e);
            return null;
        }
        return socket;
    }

    /**
     * Close the connection of the given mac address.
     * @param macAddress    The mac address of the socket connection that has be to close.
     */
    public final synchronized boolean closeSocket(String macAddress)
    {
        // Always returns false, so the result carries no information. The socket is closed, also
        // when the device is no longer bonded, and the map entry is removed unless a lookup throws.
        try
        {
            getInstance();
            if (sockets.get(macAddress) != null) {
                BluetoothSocket socket = sockets.get(macAddress);
                if (socket != null)
                {
                    try
                    {
                        // The output stream is closed before the socket. A failure in either
                        // is logged, and the entry is still removed.
                        if(socket.getOutputStream() != null) {
                            socket.getOutputStream().close();
                        }
                        socket.close();
                        AppLogger.logDebug("Bluetooth Socket closing connection...");
                    }
                    catch (Exception e) {
                        AppLogger.logError("Exception while closing Bluetooth Socket connection:", e);
                    }
                }
            } else {
                AppLogger.logDebug("No Bluetooth Socket connection");
            }
            sockets.remove(macAddress);
        }
        catch (Exception e)
        {
            AppLogger.logError("Exception while writing data to bluetooth device:", e);
        }
        return false;
    }

    /**
     * Clear all previous live connection.
     */
    public synchronized void closeAll() {
        try {
            // Iterate over a copy, closeSocket removes entries from the map.
            for (Map.Entry<String, BluetoothSocket> entry : new HashMap<>(sockets).entrySet()) {
                getInstance().closeSocket(entry.getKey());
            }
            // Catches any entries left behind when closeSocket threw before removing them.
            sockets.clear();
        } catch (Exception e) {
            AppLogger.logError("Exception while closing all Bluetooth connection:", e);
        }
    }
}
