/*
 * Lets the user view and edit scanning and export preferences kept in the "Setting" shared
 * preferences. On creation the saved values are loaded into radio groups, switch buttons and three
 * number fields, and only afterwards are the listeners attached, so restoring them writes nothing
 * back. Radio and switch changes are saved at once through SharedPreferencesHelper under the keys
 * initSetting reads. Edits to the number fields are debounced through a shared Handler and saved
 * one second after typing stops. Leaving by the toolbar, the back key or a full-width drag sets
 * RESULT_OK and finishes.
 */
package com.bellaro.das.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bellaro.das.R;
import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SharedPreferencesHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.youngfeng.snake.Snake;
import com.youngfeng.snake.annotations.EnableDragToClose;

import java.util.Objects;

@EnableDragToClose
public class SettingActivity extends AppCompatActivity {
    /**
     * Delay passed to sendEmptyMessageDelayed by all three text watchers; each new edit restarts
     * it, so a value is saved only after the field has been still this long.
     */
    private final int INPUT_INTERVAL = 1000;      //文本停止变化后延迟保存设置的时间，单位毫秒

    /**
     * Kept as fields because the Handler reads their text when a delayed save message fires, well
     * after initView has returned.
     */
    private EditText etMinLength;
    private EditText etMaxLength;
    private EditText etDefaultQty;

    /**
     * Held so the drag listener can compare drag progress with the screen size stored in the
     * application object.
     */
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    /**
     * 界面初始化
     */
    private void initView() {
        Toolbar toolBarTop = findViewById(R.id.toolbar);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("设置");
        setSupportActionBar(toolBarTop);
        // The action bar title is hidden because tv_title shows the heading; requireNonNull throws
        // if setSupportActionBar left no action bar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        toolBarTop.setNavigationIcon(R.drawable.ic_back);
        toolBarTop.setNavigationOnClickListener((View v) -> {
            close();
        });

        etMinLength = findViewById(R.id.et_barcode_min);
        etMaxLength = findViewById(R.id.et_barcode_max);
        etDefaultQty = findViewById(R.id.et_default_qty);

        myApplication = (MyApplication) getApplication();

        // Must run before the listeners below are attached, otherwise setChecked and setText would
        // fire them, saving the values just loaded and queuing delayed saves for the text fields.
        initSetting();

        //单选按钮监听
        RadioGroup rgExport = findViewById(R.id.rg_export_type);
        // One listener class serves both groups because it switches on the checked button id, and
        // the button ids differ across the groups.
        rgExport.setOnCheckedChangeListener(new onRadioGroupCheckedChangedListener());
        RadioGroup rgVerify = findViewById(R.id.rg_repeat_scan);
        rgVerify.setOnCheckedChangeListener(new onRadioGroupCheckedChangedListener());

        //开关监听
        SwitchButton sbLength = findViewById(R.id.sb_barcode_length);
        // Each switch gets its own instance, but the class picks the preference key from the view
        // id, so one class covers all four.
        sbLength.setOnCheckedChangeListener(new onCheckedChangeListener());
        SwitchButton sbRepeat = findViewById(R.id.sb_repeat_scan);
        sbRepeat.setOnCheckedChangeListener(new onCheckedChangeListener());
        SwitchButton sbAddQty = findViewById(R.id.sb_add_qty);
        sbAddQty.setOnCheckedChangeListener(new onCheckedChangeListener());
        SwitchButton sbEdtQty = findViewById(R.id.sb_input_qty);
        sbEdtQty.setOnCheckedChangeListener(new onCheckedChangeListener());

        etMinLength.addTextChangedListener(new MinLengthTextWatcher());
        etMaxLength.addTextChangedListener(new MaxLengthTextWatcher());
        etDefaultQty.addTextChangedListener(new DefaultQtyTextWatcher());

        // When the drag progress equals the screen width that SplashActivity stored through
        // setG_point, the activity closes as if back were pressed; with a width of 1080 only
        // progress 1080 closes, and a shorter drag does not.
        Snake.addDragListener(this, new Snake.OnDragListener() {
            @Override
            public void onDrag(View view, int progress, boolean reverse) {
                super.onDrag(view, progress, reverse);

                //拖动距离达到屏幕宽度时关闭Activity
                if (myApplication.getG_point().x == progress){
                    close();
                }
            }
        });
    }

