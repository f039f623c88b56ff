/*
 * Wraps one HTTP request made through RequestHttpURLConnection in an AsyncTask, so callers with no
 * callback can run it and block on execute().get() for the response string.
 */
package com.lorvodor.msaber25.Daeduck.Network;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.lorvodor.msaber25.Daeduck.Network.connect.RequestHttpURLConnection;

public class NetworkManager {

    // 콜백 없는 통신 : execute().get() 으로 응답 문자열을 받는다.
    public static class NetworkTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final ContentValues params;

        public NetworkTask(String url, ContentValues params) {
            this.url = url;
            this.params = params;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Sends the url and params fixed at construction. An AsyncTask can run only once, so
            // each request needs a new NetworkTask.
            return new RequestHttpURLConnection().request(url, params);
        }
    }
}
