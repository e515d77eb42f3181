/*
 * The order list screen and the hub for scanning, settings, detail view, export and deletion.
 * Orders are grouped from the Record table with their row counts. Every child screen is started
 * with request code 0, and onActivityResult reloads through initData whenever one returns
 * RESULT_OK. ExportTask reads all records on a background thread and writes either Excel or
 * comma-separated text, depending on the "ExportType" preference. The first-run check uses the
 * same preference. Both the per-order swipe delete and the clear-all change the database first and
 * then call initData, so the counts are recalculated.
 */
package com.bellaro.das.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bellaro.das.R;
import com.bellaro.das.adapters.OrderListAdapter;
import com.bellaro.das.commons.ExcelHelper;
import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SQLiteHelper;
import com.bellaro.das.commons.SharedPreferencesHelper;
import com.bellaro.das.commons.ToastHelper;
import com.bellaro.das.models.Record;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {

    /**
     * One Record per order number, with Qty holding that order's row count rather than a summed
     * quantity.
     */
    private List<Record> mList;
    private SwipeMenuListView mListView;
    private OrderListAdapter mAdapter;

    private SQLiteDatabase db;
    private MyApplication myApplication;
    /**
     * Kept in a field so the progress dialog's cancel listener can reach the running task.
     */
    private ExportTask exportTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initSwipeMenu();
        initData();

        //判断是否进行配置信息
        int exportType=(int)SharedPreferencesHelper.getKeyValue(this,"ExportType",-1);
        if(exportType==-1){

            // Storing 0 before the dialog shows means the prompt appears only once, even if the
            // user never opens settings. 0 is also the Excel export type, which ExportTask uses by
            // default.
            SharedPreferencesHelper.setKeyValue(MainActivity.this,"ExportType",0);//防止重复配置

            SweetAlertDialog dialog=new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
            dialog.setTitleText("提示");
            dialog.setContentText("首次运行请先进行系统配置");
            dialog.setConfirmText("是");
            dialog.setConfirmClickListener(sDialog -> {
                sDialog.cancel();
                Intent intent=new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                // Request code 0 makes onActivityResult reload the list when settings returns
                // RESULT_OK.
                startActivityForResult(intent, 0);
            });
            dialog.show();
        }
    }

    //region 初始化控件
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText("单据列表");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        mListView = findViewById(R.id.lv);
        mList=new ArrayList<>();
        mAdapter=new OrderListAdapter(mList,this);
        mListView.setAdapter(mAdapter);

        myApplication=(MyApplication)getApplication();
        SQLiteHelper mHelper = SQLiteHelper.getInstance(this);
        db=mHelper.getWritableDatabase();

        mListView.setOnItemClickListener(new onItemClickListener());
        mListView.setOnMenuItemClickListener(new onMenuItemClickListener());
    }
    //endregion

    //region 加载或刷新源数据
    private void initData() {
        // COUNT(OrderNo) gives the number of scan rows per order, not the sum of their Qty values.
        String SQL="select OrderNo,COUNT(OrderNo)Qty from Record group by OrderNo order by Id desc";
        Cursor cursor  = db.rawQuery(SQL, null);
        mList.clear();
        // Because each Qty here is a row count, the total is the number of scan rows: orders with
        // 3 and 2 rows show 2 orders and a total of 5.
        int TotalQty=0;
        while (cursor.moveToNext()){
            Record record=new Record();
            record.setOrderNo(cursor.getString(0));
            record.setQty(cursor.getInt(1));
            mList.add(record);

            TotalQty+=record.getQty();
        }
        if (mAdapter!=null) mAdapter.notifyDataSetChanged();
        cursor.close();
        ((TextView)findViewById(R.id.tv_order_num)).setText(String.valueOf(mList.size()));
        ((TextView)findViewById(R.id.tv_total_qty)).setText(String.valueOf(TotalQty));
    }
    //endregion

    //region 菜单栏点击事件
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_scan:
                Intent intent1= new Intent();
                intent1.setClass(MainActivity.this, ScanActivity.class);
                startActivityForResult(intent1, 0);
                break;
            case R.id.action_clear:
                myApplication.vibrateTip(1);
                SweetAlertDialog clear=new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
                clear.setTitleText("提示");
                clear.setContentText("是否清空所有扫描记录?");
                clear.setConfirmText("是");
                clear.setCancelText("否");
               clear.setConfirmClickListener(sDialog -> {
                   sDialog.cancel();
                   // clearRecord opens a second warning dialog, so the table is wiped only after
                   // two confirmations.
                   clearRecord();
               }).show();
                break;
            case R.id.action_export:
                // Export is allowed only when the last loaded list has at least one order;
                // otherwise the device vibrates and shows a message.
                if(mList.size()>0){
                    exportTask=new ExportTask();
                    exportTask.execute();
                }
                else{
                    myApplication.vibrateTip(1);
                    ToastHelper.showMsgBox(MainActivity.this,"无可导出记录");
                }
                break;
            case R.id.action_setting:
                Intent intent= new Intent();
                intent.setClass(MainActivity.this, SettingActivity.class);
                startActivityForResult(intent, 0);
                break;
        }
        // Returns true for every item id, including ids that no case handles.
        return true;
    }

    //文本菜单显示icon
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(menu !=null){
            // Only menus whose class is named MenuBuilder get the reflective call to their
            // non-public setOptionalIconsVisible, which shows icons in the overflow menu; any
            // failure is printed and the menu opens without icons.
            if(menu.getClass().getSimpleName().equalsIgnoreCase("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }
    //endregion

    // region SwipeMenuListView
    private void initSwipeMenu(){
        SwipeMenuCreator creator = menu -> {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                    0x3F, 0x25)));
            // set item width
            deleteItem.setWidth(dp2px(100));
            // set item title
            deleteItem.setTitle("删除");
            // set item title fontsize
            deleteItem.setTitleSize(18);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            //设置图标
            deleteItem.setIcon(R.drawable.ic_delete);
            // add to menu
            menu.addMenuItem(deleteItem);
        };
        mListView.setMenuCreator(creator);
    }
    //endregion

    //region px 与 dp 互转
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }
    //endregion

    //region Activity返回响应
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Every screen here is started with request code 0, so any RESULT_OK from them
            // triggers a reload.
            if (resultCode == RESULT_OK) {
                if (requestCode == 0) {
                    //刷新源数据
                    initData();
                }
            }
    }
    //endregion

    // region Back响应
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Double press to exit: the first press shows a toast and records the time. With
            // exitTime 10000, a press at 11500 (1500 ms later) exits, while a press at 12500 (2500
            // ms) shows the toast again. Because exitTime starts at 0, the very first press always
            // shows the toast.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                this.finish();
                System.exit(0);
            }
            // Returning false without calling super keeps the back key from finishing the activity
            // by default.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region ListView点击事件
    private class onItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Record record=mList.get(i);
            Intent intent= new Intent();
            intent.setClass(MainActivity.this, DetailActivity.class);
            // The extra key must match the one DetailActivity reads with getStringExtra.
            intent.putExtra("orderNo",record.getOrderNo());
            startActivityForResult(intent, 0);
        }
    }

    private class onMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            switch (index) {
                case 0: delete(position); break;
            }
            return false;
        }
    }
    //endregion

    //region 导出Excel或Txt
    @SuppressLint("StaticFieldLeak")
    private class ExportTask extends AsyncTask<String,Integer,String> {
        /**
         * Created on the UI thread in onPreExecute and cancelled in onPostExecute once the export
         * finishes.
         */
        SweetAlertDialog dialog;
        int exportType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new SweetAlertDialog(MainActivity.this, SweetAlertDialog.PROGRESS_TYPE);
            dialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            dialog.setTitleText("导出中...");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling the dialog cancels the task with interruption; AsyncTask then skips
            // onPostExecute for that run.
            dialog.setOnCancelListener(dialogInterface -> exportTask.cancel(true));
            dialog.show();
            // Read on the UI thread before the background work starts, defaulting to 0, the Excel
            // type.
            exportType= ((int)SharedPreferencesHelper.getKeyValue(MainActivity.this,"ExportType",0));
        }

        @Override
        protected String doInBackground(String... strings) {
            String strPath="";
            List<Record> list= new ArrayList<>();
            // Exports every record, not only the listed orders, sorted by CreateDate ascending and
            // then OrderNo descending; the column order fixes the indices below.
            String SQL="select OrderNo,Barcode,CreateDate,Operator,Qty from Record order by CreateDate,OrderNo desc";
            Cursor cursor  = db.rawQuery(SQL, null);
            while (cursor.moveToNext()){
                Record record=new Record();
                record.setOrderNo(cursor.getString(0));
                record.setBarcode(cursor.getString(1));
                record.setCreateDate(cursor.getString(2));
                record.setOperator(cursor.getString(3));
                record.setQty(cursor.getInt(4));
                list.add(record);
            }
            cursor.close();
            // Types 0 and 1 are passed to ExcelHelper. Any other value produces text: a header row
            // and then one CRLF-terminated line per record, with the fields joined by bare commas
            // and no quoting.
            if(exportType==0||exportType==1){
                strPath= ExcelHelper.exportExcel(MainActivity.this,list,exportType);
            }
            else{
                StringBuilder content= new StringBuilder();
                // The four header columns follow the order of the row fields below: order number,
                // barcode, quantity and create date. Operator is not written in the text form.
                content.append("单据编码").append(",").append("产品条码").append(",").append("数量").append(",").append("扫描时间");
                content.append("\r\n");
                for(Record item:list){
                    content.append(item.getOrderNo()).append(",").append(item.getBarcode()).append(",").append(item.getQty()).append(",").append(item.getCreateDate());
                    content.append("\r\n");
                }
                strPath=ExcelHelper.writeTxt(MainActivity.this,content.toString());
            }
            return strPath;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // An empty path from either helper is treated as a failed export.
            if(!path.equals("")){
                ToastHelper.showMsgBox(MainActivity.this,"导出成功，文件位于："+path);
            }
            else{
                myApplication.vibrateTip(2);
                ToastHelper.showMsgBox(MainActivity.this,"导出失败",Toast.LENGTH_LONG);
            }
            dialog.cancel();
        }
    }
    //endregion

    //region 删除
    private void delete(int position){
        // Deletes by OrderNo, so all scan rows of that order are removed together.
        Record record=mList.get(position);
        String SQL="OrderNo=?";
        db.delete("Record",SQL,new String[] {record.getOrderNo()});
        mList.remove(position);
        if (mAdapter!=null) mAdapter.notifyDataSetChanged();
        ((TextView)findViewById(R.id.tv_order_num)) .setText(String.valueOf(mList.size()));
        initData();
    }
    //endregion

    //region 清空表数据
    private void clearRecord(){
        SweetAlertDialog dialog=new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText("警告");
        dialog.setContentText("当前操作不可逆，是否继续?");
        dialog.setConfirmText("是");
        dialog.setCancelText("否");
        dialog.setConfirmClickListener(sDialog -> {
            sDialog.cancel();
            // Removes every record; the next line resets the AUTOINCREMENT counter in
            // sqlite_sequence so new Ids start again from 1.
            db.execSQL("delete from Record");
            db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'Record'");
            initData();
        }).show();
    }
    //endregion
}
