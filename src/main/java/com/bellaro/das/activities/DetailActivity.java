/*
 * Shows the scan records of one order, whose number arrives in the "orderNo" intent extra, and
 * lets the user swipe a row to delete it. onCreate builds the views, attaches the swipe menu and
 * then loads rows from the Record table. initData runs again after each delete, so the list, the
 * row count and the quantity total are always rebuilt from the database. The toolbar arrow, the
 * back key and the drag listener all go through close(), which hands RESULT_OK back to the caller.
 */
package com.bellaro.das.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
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
import com.bellaro.das.models.Record;
import com.youngfeng.snake.Snake;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lets the Snake library close the screen with a drag gesture; the listener added in initView
 * decides when a drag actually closes it.
 */
@EnableDragToClose
public class DetailActivity extends AppCompatActivity {

    /**
     * Filters both the query and the title; when the extra is missing or empty, the title shows a
     * fixed placeholder instead.
     */
    private String mOrderNo;
    private SQLiteDatabase db;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place;
     * replacing it would leave the adapter showing the old list.
     */
    private List<Record> mList;
    private SwipeMenuListView mListView;
    private ScanListAdapter mAdapter;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initSwipeMenu needs mListView and initData needs db and
        // mList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initView();
        initSwipeMenu();
        initData();
    }

    //region 初始化控件
    private void initView() {
        mOrderNo= getIntent().getStringExtra("orderNo");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText(TextUtils.isEmpty(mOrderNo)?"未指定":mOrderNo);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here; the
        // built-in title is hidden because tv_title shows it.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> close());

        mListView = findViewById(R.id.lv);
        mList=new ArrayList<>();
        mAdapter=new ScanListAdapter(mList,this);
        mListView.setAdapter(mAdapter);

        myApplication=(MyApplication)getApplication();
        SQLiteHelper mHelper = SQLiteHelper.getInstance(this);
        // The database handle comes from the shared helper and is used by both initData and
        // delete.
        db=mHelper.getWritableDatabase();

        mListView.setOnMenuItemClickListener(new onMenuItemClickListener());

        Snake.addDragListener(this, new Snake.OnDragListener() {
            @Override
            public void onDrag(View target, int position, boolean isLeft) {
                super.onDrag(target, position, isLeft);
                // Only an exact match between the drag position and the x of the point held by
                // MyApplication closes the screen; other drag positions leave it open.
                if(myApplication.getG_point().x==position){
                    close();
                }
            }
        });
    }
    //endregion

    //region 加载或刷新源数据
    private void initData() {
        // The column order here fixes the cursor indices 0 to 4 read below.
        String SQL="select Id,OrderNo,Barcode,Qty,CreateDate from Record where OrderNo=?";
        Cursor cursor  = db.rawQuery(SQL, new String[]{mOrderNo});
        mList.clear();
        // Sums Qty over the rows: two rows with Qty 2 and 3 show an item count of 2 and a total of
        // 5.
        int TotalQty=0;
        while (cursor.moveToNext()){
            Record record=new Record();
            record.setId(cursor.getInt(0));
            record.setOrderNo(cursor.getString(1));
            record.setBarcode(cursor.getString(2));
            record.setQty(cursor.getInt(3));
            record.setCreateDate(cursor.getString(4));
            mList.add(record);

            TotalQty+=record.getQty();
        }
        // Each row is copied into a Record before this point, so closing the cursor afterwards
        // does not affect the list.
        if (mAdapter!=null) mAdapter.notifyDataSetChanged();
        cursor.close();
        ((TextView)findViewById(R.id.tv_item_num)).setText(String.valueOf(mList.size()));
        ((TextView)findViewById(R.id.tv_total_qty)).setText(String.valueOf(TotalQty));
    }
    //endregion

    //region 关闭页面
    private void close(){
        Intent intent=new Intent();
        // MainActivity reloads its order list when a request-code-0 child returns RESULT_OK, so
        // every close refreshes the caller.
        setResult(RESULT_OK,intent);
        this.finish();
    }
    //endregion

    // region SwipeMenuListView
    private void initSwipeMenu(){
        // Each row gets one delete item, which becomes index 0 in onMenuItemClick.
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

    //region MenuItem点击事件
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

    /**
     * Converts using the screen density and truncates: 100 dp at density 2.0 gives 200 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

    /**
     * Deletes by the record's Id, so only that one scan row goes; initData then reloads the list
     * and recomputes both totals.
     */
    private void delete(int position){
        Record record=mList.get(position);
        String SQL="Id=?";
        db.delete("Record",SQL,new String[] {String.valueOf(record.getId())});
        mList.remove(position);
        if (mAdapter!=null) mAdapter.notifyDataSetChanged();
        initData();
    }
    //endregion

    //region Back响应

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK through close(), and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    //endregion
}