    /**
     * 初始化设置
     */
    private void initSetting(){
        // Integer codes for ExportType are 0 for xls, 1 for xlsx and 2 for txt; a missing key
        // reads as 0, and any unknown value also falls into the default branch and checks xls.
        SharedPreferences sp = getSharedPreferences("Setting", MODE_PRIVATE);
        int exportType = sp.getInt("ExportType", 0);
        switch (exportType){
            default:
                RadioButton rb_xls = findViewById(R.id.rb_xls);
                rb_xls.setChecked(true);
                break;
            case 1:
                RadioButton rb_xlsx = findViewById(R.id.rb_xlsx);
                rb_xlsx.setChecked(true);
                break;
            case 2:
                RadioButton rb_txt = findViewById(R.id.rb_txt);
                rb_txt.setChecked(true);
                break;
        }
        // VerifyType 1 selects the single-entry check; 0, a missing key or any other value selects
        // the global check.
        int verifyType = sp.getInt("VerifyType", 0);
        switch (verifyType){
            default:
                RadioButton rb_all = findViewById(R.id.rb_repeat_scan_all);
                rb_all.setChecked(true);
                break;
            case 1:
                RadioButton rb_single = findViewById(R.id.rb_repeat_scan_single);
                rb_single.setChecked(true);
                break;
        }

        SwitchButton sbLength = findViewById(R.id.sb_barcode_length);
        sbLength.setChecked(sp.getBoolean("LengthLimit", false));
        SwitchButton sbRepeat = findViewById(R.id.sb_repeat_scan);
        sbRepeat.setChecked(sp.getBoolean("RepeatScan", false));
        SwitchButton sb_add_qty = findViewById(R.id.sb_add_qty);
        sb_add_qty.setChecked(sp.getBoolean("AddQty", false));
        SwitchButton sbInputQty = findViewById(R.id.sb_input_qty);
        sbInputQty.setChecked(sp.getBoolean("InputQty", false));

        // The duplicate-check detail layout is shown only while RepeatScan is on, matching what
        // the switch listener does when it is toggled.
        if (sp.getBoolean("RepeatScan", false)){
            findViewById(R.id.layout_repeat_scan).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.layout_repeat_scan).setVisibility(View.GONE);
        }

