/*
 * Drives the scan screen, where an order number and a barcode are typed or scanned and each
 * accepted pair is saved as a Record row. Each test writes settings with set before open, since
 * the screen reads them when it starts or when the settings screen returns a result. It then
 * enters values and checks the toasts, the database rows and the three counters. The counters
 * cover only what this screen saved in the current session, not rows already in the table.
 */
package com.bellaro.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.bellaro.das.activities.ScanActivity;
import com.bellaro.das.activities.SettingActivity;
import com.bellaro.das.commons.SoundPoolHelper;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScanActivityTest extends AppTestBase {
    /**
     * Set by open(). Each call replaces it with a new screen, which the helpers below then use.
     */
    private ScanActivity scan;

    private ScanActivity open() {
        scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        return scan;
    }

    /** Types the order and the barcode, each followed by Enter. */
    private void enter(String orderNo, String barcode) {
        type(R.id.et_order, orderNo);
        type(R.id.et_barcode, barcode);
    }

    private void type(int id, String text) {
        EditText field = scan.findViewById(id);
        field.setText(text);
        // Only the key-down of Enter is sent, and that is enough for the screen to act on the
        // field.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private String counts() {
        // Reads "orders/items/total quantity" from the three counters.
        return text(scan, R.id.tv_order_num) + "/" + text(scan, R.id.tv_item_num) + "/" + text(scan, R.id.tv_total_qty);
    }

    @Test
    public void aTypedBarcodeIsSavedWithTheDefaultQuantity() {
        set("DefaultQty", 2);
        open();
        enter("A1", "B1");
        enter("A2", "B2");
        assertEquals("A1/B1/2 A2/B2/2", records());
        // Two orders, two items and 2 + 2 = 4 in total. The barcode field is emptied after each
        // save.
        assertEquals("2/2/4", counts());
        assertEquals("", text(scan, R.id.et_barcode));
        assertEquals(2, scan.<ListView>findViewById(R.id.lv).getCount());

        swipeDelete(scan.findViewById(R.id.lv), 0);
        assertEquals("A2/B2/2", records());
        // Row 0 is the A1 entry, so removing it leaves 1/1/2.
        assertEquals("1/1/2", counts());
    }

    @Test
    public void anEmptyBarcodeAndLengthsOutsideTheLimitsAreRefused() {
        set("LengthLimit", true);
        set("MinLength", 3);
        set("MaxLength", 5);
        open();
        enter("A1", "");
        assertEquals("产品条码不允许为空", ShadowToast.getTextOfLatestToast());
        enter("A1", "ab");
        // The message gives the length, here 2, against the minimum of 3. Six characters exceed
        // the maximum of 5.
        assertEquals("当前扫描的条码长度为2,少于最小长度限制", ShadowToast.getTextOfLatestToast());
        enter("A1", "abcdef");
        assertEquals("当前扫描的条码长度为6,大于最大长度限制", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(SoundPoolHelper.mSoundPlayer).wasResourcePlayed(R.raw.prompt));
        enter("A1", "abc");
        // Lengths 3 and 5 are accepted, so both limits are inclusive. With no DefaultQty set, each
        // row gets quantity 1.
        enter("A1", "abcde");
        assertEquals("A1/abc/1 A1/abcde/1", records());
    }

    @Test
    public void lengthsAreFreeWhenTheLimitIsOff() {
        set("MinLength", 3);
        open();
        enter("A1", "ab");
        // MinLength alone has no effect while LengthLimit is unset.
        assertEquals("A1/ab/1", records());
    }

    @Test
    public void duplicatesAreRefusedInAnyOrderOrInTheSameOrder() {
        insert("A0", "B1", 1);
        set("RepeatScan", true);
        open();
        enter("A1", "B1");
        // With RepeatScan on, B1 is refused even though its earlier record belongs to another
        // order, A0.
        assertEquals("产品条码存在扫描记录", ShadowToast.getTextOfLatestToast());
        assertEquals("A0/B1/1", records());

        set("VerifyType", 1);
        open();
        // With VerifyType 1 the check is per order: B1 is accepted under A1 once, then refused the
        // second time.
        enter("A1", "B1");
        enter("A1", "B1");
        assertEquals("A0/B1/1 A1/B1/1", records());
        // The counters show 1/1/1 although the table holds two rows, because this screen did not
        // save A0.
        assertEquals("1/1/1", counts());
    }

    @Test
    public void theSameOrderAndBarcodeAddsToTheQuantityWhenSwitchedOn() {
        set("AddQty", true);
        open();
        enter("A1", "B1");
        enter("A2", "B1");
        enter("A1", "B1");
        // The third entry repeats A1 and B1, so its quantity is added to the first row instead of
        // making a new one, while A2 with B1 stays separate.
        assertEquals("A1/B1/2 A2/B1/1", records());
        assertEquals("2/2/3", counts());
    }

    @Test
    public void theQuantityDialogSetsTheQuantity() {
        set("InputQty", true);
        open();
        enter("A1", "B1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog opens with the quantity 1 filled in.
        assertEquals("1", text(dialog.getWindow().getDecorView(), R.id.et_text));
        EditText qty = dialog.findViewById(R.id.et_text);
        qty.setText("");
        dialog.findViewById(R.id.btn_confirm).performClick();
        qty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Both the confirm button and Enter refuse an empty quantity, save nothing and keep the
        // dialog open.
        assertEquals("数量格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", records());
        assertTrue(dialog.isShowing());
        qty.setText("5");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("A1/B1/5", records());

        enter("A1", "B2");
        dialog = ShadowDialog.getLatestDialog();
        // Cancel drops the entry, so B2 is not saved and the total stays at 5.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("A1/B1/5", records());
        assertEquals("1/1/5", counts());
    }

    @Test
    public void theCameraFillsTheOrderAndSavesTheBarcode() {
        open();
        scan.findViewById(R.id.btn_order_scan).performClick();
        Intent order = shadowOf(scan).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), order.getComponent().getClassName());
        shadowOf(scan).receiveResult(order, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "A9"));
        // A camera result for the order only fills the order field; nothing is saved until a
        // barcode arrives.
        assertEquals("A9", text(scan, R.id.et_order));
        assertEquals("", records());

        scan.findViewById(R.id.btn_barcode_scan).performClick();
        Intent barcode = shadowOf(scan).getNextStartedActivity();
        shadowOf(scan).receiveResult(barcode, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "B9"));
        // A camera result for the barcode is saved straight away with quantity 1.
        assertEquals("A9/B9/1", records());
        assertEquals("1/1/1", counts());
    }

    @Test
    public void theMenuClearsThisSessionAndRereadsTheSettings() {
        insert("A0", "B0", 1);
        open();
        enter("A1", "B1");
        shadowOf(scan).clickMenuItem(R.id.action_clear);
        // Clearing deletes the rows saved in this session (A1/B1) and resets the counters, but
        // keeps A0/B0, which was in the table before.
        assertEquals("A0/B0/1", records());
        assertEquals("0/0/0", counts());

        shadowOf(scan).clickMenuItem(R.id.action_setting);
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        set("DefaultQty", 4);
        // DefaultQty changes while the settings screen is open. Its result makes the scan screen
        // reread the settings, so the next entry gets quantity 4.
        shadowOf(scan).receiveResult(settings, Activity.RESULT_OK, new Intent());
        enter("A1", "B2");
        assertEquals("A0/B0/1 A1/B2/4", records());
    }
}
