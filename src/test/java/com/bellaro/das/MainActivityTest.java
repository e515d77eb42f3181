/*
 * Drives the main screen, which lists orders grouped from the Record table, and the detail screen
 * it opens for one order. Tests insert rows first, open the screen with open or openWithOrders,
 * then act through menu items, list clicks, swipes and dialogs. They check the database with
 * records() and read the counters on screen. Results from the scan and detail screens are fed back
 * with receiveResult to check that the main screen reloads.
 */
package com.bellaro.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.bellaro.das.activities.DetailActivity;
import com.bellaro.das.activities.MainActivity;
import com.bellaro.das.activities.ScanActivity;
import com.bellaro.das.activities.SettingActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

public class MainActivityTest extends AppTestBase {

    /**
     * The first-run test shows the setup dialog while ExportType is unset and not once it is
     * stored, so presetting it here keeps that dialog out of the other tests.
     */
    private MainActivity open() {
        set("ExportType", 0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Two orders: A1 with two records (quantities 2 and 3), A2 with one. */
    private MainActivity openWithOrders() {
        insert("A1", "B1", 2);
        insert("A1", "B2", 3);
        insert("A2", "B3", 1);
        MainActivity main = open();
        // The idle lets the list lay out its rows before the tests read them.
        idle(100);
        return main;
    }

    private static String row(ListView list, int position) {
        // Gives "order:count", for example "A1:2" for order A1 with two records.
        return text(list.getChildAt(position), R.id.tv_order) + ":" + text(list.getChildAt(position), R.id.tv_qty);
    }

    @Test
    public void firstRunAsksToConfigureAndOpensTheSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, app.getSharedPreferences("Setting", 0).getInt("ExportType", -1));
        confirm();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void listsOrdersWithCountsAndRefreshesAfterTheScanScreen() {
        MainActivity main = openWithOrders();
        ListView list = main.findViewById(R.id.lv);
        // The newest order comes first, so A2, inserted last, is row 0. The second column counts
        // records, so A1 shows 2 and not its quantity sum 5.
        assertEquals("A2:1", row(list, 0));
        assertEquals("A1:2", row(list, 1));
        // Two orders and three records in all; the total here is the record count 3, not the
        // quantity sum 6.
        assertEquals("2", text(main, R.id.tv_order_num));
        assertEquals("3", text(main, R.id.tv_total_qty));

        shadowOf(main).clickMenuItem(R.id.action_scan);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        insert("A3", "B1", 1);
        // The scan screen's result makes the main screen reload. A3 adds one order and one record,
        // giving 3 and 4.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent());
        assertEquals("3", text(main, R.id.tv_order_num));
        assertEquals("4", text(main, R.id.tv_total_qty));

        // A single back press only warns with a toast, and the screen stays open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void anOrderOpensItsDetailWhereARecordIsDeleted() {
        MainActivity main = openWithOrders();
        ListView list = main.findViewById(R.id.lv);
        // Row 1 is A1, and its order number travels to the detail screen as the orderNo extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("A1", intent.getStringExtra("orderNo"));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals("A1", text(detail, R.id.tv_title));
        // The detail counters are the record count 2 and the quantity sum 2 + 3 = 5.
        assertEquals("2", text(detail, R.id.tv_item_num));
        assertEquals("5", text(detail, R.id.tv_total_qty));
        ListView records = detail.findViewById(R.id.lv);
        idle(100);
        assertEquals("B1", text(records.getChildAt(0), R.id.tv_barcode));
        assertEquals("2", text(records.getChildAt(0), R.id.tv_qty));

        swipeDelete(records, 0);
        // Deleting row 0 removes only B1 of A1 and leaves B2 with quantity 3, so the counters
        // become 1 and 3.
        assertEquals("A1/B2/3 A2/B3/1", records());
        assertEquals("1", text(detail, R.id.tv_item_num));
        assertEquals("3", text(detail, R.id.tv_total_qty));

        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
        // Back finishes the detail screen with RESULT_OK. Passing that result to the main screen
        // refreshes A1's count to 1.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, new Intent());
        idle(100);
        assertEquals("A1:1", row(list, 1));
    }

    @Test
    public void swipingAnOrderDeletesAllItsRecords() {
        MainActivity main = openWithOrders();
        // Row 1 is order A1, so the swipe removes both of its records and only A2 remains.
        swipeDelete(main.findViewById(R.id.lv), 1);
        assertEquals("A2/B3/1", records());
        assertEquals("1", text(main, R.id.tv_order_num));
        assertEquals("1", text(main, R.id.tv_total_qty));
    }

    @Test
    public void clearingAllRecordsTakesTwoConfirmations() {
        insert("A1", "B1", 2);
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.action_clear);
        // The first confirmation only leads to a second one, and the record survives until that
        // second confirmation.
        confirm();
        assertEquals("A1/B1/2", records());
        confirm();
        assertEquals("", records());
        assertEquals("0", text(main, R.id.tv_order_num));
        assertEquals("0", text(main, R.id.tv_total_qty));
    }

