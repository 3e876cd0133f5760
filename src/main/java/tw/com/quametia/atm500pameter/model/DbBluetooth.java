package tw.com.quametia.atm500pameter.model;

import android.bluetooth.BluetoothDevice;

/**
 * One device in the scan list.
 */
public class DbBluetooth {
    public String name;
    public String address;
    public int rssi;
    public BluetoothDevice bluetoothDevice;
    /**
     * The scan in which the device was last reported.
     */
    public int counter;
}
