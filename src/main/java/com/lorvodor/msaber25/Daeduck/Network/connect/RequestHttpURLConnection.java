/*
 * Sends a form-encoded POST and returns the response body as one string. request builds the body
 * from the parameters, encrypting every value except the one under the name key with MSEnc and
 * then URL-encoding it. It then opens the connection through getHttpConnection, writes the body
 * and reads the reply. It returns null when the status is not 200 or an IOException occurs, and it
 * disconnects any connection it opened in the finally block.
 */
package com.lorvodor.msaber25.Daeduck.Network.connect;

import android.content.ContentValues;
import android.net.Uri;
import android.util.Log;

import com.lorvodor.msaber25.Daeduck.common.Encrypt.MSEnc;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.lorvodor.msaber25.Daeduck.global.URLs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class RequestHttpURLConnection {

    // HTTP Connection timeout : 15 seconds
    private static final int TIMEOUT_VALUE = 15000;
    /**
     * Read once when the class loads and shared by every request to build the MSEnc instance.
     */
    static private String key_name = KEYs.ARIA_KEY_NAME.getValue();

    // =============================================================================================
    // Request String
    // =============================================================================================
    public String request(String _url, ContentValues _params) {
        // Variables Declare Area //
        String result = null;
        URL url = null;
        HttpURLConnection conn = null;
        // ====================== //

        Log.i("Post Param", "_url : " + _url);

        // HTTP 요청 준비
        StringBuilder send_val = new StringBuilder();
        MSEnc msEnc = new MSEnc(key_name);

        if(_params != null) {
            boolean isSecond = false;

            // Pairs are joined as key=value with & between them, so {id: a, pw: b} becomes id=<enc
            // a>&pw=<enc b>, in the order the ContentValues iterate.
            for (Map.Entry<String, Object> keyValue : _params.valueSet()) {
                String key = keyValue.getKey();
                String value;
                // The value under name is sent in plain text, while every other value is encrypted
                // before URL encoding.
                if(key.equals("name")){
                    value = keyValue.getValue().toString();
                }else {
                    value = msEnc.Encrypt(keyValue.getValue().toString());
                }
                Log.i("Post Param", "key : " + key);
                if(isSecond) {
                    send_val.append("&");
                }
                send_val.append(key);
                send_val.append("=");
                send_val.append(Uri.encode(value));
                // The flag turns on after the first pair, so every later pair gets a leading &.
                // With a single pair, no separator is ever needed.
                if(!isSecond && _params.size() >= 2) {
                    isSecond = true;
                }
            }
        } else {
            send_val.append("");
        }

        try {
            url = new URL(_url);
            // HTTP 연결
            conn = getHttpConnection(url);

            // 연결 설정과 동시에 데이터 준비 값 설정
            conn.setConnectTimeout(TIMEOUT_VALUE);
            conn.setReadTimeout(TIMEOUT_VALUE);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            String strParams = send_val.toString();

            // Writing the body sends the request, and the stream is closed before the status is
            // read.
            OutputStream os = conn.getOutputStream();
            os.write(strParams.getBytes("UTF-8"));
            os.flush();
            os.close();

            // 서버에서 데이터를 받아들여 응답을 제대로 받았는지 확인
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                String line = null;
                // 라인 단위로 응답 받은 데이터를 계속 읽어온다.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            }
            else {
                result = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // 연결된 상태면 반드시 disconnect() 해줌
                conn.disconnect();
            }
        }
        return result;
    }

    // =============================================================================================
    // HTTP Connect Set
    // =============================================================================================
    private HttpURLConnection getHttpConnection(URL url) {

        HttpURLConnection conn = null;

        try {
            // The HTTPS cast depends on the configured base URL, not on the URL passed in. Both
            // branches open the connection the same way.
            if (URLs.BASE.getValue().startsWith("https")) {
                // Default certificate and hostname verification apply
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return conn;
    }
}
