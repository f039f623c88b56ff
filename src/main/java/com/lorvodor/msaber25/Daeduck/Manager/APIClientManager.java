/*
 * Starts background network requests to server endpoints whose addresses come from URLs. Each
 * method puts one integer into a ContentValues under a fixed key, then creates a
 * NetworkCommAsyncTask with the URL, the values and the caller's callback, and executes it. The
 * method returns at once. If creating or starting the task throws, the callback gets null on the
 * calling thread, so callers must handle a null result.
 */
package com.lorvodor.msaber25.Daeduck.Manager;

import android.content.ContentValues;

import com.lorvodor.msaber25.Daeduck.Network.connect.NetworkCommAsyncTask;
import com.lorvodor.msaber25.Daeduck.Network.connect.NetworkCommonCallback;
import com.lorvodor.msaber25.Daeduck.global.URLs;

public class APIClientManager {

    //================================================
    //================== Common ======================
    //================================================

    public static void getIndexAsync(int userIndex, final NetworkCommonCallback callback) {

        String regIndexUrl = URLs.REG_INDEX.getValue();

        ContentValues requestValue = new ContentValues();
        // The user index is sent under the key uidx.
        requestValue.put("uidx", userIndex);

        try {
            new NetworkCommAsyncTask(regIndexUrl, requestValue, callback).execute();
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.responseResult(null);
        }

    }

    //================================================
    //================== Login =======================
    //================================================

    public static void getLogDetailInfoAsync(int idx, final NetworkCommonCallback callback) {

        String logDetailUrl = URLs.LOG_DETAIL.getValue();

        ContentValues requestValue = new ContentValues();
        // Sent under the key idx, not uidx as in getIndexAsync.
        requestValue.put("idx", idx);

        try {
            new NetworkCommAsyncTask(logDetailUrl, requestValue, callback).execute();
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.responseResult(null);
        }
    }

}
