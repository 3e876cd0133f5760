/*
 * Constants shared for Bluetooth status broadcasts: action strings, request codes, four
 * connection-state values and extra keys for the connection status, device name and MAC address.
 * It also declares a callback for when a BLE device has been selected.
 */
package tw.com.quametia.atm500pameter;

public interface IBtCore {

	public static final String ACTION_BLUETOOTH_CONNECTION_STATUS_CHANGED =
			"tw.com.quametia.Atm500PAMeter.action.CONNECTION_STATUS_CHANGED";

	public static final String ACTION_BLUETOOTH_DEVICE_CHANGED =
			"tw.com.quametia.Atm500PAMeter.action.DEVICE_CHANGED";

	public static final String ACTION_BLUETOOTH_DEVICES =
			"tw.com.quametia.Atm500PAMeter.action.BLUETOOTH_DEVICES";
	
    /**
     * These activity request codes are distinct from the 200 that CommonActivity checks for
     * permission results.
     */
    static final int REQUEST_ENABLE_BT = 11001;
    static final int REQUEST_SELECT_BT = 11002;
	
	public static final int DEVICE_DISCONNECTED = 0;
	public static final int DEVICE_CONNECTED = 1;
	public static final int DEVICE_CONNECTING = 2;
	public static final int DEVICE_DISCONNECTING = 3;
	
	public static final String EXTRA_CONN_STATUS = "CONN_STATUS";
	public static final String EXTRA_DEVICE_NAME = "DEV_NAME";
	public static final String EXTRA_DEVICE_MAC_ADDR = "DEV_MAC_ADDR";
	
	public static final String ACTION_ENABLE_BT = "tw.com.quametia.Atm500PAMeter.action.ENABLE_BT";
	
	public void bleDeviceSelectedCallback();
}
