/*
 * Tests exporting the saved meter's log to an .xls workbook through each route of the export
 * dialog: sharing through the FileProvider, saving to Downloads or the saved export path, and
 * picking another folder with DirectoryChooserActivity. Each test logs three readings in psi,
 * builds the rows the sheet must hold and reads the written sheet back with jxl. A failing export
 * is checked for its toast, its report to the debug service and an untouched log.
 */
package tw.com.quametia.atm500pameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jxl.Sheet;
import jxl.Workbook;
import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DebugServer;
import tw.com.quametia.atm500pameter.database.LogList;
import tw.com.quametia.atm500pameter.database.UserConfig;

public class ExportTest extends PhoneHost {
    /**
     * This is the default save target; both saving and sharing write the file here.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    /**
     * mainWithReadings fills this with one "time value" string per row, in log order.
     */
    private final List<String> expected = new ArrayList<>();

    /**
     * The main screen in psi with three readings of a model 1 meter logged, and the rows they make.
     */
    private MainActivity mainWithReadings() throws Exception {
        MainActivity main = startAndPickMeter().get();
        main.findViewById(R.id.psiButton).performClick();
        meter.send(1500, 1, 3, 0);
        idle();
        // Only the 1500 Pa reading comes from the meter; its log time anchors the two rows added 1
        // s and 61 s later.
        long first = LogList.getLog(app, METER_ADDRESS).get(0).getTime();
        LogList.setLog(app, -700, METER_ADDRESS, first + 1000);
        LogList.setLog(app, 3000, METER_ADDRESS, first + 61000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        float[] values = { 1500, -700, 3000 };
        long[] times = { first, first + 1000, first + 61000 };
        for (int i = 0; i < 3; i++) {
            // Each value goes through Unit.getValue for psi on model 1, and each time uses the
            // sheet's date format, so the strings match the cells.
            expected.add(format.format(new Date(times[i])) + " " + Unit.getValue(Unit.PSI, 1, values[i], 0));
        }
        return main;
    }

    private static AlertDialog export(MainActivity main, int item) {
        main.findViewById(R.id.exportButtonImageButton).performClick();
        // Item 0 shares and item 1 saves; after item 1 the newest dialog is the confirmation
        // naming the folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void awaitToast(String text) throws Exception {
        // The export completes after the click returns, so the test polls for its toast.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private List<String> rows(InputStream in, String unit) throws Exception {
        Sheet sheet = Workbook.getWorkbook(in).getSheet(0);
        // The sheet is named after the unit, and row 0 holds the two headings, so data rows start
        // at 1.
        assertEquals(unit, sheet.getName());
        assertEquals(app.getString(R.string.export_item1), sheet.getCell(0, 0).getContents());
        assertEquals(app.getString(R.string.export_item2), sheet.getCell(1, 0).getContents());
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < sheet.getRows(); i++) {
            rows.add(sheet.getCell(0, i).getContents() + " " + sheet.getCell(1, i).getContents());
        }
        return rows;
    }

    @Test
    public void saveWritesTheLogToDownloadsInTheUnitAndClearsIt() throws Exception {
        MainActivity main = mainWithReadings();
        AlertDialog confirm = export(main, 1);
        // The confirmation names the target folder, here Downloads.
        assertTrue(shadowOf(confirm).getMessage().toString().contains(downloads.getAbsolutePath()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Export Success");
        // The first file for a unit is numbered 0001.
        File file = new File(downloads, "PAMeter_psi_0001.xls");
        assertEquals(expected, rows(new java.io.FileInputStream(file), Unit.PSI));
        // A successful save empties the log.
        assertTrue(LogList.getLog(app, METER_ADDRESS).isEmpty());
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        // The wait dialog shown during the export carries the processing message and closes once
        // the export is done.
        assertEquals(app.getString(R.string.export_processing), text(wait, R.id.waitMessageTextView));
        waitFor(() -> !wait.isShowing());

        ShadowToast.reset();
        export(main, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("Export Success");
        // The second save takes the next number, 0002, and holds only the headings, because the
        // first save cleared the log.
        assertTrue(rows(new java.io.FileInputStream(new File(downloads, "PAMeter_psi_0002.xls")), Unit.PSI).isEmpty());
    }

    @Test
    public void shareWritesTheFileAndSharesItThroughTheFileProvider() throws Exception {
        MainActivity main = mainWithReadings();
        export(main, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI from the app's provider
        // rather than a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(main.getPackageName() + ".provider", uri.getAuthority());
        assertEquals(expected, rows(app.getContentResolver().openInputStream(uri), Unit.PSI));
        // Sharing also leaves the file in Downloads.
        assertTrue(new File(downloads, "PAMeter_psi_0001.xls").exists());
    }

    @Test
    public void otherOpensTheFolderChooserAndTheChosenFolderIsSavedAndWrittenTo() throws Exception {
        MainActivity main = mainWithReadings();
        // The negative button of the save confirmation opens the folder chooser for a result.
        export(main, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), open.getComponent().getClassName());
        DirectoryChooserActivity chooser = track(Robolectric.buildActivity(DirectoryChooserActivity.class, open)
                .setup()).get();
        // Confirming returns the chooser's current folder as the selected one.
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        assertEquals(DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, shadowOf(chooser).getResultCode());
        String folder = shadowOf(chooser).getResultIntent().getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR);
        // Once the result reaches the main screen, that folder is saved and the file is written
        // into it.
        shadowOf(main).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        awaitToast("Export Success");
        assertEquals(folder, UserConfig.getExportPath(app));
        assertEquals(expected, rows(new java.io.FileInputStream(new File(folder, "PAMeter_psi_0001.xls")), Unit.PSI));
    }

    @Test
    public void aFailedExportIsShownAndItsMessageReachesTheDebugService() throws Exception {
        LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
        // Every message posted to this server lands in the queue.
        HttpServer server = DebugServer.start(8088, messages::add);
        try {
            MainActivity main = mainWithReadings();
            // A start message arrives before any export is tried.
            assertEquals("start!!!", messages.poll(10, TimeUnit.SECONDS));
            File notAFolder = new File(app.getFilesDir(), "log.txt");
            assertTrue(notAFolder.createNewFile());
            // With a plain file as the export path, writing the workbook fails.
            UserConfig.setExportPath(app, notAFolder.getPath());
            export(main, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitToast(app.getString(R.string.export_failed));
            String message = messages.poll(10, TimeUnit.SECONDS);
            // The failure report names the file that could not be written.
            assertTrue(message, message.contains("PAMeter_psi_0001.xls"));
            // A failed export leaves the log in place.
            assertFalse(LogList.getLog(app, METER_ADDRESS).isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
