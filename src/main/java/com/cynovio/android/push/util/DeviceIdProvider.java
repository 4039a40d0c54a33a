package com.cynovio.android.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CoreSdk;
import com.cynovio.android.push.PushLog;
import com.cynovio.android.push.internal.PushPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 푸시 서버에 등록하기 위한 기기 ID 획득 유틸리티
 */
public class DeviceIdProvider {

    private static final String LOG_TAG = "DeviceId";

    private static final String SALT_META_DATA_KEY = "com.cynovio.sdk.push.deviceId.salt";

    private DeviceIdProvider() {
    }

    /**
     * 푸시 서버에 등록하기 위한 기기 ID를 얻습니다.
     *
     * @param context 문맥 정보 {@link Context}
     * @return 기기 ID
     */
    @NonNull
    public static synchronized String getDeviceId(@NonNull Context context) {
        PushPreferences pushPreferences = PushPreferences.getPreferences(context);

        // 저장 된 deviceId 를 얻는다.
        String deviceId = pushPreferences.getDeviceId();
        // The ID is computed once and then read from preferences, so changing the salt later has
        // no effect on an already stored ID.
        if (deviceId == null) {
            // Device Id 를 Core SDK 로 부터 얻어온다.
            deviceId = CoreSdk.getInstance().getDeviceId(context);

            // salt 추가
            String salt = readSalt(context);
            if (salt != null) {
                // salt 를 문자열 끝에 이어 붙인다.
                String saltedDeviceId = deviceId + "-" + salt;
                try {
                    // 새로운 문자열을 가지고 UUID 를 생성한다.
                    UUID uuidFromSalt = UUID.nameUUIDFromBytes(saltedDeviceId.getBytes("UTF-8"));
                    deviceId = uuidFromSalt.toString();
                } catch (UnsupportedEncodingException e) {
                    // On failure the unsalted Core SDK ID is kept and still stored.
                    PushLog.e(LOG_TAG, "fail to create deviceId with salt", e);
                }
            }

            // Preferences 저장
            pushPreferences.putDeviceId(deviceId);
        }

        return deviceId;
    }

    @Nullable
    private static String readSalt(@NonNull Context context) {
        Context applicationContext = context.getApplicationContext();
        ApplicationInfo info;
        try {
            // App Manifest 에 있는 Meta data 값을 읽기 위한 객체를 가져온다.
            info = applicationContext.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // No readable package info means no salt, and the plain device ID is used.
            return null;
        }

        if (info.metaData == null) {
            return null;
        }

        // AndroidManifest.xml 의 meta-data 에 설정된 salt 값을 읽는다.
        String salt = info.metaData.getString(SALT_META_DATA_KEY);
        if (salt != null) {
            return salt;
        }

        return null;
    }

}
