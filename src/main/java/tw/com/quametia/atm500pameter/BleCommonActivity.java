package tw.com.quametia.atm500pameter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import tw.com.quametia.atm500pameter.database.UserConfig;

/**
 * The GATT link to the meter picked in the scan list. Status codes go to sendEmptyMessage: 3
 * connecting, 4 connected, 5 disconnected (4 and 5 through deviceConnected and
 * deviceDisconnected).
 */
public abstract class BleCommonActivity extends CommonActivity {
	/**
	 * The meter's service, and the characteristic through which it notifies its readings.
	 */
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * A reading, little-endian: bytes 0-3 the pressure in Pa (float), byte 4 the model (1 or 2,
	 * the channel Unit reads), byte 5 the battery level (0 to 3), byte 6 the error code (0 normal,
	 * 1 over the upper limit, 2 under the lower limit). Shorter packets are dropped.
	 */
	public static final int PACKET_LENGTH = 7;

	/**
	 * While the link is down, connect() opens it again this often.
	 */
	static final long AUTO_CONNECT_PERIOD = 10000;

	protected boolean isBleConnected = false;
	private BluetoothAdapter bluetoothAdapter;
	private volatile BluetoothGatt bluetoothGatt;
	private String macAddress;
	private final Handler autoConnectHandler = new Handler(Looper.getMainLooper());

	/**
	 * Opens a link to the saved device and comes back while none is up.
	 */
	private final Runnable autoConnectTask = new Runnable() {
		@Override
		public void run() {
			String address = UserConfig.getBleMacAddress(context);
			if (isBleConnected || bluetoothAdapter == null || Global.isEmptyString(address)) {
				return;
			}
			if (bluetoothGatt != null) {
				bluetoothGatt.close();
			}
			macAddress = address;
			bluetoothGatt = bluetoothAdapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
			sendEmptyMessage(3);
			autoConnectHandler.postDelayed(this, AUTO_CONNECT_PERIOD);
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// A link that disconnect() or a newer attempt closed reports nothing.
			if (gatt != bluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				deviceConnected();
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_CONNECTING) {
				sendEmptyMessage(3);
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				deviceDisconnected();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			BluetoothGattCharacteristic characteristic = service == null ? null
					: service.getCharacteristic(CHARACTERISTIC_UUID);
			if (characteristic == null) {
				return;
			}
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == bluetoothGatt && CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
				onBleDataReceived(characteristic.getValue());
			}
		}
	};

	/**
	 * False, with a toast, when this device has no Bluetooth LE.
	 */
	protected boolean initBLE() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = manager == null ? null : manager.getAdapter();
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || bluetoothAdapter == null) {
			Global.alert(this, R.string.only_support_ble_device);
			return false;
		}
		return true;
	}

	protected void connect() {
		cancelAutoConnectTimer();
		autoConnectTask.run();
	}

	protected void disconnect() {
		cancelAutoConnectTimer();
		BluetoothGatt gatt = bluetoothGatt;
		bluetoothGatt = null;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		isBleConnected = false;
	}

	protected void cancelAutoConnectTimer() {
		autoConnectHandler.removeCallbacks(autoConnectTask);
	}

	/**
	 * For the screen's own handler; the link keeps no state of its own here.
	 */
	protected void sendEmptyMessage(int what) {
	}

	/**
	 * Decodes one packet (see PACKET_LENGTH) and hands it on to updateData.
	 */
	protected void onBleDataReceived(byte[] value) {
		if (value == null || value.length < PACKET_LENGTH) {
			return;
		}
		ByteBuffer packet = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
		updateData(packet.getFloat(0), packet.get(4), packet.get(5), macAddress, packet.get(6));
	}

	protected abstract void updateData(float value, int model, int battery, String macAddress, int ipaError);

	protected void deviceConnected() {
		isBleConnected = true;
	}

	protected void deviceDisconnected() {
		isBleConnected = false;
	}
}
