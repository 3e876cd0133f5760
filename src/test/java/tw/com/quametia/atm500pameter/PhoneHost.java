package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.Meter;
import tw.com.quametia.atm500pameter.database.LogList;
import tw.com.quametia.atm500pameter.database.MainDB;
import tw.com.quametia.atm500pameter.database.UserConfig;

/**
 * Plays the phone for the tests: one with Bluetooth LE and the meter stand-in in range, a fresh
 * database each test, and the host's part in opening the scan list and handing its result back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneHost {
    static final String METER_ADDRESS = "00:11:22:33:44:55";
    protected Application app;
    protected Meter meter;
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ShadowActivity.IntentForResult listRequest;

    @Before
    public void setUpPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The database helpers are cached in statics, which outlive one test's application.
        for (Class<?> c : new Class<?>[] { LogList.class, MainDB.class, UserConfig.class }) {
            for (String name : new String[] { "m_cMainDbHelper_Write", "m_cMainDbHelper_Read" }) {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Global.dbBluetooth = null;
        meter = new Meter("BLE SLAVE 01", METER_ADDRESS);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    ActivityController<MainActivity> startMain() {
        return track(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Opens the scan list that the main screen asked for, as Android does, once its discovery runs.
     */
    ActivityController<BluetoothListActivity> openList(MainActivity main) throws Exception {
        listRequest = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<BluetoothListActivity> list =
                track(Robolectric.buildActivity(BluetoothListActivity.class, listRequest.intent).setup());
        waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
        return list;
    }

    /**
     * The user picks the meter in the scan list and the main screen gets the list's result.
     */
    ActivityController<MainActivity> startAndPickMeter() throws Exception {
        ActivityController<MainActivity> main = startMain();
        Activity list = openList(main.get()).get();
        meter.advertise(list, -60);
        idle();
        tapFirst(list.findViewById(R.id.listView));
        returnFromList(main.get(), list);
        // What the screen started before (the permission request) is left behind.
        while (shadowOf(main.get()).getNextStartedActivity() != null
                | shadowOf(main.get()).getNextStartedActivityForResult() != null) {
        }
        return main;
    }

    void returnFromList(MainActivity main, Activity list) {
        shadowOf(main).receiveResult(listRequest.intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        idle();
    }

    static void tapFirst(ListView listView) {
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's messages until the condition holds, for work done on other threads.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.call());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
