package com.lorvodor.msaber25.Daeduck.query;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/*
    code 쿼리.
 */
public class CodePref {
    /*
        Preference 내 저장 code 가져오기.
            Argument 1. 실행 Context     Data Type : Context
            Return - local memory(Shared Preference)에 저장된 code 반환
     */
    public String getCode(Context context) {
        /* Preference 변수 */
        SharedPreferences      prefs;
        /* 로컬 데이터 접근을 위한 Preference */
        prefs       = context.getSharedPreferences("MSABER",  Context.MODE_PRIVATE);
        /* Return한 데이터를 담기 위함 */
        String code = "";
        String empty        = "";

        /* 저장된 정보를 변수에 담기. 값이 없을 경우 ""로 초기화. */
        code        = prefs.getString("pref_code",    empty);

        return code;
    }

    /*
        Preference 내 저장 code insert.
            Argument 1. 실행 Context     Data Type : Context
            Argument 2. 추가할 code     Data Type : String
            Return - local memory(Shared Preference)내 code 필드에 insert
     */

    public String insertCode(Context context, String code) {
        /* Preference 변수 */
        SharedPreferences prefs;
        /* 로컬 데이터 접근을 위한 Preference */
        prefs = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        /* Return한 데이터를 담기 위함 */
        String empty = "";
        String insertCode = "'"+code+"'";
        String strCode = prefs.getString("pref_code", empty);

        if (!(Objects.equals(strCode, ""))) {
            if (strCode.indexOf(insertCode) == -1) {
                ArrayList<String> codeArray = new ArrayList<String>();
                codeArray = new ArrayList<>(Arrays.asList(strCode.split(",")));
                codeArray.add(insertCode);
                code = codeArray.toString();

                // Trim
                code = code.substring(1, code.length() - 1).replace(", ", ",");
            }
            else
                code = strCode;
        }
        else
            code = insertCode;

        SharedPreferences.Editor e = prefs.edit();
        e.putString("pref_code", code);
        e.apply();

        return code;
    }

    /*
       Preference 내 저장 code delete.
           Argument 1. 실행 Context     Data Type : Context
           Argument 2. 삭제할 code     Data Type : String
           Return - local memory(Shared Preference)내 code 필드에서 delete
    */
    public String deleteCode(Context context, String code) {
        /* Preference 변수 */
        SharedPreferences prefs;
        /* 로컬 데이터 접근을 위한 Preference */
        prefs = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        /* Return한 데이터를 담기 위함 */
        String strCode = prefs.getString("pref_code", "");

        List<String> codeArray = new ArrayList<>(Arrays.asList(strCode.split(",")));
        String deleteCode = "'"+code+"'";
        codeArray.remove(deleteCode);
        code = codeArray.toString();
        // Trim
        code = code.substring(1, code.length() - 1).replace(", ", ",");

        SharedPreferences.Editor e = prefs.edit();
        e.putString("pref_code", code);
        e.apply();

        return code;
    }

}
