/*
 * Checks the main screen on the phone that PhoneHost sets up: the unit buttons, the title bar, the
 * permission request, the Bluetooth LE check and the update-interval dialog. Each test opens
 * MainActivity through startMain, which tracks the controller so it is paused, stopped and
 * destroyed after the test. Settings are written through UserConfig. A second startMain then
 * builds a new screen that has to read them back, which is how a restart is checked. PhoneHost
 * clears the cached database helpers before each test, so no saved unit or interval carries over
 * from one test to the next.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.quametia.atm500pameter.database.UserConfig;

public class MainScreenTest extends PhoneHost {

    @Test
    public void eachUnitButtonShowsAndSavesItsUnitAndARestartShowsTheSavedOne() {
        MainActivity main = startMain().get();
        // buttons and units are parallel arrays: the button at index i must show and save the unit
        // at index i, so their orders must stay matched.
        int[] buttons = { R.id.barButton, R.id.ozin2Button, R.id.psiButton, R.id.inhgButton, R.id.mbarButton,
                R.id.mmhgButton, R.id.kpaButton, R.id.kgcm2Button, R.id.inh20Button, R.id.fth2oButton,
                R.id.cmh2oButton };
        String[] units = { Unit.BAR, Unit.OZIN2, Unit.PSI, Unit.INHG, Unit.MBAR, Unit.MMHG, Unit.KPA, Unit.KGCM2,
                Unit.INH2O, Unit.FTH2O, Unit.CMH2O };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(units[i], text(main, R.id.unitTextView));
            // The saved value is checked as well as the shown text, since the restart at the end
            // reads it.
            assertEquals(units[i], UserConfig.getUnit(main));
        }
        // MMHG differs from CMH2O, the loop's last unit, so the fresh screen's unit is not just
        // the one left from the loop.
        main.findViewById(R.id.mmhgButton).performClick();
        // This builds a second MainActivity, whose unit text can only come from what UserConfig
        // saved.
        assertEquals(Unit.MMHG, text(startMain().get(), R.id.unitTextView));
    }

    @Test
    public void titleBarShowsTheAppNameExportAndScanButNoBack() {
        MainActivity main = startMain().get();
        assertEquals(main.getString(R.string.app_name), text(main, R.id.titleTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.exportButtonImageButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rightButtonImageButton).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.backButtonImageButton).getVisibility());
    }

    @Test
    public void permissionsAreRequestedAndARefusalIsShown() {
        MainActivity main = startMain().get();
        // Robolectric records the last requestPermissions call, so its permissions and request
        // code can be read without a dialog.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The denial is delivered by calling the callback directly with the same request code,
        // 200, and one DENIED entry.
        main.onRequestPermissionsResult(200, asked, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(main.getString(R.string.please_grant_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBluetoothLeTheScreenClosesWithItsReason() {
        // setUpPhone turned Bluetooth LE on; it is turned off here before the activity is built,
        // because the check is expected while the screen is being created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Only create is run, not setup, and the controller is tracked so teardown still reaches
        // it.
        MainActivity main = track(org.robolectric.Robolectric.buildActivity(MainActivity.class).create()).get();
        // Running the main looper lets posted work finish, so the toast exists and finishing is
        // set before the asserts.
        idle();
        assertTrue(main.isFinishing());
        assertEquals(main.getString(R.string.only_support_ble_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateIntervalDialogListsItsItemsAndTheChosenOneIsShownAndSaved() {
        MainActivity main = startMain().get();
        // A fresh database shows an interval of 1.
        assertEquals("Update interval: 1", text(main, R.id.updateInterval));
        main.findViewById(R.id.updateInterval).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String[] items = main.getResources().getStringArray(R.array.update_interval_array);
        // The dialog's entries are read through its list adapter so they can be compared with the
        // string array.
        CharSequence[] shown = new CharSequence[dialog.getListView().getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = (CharSequence) dialog.getListView().getAdapter().getItem(i);
        }
        assertArrayEquals(items, shown);
        // Item 2 is the third entry, so the array needs at least three items.
        shadowOf(dialog).clickOnItem(2);
        assertEquals("Update interval: " + items[2], text(main, R.id.updateInterval));
        // The interval is saved as the item's text parsed to an int, so the array's items must be
        // numeric.
        assertEquals(Integer.parseInt(items[2]), UserConfig.getUpdateInterval(main));
        assertEquals("Update interval: " + items[2], text(startMain().get(), R.id.updateInterval));
    }
}
