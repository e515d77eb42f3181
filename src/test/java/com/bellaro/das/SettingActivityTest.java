/*
 * Robolectric tests of the settings screen and of drag-to-close on three screens, run against the
 * app object that AppTestBase supplies. The first test seeds preferences and checks that the
 * screen shows them. It then changes each control and reads the "Setting" preferences back,
 * including text fields that save only after a pause, and expects the back key to finish the
 * screen with RESULT_OK. The second test opens each screen with the same intent and drags its
 * content twice, expecting only the longer drag to close it with RESULT_OK.
 */
package com.bellaro.das;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bellaro.das.activities.DetailActivity;
import com.bellaro.das.activities.ScanActivity;
import com.bellaro.das.activities.SettingActivity;
import com.bellaro.das.activities.SplashActivity;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTestBase {

    @Test
    public void settingsAreSavedAndClosingReturnsOk() {
        set("RepeatScan", true);
        set("ExportType", 2);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SharedPreferences sp = app.getSharedPreferences("Setting", 0);
        // The seeded ExportType 2 must show as the txt button, and the seeded RepeatScan true must
        // make the repeat-scan options visible.
        assertTrue(setting.<RadioButton>findViewById(R.id.rb_txt).isChecked());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.layout_repeat_scan).getVisibility());

        setting.<RadioButton>findViewById(R.id.rb_xlsx).performClick();
        setting.<RadioButton>findViewById(R.id.rb_repeat_scan_single).performClick();
        setting.<SwitchButton>findViewById(R.id.sb_barcode_length).setChecked(true);
        setting.<SwitchButton>findViewById(R.id.sb_add_qty).setChecked(true);
        setting.<SwitchButton>findViewById(R.id.sb_input_qty).setChecked(true);
        setting.<SwitchButton>findViewById(R.id.sb_repeat_scan).setChecked(false);
        // Turning the repeat-scan switch off is expected to hide its options at once.
        assertEquals(View.GONE, setting.findViewById(R.id.layout_repeat_scan).getVisibility());
        // The expected string is built as follows: xlsx saves ExportType 1, the single repeat-scan
        // option saves VerifyType 1, the three switches are on and RepeatScan is off. All of these
        // are read with no wait, so each control must write as soon as it changes.
        assertEquals("1/1/true/true/true/false", sp.getInt("ExportType", -1) + "/" + sp.getInt("VerifyType", -1)
                + "/" + sp.getBoolean("LengthLimit", false) + "/" + sp.getBoolean("AddQty", false)
                + "/" + sp.getBoolean("InputQty", false) + "/" + sp.getBoolean("RepeatScan", true));

        setting.<EditText>findViewById(R.id.et_barcode_min).setText("3");
        setting.<EditText>findViewById(R.id.et_barcode_max).setText("");
        setting.<EditText>findViewById(R.id.et_default_qty).setText("0");
        // The asserts below expect text fields to save only after a pause in edits. The second
        // edit of the minimum comes 900 ms after the first, and 900 ms later MinLength still reads
        // 0 rather than 3 or 4. Within a further 200 ms it reads 4.
        idle(900);
        setting.<EditText>findViewById(R.id.et_barcode_min).setText("4");
        idle(900);
        assertEquals(0, sp.getInt("MinLength", 0));
        idle(200);
        // An empty maximum is expected to save as 0, and a default quantity of 0 as 1.
        assertEquals("4/0/1", sp.getInt("MinLength", 0) + "/" + sp.getInt("MaxLength", -1)
                + "/" + sp.getInt("DefaultQty", -1));

        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
    }

    @Test
    public void dragToTheFullWidthClosesTheScanSettingsAndDetailScreens() {
        // The splash screen is set up before app.getG_point() is read for the screen width.
        Robolectric.buildActivity(SplashActivity.class).setup();
        int width = app.getG_point().x;
        for (Class<? extends Activity> screen : new Class[]{ScanActivity.class, SettingActivity.class, DetailActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("orderNo", "A1")).setup().get();
            View content = activity.findViewById(android.R.id.content);
            // A drag to a quarter of the width must leave each screen open, and a second drag to
            // half of it must close the screen; with a width of 1080 these are 270 and 540 pixels.
            drag(content, 5, 300, 30, width / 4f);
            assertFalse(screen.getSimpleName(), activity.isFinishing());
            drag(content, 5, 300, 30, width / 2f);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        }
    }
}
