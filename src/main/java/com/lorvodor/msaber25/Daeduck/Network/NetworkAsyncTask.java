/*
 * Runs one HTTP request off the main thread through RequestHttpURLConnection. It then hands the
 * reply string, possibly null, to the NetworkCallback together with the caller's
 * NetworkRootCallback.
 */
package com.lorvodor.msaber25.Daeduck.Network;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.lorvodor.msaber25.Daeduck.Network.connect.RequestHttpURLConnection;

public class NetworkAsyncTask extends AsyncTask<Void, Void, String> {
    private String url;
    private ContentValues values;
    /**
     * Parses the raw reply; the rootCallback is passed to it unchanged.
     */
    NetworkCallback callback;
    NetworkRootCallback rootCallback;

    // AsyncTask 생성자 //
    public NetworkAsyncTask(String url, ContentValues values, NetworkRootCallback rootCallback, NetworkCallback callback) {
        this.url = url;
        this.values = values;
        this.callback = callback;
        this.rootCallback = rootCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // 네트워크 통신 중 //
    @Override
    protected String doInBackground(Void... params) {
        String response;
        RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
        // values may be null, as in APIClient.checkUpdate, where no parameters are sent.
        response = requestHttpURLConnection.request(url, values);
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // AsyncTask runs onPostExecute on the UI thread, so both the parsing callback and the
        // caller's handlers run there.
        callback.receiveResult(result, rootCallback);
    }
}
