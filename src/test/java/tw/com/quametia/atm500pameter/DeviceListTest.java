/*
 * Tests BluetoothListActivity, the scan list, by sending broadcasts straight to it. The tests
 * cover which found devices are listed and with what signal icon, how a device missing from a
 * newer scan drops out, how scanning follows the screen's pause and resume, and what a tap saves.
 * The last two tests follow the picked meter back to MainActivity and its scan button.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import tw.com.quametia.atm500pameter.database.UserConfig;

public class DeviceListTest extends PhoneHost {

    private static void found(Activity list, String name, String address, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // EXTRA_RSSI is carried as a short, the type the platform uses for it.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        idle();
    }

    private static void scan(Activity list, String action) {
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // The stack ends the scan before it reports that.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
        list.sendBroadcast(new Intent(action));
        idle();
    }

    private static String rows(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        StringBuilder rows = new StringBuilder();
        // A list with no adapter yields an empty string instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            // The icon is identified by the resource it was created from, and its entry name
            // (signal_0 to signal_3) goes into the row text.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.rssiImageView)).getDrawable()).getCreatedFromResId();
            rows.append(((TextView) row.findViewById(R.id.nameTextView)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.addressTextView)).getText()).append(' ')
                    .append(row.getResources().getResourceEntryName(icon)).append(';');
        }
        return rows.toString();
    }

    @Test
    public void onlyNamedMetersAreListedWithAddressAndTheSignalIconOfTheirBand() throws Exception {
        Activity list = openList(startMain().get()).get();
        found(list, "BLE SLAVE 1", "00:00:00:00:00:01", -91);
        // The Headset and the nameless device are left out, so only the four BLE SLAVE meters
        // appear.
        found(list, "Headset", "00:00:00:00:00:05", -40);
        found(list, null, "00:00:00:00:00:06", -40);
        found(list, "BLE SLAVE 2", "00:00:00:00:00:02", -90);
        found(list, "BLE SLAVE 3", "00:00:00:00:00:03", -70);
        found(list, "BLE SLAVE 4", "00:00:00:00:00:04", -50);
        String shown = rows(list.findViewById(R.id.listView));
        // split drops the trailing empty piece, so four rows give four parts.
        assertEquals(4, shown.split(";").length);
        // -91 dBm falls in the lowest band, while -90 already reaches signal_1; -70 gives signal_2
        // and -50 gives signal_3.
        assertTrue(shown, shown.contains("BLE SLAVE 1 00:00:00:00:00:01 signal_0;"));
        assertTrue(shown, shown.contains("BLE SLAVE 2 00:00:00:00:00:02 signal_1;"));
        assertTrue(shown, shown.contains("BLE SLAVE 3 00:00:00:00:00:03 signal_2;"));
        assertTrue(shown, shown.contains("BLE SLAVE 4 00:00:00:00:00:04 signal_3;"));
    }

    @Test
    public void aMeterNotReportedInTheNextScanLeavesTheList() throws Exception {
        ActivityController<BluetoothListActivity> controller = openList(startMain().get());
        Activity list = controller.get();
        scan(list, BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        found(list, "BLE SLAVE 1", "00:00:00:00:00:01", -60);
        found(list, "BLE SLAVE 2", "00:00:00:00:00:02", -60);
        scan(list, BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // When a scan finishes while the list is shown, discovery starts again.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        scan(list, BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        found(list, "BLE SLAVE 2", "00:00:00:00:00:02", -80);
        // A timer tick in the middle of the scan (here the one at resume) keeps both.
        controller.pause().resume();
        Thread.sleep(200);
        idle();
        assertEquals(2, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        // Ending the second scan removes SLAVE 1, which that scan did not report, and SLAVE 2 now
        // shows the band for -80 dBm, signal_1.
        scan(list, BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertEquals("BLE SLAVE 2 00:00:00:00:00:02 signal_1;", rows(list.findViewById(R.id.listView)));
    }

    @Test
    public void scanningStopsWhileTheListIsCoveredAndStartsAgainWhenItComesBack() throws Exception {
        ActivityController<BluetoothListActivity> list = openList(startMain().get());
        list.pause();
        // While the list is paused, the finish broadcast does not restart discovery.
        scan(list.get(), BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        list.resume();
        // The restart after resume is polled for rather than checked once.
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void aTapSavesTheMeterClosesTheListAndTheMainScreenConnectsToIt() throws Exception {
        ActivityController<MainActivity> main = startMain();
        Activity list = openList(main.get()).get();
        // The meter advertises under the name BLE SLAVE 01 at -60 dBm.
        assertTrue(meter.advertise(list, -60));
        idle();
        tapFirst(list.findViewById(R.id.listView));
        // The tap finishes the list, saves the name and address in UserConfig and puts the same
        // device in Global.dbBluetooth.
        assertTrue(list.isFinishing());
        assertEquals("BLE SLAVE 01", UserConfig.getBleDeviceName(app));
        assertEquals(METER_ADDRESS, UserConfig.getBleMacAddress(app));
        assertEquals(METER_ADDRESS, Global.dbBluetooth.address);
        // Back on the main screen, the saved address is connected.
        returnFromList(main.get(), list);
        assertEquals(app.getString(R.string.ble_connected), text(main.get(), R.id.connectStatusTextView));
        assertTrue(main.get().isBleConnected);
    }

    @Test
    public void theScanButtonDropsTheLinkAndOpensTheListAgainWithItsBackButton() throws Exception {
        MainActivity main = startAndPickMeter().get();
        // The scan button drops the link before the list opens, so isBleConnected is already false
        // after idling.
        main.findViewById(R.id.rightButtonImageButton).performClick();
        idle();
        assertFalse(main.isBleConnected);
        assertEquals(app.getString(R.string.ble_disconnected), text(main, R.id.connectStatusTextView));
        Activity list = openList(main).get();
        // When opened from the main screen, the list shows its back button.
        assertEquals(View.VISIBLE, list.findViewById(R.id.backButtonImageButton).getVisibility());
    }
}
