/*
 * Wraps each server endpoint in a static call that posts form parameters and turns the JSON reply
 * into a model object with Gson. Most calls are asynchronous. They start a NetworkAsyncTask whose
 * anonymous NetworkCallback receives the raw reply string, parses it and reports to the caller's
 * NetworkRootCallback through either receiveResult or failed with a NetworkErrorCode value. The
 * methods ending in Sync instead run a NetworkManager.NetworkTask and wait on get() for the
 * string. They return a fallback value (null, 0 or an empty string) instead of reporting an error.
 * No state is kept between calls, and each call builds its own Gson and task.
 */
package com.lorvodor.msaber25.Daeduck.Network;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.Object.GenCertCode;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.Object.LogIndex;
import com.lorvodor.msaber25.Daeduck.Object.LogInfo;
import com.lorvodor.msaber25.Daeduck.Object.ResponseRoot;
import com.lorvodor.msaber25.Daeduck.Object.SiteData;
import com.lorvodor.msaber25.Daeduck.Object.SiteDetail;
import com.lorvodor.msaber25.Daeduck.Object.UserValidation;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.URLs;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

/**
 * Every asynchronous method checks failures in the same order. A null reply gives
 * kFail_ResponseNull, a reply Gson maps to null (a blank reply does) gives kFail_InvalidJson, and
 * any thrown exception, such as malformed JSON or a failed cast, gives kFail_Exception with its
 * message.
 */
public class APIClient {

