package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tw.com.quametia.atm500pameter.database.LogList;

public class TrendTest extends PhoneHost {

    private static TrendActivity.TrendView trend(TrendActivity activity) {
        // The trend view is taken as the first child of trendLayout.
        TrendActivity.TrendView view = (TrendActivity.TrendView)
                ((ViewGroup) activity.findViewById(R.id.trendLayout)).getChildAt(0);
        view.layout(0, 0, 400, 300);
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        return view;
    }

    @Test
    public void theTrendShowsTheLoggedReadingsAndEachNewOneWhileItIsOpen() throws Exception {
        MainActivity main = startAndPickMeter().get();
        // With kPa chosen, 1500 Pa becomes 1.5 in the trend.
        main.findViewById(R.id.kpaButton).performClick();
        // The reading is 1500 Pa, model 1, battery 3, error 0; idling the main looper lets the
        // screen handle it.
        meter.send(1500, 1, 3, 0);
        idle();
        main.findViewById(R.id.trendButton).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The screen passes the reading's model, 1, to the trend in the MODEL extra.
        assertEquals(1, open.getIntExtra("MODEL", 0));
        ActivityController<TrendActivity> controller = track(Robolectric.buildActivity(TrendActivity.class, open).setup());
        TrendActivity trend = controller.get();
        assertEquals(app.getString(R.string.trend), text(trend, R.id.titleTextView));
        // While it is open, the trend is held in MyApplication.mTrendActivity, and pausing it
        // clears that field.
        assertSame(trend, ((MyApplication) app).mTrendActivity);
        assertArrayEquals(new float[] { 1.5f }, trend(trend).values, 0);
        assertEquals(Unit.getMax(Unit.KPA, 1), trend(trend).max, 0);

        Thread.sleep(1100);
        // -2500 Pa is -2.5 kPa, and it must be added to the open trend after 1.5.
        meter.send(-2500, 1, 3, 0);
        idle();
        assertArrayEquals(new float[] { 1.5f, -2.5f }, trend(trend).values, 0);
        controller.pause();
        assertNull(((MyApplication) app).mTrendActivity);
    }

    @Test
    public void withNothingLoggedTheTrendOpensEmpty() {
        TrendActivity trend = track(Robolectric.buildActivity(TrendActivity.class,
                new Intent(app, TrendActivity.class).putExtra("MODEL", 2)).setup()).get();
        // With model 2 and an empty log, the trend has no values.
        assertEquals(0, trend(trend).values.length);
    }

    @Test
    public void readingsOutsideTheRangeAreDrawnAtTheBoundOnTheirSide() {
        // Rows of 20000 Pa and -60000 Pa are logged for the meter; the third row uses another
        // address and must not appear.
        LogList.setLog(app, 20000, METER_ADDRESS, 1000);
        LogList.setLog(app, -60000, METER_ADDRESS, 2000);
        LogList.setLog(app, 600, "00:00:00:00:00:09", 3000);
        // The trend reads the saved meter address and unit, so both are set before it opens.
        tw.com.quametia.atm500pameter.database.UserConfig.setBleMacAddress(app, METER_ADDRESS);
        tw.com.quametia.atm500pameter.database.UserConfig.setUnit(app, Unit.KPA);
        TrendActivity trend = track(Robolectric.buildActivity(TrendActivity.class,
                new Intent(app, TrendActivity.class).putExtra("MODEL", 1)).setup()).get();
        // 20 kPa and -60 kPa both lie outside model 1's kPa range and are drawn at 15 and -15.
        assertArrayEquals(new float[] { 15f, -15f }, trend(trend).values, 0);
    }
}
