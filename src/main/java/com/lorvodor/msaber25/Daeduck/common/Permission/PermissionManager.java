/*
 * Static helpers that ask the user for the app's runtime permissions and for two special settings:
 * exemption from battery optimisation and drawing over other apps. The check methods,
 * isWhiteListing and canDrawOverlays, only read the current state. regDeviceToWhiteList and
 * overlayPermission show a Korean confirmation dialog and report the user's choice through the
 * DialogResultInterface listeners passed in. Nothing is kept between calls; every method works on
 * the Context or activity it is given, and the dialog methods need one that can show a dialog,
 * such as an activity.
 */
package com.lorvodor.msaber25.Daeduck.common.Permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.common.DialogResultInterface;

public class PermissionManager {

    public final static int REQUEST_CODE = 101;

    /**
     * Asks for the whole list at once. Normal permissions such as INTERNET come back granted
     * without a prompt, and the outcome reaches the activity's onRequestPermissionsResult with
     * request code 1.
     */
    public static void requestPermission(Activity at)
    {
        //마시멜로우 이상에서 권한 요청 실행
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] ary_permission = {
                    Manifest.permission.INTERNET,                       //0.인터넷 접근권한
                    Manifest.permission.ACCESS_NETWORK_STATE,           //1.네트워크 접근권한
                    Manifest.permission.READ_PHONE_STATE,               //2.전화번호 접근권한
                    Manifest.permission.USE_FINGERPRINT,                //3.지문 사용 권한
                    Manifest.permission.ACCESS_COARSE_LOCATION,         //4.GPS
                    Manifest.permission.ACCESS_FINE_LOCATION,           //5.GPS
                    Manifest.permission.ACCESS_WIFI_STATE,              //6.WIFI
                    Manifest.permission.CHANGE_WIFI_STATE,              //7.WIFI
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,         //8.저장소
                    Manifest.permission.READ_EXTERNAL_STORAGE,          //9.저장소
                    Manifest.permission.SYSTEM_ALERT_WINDOW,            //10.PopUP Window
                    Manifest.permission.RECEIVE_SMS,                    //11.SMS
                    Manifest.permission.READ_SMS,                       //12.SMS
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,         //13.부팅 완료
            } ;

            ActivityCompat.requestPermissions(at, ary_permission, 1);
        }
    }

    /**
     * Returns true when the app is exempt from battery optimisation. It also returns true when the
     * PowerManager is unavailable or the device is below API 23, so false only ever comes from a
     * real check that found the app still optimised.
     */
    public static Boolean isWhiteListing(Context context)
    {
        final String packageName = context.getPackageName();
        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        Boolean chk = true;

        if (pm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                chk = pm.isIgnoringBatteryOptimizations(packageName);
            }
        }

        return chk;
    }

    /**
     * "Yes" opens the system screen that asks to exempt this package; "no" shows a toast and calls
     * listenerCancel. Closing the dialog with the back key runs neither listener, because no
     * cancel listener is set.
     */
    public static void regDeviceToWhiteList(final FragmentActivity activity , DialogResultInterface.OnClickListener listenerOK, DialogResultInterface.OnCancelListener listenerCancel)
    {
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle("추가 설정이 필요합니다")
                .setMessage("어플을 문제없이 사용하기 위해서는 해당 어플을 \"배터리 사용량 최적화\" 목록에서 \"제외\"해야 합니다. 설정화면으로 이동하시겠습니까?")
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);

                        // Runs right after the settings screen is launched and before the user has
                        // answered it, so listenerOK cannot assume the exemption was granted;
                        // isWhiteListing can check again later.
                        listenerOK.onClick(dialog,which);
                    }
                })
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity,"설정을 취소했습니다. 로그인 알림을 정상적으로 받을 수 없습니다.", Toast.LENGTH_SHORT).show();
                        listenerCancel.onCancel(dialog);
                    }
                })
                .create();

        alert.show();
    }



    /**
     * Reports false below API 23, where overlays need no grant, while overlayPermission treats the
     * same case as allowed.
     */
    public static boolean canDrawOverlays(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        else
            return false;
    }

    public static void overlayPermission(Context context, DialogResultInterface.OnClickListenerWithIntent listenerOK, DialogResultInterface.OnCancelListener listenerCancel)
    {
        Log.v("App","Package Name: " + context.getApplicationContext().getPackageName());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if(!Settings.canDrawOverlays(context))
            {
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setTitle("추가 설정이 필요합니다")
                        .setMessage("어플을 문제없이 사용하기 위해서는 해당 어플의 설정에 \"다른 앱 위에 표시\"를 \"허용\"해야 합니다. 설정화면으로 이동하시겠습니까?")
                        .setPositiveButton("네", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.v("App","Requesting Permission" + Settings.canDrawOverlays(context));
                                // The intent is only built here, not started: listenerOK receives
                                // it and decides how to open the settings screen, for example so
                                // that it can get a result back.
                                Intent intent = new Intent( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + context.getApplicationContext().getPackageName()));

                                listenerOK.onClick(dialog,intent);
                            }
                        })
                        .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(context,"설정을 취소했습니다. 로그인 알림을 정상적으로 받을 수 없습니다.", Toast.LENGTH_SHORT).show();
                                listenerCancel.onCancel(dialog);
                            }
                        })
                        .create();

                alert.show();
            }
            else
            {
                //already have permission
                Log.v("App","We already have permission for it.");
                // Both arguments are null here and in the pre-API-23 branch, so listenerOK must
                // accept a null dialog and intent as meaning the permission is already there.
                listenerOK.onClick(null,null);
            }
        }
        else{
            listenerOK.onClick(null,null);
        }
    }
}
