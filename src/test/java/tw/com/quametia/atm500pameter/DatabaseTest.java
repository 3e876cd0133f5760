/*
 * Checks UserConfig and LogList directly against the shared database. It covers stored settings,
 * the per-address window of the log and pruning by age.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import tw.com.quametia.atm500pameter.database.LogList;
import tw.com.quametia.atm500pameter.database.UserConfig;
import tw.com.quametia.atm500pameter.model.DbLogData;

public class DatabaseTest extends PhoneHost {

    @Test
    public void settingsKeepQuotesAndASecondValueReplacesTheFirst() {
        // The single quote must survive the doubling that sqlData applies on the way in.
        UserConfig.setExportPath(app, "/sdcard/it's here");
        assertEquals("/sdcard/it's here", UserConfig.getExportPath(app));
        UserConfig.setExportPath(app, "/sdcard/other");
        assertEquals("/sdcard/other", UserConfig.getExportPath(app));
        UserConfig.incUnitCount(app, Unit.PSI);
        UserConfig.incUnitCount(app, Unit.PSI);
        assertEquals(2, UserConfig.getUnitCount(app, Unit.PSI));
        assertEquals(0, UserConfig.getUnitCount(app, Unit.BAR));
    }

    @Test
    public void theLogGivesTheLatest300ReadingsOfOneAddressOldestFirst() {
        // Two addresses are interleaved with 305 rows each; the other address's negative values
        // must not appear.
        for (int i = 0; i < 305; i++) {
            LogList.setLog(app, i, METER_ADDRESS, 1000L * i);
            LogList.setLog(app, -i, "00:00:00:00:00:09", 1000L * i);
        }
        List<DbLogData> log = LogList.getLog(app, METER_ADDRESS);
        assertEquals(300, log.size());
        // The oldest five of the 305 rows fall outside the 300 returned, so the window starts at i
        // = 5 (time 5000 ms) and ends at 304.
        assertEquals(5f, log.get(0).getValue(), 0);
        assertEquals(5000L, log.get(0).getTime());
        assertEquals(304f, log.get(299).getValue(), 0);
    }

    @Test
    public void readingsOlderThanThreeDaysAreDropped() {
        long now = System.currentTimeMillis();
        LogList.setLog(app, 1, METER_ADDRESS, now - 4 * 86400000L);
        // The cutoff lies between two and four days, so only the 2-day-old row stays.
        LogList.setLog(app, 2, METER_ADDRESS, now - 2 * 86400000L);
        LogList.deleteOldLogs(app);
        List<DbLogData> log = LogList.getLog(app, METER_ADDRESS);
        assertEquals(1, log.size());
        assertEquals(2f, log.get(0).getValue(), 0);
    }
}
