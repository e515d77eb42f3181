package com.bellaro.das.commons;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The application: the screen size, the device id and the tips that every screen shares.
 */
public class MyApplication extends Application {
    private static final int VIBRATE_MILLIS = 300;

    private Point G_point;  //屏幕尺寸，启动界面测量

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads prompt then error, so their sound ids are 1 and 2: the tip types of vibrateTip.
        SoundPoolHelper.init(this);
    }

    public String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public Point getG_point() {
        return G_point;
    }

    public void setG_point(Point point) {
        G_point = point;
    }

    /**
     * The device serial; where Android refuses it to the app, the device's Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSerialNumber() {
        String serial = null;
        try {
            serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException ignored) {
        }
        return TextUtils.isEmpty(serial) || Build.UNKNOWN.equals(serial) ? getAndroidId() : serial;
    }

    /**
     * The device IMEI; where Android refuses it to the app, the device's Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImeiNumber() {
        String imei = null;
        try {
            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException ignored) {
        }
        return TextUtils.isEmpty(imei) ? getAndroidId() : imei;
    }

    /**
     * The device's Android id; where there is none, a random id made once and kept.
     */
    @SuppressLint("HardwareIds")
    private String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = (String) SharedPreferencesHelper.getKeyValue(this, "DeviceId", "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                SharedPreferencesHelper.setKeyValue(this, "DeviceId", id);
            }
        }
        return id;
    }

    /**
     * 提示：1 警告，2 错误。振动并播放对应的提示音。
     */
    public void vibrateTip(int type) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VIBRATE_MILLIS);
        SoundPoolHelper.play(type);
    }
}
