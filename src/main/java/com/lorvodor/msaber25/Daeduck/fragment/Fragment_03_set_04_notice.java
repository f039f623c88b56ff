/*
 * Shows the notice page from URLs.NOTICE in a WebView. JavaScript is on, while app cache,
 * database, DOM storage, zoom and script-opened windows are off. A load that hits an SSL error is
 * cancelled. Links the page navigates to are passed to an external app, so the WebView stays on
 * the notice page.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.global.URLs;

public class Fragment_03_set_04_notice extends Fragment{

    /**
     * Read once when the class is loaded.
     */
    private static String url = URLs.NOTICE.getValue();
    /**
     * Set in onCreateView; settings are applied before the client is attached and the page is
     * loaded.
     */
    private WebView mWebView;
    private WebSettings mWebSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_03_set_04_notice, container, false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);       // 자바스크립트 허용
        mWebView.getSettings().setAppCacheEnabled(false);          // 로컬 캐쉬 비허용
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setDomStorageEnabled(false);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);   // JavaScript 로 새창을 띄우는 기능.
        mWebView.getSettings().setBuiltInZoomControls(false);

        mWebView.setWebViewClient(new WebViewClient(){                          // 웹뷰 클라이언트 설정
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();                                                            // SSL 에러가 발생하면 로딩 중단
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {      // 웹뷰 내의 네비게이션 차단
                // Returning true tells the WebView the navigation was handled, so the page stays
                // put while ACTION_VIEW opens the link elsewhere; this url parameter shadows the
                // static notice address.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
        });

        // Loaded only after the client is set, so the SSL and navigation handling above already
        // applies to this first load.
        mWebView.loadUrl(url);

        return view;
    }



    /**
     * Like the other detail screens, this makes the host activity's back button visible each time
     * the notice is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
    }


}
