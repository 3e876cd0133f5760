/*
 * The start: Robolectric hosts the app here, as Android does on a phone. It launches MainActivity
 * through onCreate and onResume, and plays the host's part where Robolectric does not: it opens
 * the scan list MainActivity asks for, lets the meter stand-in appear in the scan, taps it, hands
 * the result back, and prints what the main screen shows after each reading the meter sends.
 * Run it with: mvn -q test -Dtest=AppStart [-Dunit=psi]  (the unit saved from an earlier run)
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import tw.com.quametia.atm500pameter.BluetoothListActivity;
import tw.com.quametia.atm500pameter.MainActivity;
import tw.com.quametia.atm500pameter.R;
import tw.com.quametia.atm500pameter.database.UserConfig;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The phone: one with Bluetooth LE, and the meter in range.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        if (System.getProperty("unit") != null) {
            UserConfig.setUnit(RuntimeEnvironment.getApplication(), System.getProperty("unit"));
        }
        Meter meter = new Meter("BLE SLAVE 01", "00:11:22:33:44:55");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause();
        ActivityController<BluetoothListActivity> list =
                Robolectric.buildActivity(BluetoothListActivity.class, request.intent).setup();
        for (int i = 0; i < 500 && !BluetoothAdapter.getDefaultAdapter().isDiscovering(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        meter.advertise(list.get(), -60);
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.get().findViewById(R.id.listView);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        System.out.println("picked: " + UserConfig.getBleDeviceName(list.get()) + " "
                + UserConfig.getBleMacAddress(list.get()));
        list.pause().stop().destroy();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(list.get()).getResultCode(),
                shadowOf(list.get()).getResultIntent());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();

        float[][] readings = { { 1500, 1, 3, 0 }, { -320, 2, 2, 0 }, { 250, 2, 1, 1 } };
        for (float[] r : readings) {
            meter.send(r[0], (int) r[1], (int) r[2], (int) r[3]);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.printf("meter sent %.0f Pa (model %d, battery %d, error %d) -> status: %s, value: %s,"
                    + " unit: %s, %s%n", r[0], (int) r[1], (int) r[2], (int) r[3],
                    text(main, R.id.connectStatusTextView), text(main, R.id.valueTextView),
                    text(main, R.id.unitTextView), text(main, R.id.updateInterval));
        }
        main.pause().stop().destroy();
    }

    private static String text(ActivityController<MainActivity> main, int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }
}
