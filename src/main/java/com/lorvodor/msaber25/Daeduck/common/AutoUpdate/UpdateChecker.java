package com.lorvodor.msaber25.Daeduck.common.AutoUpdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Compares the installed app version with the one the server reports, and can fetch an update apk
 * and pass it to the package installer. The constructor reads the local versionName.
 * checkForUpdate fills versionServer and appDownloadUrl through a blocking APIClient call, so it
 * must run off the main thread and before isUpdateAvailable or the server getters mean anything.
 * downloadAndInstall copies a URL into update.apk in the app's external files directory on a
 * background thread, then starts the installer on the main thread.
 */
public class UpdateChecker {

    private static final String TAG = "AutoUpdate";
    private final Context context;
    /**
     * Stays empty if the package lookup fails.
     */
    private String versionLocal = "";
    /**
     * null until checkForUpdate gets an answer. A failed call leaves the earlier values as they
     * were.
     */
    private String versionServer;
    private String appDownloadUrl;

    public UpdateChecker(Context context) {
        this.context = context;
        try {
            versionLocal = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "versionName 없음", e);
        }
    }

    public boolean isOnline() {
        return UtilClass.isOnline(context);
    }

    /* 서버의 앱 버전과 다운로드 주소를 받아 둔다. (동기 호출) */
    public void checkForUpdate() {
        DeviceInfo info = APIClient.getVersionInfoSync(context);
        if (info != null) {
            versionServer = info.deivceItem.androidVersion;
            appDownloadUrl = info.deivceItem.androidURL;
        }
    }

    /* 마지막 확인에서 서버 버전이 설치 버전과 달랐는가 (읽기만 한다) */
    public boolean isUpdateAvailable() {
        // An unchecked or empty server version counts as no update. Any difference counts, not
        // only a higher number; for example, server "1.0.0" against local "1.0.1" gives true.
        return versionServer != null && !versionServer.isEmpty() && !versionServer.equals(versionLocal);
    }

    public String getVersionLocal() {
        return versionLocal;
    }

    public String getVersionServer() {
        return versionServer;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    /* 백그라운드로 apk 를 받아 패키지 설치기에 넘긴다. (N 이상은 FileProvider content:// 주소) */
    public void downloadAndInstall(final String url) {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                // The file name never changes, so each download overwrites the previous apk.
                File file = new File(context.getExternalFilesDir(null), "update.apk");
                // try-with-resources closes both streams even when the copy fails. A failed
                // download hands null to onPostExecute.
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read signals the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    return file;
                } catch (IOException e) {
                    Log.e(TAG, "다운로드 실패 : " + url, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    Toast.makeText(context, "업데이트 파일을 받지 못했습니다.", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                        : Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // NEW_TASK is needed because the context may not be an activity. The read grant
                // lets the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
        }.execute();
    }
}