    private File export(int type) {
        // Running AsyncTask work on the calling thread makes the export finish within the click,
        // so the toast is there to read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = open();
        set("ExportType", type);
        shadowOf(main).clickMenuItem(R.id.action_export);
        idle(1000);
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = "导出成功，文件位于：" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Export/";
        assertTrue(toast, toast.startsWith(prefix));
        // The file path is the toast text after its fixed prefix.
        return new File(toast.substring("导出成功，文件位于：".length()));
    }

    @Test
    public void exportsEveryRecordAsXlsXlsxOrTxt() throws Exception {
        insert("A1", "B1", 2);
        insert("A2", "B2", 3);
        String[] suffixes = {".xls", ".xlsx"};
        for (int type = 0; type < 2; type++) {
            File file = export(type);
            assertTrue(file.getName().endsWith(suffixes[type]));
            Workbook book = WorkbookFactory.create(file);
            // Type 0 gives an HSSF .xls workbook and type 1 an XSSF .xlsx one.
            assertEquals(type == 0, book instanceof HSSFWorkbook);
            Sheet sheet = book.getSheetAt(0);
            // Every cell, quantities included, is read with getStringCellValue, which Apache POI
            // refuses for numeric cells, so the export has to write all values as text.
            assertEquals("单据编码|产品条码|数量|扫描时间", cells(sheet.getRow(0)));
            assertEquals("A1|B1|2|2026-12-01 10:00:02", cells(sheet.getRow(1)));
            assertEquals("A2|B2|3|2026-12-01 10:00:03", cells(sheet.getRow(2)));
        }
        File txt = export(2);
        assertTrue(txt.getName().endsWith(".txt"));
        // Type 2 writes comma-separated lines, each ending in CRLF, in the platform's default
        // charset.
        assertEquals("单据编码,产品条码,数量,扫描时间\r\nA1,B1,2,2026-12-01 10:00:02\r\nA2,B2,3,2026-12-01 10:00:03\r\n",
                new String(Files.readAllBytes(txt.toPath()), Charset.defaultCharset()));
    }

    @Test
    public void nothingToExport() {
        MainActivity main = open();
        shadowOf(main).clickMenuItem(R.id.action_export);
        assertEquals("无可导出记录", ShadowToast.getTextOfLatestToast());
    }

    private static String cells(Row row) {
        StringBuilder text = new StringBuilder();
        // getLastCellNum is one past the last cell index, so for four cells i runs from 0 to 3. A
        // gap in the row would make getCell return null.
        for (int i = 0; i < row.getLastCellNum(); i++) {
            text.append(i > 0 ? "|" : "").append(row.getCell(i).getStringCellValue());
        }
        return text.toString();
    }
}
