/*
 * Registration screen that shows the device identifier from MyApplication and derives the expected
 * code from it. The user's entry is compared with that code: a match stores it under "License" in
 * shared preferences and opens MainActivity, and a mismatch vibrates and shows an error toast. The
 * close button finishes every activity in the static list and ends the process.
 */
package com.bellaro.das.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bellaro.das.R;
import com.bellaro.das.commons.MD5Helper;
import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SharedPreferencesHelper;
import com.bellaro.das.commons.ToastHelper;

import java.util.LinkedList;
import java.util.List;

public class LicenseActivity extends AppCompatActivity {
    private EditText etLicense,etUUID;
    private String mUUID,mMD5;
    private MyApplication myApplication;
    /**
     * A static list shared across the app; exit() finishes each activity in it before ending the
     * process.
     */
    public static List<Activity> activityList = new LinkedList<>();//用于存放activity，方便在任意页面退出应用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        initView();
    }

    //退出
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Ends the process after the loop, so nothing keeps running after close.
        System.exit(0);
    }

    private void initView(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText("许可注册");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        etUUID =findViewById(R.id.et_uuid);
        etLicense=findViewById(R.id.et_License);
        myApplication=(MyApplication)getApplication();
        mUUID=myApplication.getImeiNumber();
        // The expected code is the SHA of the identifier, passed through md5Decode16 and
        // upper-cased. It is computed once here, and because the comparison is case-sensitive, the
        // entry must be upper case.
        mMD5= MD5Helper.md5Decode16(MD5Helper.getSHA(mUUID)).toUpperCase();

        etUUID.setText(mUUID);
        // With no key listener, the field shows the identifier but cannot be edited.
        etUUID.setKeyListener(null);//禁止输入
        findViewById(R.id.btn_register).setOnClickListener(new onClickListener());
        findViewById(R.id.btn_close).setOnClickListener(new onClickListener());
    }

    private class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_close:
                    exit();
                    break;
                case R.id.btn_register:
                    // Exact string comparison of the text the user typed with the derived code.
                    if(mMD5.equals(String.valueOf(etLicense.getText()))){
                        SharedPreferencesHelper.setKeyValue(LicenseActivity.this,"License",mMD5);
                        startActivity(new Intent(LicenseActivity.this, MainActivity.class));
                        // Finishing here means back from MainActivity does not return to
                        // registration.
                        LicenseActivity.this.finish();
                    }
                    else
                    {
                        myApplication.vibrateTip(2);
                        ToastHelper.showMsgBox(LicenseActivity.this,"注册码有误",Toast.LENGTH_LONG);
                    }
                    break;
            }
        }
    }
}
