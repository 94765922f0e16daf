package app.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

/**
 * Helps to manage the bluetooth connection.
 */

public class BluetoothManager
{
    public static BluetoothManager instance;
    public static BluetoothAdapter adapter;

    /**
     * Returns the instance of bluetooth manager.
     */
    public synchronized static BluetoothManager getInstance() {
        // The adapter is fetched only on first creation. getDefaultAdapter returns null on
        // hardware without Bluetooth, and isAdapterAvailable reports that case.
        if (instance == null) {
            instance = new BluetoothManager();
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return instance;
    }

    /**
     * Returns the device matching with the given mac address.
     *
     * @param macAddress  The Mac address of the device.
     */
    public synchronized BluetoothDevice getDevice(String macAddress)
    {
        // Requires the static adapter to be set by getInstance first. getRemoteDevice rejects a
        // malformed address with IllegalArgumentException.
        return adapter.getRemoteDevice(macAddress);
    }

    /**
     * Returns the set of device paired with current device.
     */
    public synchronized Set<BluetoothDevice> getBondedDevices() {
        if (isAdapterAvailable() && isEnabled())
            return adapter.getBondedDevices();
        // Returns null, not an empty set, when there is no adapter or it is disabled.
        return null;
    }

    /**
     * Indicates whether bluetooth adapter is available or not.
     */
    public synchronized boolean isAdapterAvailable() {
        return (adapter != null);
    }

    /**
     * Indicates whether bluetooth adapter is enabled or not.
     */
    public synchronized boolean isEnabled() {
        // Throws if the adapter is null, so check isAdapterAvailable first.
        return adapter.isEnabled();
    }
}
