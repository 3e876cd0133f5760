/*
 * Stand-in for the pressure meter, a Bluetooth LE device that these machines lack. It plays the
 * meter on Robolectric's Bluetooth shadows: it shows up in a running discovery under a
 * "BLE SLAVE" name, accepts the GATT link the app opens, offers the meter's service and notifies
 * readings in the packet layout that BleCommonActivity describes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import tw.com.quametia.atm500pameter.BleCommonActivity;

public class Meter {
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;
    private boolean inRange = true;

    public Meter(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // A link the app opens is answered a moment later, as over the air.
        shadowOf(device).setGattConnectionInterceptor(opened -> handler.post(() -> accept(opened)));
    }

    /**
     * Reports the meter to a running discovery, as the adapter does for a device in range.
     * Returns false when no discovery runs.
     */
    public boolean advertise(Context context, int rssi) {
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            return false;
        }
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi);
        context.sendBroadcast(found);
        return true;
    }

    private void accept(BluetoothGatt opened) {
        if (!inRange) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(BleCommonActivity.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(BleCommonActivity.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BleCommonActivity.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(opened).addDiscoverableService(service);
        shadowOf(opened).allowCharacteristicNotification(characteristic);
        gatt = opened;
        shadowOf(opened).getGattCallback().onConnectionStateChange(opened, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Notifies one reading once the app has turned notifications on; returns whether it was sent.
     */
    public boolean send(float pascal, int model, int battery, int error) {
        if (gatt == null || !Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                characteristic.getDescriptor(BleCommonActivity.CLIENT_CONFIG_UUID).getValue())) {
            return false;
        }
        characteristic.setValue(ByteBuffer.allocate(BleCommonActivity.PACKET_LENGTH).order(ByteOrder.LITTLE_ENDIAN)
                .putFloat(pascal).put((byte) model).put((byte) battery).put((byte) error).array());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        return true;
    }

    /**
     * Out of range the link drops and new links are not answered; back in range they are again.
     */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && gatt != null) {
            BluetoothGatt dropped = gatt;
            gatt = null;
            shadowOf(dropped).getGattCallback().onConnectionStateChange(dropped, BluetoothGatt.GATT_SUCCESS,
                    BluetoothProfile.STATE_DISCONNECTED);
        }
    }
}