        // Missing keys display as 0, 0 and 1, the same fallbacks handleMessage uses for empty text
        // (except that DefaultQty also maps "0" to 1).
        etMinLength.setText(String.valueOf(sp.getInt("MinLength", 0)));
        etMaxLength.setText(String.valueOf(sp.getInt("MaxLength", 0)));
        etDefaultQty.setText(String.valueOf(sp.getInt("DefaultQty", 1)));
    }

    /**
     * 拦截返回
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key leaves through close so the caller receives RESULT_OK before the default
        // key handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键
            close();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit path for the toolbar, back key and drag, so every way out returns RESULT_OK with
     * an empty Intent.
     */
    private void close() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        SettingActivity.this.finish();
    }

    //循环判断消息队列
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:  //最短条码长度
                    // Empty text is saved as 0; for example, clearing the field stores MinLength
                    // 0.
                    String len_min = String.valueOf(etMinLength.getText());
                    int min = 0;
                    if (!TextUtils.isEmpty(len_min)) {
                        min = Integer.parseInt(len_min);
                    }
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "MinLength", min);
                    break;
                case 1002:  //最长条码长度
                    String len_max = String.valueOf(etMaxLength.getText());
                    int max = 0;
                    if (!TextUtils.isEmpty(len_max)) {
                        max = Integer.parseInt(len_max);
                    }
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "MaxLength", max);
                    break;
                case 1003:  //默认录入数量
                    String default_qty = String.valueOf(etDefaultQty.getText());
                    // Empty text or exactly "0" is saved as 1; typing "7" saves 7.
                    int qty = 1;
                    if (!TextUtils.isEmpty(default_qty) && !default_qty.equals("0")) {
                        qty = Integer.parseInt(default_qty);
                    }
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "DefaultQty", qty);
                    break;
            }
        }
    };

    //单选按钮选中监听事件
    private class onRadioGroupCheckedChangedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Writes the same integer codes that initSetting decodes when the screen is opened
            // again.
            switch (checkedId){
                case R.id.rb_xls:   //保存为xls
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "ExportType", 0);
                    break;
                case R.id.rb_xlsx:  //保存为xlsx
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "ExportType", 1);
                    break;
                case R.id.rb_txt:   //保存为txt
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "ExportType", 2);
                    break;
                case R.id.rb_repeat_scan_all:   //全局查重
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "VerifyType", 0);
                    break;
                case R.id.rb_repeat_scan_single:    //单次录入查重
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "VerifyType", 1);
                    break;
            }
        }
    }

    //开关选中监听事件
    private class onCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each switch maps to one boolean key, using the same key names initSetting reads.
            switch (buttonView.getId()){
                case R.id.sb_barcode_length:    //条码长度限制
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "LengthLimit", isChecked);
                    break;
                case R.id.sb_repeat_scan:       //条码查重
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "RepeatScan", isChecked);
                    // Visibility follows the switch immediately so the detail options appear or
                    // hide without reopening the screen.
                    if (isChecked){
                        findViewById(R.id.layout_repeat_scan).setVisibility(View.VISIBLE);
                    }else{
                        findViewById(R.id.layout_repeat_scan).setVisibility(View.GONE);
                    }
                    break;
                case R.id.sb_add_qty:           //扫描相同条码时数量加一
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "AddQty", isChecked);
                    break;
                case R.id.sb_input_qty:         //录入数量
                    SharedPreferencesHelper.setKeyValue(SettingActivity.this, "InputQty", isChecked);
                    break;
            }
        }
    }

    //设置最小条码长度
    private class MinLengthTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * 文本变化监听事件
         * @param s
         * @param start
         * @param before
         * @param count
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 文本变化后事件，使用Handler和Message发消息
         * 先移除队列中尚未处理的相同消息，再延迟INPUT_INTERVAL时间发送更新消息
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Debounce: typing "1" then "2" within a second removes the pending 1001 message and
            // schedules a new one, so a single save of "12" happens one second after the last
            // keystroke.
            if (mHandler.hasMessages(1001)) {
                mHandler.removeMessages(1001);
            }
            mHandler.sendEmptyMessageDelayed(1001, INPUT_INTERVAL);
        }
    }

    //设置最大条码长度
    private class MaxLengthTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * 文本变化监听事件
         * @param s
         * @param start
         * @param before
         * @param count
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 文本变化后事件，使用Handler和Message发消息
         * 先移除队列中尚未处理的相同消息，再延迟INPUT_INTERVAL时间发送更新消息
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Same debounce as the minimum field, using message 1002 so the two fields' pending
            // saves never cancel each other.
            if (mHandler.hasMessages(1002)) {
                mHandler.removeMessages(1002);
            }
            mHandler.sendEmptyMessageDelayed(1002, INPUT_INTERVAL);
        }
    }

    //设置默认条码数量
    private class DefaultQtyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        /**
         * 文本变化监听事件
         * @param s
         * @param start
         * @param before
         * @param count
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * 文本变化后事件，使用Handler和Message发消息
         * 先移除队列中尚未处理的相同消息，再延迟INPUT_INTERVAL时间发送更新消息
         * @param s
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Same debounce using message 1003, whose handler maps empty or "0" text to 1 before
            // saving DefaultQty.
            if (mHandler.hasMessages(1003)) {
                mHandler.removeMessages(1003);
            }
            mHandler.sendEmptyMessageDelayed(1003, INPUT_INTERVAL);
        }
    }
}
