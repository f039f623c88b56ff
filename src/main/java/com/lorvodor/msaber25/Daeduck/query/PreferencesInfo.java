package com.lorvodor.msaber25.Daeduck.query;

import android.content.Context;
import android.content.SharedPreferences;

/*
    이용자 및 디바이스 정보 쿼리
 */
public class PreferencesInfo {
    /* 이용자  */
    public String id;
    public String password;
    public String name;
    public String phone;
    public String token;
    public String androidVersion;   //디바이스 정보
    public String localVersion;     //디바이스 정보
    public String simOperator;      //디바이스 정보
    public String simSerial;        //디바이스 정보
    public String deviceID;         //디바이스 정보
    public String androidID;        //디바이스 정보
    public String phoneNumber;      //디바이스 정보
    public String phoneBrand;       //디바이스 정보
    public String phoneModel;       //디바이스 정보

    /*
        Preference 내 전체 저장 정보 가져오기.
            Argument 1. 실행 Context     Data Type : Context
            Return - local memory(Shared Preference)에 저장된 정보 모두 반환
     */
    public static PreferencesInfo getPref(Context context) {
        /* Preference 변수 */
        PreferencesInfo   info = new PreferencesInfo();
        SharedPreferences prefs;
        /* 로컬 데이터 접근을 위한 Preference */
        prefs       = context.getSharedPreferences("MSABER",  Context.MODE_PRIVATE);

        /* 저장된 정보를 info 변수들에 담기.*/
        info.id         = prefs.getString("pref_id",    "");
        info.password   = prefs.getString("pref_password",    "");
        info.name       = prefs.getString("pref_name",   "");
        info.phone      = prefs.getString("pref_phone",   "");
        info.token      = prefs.getString("pref_token",   "");
        info.androidVersion = prefs.getString("pref_device_androidVersion",   "");
        info.localVersion = prefs.getString("pref_device_localVersion",   "");
        info.simOperator = prefs.getString("pref_device_simOperator",   "");
        info.simSerial = prefs.getString("pref_device_simSerial",   "");
        info.deviceID = prefs.getString("pref_device_deviceID",   "");
        info.androidID = prefs.getString("pref_device_androidID",   "");
        info.phoneNumber = prefs.getString("pref_device_phoneNumber",   "");
        info.phoneBrand = prefs.getString("pref_device_phoneBrand",   "");
        info.phoneModel = prefs.getString("pref_device_phoneModel",   "");
        return info;
    }

}
