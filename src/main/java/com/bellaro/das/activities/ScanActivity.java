/*
 * Collects pairs of order number and product barcode, either typed and confirmed with Enter or
 * read with the ZXing camera scanner. Each pair is saved as a row in the SQLite Record table and
 * kept in an in-memory list, which is shown with swipe-to-delete. Each barcode goes through
 * scan(), which applies the length, duplicate and quantity rules loaded from the "Setting"
 * preferences. addRecord() then either adds to a matching list entry or inserts a new row. The
 * order, item and total-quantity labels are recomputed from the list after every add, delete or
 * clear. Scanner and settings results come back through onActivityResult.
 */
package com.bellaro.das.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bellaro.das.R;
import com.bellaro.das.adapters.ScanListAdapter;
import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SQLiteHelper;
import com.bellaro.das.commons.ToastHelper;
import com.bellaro.das.dialogs.SingleInputDialog;
import com.bellaro.das.models.Record;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.youngfeng.snake.Snake;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Drag-to-close comes from the Snake annotation, and the drag listener set in initView sends that
 * close through close().
 */
@EnableDragToClose()
public class ScanActivity extends AppCompatActivity {

    private SwipeMenuListView mListView;    //列表
    private EditText etOrder;   //订单号输入框
    private EditText etBarcode; //条码输入框
    private ScanListAdapter mAdapter;  //列表适配器
    /**
     * Holds only the records added or accumulated in this activity instance; the adapter is built
     * from it, and every change is followed by notifyDataSetChanged.
     */
    private List<Record> mList; //记录列表
    private MyApplication myApplication;
    /**
     * Writable database from the SQLiteHelper singleton; every insert, update, delete and
     * duplicate query in this activity goes through it.
     */
    private SQLiteDatabase db;