    /**
     * Fetches the version record and stamps it with the installed app's versionName, so callers
     * get both the server's and the local version in one object. The caller waits for the whole
     * round trip. Any exception, including a reply with no deivceItem, is printed and becomes a
     * null return.
     */
    public static DeviceInfo getVersionInfoSync(Context context){
        try{
            String strUrl = URLs.VERSION_INFO.getValue();

            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, null);
            // Waits on get() for the reply string, so this method does not continue until the
            // request has finished; anything thrown while waiting is caught below.
            String response = nt.execute().get();
            if(response != null){
                Gson gson = new Gson();
                // Parsing happens before the package lookup, so a reply Gson cannot read ends the
                // method in the catch without touching PackageManager.
                DeviceInfo deviceInfo = gson.fromJson(response, DeviceInfo.class);

                String localVersion;
                try {
                    // Flags 0 asks PackageManager for the basic package record only, which is
                    // enough to read versionName.
                    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    localVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    localVersion = response;
                }

                // localVersion is filled in on the device after parsing, replacing whatever the
                // reply held for that field. If the reply had no deivceItem this line throws and
                // the method returns null from the catch.
                deviceInfo.deivceItem.localVersion = localVersion;

                return deviceInfo;

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Reached when the reply was null or an exception was caught.
        return null;
    }

    /**
     * Asynchronous form of getVersionInfoSync that delivers the parsed DeviceInfo as received,
     * without filling in localVersion.
     */
    public static void checkUpdate(NetworkRootCallback callback){

        final String strUrl = URLs.VERSION_INFO.getValue();

        // The caller's callback travels inside the task and comes back as the second argument of
        // receiveResult, so the handler reports through that argument. The request carries no
        // parameters.
        new NetworkAsyncTask(strUrl, null, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        // NetworkAsyncTask hands the reply over as an Object, and the cast
                        // recovers the String it produced.
                        String response = (String)obj;
                        Gson gson = new Gson();
                        DeviceInfo deviceInfo = gson.fromJson(response, DeviceInfo.class);

                        // Gson returns null rather than throwing for a blank reply, which is the
                        // case this branch reports.
                        if(deviceInfo != null){
                            callback.receiveResult(deviceInfo);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Asks the server to issue a certification code for the given params and delivers the parsed
     * GenCertCode object.
     */
    public static void generateCertCode(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.GEN_CERTNUM.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        GenCertCode genCertCode = gson.fromJson(response, GenCertCode.class);

                        if(genCertCode != null){
                            callback.receiveResult(genCertCode);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Checks a certification number and reports a Boolean instead of the response object.
     */
    public static void checkCertNumber(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.CERT_NUM.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        ResponseRoot res = gson.fromJson(response, ResponseRoot.class);

                        if(res != null){
                            // Only result 1 counts as a match. Any other value, such as 0, arrives
                            // as false through receiveResult, not through failed.
                            callback.receiveResult(res.result == 1);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Records an authentication outcome for log index idx and user, attaching a snapshot of this
     * device's details to the request.
     */
    public static void setAuth(int idx, int user, kSetAuthResult iAuthResult, kSetAuthType iAuthType, Context context, NetworkRootCallback callback){
        final String strUrl = URLs.REG_AUTH.getValue();

        // UtilClass.getDeviceInfo must return a DeviceInfo with deivceItem filled in. Its fields
        // are read directly below, before any task starts and outside any try.
        DeviceInfo deviceInfo = UtilClass.getDeviceInfo(context);

        // The two enum arguments are sent as their int values, and the keys are the form field
        // names of the request.
        ContentValues params = new ContentValues();
        params.put("idx", idx);
        params.put("user", user);
        params.put("result", iAuthResult.getValue());
        params.put("type", iAuthType.getValue());
        params.put("local_version", deviceInfo.deivceItem.localVersion);
        params.put("network_type", deviceInfo.deivceItem.networkType);
        params.put("network_operator", deviceInfo.deivceItem.networkOperator);
        params.put("sim_serial", deviceInfo.deivceItem.simSerial);
        params.put("device_id", deviceInfo.deivceItem.deviceID);
        params.put("android_id", deviceInfo.deivceItem.androidID);
        params.put("phone_number", deviceInfo.deivceItem.phoneNumber);
        params.put("phone_brand", deviceInfo.deivceItem.phoneBrand);
        params.put("phone_model", deviceInfo.deivceItem.phoneModel);

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        ResponseRoot info = gson.fromJson(response, ResponseRoot.class);

                        if(info != null){
                            // Delivers the whole ResponseRoot, so the caller reads result itself
                            // instead of receiving a Boolean.
                            callback.receiveResult(info);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Blocking user lookup that returns whatever Gson parsed. That is null for a blank reply, and
     * also null after any exception.
     */
    public static UserValidation getUserValidationSync(ContentValues params){
        try{
            String strUrl = URLs.USER_VALIDATION.getValue();

            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, params);
            // The caller's thread waits here for the reply.
            String response = nt.execute().get();
            if(response != null){
                Gson gson = new Gson();
                UserValidation info = gson.fromJson(response, UserValidation.class);

                // Unlike getUserValidation, a null parse result is returned as is rather than
                // reported as an error.
                return info;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous form of getUserValidationSync; a null parse result becomes kFail_InvalidJson
     * instead of a null delivery.
     */
    public static void getUserValidation(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.USER_VALIDATION.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        UserValidation userValidation = gson.fromJson(response, UserValidation.class);

                        if(userValidation != null){
                            callback.receiveResult(userValidation);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Blocking token lookup that returns only the token field of the TokenInfo reply.
     */
    public static String getServerTokenSync(ContentValues params){
        try{
            String strUrl = URLs.TOKEN_INFO.getValue();

            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, params);
            String response = nt.execute().get();
            if(response != null){
                Gson gson = new Gson();
                // The reply is read as DeviceInfo.TokenInfo, so only its token member matters to
                // this method.
                DeviceInfo.TokenInfo info = gson.fromJson(response, DeviceInfo.TokenInfo.class);

                if(info != null){
                    return info.token;
                }

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Every failure path ends here with an empty string rather than null, so callers must test
        // for emptiness, not null.
        return "";
    }

    /**
     * Asynchronous token lookup. On success it delivers the token String, which is null if the
     * reply had no token member.
     */
    public static void getServerToken(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.TOKEN_INFO.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        DeviceInfo.TokenInfo tokenInfo = gson.fromJson(response, DeviceInfo.TokenInfo.class);

                        if(tokenInfo != null){
                            callback.receiveResult(tokenInfo.token);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Sends device details to the server and delivers the parsed ResponseRoot unchanged.
     */
    public static void setDeviceInfo(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.SET_DEVICEINFO.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        ResponseRoot res = gson.fromJson(response, ResponseRoot.class);

                        if(res != null){
                            callback.receiveResult(res);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Registers a token with the server, handled the same way as setDeviceInfo apart from the URL.
     */
    public static void setToken(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.REG_TOKEN.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        ResponseRoot res = gson.fromJson(response, ResponseRoot.class);

                        if(res != null){
                            callback.receiveResult(res);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Registers a UUID. Like checkCertNumber, it reduces the reply to a Boolean that is true only
     * when result is 1.
     */
    public static void setUUID(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.REG_UUID.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        ResponseRoot res = gson.fromJson(response, ResponseRoot.class);

                        if(res != null){
                            // A parsed reply with result 0 still goes to receiveResult as false;
                            // failed is kept for null, unparsable or throwing replies.
                            callback.receiveResult(res.result == 1);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Blocking request for a log index that returns the server's idx only when result is 1.
     */
    public static int getLogIndexSync(ContentValues params){
        try{
            String strUrl = URLs.REG_INDEX.getValue();

            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, params);
            String response = nt.execute().get();
            if(response != null){
                Gson gson = new Gson();
                LogIndex logIndex = gson.fromJson(response, LogIndex.class);

                // result 1 is the success value. Any other result, such as 0, falls through to the
                // zero return just like a failed request.
                if(logIndex != null && logIndex.result == 1){
                    return logIndex.idx;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // 0 doubles as the failure value, so a caller cannot tell a real idx of 0 from a failed
        // call.
        return 0;
    }

    /**
     * Asynchronous log index request. Unlike the other calls, a parsed reply whose result is not 1
     * is reported through failed as kFail_DataEmpty.
     */
    public static void getLogIndex(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.REG_INDEX.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        LogIndex res = gson.fromJson(response, LogIndex.class);

                        // On success idx is delivered boxed as an Integer.
                        if(res != null && res.result == 1){
                            callback.receiveResult(res.idx);
                        }
                        else{
                            // A non-null reply with a result other than 1 passes the server's
                            // description text on as the failure message.
                            if( res != null )
                                callback.failed(NetworkErrorCode.kFail_DataEmpty.getValue(), res.description);
                            else
                                callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }

                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Blocking fetch of one log's detail that returns the data member of the reply.
     */
    public static LogDetailInfo.LogDetailItem getLogDetailItemSync(ContentValues params){

        String strUrl = URLs.LOG_DETAIL.getValue();

        try{
            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, params);
            String response = nt.execute().get();
            if(response != null){
                Gson gson = new Gson();
                LogDetailInfo logDetailInfo = gson.fromJson(response, LogDetailInfo.class);

                // A blank reply makes logDetailInfo null, so this line throws and the method
                // returns null from the catch.
                return logDetailInfo.data;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous detail fetch that delivers logDetailInfo.data, which may itself be null even on
     * the success path.
     */
    public static void getLogDetail(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.LOG_DETAIL.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        LogDetailInfo logDetailInfo = gson.fromJson(response, LogDetailInfo.class);

                        if(logDetailInfo != null){
                            callback.receiveResult(logDetailInfo.data);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Parsed the same way as getLogDetail, but the request goes to LOG_DETAIL_INFO instead of
     * LOG_DETAIL.
     */
    public static void getLogDetailInfo(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.LOG_DETAIL_INFO.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        LogDetailInfo info = gson.fromJson(response, LogDetailInfo.class);

                        if(info != null){
                            callback.receiveResult(info.data);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Blocking fetch of the log list. A null return covers a null, empty or unparsable reply and a
     * reply without a list.
     */
    public static LogInfo.LogItem[] getLogListWithSync(ContentValues params){

        String strUrl = URLs.LOG_INFO.getValue();

        try{
            final NetworkManager.NetworkTask nt = new NetworkManager.NetworkTask(strUrl, params);
            String response = nt.execute().get();
            // Empty text is rejected before parsing, so Gson only sees replies that contain
            // something.
            if(response != null && !response.isEmpty()){
                Gson gson = new Gson();
                LogInfo logInfo = gson.fromJson(response, LogInfo.class);
                // A missing list is turned into the same null return as a failed request.
                if(logInfo != null && logInfo.list != null){
                    return logInfo.list;
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asynchronous log list that passes logInfo.list to receiveResult even when it is null, so
     * callers need their own null check.
     */
    public static void getLogList(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.LOG_INFO.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        LogInfo logInfo = gson.fromJson(response, LogInfo.class);

                        if(logInfo != null){
                            callback.receiveResult(logInfo.list);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Delivers the list member of the site reply, which can be null on the success path.
     */
    public static void getSiteData(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.SITE_DATA.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        SiteData siteData = gson.fromJson(response, SiteData.class);

                        if(siteData != null){
                            callback.receiveResult(siteData.list);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

    /**
     * Delivers the data member of the site detail reply, with the same null handling as
     * getSiteData.
     */
    public static void getSiteDetail(ContentValues params, NetworkRootCallback callback){

        final String strUrl = URLs.SITE_DETAIL.getValue();

        new NetworkAsyncTask(strUrl, params, callback, new NetworkCallback() {
            @Override
            public void receiveResult(Object obj, NetworkRootCallback callback) {
                if( obj != null ){
                    try {
                        String response = (String)obj;
                        Gson gson = new Gson();
                        SiteDetail siteDetail = gson.fromJson(response, SiteDetail.class);

                        if(siteDetail != null){
                            callback.receiveResult(siteDetail.data);
                        }
                        else{
                            callback.failed(NetworkErrorCode.kFail_InvalidJson.getValue(), "Response data is not JSON");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        callback.failed(NetworkErrorCode.kFail_Exception.getValue(), e.getMessage());
                    }
                }
                else{
                    callback.failed(NetworkErrorCode.kFail_ResponseNull.getValue(), "Response data is null");
                }
            }
        } ).execute();
    }

}
