/*
 * Shows the startup screen with the app version, records the display size in the application
 * object for later screens, and requires the external storage write permission before going on. If
 * the permission is already held it continues at once; otherwise EasyPermissions requests it and
 * reports back through the granted or denied callbacks. Continuing means waiting two seconds, then
 * opening MainActivity when a stored License value is non-empty or LicenseActivity when it is
 * empty, and finishing the splash.
 */
package com.bellaro.das.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bellaro.das.R;
import com.bellaro.das.commons.MD5Helper;
import com.bellaro.das.commons.MyApplication;
import com.bellaro.das.commons.SharedPreferencesHelper;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 程序启动界面
 */
public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    //权限参数
    private static final int WRITE_EXTERNAL_STORAGE = 100;

    /**
     * One permission list shared by the first check, the request and the re-check after a denial.
     */
    private String[] params = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MyApplication application = (MyApplication) this.getApplication();

        TextView tv_version = findViewById(R.id.tv_version);
        tv_version.setText("V" + application.getVersionName(this));
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Stored so SettingActivity can close when a drag reaches the full width, point.x.
        application.setG_point(point);

        // Without the permission a request is started here, and startNext waits for
        // onPermissionsGranted.
        if (checkPerm()){
            startNext();
        }
    }

    /**
     * 已有存储权限：2 秒后进入主界面（已注册）或注册界面
     */
    private void startNext() {
        MyApplication application = (MyApplication) this.getApplication();
        //计算身份密码（结果未参与判断）
        String serialNumber = application.getSerialNumber();
        String password_md5 = MD5Helper.getSHA(serialNumber);
        String password = MD5Helper.md5Decode16(password_md5);
        password = password.toUpperCase();  //身份密码
        // A missing License reads as "" and sends the user to LicenseActivity.
        String license = (String) SharedPreferencesHelper.getKeyValue(SplashActivity.this, "License", "");
        Handler handler = new Handler();
        if (!license.equals("")){
            // Finishing after starting the next screen keeps the splash out of the back stack.
            handler.postDelayed(() -> {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }, 2000);
        }else{
            handler.postDelayed(() -> {
                startActivity(new Intent(SplashActivity.this, LicenseActivity.class));
                finish();
            }, 2000);
        }
    }

    /**
     * 检查是否有存储权限
     * @return
     */
    @AfterPermissionGranted(WRITE_EXTERNAL_STORAGE)
    private Boolean checkPerm() {
        // Because of the annotation, EasyPermissions calls this method again once the request is
        // granted; that return value is discarded, so navigation comes only from
        // onPermissionsGranted.
        boolean isPermission = EasyPermissions.hasPermissions(this, params);
        if (isPermission){
            return true;
        }else{
            EasyPermissions.requestPermissions(this, "运行本程序需要存储空间权限，请授权", WRITE_EXTERNAL_STORAGE, params);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startNext();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a permanent denial the dialog sends the user to the app settings and the activity
        // stays open; otherwise the splash finishes if the permission is still missing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setRationale("运行本程序需要存储空间权限，请授权").setTitle("必需权限").build().show();
        } else {
            if (!EasyPermissions.hasPermissions(this, params)){
                finish();
            }
        }
    }

}
