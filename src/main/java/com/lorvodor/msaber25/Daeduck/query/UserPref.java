package com.lorvodor.msaber25.Daeduck.query;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainManager;

/*
    이용자 등록 쿼리
 */
public class UserPref {
    /* 이용자  */
    public String id;
    public String password;
    public String name;
    public String phone;
    public String token;

    /*
        Preference 내 전체 저장 정보 가져오기.
            Argument 1. 실행 Context     Data Type : Context
            Return - local memory(Shared Preference)에 저장된 정보 모두 반환
     */
    public static UserPref getPref(Context context) {
        /* Preference 변수 */
        UserPref info = new UserPref();
        SharedPreferences prefs;
        /* 로컬 데이터 접근을 위한 Preference */
        prefs       = context.getSharedPreferences("MSABER",  Context.MODE_PRIVATE);
        /* Return한 데이터를 담기 위함 */
        String empty  = "";
        String empty2 = "";
        /* 저장된 정보를 info 변수들에 담기.*/
        info.id         = prefs.getString("pref_id",    empty);
        info.password   = prefs.getString("pref_password",    empty);
        info.name       = prefs.getString("pref_name",   empty2);
        info.phone      = prefs.getString("pref_phone",   empty2);
        info.token      = prefs.getString("pref_token",   empty);
        return info;
    }


    /*
        Preference reset.
            Argument 1. 실행 Context     Data Type : Context
            Return - local memory(Shared Preference)의 정보 모두 비우기

     */
    public static void resetPref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MSABER",  Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.clear();
        e.apply();

        // 블록체인 클린업
        BlockchainManager.getInstance(context).reset();
    }
}
