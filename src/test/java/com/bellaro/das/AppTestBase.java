/*
 * Base for the Robolectric tests. Before each test it takes the application and opens a new
 * database. It offers helpers that insert and list Record rows, write settings, read a view's
 * text, advance the main looper and drive taps and swipes. Subclasses insert rows before opening a
 * screen that should see them, and read records() afterwards to check what the screen stored.
 */
package com.bellaro.das;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SQLiteHelper;
import com.bellaro.das.commons.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * What the tests share: the app, a fresh database, and the ways a user touches the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyApplication app;
    protected SQLiteDatabase db;

    @Before
    public void freshDatabase() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton: each test gets its own database file.
        Field instance = SQLiteHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Clearing the static field through reflection makes the next getInstance build a new
        // helper for this test's application instead of reusing the one from the previous test.
        instance.set(null, null);
        db = SQLiteHelper.getInstance(app).getWritableDatabase();
    }

    protected void insert(String orderNo, String barcode, int qty) {
        ContentValues values = new ContentValues();
        values.put("OrderNo", orderNo);
        values.put("Barcode", barcode);
        values.put("Qty", qty);
        // The seconds digit follows the quantity, so qty 2 gives a time ending in ":02" and the
        // export tests can tell rows apart. A quantity of 10 or more gives three seconds digits.
        values.put("CreateDate", "2026-12-01 10:00:0" + qty);
        db.insert("Record", null, values);
    }

    protected String records() {
        StringBuilder rows = new StringBuilder();
        try (Cursor c = db.rawQuery("select OrderNo,Barcode,Qty from Record order by Id", null)) {
            while (c.moveToNext()) {
                // Each row becomes "order/barcode/qty " in Id order, and trim drops the last
                // space. Two rows read "A1/B1/2 A2/B2/3", and an empty table reads "".
                rows.append(c.getString(0)).append('/').append(c.getString(1)).append('/').append(c.getInt(2)).append(' ');
            }
        }
        return rows.toString().trim();
    }

    protected void set(String key, Object value) {
        SharedPreferencesHelper.setKeyValue(app, key, value);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    protected static void idle(long millis) {
        // Runs the main looper's tasks that fall due within that much simulated time, such as
        // posted delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks the confirm button of the dialog on top. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        idle(1000);
    }

    /** A finger put down at (x, y), moved to each of the xs in turn and lifted. */
    protected static void drag(View view, float x, float y, float... xs) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float to : xs) {
            // Each move comes 50 ms after the previous one. The up event comes 50 ms after the
            // last move, at its x, so xs must hold at least one value.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, MotionEvent.ACTION_MOVE, to, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        idle(1000);
    }

    /** Swipes the row at position to the left, then taps its delete item. */
    protected static void swipeDelete(View list, int position) {
        // The short idle lets the list lay out its rows. getChildAt counts visible rows, so
        // position matches the adapter position only while the list is scrolled to the top.
        idle(100);
        View row = ((ListView) list).getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // For a list 480 wide, the first drag goes from 470 through 440 to 10, a leftward swipe.
        // The second goes down and up at 470, a tap near the right edge.
        float right = list.getWidth() - 10;
        drag(list, right, y, right - 30, 10);
        drag(list, right, y, right);
    }
}
