/*
 * Builds the form parameter sets used by APIClient requests, one static factory per request, each
 * returning a new ContentValues.
 */
package com.lorvodor.msaber25.Daeduck.Network;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.UUID;

public class NetworkParam {

    public static ContentValues userValidation(String id, String name, String phone){
        // The first five characters of a random UUID are appended to id, so each call sends a
        // different value. For example, id "abc" with a UUID starting "3f2a9c1e" is sent as
        // "abc3f2a9".
        String randomSuffix = UUID.randomUUID().toString().substring(0, 5);
        Log.d("UUID", randomSuffix);

        ContentValues param = new ContentValues();
        param.put("id", id + randomSuffix );
        // name and phone are left out of the request entirely when they are null or empty.
        if( name != null && !name.isEmpty() )
            param.put("name", name );
        if( phone != null && !phone.isEmpty() )
            param.put("phone", phone );
        return param;
    }

    public static ContentValues logIndex(int uIdx){
        ContentValues param = new ContentValues();
        param.put("uidx", uIdx );
        return param;
    }

    public static ContentValues logDetail(int idx){
        ContentValues param = new ContentValues();
        param.put("idx", idx );
        return param;
    }

    public static ContentValues logList(int user){
        ContentValues param = new ContentValues();
        // The user number is sent under the key "idx", not "user".
        param.put("idx", user );
        return param;
    }

    public static ContentValues deviceInfo(int user, Context context){
        ContentValues param = new ContentValues();
        param.put("user", user );
        param.put("token", UtilClass.getToken(context) );
        // The device's ANDROID_ID is sent under the key "uuid".
        param.put("uuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID ) );
        return param;
    }

    public static ContentValues severToken(String token){
        ContentValues param = new ContentValues();
        // The token is sent under the key "uid".
        param.put("uid", token );
        return param;
    }

    public static ContentValues siteDetail(int user){
        ContentValues param = new ContentValues();
        param.put("user", user );
        return param;
    }

}
