/*
 * Runs one form POST off the main thread through RequestHttpURLConnection. It hands the response
 * body to the callback on the UI thread, or null when the request failed or the status was not
 * 200.
 */
package com.lorvodor.msaber25.Daeduck.Network.connect;

import android.content.ContentValues;
import android.os.AsyncTask;

public class NetworkCommAsyncTask extends AsyncTask<Void, Void, String> {
    private String url;
    private ContentValues values;
    NetworkCommonCallback callback;

    public NetworkCommAsyncTask(String url, ContentValues values, NetworkCommonCallback callback){
        this.url = url;
        this.values = values;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
        String result = requestHttpURLConnection.request(url, values);
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // This runs on the UI thread, so the callback may touch views, and it receives null
        // whenever the request produced no body.
        callback.responseResult(result);
    }
}
