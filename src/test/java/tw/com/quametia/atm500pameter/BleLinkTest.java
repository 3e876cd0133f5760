/*
 * Drives the main screen against the meter from PhoneHost. The tests check the link status text,
 * the decoding of readings into value text and a battery icon, the limit on logging and
 * broadcasting, and the reconnect delay after the link drops. Looper time is advanced by hand with
 * later, while the update interval is waited out with real sleeps.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quametia.atm500pameter.database.LogList;

public class BleLinkTest extends PhoneHost {

    /**
     * The test fails at once if the meter refuses the packet; idling lets the posted screen update
     * run before the text is read.
     */
    private String reading(MainActivity main, float pascal, int model, int battery, int error) {
        assertTrue(meter.send(pascal, model, battery, error));
        idle();
        return text(main, R.id.valueTextView);
    }

    private int broadcasts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only USER_ACTION broadcasts are counted, so any other broadcast leaves the total
            // unchanged.
            count += "tw.com.quametia.Atm500PAMeter.USER_ACTION".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static void later(long millis) {
        // Advances the main looper clock and runs every task due by then, including the reposts of
        // autoConnectTask.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void thePickedMeterShowsConnectingUntilItAnswersThenConnected() throws Exception {
        meter.setInRange(false);
        MainActivity main = startAndPickMeter().get();
        assertEquals(app.getString(R.string.ble_connecting), text(main, R.id.connectStatusTextView));
        meter.setInRange(true);
        // One period later autoConnectTask runs again and this time reaches the meter.
        later(BleCommonActivity.AUTO_CONNECT_PERIOD);
        assertEquals(app.getString(R.string.ble_connected), text(main, R.id.connectStatusTextView));
        assertEquals(app.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
        int links = shadowOf(meter.device).getBluetoothGatts().size();
        // Once connected, autoConnectTask returns early on isBleConnected, so three more periods
        // open no new link.
        later(3 * BleCommonActivity.AUTO_CONNECT_PERIOD);
        assertEquals(links, shadowOf(meter.device).getBluetoothGatts().size());
    }

    @Test
    public void eachReadingShowsItsValueInTheCurrentUnitAndItsBatteryIcon() throws Exception {
        MainActivity main = startAndPickMeter().get();
        main.findViewById(R.id.kpaButton).performClick();
        // 1500 Pa is 1.5 kPa, shown with two decimals.
        assertEquals("1.50", reading(main, 1500, 1, 2, 0));
        int icon = shadowOf(((ImageView) main.findViewById(R.id.batteryImageView)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.battery_2, icon);
        assertEquals("ERROR", reading(main, 60000, 1, 2, 0));
        // Model 2 shows three decimals. On this model, 600 Pa is out of range and shows ERROR1,
        // while error code 2 shows ERROR2 whatever the pressure.
        assertEquals("-0.320", reading(main, -320, 2, 2, 0));
        assertEquals("ERROR1", reading(main, 600, 2, 2, 0));
        assertEquals("ERROR2", reading(main, 100, 2, 2, 2));
        // Six bytes are fewer than PACKET_LENGTH, so onBleDataReceived drops them and the previous
        // text stays.
        main.onBleDataReceived(new byte[BleCommonActivity.PACKET_LENGTH - 1]);
        idle();
        assertEquals("ERROR2", text(main, R.id.valueTextView));
    }

    @Test
    public void readingsAreLoggedAndBroadcastAtMostOncePerUpdateInterval() throws Exception {
        MainActivity main = startAndPickMeter().get();
        reading(main, 100, 1, 3, 0);
        reading(main, 200, 1, 3, 0);
        // The second reading falls in the same interval as the first, so neither the log nor the
        // broadcast count grows.
        assertEquals(1, LogList.getLog(app, METER_ADDRESS).size());
        assertEquals(1, broadcasts());
        // A real 1.1 s wait puts the next reading in a new interval.
        Thread.sleep(1100);
        reading(main, 300, 1, 3, 0);
        assertEquals(2, LogList.getLog(app, METER_ADDRESS).size());
        assertEquals(300f, LogList.getLog(app, METER_ADDRESS).get(1).getValue(), 0);
        main.findViewById(R.id.updateInterval).performClick();
        // The third item of the interval list is longer than the 1.1 s waited below, so the 400 Pa
        // reading is neither logged nor broadcast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Thread.sleep(1100);
        reading(main, 400, 1, 3, 0);
        assertEquals(2, LogList.getLog(app, METER_ADDRESS).size());
        assertEquals(2, broadcasts());
    }

    @Test
    public void aDroppedLinkShowsDisconnectedAndANewAttemptFollowsFiveSecondsLater() throws Exception {
        MainActivity main = startAndPickMeter().get();
        int links = shadowOf(meter.device).getBluetoothGatts().size();
        meter.setInRange(false);
        idle();
        assertEquals(app.getString(R.string.ble_disconnected), text(main, R.id.connectStatusTextView));
        assertFalse(main.isBleConnected);
        meter.setInRange(true);
        // No new link appears at 4.9 s, and one does by 5.1 s, which places the retry at five
        // seconds after the drop.
        later(4900);
        assertEquals(links, shadowOf(meter.device).getBluetoothGatts().size());
        later(200);
        assertEquals(links + 1, shadowOf(meter.device).getBluetoothGatts().size());
        assertEquals(app.getString(R.string.ble_connected), text(main, R.id.connectStatusTextView));
    }
}
