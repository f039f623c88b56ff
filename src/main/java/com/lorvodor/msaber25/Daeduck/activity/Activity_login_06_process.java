/*
 * Finishes biometric registration after an online check. It first sends device info to the server,
 * then records a login auth success, and it continues only when both replies carry result 1. On
 * success it saves user and device data to preferences and starts a Timer whose ticks post UI
 * updates to the main-thread handler. Those updates reveal check lines, animate loading dots and,
 * at tick 9, run the wallet transaction. That result either opens the end screen or leads to the
 * error path, which resets preferences and blockchain state and offers only a dialog that exits
 * the process.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainFirstTransaction;
import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainManager;
import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.Object.ResponseRoot;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;
import com.lorvodor.msaber25.Daeduck.query.CodePref;
import com.lorvodor.msaber25.Daeduck.query.UserPref;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_login_06_process extends AppCompatActivity {

    /**
     * Copied from the LoginDataManager singleton in onCreate; code also suffixes the per-code
     * preference keys written by saveUserInfo.
     */
    int indx, user;
    String code, site, usid;
    String pswd;
    Context context;

    /**
     * Scheduled only after the auth call succeeds and set to null by stopTimer or the wallet
     * callback, so every later cancel checks for null first.
     */
    Timer timer = new Timer();
    TimerTask task;
    /**
     * Tick counter, incremented on the Timer thread after each registUser call, so the first
     * posted runnable sees 0.
     */
    int timer_sec;
    /**
     * Set at tick 5 and reused by later ticks for the loading dots; while it is still null, the
     * earlier default ticks change nothing.
     */
    private TextView txtCheck5;

    /**
     * Built while the activity is constructed on the main thread, so runnables posted from the
     * Timer thread run on the UI thread.
     */
    private final Handler handler = new Handler();
    Runnable updater;

    private static String key_name = KEYs.ARIA_KEY_NAME.getValue();

    @Override
    public void onBackPressed() {
        // Back is disabled while registration is in progress
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Ends before setContentView when offline; the return keeps the rest of onCreate from
        // running on a finishing activity.
        if(!UtilClass.isOnline(context)){
            Toast.makeText(context, "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_login_06_process);
        ImageView m_vBackFinger = findViewById(R.id.img_fingerprint);
        m_vBackFinger.setBackgroundResource(R.drawable.anim_fingerprint);
        AnimationDrawable frameAnimation = (AnimationDrawable) m_vBackFinger.getBackground();
        frameAnimation.start();

        indx = LoginDataManager.getInstance().index;
        user = LoginDataManager.getInstance().user;
        code = LoginDataManager.getInstance().code;
        site = LoginDataManager.getInstance().site;
        usid = LoginDataManager.getInstance().usid;

        // setAuth is issued only inside this success callback, so device info is always registered
        // before the auth record.
        APIClient.setDeviceInfo(NetworkParam.deviceInfo(user, context), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object obj) {
                ResponseRoot resData = (ResponseRoot) obj;
                if (resData != null && resData.result == 1) {

                    // The nested callback shadows the outer resData; only result 1 from this
                    // second call starts saving and the timer.
                    APIClient.setAuth(0, user, kSetAuthResult.kSUCCESS, kSetAuthType.kLOGIN, context, new NetworkRootCallback() {
                        @Override
                        public void receiveResult(Object obj) {
                            ResponseRoot resData = (ResponseRoot) obj;
                            if (resData != null && resData.result == 1) {
                                // Preferences are written before the timer starts, so they exist
                                // by the time tick 9 runs the wallet transaction.
                                saveUserInfo();

                                timer_sec = 0;
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        registUser();
                                        timer_sec++;
                                    }
                                };
                                // The first tick comes after 600 ms, then one every 200 ms, so
                                // tick 9 falls about 600 + 9 × 200 = 2400 ms after scheduling.
                                timer.schedule(task, 600, 200);
                            } else {
                                showBlockChainError("생체 인증 등록이 샐패하였습니다. 잠시 후 등록과정을 다시 시도하여 주십시오.");
                            }
                        }

                        @Override
                        public void failed(int code, String message) {
                            showBlockChainError("생체 인증 등록이 샐패하였습니다. 잠시 후 등록과정을 다시 시도하여 주십시오.");
                        }
                    });
                }
                else {
                    showBlockChainError("생체 인증 등록이 샐패하였습니다. 잠시 후 등록과정을 다시 시도하여 주십시오.");
                }
            }
            @Override
            public void failed(int code, String message) {
                // Only this failure path adds the numeric code to the message.
                showBlockChainError("생체 인증 등록이 샐패하였습니다. 잠시 후 등록과정을 다시 시도하여 주십시오.(code : " + code + ")");
            }
        });
    }

    /**
     * Writes to the "MSABER" file; keys ending in "_" + code keep each code's user, site, id,
     * phone and name apart, and apply() saves asynchronously.
     */
    private void saveUserInfo() {
        String username = LoginDataManager.getInstance().name;
        String phoneNumber = LoginDataManager.getInstance().phoneNumber;
        DeviceInfo deviceInfo = UtilClass.getDeviceInfo(context);

        new CodePref().insertCode(context, code);

        SharedPreferences.Editor editor = getSharedPreferences("MSABER", MODE_PRIVATE).edit();
        editor.putBoolean("pref_isLogin", true);

        editor.putInt("pref_idx", indx);
        editor.putInt("pref_user_" + code, user);
        editor.putString("pref_site_" + code, site);
        editor.putString("pref_id_" + code, usid);
        editor.putString("pref_phone_" + code, phoneNumber);
        editor.putString("pref_uname_" + code, username);

        // The Android ID is stored twice, under pref_uuid and pref_device_androidID.
        editor.putString("pref_uuid", deviceInfo.deivceItem.androidID);
        editor.putString("pref_uid", usid);
        editor.putString("pref_token", UtilClass.getToken(getApplicationContext()));

        editor.putString("pref_device_androidVersion", deviceInfo.deivceItem.androidVersion);
        editor.putString("pref_device_localVersion", deviceInfo.deivceItem.localVersion);
        editor.putString("pref_device_simOperator", deviceInfo.deivceItem.networkOperator);
        editor.putString("pref_device_simSerial", deviceInfo.deivceItem.simSerial);
        editor.putString("pref_device_deviceID", deviceInfo.deivceItem.deviceID);
        editor.putString("pref_device_androidID", deviceInfo.deivceItem.androidID);
        editor.putString("pref_device_phoneNumber", deviceInfo.deivceItem.phoneNumber);
        editor.putString("pref_device_phoneBrand", deviceInfo.deivceItem.phoneBrand);
        editor.putString("pref_device_phoneModel", deviceInfo.deivceItem.phoneModel);
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    /**
     * Can be called more than once: each field is cancelled and then nulled, so a second call does
     * nothing.
     */
    private void stopTimer() {
        if(task != null) {
            task.cancel();
            task = null;
        }

        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Clears user preferences and blockchain state before showing the dialog; with back disabled
     * and the dialog not cancelable, the only way out is System.exit(0).
     */
    private void showBlockChainError(final String error) {
        UserPref.resetPref(Activity_login_06_process.this);
        BlockchainManager.getInstance(Activity_login_06_process.this).reset();

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_login_06_process.this);
        builder.setTitle("생체 인증 등록 실패");
        builder.setMessage(error);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        AlertDialog myAlertDialog = builder.create();
        myAlertDialog.show();
    }


    // Called on each timer tick: reveals the check lines one by one, starts the wallet
    // transaction at tick 9 and otherwise animates the loading text.
    protected void registUser() {
        final int timer_sec = this.timer_sec;   // the tick this runnable shows, as it is now, not when the main thread runs it
        // A new runnable is built on each tick, and the field keeps only the latest, which is the
        // one removeCallbacks can remove later.
        updater = new Runnable() {
            public void run() {
                switch (timer_sec) {
                    case 1 :
                        // The view id is found by name, for example tick 3 resolves "txtCheck3".
                        int resID = getResources().getIdentifier("txtCheck" + timer_sec, "id", getPackageName());
                        TextView text = findViewById(resID);
                        text.setVisibility(View.VISIBLE);
                        break;

                    case 2 :
                        resID = getResources().getIdentifier("txtCheck" + timer_sec, "id", getPackageName());
                        text = findViewById(resID);
                        text.setVisibility(View.VISIBLE);
                        break;

                    case 3 :
                        resID = getResources().getIdentifier("txtCheck" + timer_sec, "id", getPackageName());
                        text = findViewById(resID);
                        text.setVisibility(View.VISIBLE);
                        break;

                    case 4 :
                        resID = getResources().getIdentifier("txtCheck" + timer_sec, "id", getPackageName());
                        text = findViewById(resID);
                        text.setVisibility(View.VISIBLE);
                        break;

                    case 5 :
                        resID = getResources().getIdentifier("txtCheck" + timer_sec, "id", getPackageName());
                        // Kept in a field so the default branch can rewrite its text on later
                        // ticks.
                        txtCheck5 = findViewById(resID);
                        txtCheck5.setVisibility(View.VISIBLE);
                        break;

                    // Runs once because the counter only rises; ticks 0 and 6–8, and 10 onward,
                    // fall through to default.
                    case 9 :
                        createUserWalletAddress();
                        break;

                    default :
                        // n picks one to five dots, for example tick 6 gives n=1 (two dots) and
                        // tick 10 gives n=0 (one dot).
                        int n = timer_sec % 5;
                        Log.i("애니 효과 ", "사용자 정보 로딩 효과(timer_sec : " + timer_sec + ") : n = " + n);
                        if (txtCheck5 != null) {
                            if (n == 0) {
                                txtCheck5.setText("사용자 정보 로딩 중.");
                            } else if (n == 1) {
                                txtCheck5.setText("사용자 정보 로딩 중..");
                            } else if (n == 2) {
                                txtCheck5.setText("사용자 정보 로딩 중...");
                            } else if (n == 3) {
                                txtCheck5.setText("사용자 정보 로딩 중....");
                            } else if (n == 4) {
                                txtCheck5.setText("사용자 정보 로딩 중.....");
                            }
                        }
                        break;
                }
            }
        };

        handler.post(updater);
    }





    /**
     * Finishing after the start keeps this screen off the back stack.
     */
    public void onNext(){
        Intent intent = new Intent(this, Activity_login_07_end.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    private void createUserWalletAddress() {
        Log.d("블록체인", "사용자 주소록 생성 transaction 요청");

        // Runs with this activity; receiveResult gets the result code, where 1 means success.
        new BlockchainFirstTransaction() {
            @Override
            public void receiveResult(Integer resCode) {
                // Ticking stops before the result is handled; stopTimer then cancels the task, and
                // its timer branch is skipped because timer is already null.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                handler.removeMessages(0);
                handler.removeCallbacks(updater);

                stopTimer();

                if (resCode == 1) {
                    onNext();
                } else {
                    showBlockChainError("생체 인증 등록이 샐패하였습니다. 잠시 후 등록과정을 다시 시도하여 주십시오.");
                    // Preferences are reset here a second time, after showBlockChainError has
                    // already reset them.
                    UserPref.resetPref(context);
                }
            }
        }.execute(Activity_login_06_process.this);
    }
}