    private boolean mLengthLimit;   //条码长度限制
    private boolean mRepeatScan;    //条码重复扫描
    private boolean mAddQty;    //累加数量
    private boolean mInputQty;  //录入数量
    /**
     * A value of 0 turns off that bound in scan(), and the same holds for mMaxLength.
     */
    private int mMinLength;     //最小长度
    private int mMaxLength;     //最大长度
    private int mDefaultQty;    //默认数量
    /**
     * 0 checks the barcode against all stored rows; any other value checks it only within the same
     * order number.
     */
    private int mVerifyType;    //验证方式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        // initView must run first because initSwipeMenu configures the list view it finds;
        // settings are loaded last and reloaded after SettingActivity returns.
        initView();
        initSwipeMenu();
        initSetting();

    }

    /**
     * 界面初始化
     */
    private void initView() {

        //初始化控件
        mListView = findViewById(R.id.lv);
        etOrder = findViewById(R.id.et_order);
        etBarcode = findViewById(R.id.et_barcode);

        //实例化集合并将集合对象传递给Adapter适配器的构造方法
        mList = new ArrayList<>();
        mAdapter = new ScanListAdapter(mList, this);
        mListView.setAdapter(mAdapter);

        //对ToolBar进行处理
        Toolbar toolbar = findViewById(R.id.toolbar);
        ((TextView) findViewById(R.id.tv_title)).setText("扫码采集");
        setSupportActionBar(toolbar);
        // The title is shown through the tv_title view rather than the action bar's own title.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> close());

        //全局应用
        myApplication = (MyApplication) getApplication();

        //实例化数据库
        db = SQLiteHelper.getInstance(this).getWritableDatabase();

        //列表子项（删除）点击事件
        mListView.setOnMenuItemClickListener(new onMenuItemClickListener());
        //输入框键盘事件
        etOrder.setOnKeyListener(new onKeyListener());
        etBarcode.setOnKeyListener(new onKeyListener());
        //按钮点击事件
        findViewById(R.id.btn_order_scan).setOnClickListener(new onClickListener());
        findViewById(R.id.btn_barcode_scan).setOnClickListener(new onClickListener());

        Snake.addDragListener(this, new Snake.OnDragListener() {
            @Override
            public void onDrag(View view, int fraction, boolean shouldFinish) {
                super.onDrag(view, fraction, shouldFinish);
                // Closes through close() when the drag fraction reported by Snake equals the x
                // value of the application's stored point.
                if (myApplication.getG_point().x == fraction) {

                    ScanActivity.this.close();

                }
            }

        });
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        // Missing keys fall back to no length limit, no duplicate check, no accumulation, no
        // quantity prompt, bounds of 0 and a default quantity of 1.
        SharedPreferences preferences = getSharedPreferences("Setting", MODE_PRIVATE);
        mLengthLimit = preferences.getBoolean("LengthLimit", false);
        mRepeatScan = preferences.getBoolean("RepeatScan", false);
        mAddQty = preferences.getBoolean("AddQty", false);
        mInputQty = preferences.getBoolean("InputQty", false);
        mMinLength = preferences.getInt("MinLength", 0);
        mMaxLength = preferences.getInt("MaxLength", 0);
        mDefaultQty = preferences.getInt("DefaultQty", 1);
        mVerifyType = preferences.getInt("VerifyType", 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //获得ToolBar的Menu布局
        getMenuInflater().inflate(R.menu.menu_scan, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //获得ToolBar的点击事件
        int id = item.getItemId();
        switch (id) {
            case R.id.action_setting:
                Intent intent = new Intent();
                intent.setClass(ScanActivity.this, SettingActivity.class);
                // Request code 0 marks the settings screen, which onActivityResult uses to reload
                // the preferences.
                startActivityForResult(intent, 0);
                break;
            case R.id.action_clear:
                clearAll();
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * 初始化 SwipeMenu
     */
    private void initSwipeMenu() {

        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
            deleteItem.setWidth(dp2px(100));
            deleteItem.setTitle("删除");
            deleteItem.setTitleSize(18);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setIcon(R.drawable.ic_delete);
            menu.addMenuItem(deleteItem);
        };

        mListView.setMenuCreator(creator);
    }

    /**
     * 根据手机的分辨率从dp的单位转换为px(像素)
     */
    private int dp2px(int dp) {
        // applyDimension multiplies by the display density and the cast truncates, so 100 dp at
        // density 2.625 gives 262 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 子项（删除）点击事件
     */
    private class onMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Index 0 is the only item, the delete item added in initSwipeMenu.
            switch (index) {
                case 0: //删除
                    delete(position);
                    break;
            }
            return false;
        }
    }

    /**
     * 删除操作
     */
    private void delete(int position) {

        //从数据库中删除数据
        Record record = mList.get(position);
        // The row is removed by its stored Id before the list entry is removed, so position still
        // points at the same record.
        db.delete("Record", "Id=?", new String[]{String.valueOf(record.getId())});

        //从集合中删除数据
        mList.remove(position);

        //通知列表适配器更新列表
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        //统计订单数量
        List<String> order = new ArrayList<>();
        int qty = 0;
        // Counts distinct order numbers and sums the quantities; for orders A, A, B with
        // quantities 2, 3, 1 the labels show 2 orders, 3 items and a total of 6.
        for (Record r : mList) {
            if (!order.contains(r.getOrderNo())) {
                order.add(r.getOrderNo());
            }
            qty = qty + r.getQty();
        }
        ((TextView) findViewById(R.id.tv_order_num)).setText(String.valueOf(order.size()));
        ((TextView) findViewById(R.id.tv_item_num)).setText(String.valueOf(mList.size()));
        ((TextView) findViewById(R.id.tv_total_qty)).setText(String.valueOf(qty));
    }

    /**
     * 清空所有
     */
    private void clearAll() {

        //从数据库中删除数据
        for (Record record : mList) {
            // Only rows whose records are in mList are deleted; rows in the Record table that are
            // not in the list stay.
            db.delete("Record", "Id=?", new String[]{String.valueOf(record.getId())});
        }
        //清空集合
        mList.clear();

        //通知列表适配器更新列表
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        ((TextView) findViewById(R.id.tv_order_num)).setText("0");
        ((TextView) findViewById(R.id.tv_item_num)).setText("0");
        ((TextView) findViewById(R.id.tv_total_qty)).setText("0");
    }

    /**
     * 扫描操作
     */
    private void scan() {

        // An empty order number is accepted; only the barcode is required.
        String orderNo = String.valueOf(etOrder.getText());
        String barcode = String.valueOf(etBarcode.getText());

        //产品条码
        if (TextUtils.isEmpty(barcode)) {
            myApplication.vibrateTip(1);
            ToastHelper.showMsgBox(ScanActivity.this, "产品条码不允许为空");
            setBarcodeFocus();
            return;
        }

        //条码长度限制
        if (mLengthLimit) {
            // Each bound is skipped when 0; with a minimum of 8 and a maximum of 13, a 6-character
            // barcode is rejected here and a 14-character one in the next branch.
            if (mMinLength != 0 && barcode.length() < mMinLength) {
                myApplication.vibrateTip(1);
                ToastHelper.showMsgBox(ScanActivity.this, "当前扫描的条码长度为" + barcode.length() + ",少于最小长度限制");
                setBarcodeFocus();
                return;
            } else if (mMaxLength != 0 && barcode.length() > mMaxLength) {
                myApplication.vibrateTip(1);
                ToastHelper.showMsgBox(ScanActivity.this, "当前扫描的条码长度为" + barcode.length() + ",大于最大长度限制");
                setBarcodeFocus();
                return;
            }
        }
        //条码重复扫描
        if (mRepeatScan) {
            Cursor c = null;
            try {
                //0：同一条码，1：同一订单同一条码
                if (mVerifyType == 0) { //同一条码
                    // The query covers every row of the Record table, not only the records held in
                    // mList.
                    c = db.rawQuery("select * from Record where Barcode=?", new String[]{barcode});
                } else {
                    c = db.rawQuery("select * from Record where OrderNo=? and Barcode=?", new String[]{orderNo, barcode});
                }
                if (c.getCount() != 0) {
                    myApplication.vibrateTip(1);
                    ToastHelper.showMsgBox(ScanActivity.this, "产品条码存在扫描记录");
                    setBarcodeFocus();
                    return;
                }
            } finally {
                // The cursor is closed on every path, including the early return for a duplicate.
                if (c != null) c.close();
            }
        }

        //录入数量
        if (mInputQty) {
            //弹窗获取数量内容
            final SingleInputDialog qtyDialog = new SingleInputDialog(this).builder();
            // The dialog starts with the default quantity and accepts signed numbers, so a
            // negative quantity can be confirmed.
            qtyDialog.setTitle("录入数量")
                    .setText(String.valueOf(mDefaultQty))
                    .setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED)
                    .setCancelButton(v -> {
                        qtyDialog.dismiss();
                        setBarcodeFocus();
                    })
                    .setConfirmButton(v -> {
                        // orderNo and barcode were read before the dialog opened, so editing the
                        // fields while it is shown does not change the saved record. Text that is
                        // not an int gives a tip and keeps the dialog open.
                        Integer qty = readQty(qtyDialog);
                        if (qty == null) return;
                        addRecord(orderNo, barcode, qty);
                        qtyDialog.dismiss();
                        setBarcodeFocus();
                    })
                    .setKeyEditText((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            Integer qty = readQty(qtyDialog);
                            if (qty == null) return false;
                            addRecord(orderNo, barcode, qty);
                            qtyDialog.dismiss();
                            setBarcodeFocus();
                        }
                        // Returning false lets the edit text handle the key as well.
                        return false;
                    })
                    .show();
        } else {
            // Without the prompt, every scan records the default quantity.
            addRecord(orderNo, barcode, mDefaultQty);
        }

    }

    /**
     * 读取数量：不是整数时提示并返回 null
     */
    private Integer readQty(SingleInputDialog qtyDialog) {
        try {
            // Empty or non-numeric text, or a value outside the int range, throws
            // NumberFormatException and lands in the catch.
            return Integer.parseInt(qtyDialog.getText());
        } catch (NumberFormatException e) {
            myApplication.vibrateTip(1);
            ToastHelper.showMsgBox(ScanActivity.this, "数量格式不正确");
            return null;
        }
    }

    /**
     * 设置条码输入框焦点
     */
    private void setBarcodeFocus() {
        // Clearing the field readies it for the next scan; the focus request runs 200 ms later
        // from the view's message queue.
        etBarcode.setText("");
        etBarcode.setFocusable(true);
        etBarcode.setFocusableInTouchMode(true);
        etBarcode.postDelayed(() -> etBarcode.requestFocus(), 200);
    }

    /**
     * 添加记录
     */
    private void addRecord(String orderNo, String barcode, int qty) {

        //创建时间
        String createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        //是否更新数量
        boolean isUpdate = false;

        // Accumulation looks only at mList and adds to the first record with the same order number
        // and barcode, so an existing 3 plus a scanned 2 becomes 5 in both the row and the list.
        if (mAddQty) {  //累加
            for (Record r : mList) {
                if (r.getOrderNo().equals(orderNo) && r.getBarcode().equals(barcode)) {
                    ContentValues cv = new ContentValues();
                    cv.put("Qty", r.getQty() + qty);
                    cv.put("CreateDate", createDate);
                    db.update("Record", cv, "Id=?", new String[]{String.valueOf(r.getId())});
                    r.setQty(r.getQty() + qty);
                    r.setCreateDate(createDate);
                    isUpdate = true;
                    break;
                }
            }
        }

        //不累加或未更新数量
        if (!isUpdate) {
            //将数据保存到数据库中
            ContentValues values = new ContentValues();
            values.put("OrderNo", orderNo);
            values.put("Barcode", barcode);
            values.put("Qty", qty);
            values.put("CreateDate", createDate);

            // The returned row id becomes the record's Id, which later deletes and updates match
            // on.
            long rowId = db.insert("Record", null, values);

            //将数据保存到集合中
            Record record = new Record();
            record.setId((int) rowId);
            record.setOrderNo(orderNo);
            record.setBarcode(barcode);
            record.setQty(qty);
            record.setCreateDate(createDate);
            mList.add(record);
        }

        //通知列表适配器更新列表
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        //统计订单数量
        List<String> order = new ArrayList<>();
        // Same recount as in delete, run after the list has changed.
        int total = 0;
        for (Record r : mList) {
            if (!order.contains(r.getOrderNo())) {
                order.add(r.getOrderNo());
            }
            total = total + r.getQty();
        }
        ((TextView) findViewById(R.id.tv_order_num)).setText(String.valueOf(order.size()));
        ((TextView) findViewById(R.id.tv_item_num)).setText(String.valueOf(mList.size()));
        ((TextView) findViewById(R.id.tv_total_qty)).setText(String.valueOf(total));

        //将条码输入框设为焦点
        setBarcodeFocus();
    }

    /**
     * 扫描回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gets only the result code and intent, so the request code is checked
        // separately below.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        Log.i("i", "1111111111111111111111111111111111111111111111：" + requestCode + "------" + IntentIntegrator.REQUEST_CODE);
        if (result == null) {
            //非扫码回调
            Log.i("i", "返回结果为：" + result);
        } else {
            System.out.println("test" + result.getContents());
            String text = result.getContents(); //扫描获得的信息
            if (text != null) {
                // 998 is the order scan; any other request code that returns contents is treated
                // as a barcode scan and goes straight to scan().
                if (requestCode == 998) { //扫描订单
                    etOrder.setText(result.getContents());

                    //将条码输入框设为焦点
                    setBarcodeFocus();

                } else {    //扫描条码
                    etBarcode.setText(result.getContents());

                    //进行扫描操作
                    scan();
                }
            } else {
                // Settings are reloaded only on this branch, when the result has no scan contents,
                // the result code is RESULT_OK and the request code is 0.
                super.onActivityResult(requestCode, resultCode, intent);
                if (resultCode == RESULT_OK) {
                    //设置界面回调
                    if (requestCode == 0) {
                        initSetting();
                    }
                }
            }
        }
    }

    /**
     * 扫描事件
     */
    private class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_order_scan: {   //扫描订单
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ScanActivity.this);
                    scanIntegrator.setCaptureActivity(CaptureActivity.class);
                    // The request code tells onActivityResult which field the scanned text goes
                    // into.
                    scanIntegrator.setRequestCode(998);
                    scanIntegrator.initiateScan();
                    break;
                }
                case R.id.btn_barcode_scan: { //扫描条码
                    IntentIntegrator scanIntegrator = new IntentIntegrator(ScanActivity.this);
                    scanIntegrator.setCaptureActivity(CaptureActivity.class);
                    scanIntegrator.setRequestCode(999);
                    scanIntegrator.initiateScan();
                    break;
                }
            }
        }
    }

    /**
     * 键盘事件
     */
    private class onKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter acts: in the order field it moves to the barcode field,
            // and in the barcode field it runs scan().
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.et_order: //设置条码输入框焦点
                        setBarcodeFocus();
                        break;
                    case R.id.et_barcode: //扫描条码
                        scan();
                        break;
                }
            }
            // Returning false leaves the key event to the edit text's default handling.
            return false;
        }
    }

    /**
     * 重写KEYCODE_BACK监听
     *
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // close() sets the result before the default back handling in super.onKeyDown
                // runs.
                close();

                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回事件
     */
    private void close() {
        Intent intent = new Intent();
        // RESULT_OK is returned with an empty intent on every call.
        setResult(RESULT_OK, intent);
        //关闭Activity
        finish();
    }

}
