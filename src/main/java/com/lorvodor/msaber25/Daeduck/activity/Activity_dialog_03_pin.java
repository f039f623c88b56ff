/*
 * Runs a six-digit PIN check for a pending authentication request, shown as a non-cancellable
 * dialog over the lock screen and launched with idx, user, code, site and otp extras. Each entered
 * digit is stored in int_pin, and on the sixth the PIN is encrypted and compared with the value
 * saved for the request's code. A 10-second inactivity timer and a roughly 47-second progress bar
 * run alongside. Three wrong PINs or timeouts, or a full bar, report failure. Every outcome
 * reports a result through APIClient.setAuth and then systemExit, which fetches the next pending
 * request and opens a fingerprint or PIN screen for it, or ends the process when none is left.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainFirstTransaction;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.Object.ResponseRoot;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_dialog_03_pin extends AppCompatActivity  {

    /**
     * Request identity taken from the intent extras in init and sent back with every setAuth call.
     */
    int idx;
    int user;
    String site;

    TextView  txt_title1, txt_site;
    Bundle data;
    private Dialog dialog;
    String code;
    String  pin_pref;
    /**
     * Number of digits entered so far, 0 to 6; it is also the index of the next int_pin slot and
     * of the chk_pinN box to tick.
     */
    int pinCount = 0;
    /**
     * -1 marks an empty slot; filled slots hold digits parsed from the button labels.
     */
    int[] int_pin = {-1,-1,-1,-1,-1,-1};
    Boolean isPinSuccess = false;
    /**
     * Set when the fail timer starts; from then on key presses are ignored, as after success.
     */
    boolean isPinFailed = false;
    /**
     * Counts wrong PINs (pinCheck) and inactivity timeouts (uiHandler) together; the third of
     * either kind, in any mix, leads to failure.
     */
    int retryCount = 0;

    /**
     * Guards every dismiss: set when init shows the dialog and cleared by dismissDialog.
     */
    boolean onDialog;// dialog가 open상태 인지
    private Timer mTimer;
    Context context = this;

    private static String key_name = KEYs.ARIA_KEY_NAME.getValue();


    private Timer mFailTimer;
    private Bundle pushData;

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves the view work
     * to uiHandler on the main thread.
     */
    class CustomTimer extends TimerTask {
        @Override
        public void run () {
            uiHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void startTimer() {
        // A cancelled Timer cannot schedule again, which is why stopTimer nulls it and a fresh one
        // is made here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // One-shot: it fires once after 10 s, and each key press stops and restarts it, so it
        // measures time since the last press.
        mTimer.schedule(new CustomTimer(), 10000);  //1000*10 10second
    }
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // A timeout counts as a failed attempt. Example: two wrong PINs followed by 10 s of no
            // input gives retryCount 3 and the failure path.
            retryCount++;
            if(retryCount > 2 ){
                txt_title1.setText("비밀번호 인증이 실패했습니다.");

                twinkleTitle();
                startFailTimer();
            }else{
                Toast.makeText(context, "비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();

                // Below the limit the partial entry is wiped and the 10-second wait starts over.
                int id;
                for( int i = 0; i < 6; i++){
                    id = getResources().getIdentifier("chk_pin"+i, "id", getPackageName());
                    CheckBox chkPin = (CheckBox) dialog.findViewById(id);
                    chkPin.setChecked(false);

                    int_pin[i] = -1;
                }

                pinCount = 0;

                startTimer();
            }

        }
    };

    Handler handler = new Handler() {
        // Ticks every 50 ms. With PROGRESS_MAX at 950 the bar fills in about 950 × 50 = 47,500 ms,
        // after which the check fails whatever retries are left.
        int count = 0;

        public void handleMessage(Message msg) {
            Log.i("timer", "count : " + count);
            if(count < PROGRESS_MAX){
                progressBar.setProgress(++count);
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(0, 50);
                }
            }else{
                count = 0;
                if (handler != null) {
                    handler.removeMessages(0);
                }
                txt_title1.setText("비밀번호 인증이 실패했습니다.");
                twinkleTitle();
                startFailTimer();
            }

        }
    };


    /**
     * Without extras, or without an otp string, nothing is shown: the activity finishes and
     * systemExit moves on to the next pending request. onDialog is still false on this path, so
     * dismissDialog skips the dialog that was never created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() == null ) {
            Toast.makeText(getApplicationContext(), "인증정보 없음", Toast.LENGTH_SHORT).show();
            finishAndRemoveTask();
            systemExit();
        } else {
            if(getIntent().getExtras().getString("otp") != null )
                init();
            else {
                Toast.makeText(getApplicationContext(), "인증정보 없음", Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
                systemExit();
            }
        }
    }

    void init(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the dialog appear over the lock screen, wake the display and keep it on
        // while the PIN is entered.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        dialog= new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_03_pin);
        // Not cancellable, so back or an outside touch cannot close it; onClose and
        // onUserLeaveHint are what cancel the request.
        dialog.setCancelable(false);
        dialog.show();

        onDialog = true;

        txt_title1 = (TextView) dialog.findViewById(R.id.txt_title1);
        txt_site = (TextView)dialog.findViewById(R.id.txt_site);
        progressBar = dialog.findViewById(R.id.progressBar);

        twinkleTitle();

        data = getIntent().getExtras();
        idx = data.getInt("idx");
        user = data.getInt("user");
        code = data.getString("code");
        site = data.getString("site");

        SharedPreferences prefs = context.getSharedPreferences("MSABER", MODE_PRIVATE);

        // The stored PIN is kept per request code, and spaces are removed the same way pinCheck
        // cleans its own encrypted value so the two compare alike.
        pin_pref = prefs.getString("pref_pin_"+code, "");
        pin_pref = pin_pref.replace(" ","");
        txt_site.setText(site);

        twinkleSite();
        // The first tick is only queued and runs after init returns on the main thread, by which
        // time setMax below has taken effect.
        handler.sendEmptyMessage(0);//progress bar
        progressBar.setMax(PROGRESS_MAX);

        startTimer();
    }

    public void onClickPin(View v){
        // Stopped first so any press, backspace included, resets the inactivity countdown; it is
        // restarted below unless the PIN is now complete.
        stopTimer();
        // After success or failure, further key presses are ignored while the server calls finish.
        if(isPinSuccess == true || isPinFailed)
            return;
        int id = v.getId();
        Button btnPin = (Button) dialog.findViewById(id);
        String label = btnPin.getText().toString();

            if (label.equals("\u2190")) {
                if (pinCount > 0) {
                    int_pin[--pinCount] = -1;

                    int id_backspace = getResources().getIdentifier("chk_pin" + pinCount, "id", getPackageName());
                    CheckBox chk_pin = (CheckBox) dialog.findViewById(id_backspace);

                    chk_pin.setChecked(false);
                }
            } else {
                //pin갯수 max6개
                if (pinCount < 6) {
                    int idpin = getResources().getIdentifier("chk_pin" + pinCount, "id", getPackageName());
                    CheckBox chk_pin = (CheckBox) dialog.findViewById(idpin);

                    chk_pin.setChecked(true);

                    // Digit keys carry a single numeric label, which parseInt turns into the slot
                    // value.
                    int_pin[pinCount] = Integer.parseInt(label);

                    pinCount++;
                }
            }

            // With six digits the timer stays stopped; pinCheck either succeeds or restarts it
            // after clearing the entry.
            if (pinCount == 6) {//비밀번호 6자리가 입력됨
                pinCheck();
            } else {
                txt_title1.setText("비밀번호를 입력하세요.");
                startTimer();
            }


    }//onClickPin

    void pinCheck(){

        String inputPin = "";

        for(int i = 0; i < 6; i++){
            // Concatenates the digits, so {1,2,3,4,5,6} becomes "123456", which is then encrypted
            // and compared with pin_pref.
            inputPin += int_pin[i];
        }

        String enc = AESHelper.encryptString(inputPin);
        enc = enc.replace(" ","");

        // Objects.equals also handles a null on either side without throwing.
        boolean isEqual = Objects.equals(enc, pin_pref);

        if (isEqual) {
            success();
        } else {
            retryCount++;
            if (retryCount > 2) {
                txt_title1.setText("비밀번호 인증이 실패했습니다.");
                twinkleTitle();
                // The fail timer leaves two seconds for the failure title to show before failure()
                // reports kFAIL and moves on.
                startFailTimer();
            } else {
                txt_title1.setText("비밀번호가 틀렸습니다.");
                twinkleTitle();
                int id;
                for (int i = 0; i < 6; i++) {
                    id = getResources().getIdentifier("chk_pin" + i, "id", getPackageName());
                    CheckBox chkPin = (CheckBox) dialog.findViewById(id);
                    chkPin.setChecked(false);

                    int_pin[i] = -1;
                }
                pinCount = 0;

                startTimer();
            }
        }
    }

    public void onClose(View view) {
        stop();
    }

    /**
     * Called when the user leaves for another app or the home screen; handled as a cancel so the
     * request does not stay open.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog if it is still showing so its window does not outlive the activity.
        if (onDialog){
            dialog.dismiss();
        }
        // Nor do its timers and progress ticks, which would otherwise report a failure later.
        stopTimer();
        stopFailTimer();
        handler.removeMessages(0);
    }

    private void twinkleTitle(){
        Animation animation1 = new AlphaAnimation(0.3f,1.0f); //Change alpha from partly visible to fully visible
        animation1.setDuration(100); //for 100 ms

        animation1.setStartOffset(20);
        animation1.setRepeatMode(Animation.REVERSE); //start backward after forward
        animation1.setRepeatCount(3); //Repeat animation 3 times

        txt_title1.startAnimation(animation1);
    }

    private void twinkleSite(){
        Animation animation1 = new AlphaAnimation(0.1f,1.0f); //Change alpha from nearly invisible to fully visible
        animation1.setDuration(500); //for 500 ms

        animation1.setStartOffset(20);
        animation1.setRepeatMode(Animation.REVERSE); //start backward after forward
        animation1.setRepeatCount(100); //Repeat animation 100 times

        txt_site.startAnimation(animation1);
    }

    //비밀번호 인증 성공
    void success(){
        stopTimer();
        handler.removeMessages(0);
        isPinSuccess =true;
        txt_title1.setText("비밀번호 인증이 완료되었습니다.");
        twinkleTitle();

        // Reports success first, and the blockchain transaction runs only when the server answers
        // result 1. A non-1 answer is reported as kFAIL and a failed blockchain step as kFAIL_BC.
        // Every branch, network failure included, ends in finishAndRemoveTask and systemExit.
        APIClient.setAuth( idx, user, kSetAuthResult.kSUCCESS, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object result) {
                ResponseRoot resultData = (ResponseRoot)result;
                if(resultData != null && resultData.result == 1) {
                    new BlockchainFirstTransaction() {
                        @Override
                        public void receiveResult(Integer resultCode) {
                            if(resultCode == 1) {
                                String keyStorePath = getFilesDir() + "/keystore";
                                finishAndRemoveTask();
                                systemExit();
                            }
                            else {
                                APIClient.setAuth( idx, user, kSetAuthResult.kFAIL_BC, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
                                    @Override
                                    public void receiveResult(Object object) {
                                        finishAndRemoveTask();
                                        systemExit();
                                    }

                                    @Override
                                    public void failed(int errCode, String msg) {
                                        finishAndRemoveTask();
                                        systemExit();
                                    }
                                });
                            }
                        }
                    }.execute(getApplicationContext());
                }
                else
                    APIClient.setAuth( idx, user, kSetAuthResult.kFAIL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
                        @Override
                        public void receiveResult(Object object) {
                            finishAndRemoveTask();
                            systemExit();
                        }

                        @Override
                        public void failed(int errCode, String msg) {
                            finishAndRemoveTask();
                            systemExit();
                        }
                    });
            }

            @Override
            public void failed(int errCode, String msg) {
                finishAndRemoveTask();
                systemExit();
            }
        });

    }

    //비밀번호 인증 중단
    void stop(){
        // Reports kCANCEL; whether the call succeeds or fails, the flow moves on the same way.
        APIClient.setAuth( idx, user, kSetAuthResult.kCANCEL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object object) {
                finishAndRemoveTask();
                systemExit();
            }

            @Override
            public void failed(int errCode, String msg) {
                finishAndRemoveTask();
                systemExit();
            }
        });
    }

    //비밀번호 인증 실패
    void failure(){
        APIClient.setAuth( idx, user, kSetAuthResult.kFAIL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object object) {
                finishAndRemoveTask();
                systemExit();
            }

            @Override
            public void failed(int errCode, String msg) {
                finishAndRemoveTask();
                systemExit();
            }
        });
    }

    /**
     * Does not end the process itself; it hands over to getNextRequestAuthLog, which reaches
     * System.exit only through finishProcess when no further request is returned or the lookup
     * fails.
     */
    private void systemExit() {
        getNextRequestAuthLog();
    }

    private void dismissDialog() {
        if (onDialog){
            dialog.dismiss();
            onDialog = false;
        }
    }

    private void getNextRequestAuthLog() {

        // Clears every source of delayed callbacks (dialog, both timers, progress ticks) so none
        // fire after the activity has begun finishing.
        dismissDialog();

        stopTimer();
        stopFailTimer();

        if (handler != null) {
            handler.removeMessages(0);
        }

        ActivityCommonFunc.deleteNotification(context, 0);

        SharedPreferences prefs = context.getSharedPreferences("MSABER", MODE_PRIVATE);
        int userIndex = prefs.getInt("pref_idx", 0);

        // Asks the server for the next log entry of the user stored under pref_idx; a non-null
        // item means another request is waiting.
        APIClient.getLogDetailInfo( NetworkParam.logIndex(userIndex), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object result) {
                LogDetailInfo.LogDetailItem item = (LogDetailInfo.LogDetailItem)result;
                if (item != null) {

                    pushData = new Bundle();
                    pushData.putInt("idx", item.logIdx);
                    pushData.putInt("user", prefs.getInt("pref_user_" + item.code, 0));
                    pushData.putString("code", item.code);
                    pushData.putString("site", item.site);
                    pushData.putString("otp", item.otp);

                    dismissDialog();
                    finishAndRemoveTask();

                    // Runs 50 ms after finishAndRemoveTask has been issued. The next screen is the
                    // fingerprint dialog when pref_isFinger_<code> is true, otherwise a new
                    // instance of this PIN dialog, so queued requests are handled one after
                    // another.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intentAuth;
                            boolean isFinger = getApplicationContext().getSharedPreferences("MSABER", MODE_PRIVATE).getBoolean("pref_isFinger_"+pushData.getString("code"), false);
                            if ( isFinger)
                                intentAuth = new Intent(Activity_dialog_03_pin.this, Activity_dialog_02_fingerprint.class);
                            else
                                intentAuth = new Intent(Activity_dialog_03_pin.this, Activity_dialog_03_pin.class);

                            intentAuth.putExtras(pushData);
                            intentAuth.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // NO_HISTORY keeps the launched auth screen off the back stack once it
                            // is left.
                            intentAuth.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intentAuth);
                        }
                    }, 50);

                    return;
                }

                finishProcess();
            }

            @Override
            public void failed(int errCode, String msg) {
                finishProcess();
            }
        });
    }

    private void finishProcess() {

        // Reached when no further request exists or the lookup failed; the push alarm is started
        // again and the whole process is killed one second later.
        UtilClass.startPushServiceAlarm(context);  // 푸시 서비스 Alarm을 동작 시킨다.

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }

    private void startFailTimer() {
        isPinFailed = true;
        // Reused like mTimer, but a new TimerTask is built each time because a TimerTask can be
        // scheduled only once.
        if (mFailTimer == null) {
            mFailTimer = new Timer();
        }
        TimerTask failTask = new TimerTask() {
            @Override
            public void run() {
                failHandler.obtainMessage(1).sendToTarget();
            }
        };

        mFailTimer.schedule(failTask, 2000);  //1000*2 2second
    }


    public Handler failHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Runs on the main thread; cancels the fail timer before failure() reports kFAIL and
            // ends the flow.
            stopFailTimer();
            failure();
        }
    };

    private void stopFailTimer() {
        if (mFailTimer != null) {
            mFailTimer.cancel();
            mFailTimer = null;
        }
    }

    private ProgressBar progressBar;
    /**
     * Bar maximum and tick limit for handler: 950 ticks at 50 ms each come to 47.5 s.
     */
    private static final int PROGRESS_MAX = 950;
}
