/*
 * Checks Unit.getValue and Unit.getMax/getMin with plain JUnit. getValue turns a reading in
 * pascals, a model (channel) and the meter's error code into the text the screen shows. On channel
 * 1, kPa is truncated to two decimals, and anything past ±34.47 kPa gives ERROR. Channel 2 shows
 * three decimals, gives ERROR1 above 500 Pa and ERROR2 below -500 Pa, and shows error codes 1 and
 * 2 the same way.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class UnitTest {

    @Test
    public void channelOneTruncatesWithinItsRangeAndGivesErrorOutside() {
        assertEquals("1.50", Unit.getValue(Unit.KPA, 1, 1500, 0));
        // 1239 Pa is 1.239 kPa, truncated to 1.23 rather than rounded to 1.24.
        assertEquals("1.23", Unit.getValue(Unit.KPA, 1, 1239, 0));
        assertEquals("-1.23", Unit.getValue(Unit.KPA, 1, -1239, 0));
        // -4 Pa is -0.004 kPa, which truncates to 0.00 with no minus sign.
        assertEquals("0.00", Unit.getValue(Unit.KPA, 1, -4, 0));
        assertEquals("34.47", Unit.getValue(Unit.KPA, 1, 34470, 0));
        // 34480 Pa is just past the 34470 Pa limit.
        assertEquals("ERROR", Unit.getValue(Unit.KPA, 1, 34480, 0));
        assertEquals("ERROR", Unit.getValue(Unit.KPA, 1, -34480, 0));
        // Model 0 is not a channel and gives ERROR.
        assertEquals("ERROR", Unit.getValue(Unit.KPA, 0, 1500, 0));
    }

    @Test
    public void channelTwoNamesTheSideOutOfRangeAndTheMetersErrorCode() {
        assertEquals("0.500", Unit.getValue(Unit.KPA, 2, 500, 0));
        assertEquals("ERROR1", Unit.getValue(Unit.KPA, 2, 501, 0));
        assertEquals("ERROR2", Unit.getValue(Unit.KPA, 2, -501, 0));
        assertEquals("ERROR1", Unit.getValue(Unit.KPA, 2, 100, 1));
        assertEquals("ERROR2", Unit.getValue(Unit.KPA, 2, 100, 2));
        assertEquals("UNKNOWN ERROR", Unit.getValue(Unit.KPA, 2, 100, 3));
        // A unit string that getValue does not recognise gives UNKNOWN ERROR even with no error
        // code.
        assertEquals("UNKNOWN ERROR", Unit.getValue("KPA", 2, 100, 0));
    }

    @Test
    public void aPhoneThatWritesDecimalCommasStillGetsAPoint() {
        Locale phone = Locale.getDefault();
        // German formatting writes a decimal comma; the output must still use a point, and the
        // finally block puts the default locale back for the tests that follow.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1.50", Unit.getValue(Unit.KPA, 1, 1500, 0));
            assertEquals("0.500", Unit.getValue(Unit.KPA, 2, 500, 0));
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void everyUnitConvertsPascalsByItsOwnFactor() {
        String[] units = { Unit.OZIN2, Unit.INH2O, Unit.BAR, Unit.FTH2O, Unit.PSI, Unit.INHG, Unit.MBAR, Unit.MMHG,
                Unit.KPA, Unit.KGCM2, Unit.CMH2O };
        // These are the expected strings at 1000 Pa, in the same order as units; for example 1000
        // Pa is 1.00 kPa, 10.0 mbar and 0.145 psi.
        String[] at1000Pa = { "2.32", "4.01", "0.010", "0.334", "0.145", "0.295", "10.0", "7.5", "1.00", "0.010",
                "10.1" };
        for (int i = 0; i < units.length; i++) {
            assertEquals(units[i], at1000Pa[i], Unit.getValue(units[i], 1, 1000, 0));
            // The trend's range on channel 2 is the span that getValue accepts there.
            assertEquals(units[i], "ERROR1", Unit.getValue(units[i], 2, 600, 0));
            assertEquals(units[i], Unit.getMax(units[i], 2), -Unit.getMin(units[i], 2), 0);
        }
    }
}
