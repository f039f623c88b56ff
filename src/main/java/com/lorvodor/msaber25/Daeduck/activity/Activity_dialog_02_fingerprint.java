/*
 * Shows a non-cancelable fingerprint dialog, even over the lock screen, for one pending
 * authentication request passed in the launch extras, and reports the outcome to the server
 * through APIClient.setAuth. The user is checked either with the platform FingerprintManager,
 * using an AndroidKeyStore key whose alias is the request code, or with the Spass SDK. onCreate
 * calls init, which builds the dialog and reads the request, and onResume starts validation. A
 * Handler then ticks once a second to fill the progress bar, re-arm the sensor and time out after
 * maxProgress ticks. Success, failure, cancel and timeout all end in endProcess, which asks the
 * server for the next pending request and either relaunches this activity for it or exits the
 * process.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainFirstTransaction;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.Object.ResponseRoot;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Activity_dialog_02_fingerprint extends AppCompatActivity {

    //----------------------------------------- 인증 정보
    Bundle data;
    /**
     * Log index of the request, taken from the "idx" extra and sent with every setAuth report,
     * together with user.
     */
    int idx;
    /**
     * Read from the "pref_user_" + code preference, defaulting to 0 when nothing is stored for
     * this code.
     */
    int user;
    /**
     * Keys every per-request preference lookup (user, site, Spass index) and also becomes the
     * keystore alias in AES_KEY_NAME.
     */
    String code;
    String site;
    String localOTP;
    String otp;

    //----------------------------------------- UI
    Button btnCancel;
    Button btnGotoPin;
    private Dialog dialog;

    TextView txt_title1;
    TextView txt_title2;
    TextView txt_site;

    private ProgressBar progressBar;
    /**
     * Ticks are one second apart and the first is sent at once, so count reaches 110 after about
     * 109 s and the next tick, at about 110 s, reports kFAIL; the bar's max equals this, so it is
     * full at timeout.
     */
    private static final int maxProgress = 110;
    /**
     * Number of handler ticks so far; it is reset to 0 only on timeout.
     */
    int count = 0;
    ImageView ani_finger;
    AnimationDrawable ani;
    
    //----------------------------------------- 변수

    Context context = this;
    boolean isSamsung = false; //삼성 기기 셋팅
    /**
     * Only when this is true does init probe Spass; nothing in this class sets it, so as written
     * isSamsung stays false and the platform path is used.
     */
    boolean useSamsung = false; //삼성 기기를 사용할것인지

    Handler handler;

    /**
     * Lets dismissDialog call dialog.dismiss at most once per shown dialog, because many teardown
     * paths call dismissDialog.
     */
    boolean onDialog;

    /**
     * Counts mismatched fingers; the attempt after it reaches 2 ends the session, so the third
     * failure gives up.
     */
    int failureCount = 0;
    /**
     * Latch that lets success() report only once, after which stop() and onNext do nothing; it is
     * never reset in this class.
     */
    Boolean isFingerSuccess = false;

    boolean isResumed = false;


    //-----------------------------------------  안드로이드 지문 인증
    private static String AES_KEY_NAME = "fingerprintkey";
    /**
     * Created lazily in authStart and reused across its repeated calls; every teardown cancels it
     * and sets it to null, so the next authStart gets a fresh one rather than a cancelled signal.
     */
    CancellationSignal cancellationSignal;

    //-----------------------------------------  삼성 기기
    private SpassFingerprint spassFingerprint;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        // Without extras, or without an "otp" extra, the request is abandoned with a toast, but
        // systemExit still runs so the next pending request, if any, gets shown; an IOException
        // from init is only printed.
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() == null) {
            Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
            finishAndRemoveTask();
            systemExit();
        } else {
            if (getIntent().getExtras().getString("otp") == null) {
                Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                finishAndRemoveTask();
                systemExit();
            } else {
                try {
                    init();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onUserLeaveHint()
    {
        // Leaving by the Home key or a similar user action reports kCANCEL and ends, just like the
        // cancel buttons.
        super.onUserLeaveHint();
        stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume; init must already have set ani and code, since startFingerValidate
        // starts the animation and the sensor.
        startFingerValidate();
    }

    public void onClose(View v){
        // Reports kCANCEL to the server through stop(); the dialog closes whether or not that call
        // succeeds.
        stop();
    }

    public void onCanceled(View v){
        stop();
    }

    /**
     * Switches to PIN entry: it tears down the ticker, sensor and dialog without reporting
     * anything, then forwards the same extras (including the site filled in by startFirstProcess)
     * to Activity_dialog_03_pin.
     */
    public void onNext(View v){
        if(isFingerSuccess) return;

        stopFingerprint();

        if (ani != null)
            ani.stop();
        if(handler != null)
            handler.removeMessages(0);
        dismissDialog();
        if(cancellationSignal != null){
            cancellationSignal.cancel();
            cancellationSignal = null;
        }


        Intent intent = new Intent(context, Activity_dialog_03_pin.class);
        intent.putExtras(data);

        // Keeps this activity's onUserLeaveHint from firing during the switch; without it stop()
        // would report kCANCEL for a request that is moving to PIN entry.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The PIN screen is not kept in the back stack once it is left.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        finish();
    }

    void init() throws IOException {

        failureCount = 0;

        // The handler must exist before startFingerprint sends its first tick.
        createHandler();

        if (useSamsung) {
            try {
                Spass mSpass = new Spass();
                mSpass.initialize(context);
                isSamsung = mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            } catch (SsdkUnsupportedException e) {
            } catch (UnsupportedOperationException e) {
            }
        }

        // The activity shows no content of its own; these flags wake the screen and place the
        // window over the keyguard, while the visible UI is the Dialog built below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        // Dialog 타이틀 제거
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);    // 잠금 화면 위 표시, 화면 켜진 상태 유지

        dialog = null;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_02_fingerprint);
        // Back cannot dismiss it, so only the buttons, success, failure or timeout end the dialog.
        dialog.setCancelable(false);
        dialog.show();

        onDialog = true;

        txt_title1 = (TextView) dialog.findViewById(R.id.txt_title1);
        txt_title2 = (TextView) dialog.findViewById(R.id.txt_title2);
        txt_site = (TextView) dialog.findViewById(R.id.txt_site);
        progressBar = (ProgressBar)dialog.findViewById(R.id.progressBar);
        btnGotoPin = (Button) dialog.findViewById(R.id.btnGotoPin);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        ani_finger = (ImageView) dialog.findViewById(R.id.img_fingerprint);

        // The same Bundle object is changed later (site may be added), and onNext forwards it as
        // it is then.
        data = this.getIntent().getExtras();

        // Hidden at first; the ticker shows them from the 11th tick, and failedFingerCheck shows
        // them at once.
        btnGotoPin.setVisibility(View.INVISIBLE);
        btnCancel.setVisibility(View.INVISIBLE);

        /** 첫 시작 **/
        startFirstProcess(data, false);

    }

    /**
     * init passes reCheck false, so the first validation is left to onResume; true would start the
     * sensor immediately.
     */
    private void startFirstProcess(Bundle data, Boolean reCheck){

        /** 기본 멘트 깜빡임 **/
        twinkleTitle();

        /** 기본 지문 셋팅 **/
        ani_finger.setBackgroundResource(R.drawable.anim_fingerprint);
        // The animation object is the background drawable just set, so it has to be fetched again
        // whenever the background resource changes.
        ani = (AnimationDrawable)ani_finger.getBackground();

        progressBar.setProgress(0);
        progressBar.setMax(maxProgress);

        idx = data.getInt("idx");
        code = data.getString("code");
        site = data.getString("site");
        otp = data.getString("otp");

        SharedPreferences pre = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        user = pre.getInt("pref_user_" + code, 0);

        // When the request carries no site, e.g. code "A", the site comes from "pref_site_A"
        // (empty if unset) and is written back into data so the PIN screen receives it too.
        if(site == null){
            site = pre.getString("pref_site_" + code, "");
            data.putString("site", site);   //처음 진입시
        }
        txt_site.setText(site);

        twinkleSite();

        // Each request code therefore uses its own keystore key.
        AES_KEY_NAME = code;

        if(reCheck)
            startFingerValidate();
    }

    /**
     * Sends the first tick at once, which starts the one-second loop, and then arms the sensor.
     */
    public void startFingerprint() {

        if (isSamsung) {
            //삼성 단말기
            if(handler!=null)
                handler.sendEmptyMessage(0);

            authStart_SAMSUNG();
        } else {
            try{
                //안드로이드
                if(handler!=null)
                    handler.sendEmptyMessage(0);
                authStart();
            }catch (Exception e){
                // Any exception from authStart, for example the cipher refusing to start with the
                // stored key, stops the ticker, resets the bar and shows the message that enrolled
                // biometrics have changed.
                if(progressBar!=null)
                    progressBar.setProgress(0);
                if(handler!=null)
                    handler.removeMessages(0);
                if(ani_finger!=null)
                    ani_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
                if(txt_title1!=null)
                    txt_title1.setText("등록된 생체정보가 변경되어");
                if(txt_title2!=null)
                    txt_title2.setText("생체인증이 불가능합니다.");
                // With the ticker stopped, the buttons are shown now, as failedFingerCheck does.
                btnGotoPin.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds a fingerprint session to the AndroidKeyStore secret key named AES_KEY_NAME by starting
     * an AES/CBC cipher in encrypt mode; the cipher in the result is never read, since success()
     * only reports the outcome.
     */
    private void authStart() throws
            CertificateException,
            NoSuchAlgorithmException,
            IOException,
            UnrecoverableKeyException,
            KeyStoreException,
            NoSuchPaddingException,
            InvalidKeyException {

        if(cancellationSignal == null)
            cancellationSignal = new CancellationSignal();

        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) { }

        FingerprintManager manager = getSystemService(FingerprintManager.class);

        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(AES_KEY_NAME, null);
        // With no key stored under this alias no session starts and nothing is shown; only the
        // ticker's timeout then ends the dialog.
        if(key == null)
            return;

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

        // Flags are 0, and callbacks arrive through a Handler created here on the UI thread, so
        // they may touch the views directly.
        manager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                success();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only lockout, timeout and user-cancel errors act; any other error code is
                // ignored and the ticker keeps running.
                if(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    // 지문 인식 너무 많이 해서 잠겼을때
                    Log.i("지문 인증", "지문 시도를 너무 많이 했다~~~~~~");
                    Toast.makeText(context, errString.toString(), Toast.LENGTH_SHORT).show();
                    failedFingerCheck();
                }else if(errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT){
                    Toast.makeText(context, errString.toString(), Toast.LENGTH_SHORT).show();
                    failedFingerCheck();

                }else if(errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED){
                    Toast.makeText(context, errString.toString(), Toast.LENGTH_SHORT).show();
                    failedFingerCheck();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Trace: first mismatch makes failureCount 1 and toasts "(1/3)", second makes it 2
                // with "(2/3)", third finds 2 and calls failedFingerCheck.
                if(failureCount == 2){
                    failedFingerCheck();
                }else{  //3회 미만 시도라면 재시도
                    failureCount++;
                    Toast.makeText(context, "일치하지 않는 지문입니다. (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();
                    setFinger_false();
                }

            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help messages flash the failure icon but never raise failureCount; they end the
                // session only after two real mismatches.
                if(failureCount == 2){
                    failedFingerCheck();
                }else{
                    Toast.makeText(context, helpString.toString(), Toast.LENGTH_SHORT).show();
                    setFinger_false();
                }
            }
        } , new Handler());

    }


    // 지문 인식 최대로 실패할 경우
    private void failedFingerCheck(){
        ani.stop();
        ani_finger.setBackgroundResource(R.drawable.icon_fingerprint_false);
        btnGotoPin.setVisibility(View.VISIBLE);
        btnCancel.setVisibility(View.VISIBLE);

        if(cancellationSignal != null){
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        txt_title1.setText("비밀번호로");
        txt_title2.setText("로그인하세요.");
        twinkleTitle();
    }



    /**
     * Shows the failure icon for 500 ms, then puts the animated drawable back and restarts it; ani
     * is reassigned because the background is a new drawable.
     */
    private void setFinger_false(){

        ani_finger.setBackgroundResource(R.drawable.icon_fingerprint_false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() { //실패 이미지 보여지고, 기존 이미지로 돌리기
                ani_finger.setBackgroundResource(R.drawable.anim_fingerprint);
                ani = (AnimationDrawable)ani_finger.getBackground();
                ani.start();
            }
        }, 500);
    }



    /**
     * Restricts identification to the finger index stored in "pref_spassIndex_" + code (0 if
     * unset); any exception from startIdentify is swallowed, so a failed start only ends by
     * timeout.
     */
    private void authStart_SAMSUNG()
    {
        spassFingerprint = new SpassFingerprint(context);
        
        SharedPreferences pre = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        
        ArrayList<Integer> index = new ArrayList<Integer>();
        index.add(pre.getInt("pref_spassIndex_" + code, 0));
        spassFingerprint.setIntendedFingerprintIndex(index);

        try {
            spassFingerprint.startIdentify(identifyListener_SAMSUNG);
        } catch (Exception e) {}
    }


    SpassFingerprint.IdentifyListener identifyListener_SAMSUNG = new SpassFingerprint.IdentifyListener()
    {
        @Override
        public void onReady() {}

        @Override
        public void onStarted() {}

        @Override
        public void onCompleted() {}

        @Override
        public void onFinished(int eventStatus)
        {
            // 0: 인증 성공, 16/12: 인증 실패, 51: 시도 횟수 초과
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                success();
            }
            else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED || eventStatus == 12) {
                // Unlike the platform path, the third Spass failure reports kFAIL right away
                // instead of offering PIN entry.
                if(failureCount == 2){
                    failure(kSetAuthResult.kFAIL);
                }else{
                    failureCount++;
                    try{ spassFingerprint.cancelIdentify(); }catch (Exception e){}
                    Toast.makeText(context, "지문오류 (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();
                    authStart_SAMSUNG();
                }
            }
            else if (eventStatus == 51) {
                try{ spassFingerprint.cancelIdentify(); }catch (Exception e){}
                Toast.makeText(context, "너무 많은 실패로 중단됩니다. 잠시 후 이용하세요.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Each tick raises count, shows the buttons after ten ticks, re-arms the sensor (restarting
     * Spass, or calling authStart again while no mismatch has occurred on models accepted by
     * UtilClass.isAfterModelGalaxy10), updates the bar and schedules the next tick in 1000 ms.
     */
    private void createHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.i("지문인증 핸들러", "count : " + count + "]\n\n\n");
                if (count < maxProgress) {
                    count++;

                    if(count > 10) {
                        btnGotoPin.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                    }

                    if (isSamsung) {
                        try { spassFingerprint.cancelIdentify();
                        } catch (Exception e) {}
                        authStart_SAMSUNG();
                    } else {
                        try{
                            if(UtilClass.isAfterModelGalaxy10() && failureCount == 0)
                                authStart();
                        }catch (Exception e){}
                    }

                    progressBar.setProgress(count);

                    // The null check means finishProcess, which sets handler to null, stops the
                    // loop even when a tick is already being handled.
                    if(handler!=null)
                        handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    count = 0;
                    if(handler != null)
                        handler.removeMessages(0);
                    failure(kSetAuthResult.kFAIL);
                }
            }
        };
    }

    /**
     * After a successful check it reports kSUCCESS; a null reply or result other than 1 is then
     * overwritten with kFAIL, otherwise BlockchainFirstTransaction runs and a runCode other than 1
     * is reported as kFAIL_BC. Every branch, network failure included, ends in endProcess.
     */
    void success()
    {
        if(isFingerSuccess) return;
        stopFingerprint();

        ani_finger.setBackgroundResource(R.drawable.icon_fingerprint_true);
        isFingerSuccess = true;

        txt_title1.setText("인증이");
        txt_title2.setText("완료되었습니다.");
        twinkleTitle();

        APIClient.setAuth(idx, user, kSetAuthResult.kSUCCESS, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object resultData) {
                ResponseRoot object = (ResponseRoot) resultData;
                if(object == null || object.result != 1) {
                    Log.i("인증 성공?", "setAuth 실패이다~~~~");
                    APIClient.setAuth(idx, user, kSetAuthResult.kFAIL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
                        @Override
                        public void receiveResult(Object resultData) {
                            endProcess();
                        }

                        @Override
                        public void failed(int cmd, String message) {
                            endProcess();
                        }
                    });
                } else {

                    new BlockchainFirstTransaction() {
                        @Override
                        public void receiveResult(Integer runCode) {
                            if(runCode == 1) {
                                Log.i("인증 성공?", "성공이다~~~~");
                                String keyStorePath = getFilesDir() + "/keystore";
                                endProcess();

                            }else {
                                Log.i("인증 성공?", "실패이다~~~~");
                                APIClient.setAuth(idx, user, kSetAuthResult.kFAIL_BC, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
                                    @Override
                                    public void receiveResult(Object resultData) {
                                        endProcess();
                                    }

                                    @Override
                                    public void failed(int cmd, String message) {
                                        endProcess();
                                    }
                                });
                            }
                        }
                    }.execute(getApplicationContext());
                }
            }

            @Override
            public void failed(int cmd, String message){
                endProcess();
            }
        });
    }

    /**
     * Stops the ticker and sensor first, so no tick re-arms the sensor after the dialog is gone,
     * then moves on to the next request.
     */
    private void endProcess(){
        stopFingerprint();
        dismissDialog();
        systemExit();
    }
    
    private void dismissDialog(){
        if(onDialog){
            dialog.dismiss();
            onDialog= false;
        }
    }

    void stop() {
        // Nothing to cancel once success is being reported.
        if(isFingerSuccess) return;
        // The server's answer is ignored; teardown happens whether the report succeeds or fails.
        APIClient.setAuth(idx, user, kSetAuthResult.kCANCEL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object resultData) {
                endProcess();
            }

            @Override
            public void failed(int cmd, String message){
                endProcess();
            }
        });
    }

    /**
     * Same as stop() but with the given result, e.g. kFAIL from the timeout or the third Spass
     * failure.
     */
    void failure(kSetAuthResult result){

        APIClient.setAuth(idx, user, result, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object resultData) {
                endProcess();
            }

            @Override
            public void failed(int cmd, String message){
                endProcess();
            }
        });
    }

    /**
     * Removes pending ticks before cancelling the sensor, so no tick can start it again.
     */
    private void stopFingerprint(){
        if(handler != null) {
            handler.removeMessages(0);
        }

        if (isSamsung) {
            try {
                if(spassFingerprint != null)
                    spassFingerprint.cancelIdentify();
            } catch (IllegalStateException e){}
        }else{
            if(cancellationSignal != null){
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }
    }

    private void startFingerValidate()
    {
        SharedPreferences pre = context.getSharedPreferences("MSABER", Context.MODE_PRIVATE);
        String userId = pre.getString("pref_id_" + code, "");

        localOTP = "567432";
        // Needs ani from startFirstProcess; startFingerprint then starts the ticker and the
        // sensor.
        ani.start();

        // A resume while the ticker runs drops its pending tick, so only one loop goes on.
        if(handler != null)
            handler.removeMessages(0);
        startFingerprint();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A destroy by the system stops the ticker and the sensor too, before the fields go.
        stopFingerprint();
        // The dialog belongs to this activity's window, so it is dismissed here if still shown.
        dismissDialog();

        isResumed = false;

        releaseMemories();

    }

    /**
     * Clears fields so the finished instance holds no request data, context or handler; afterwards
     * no method that uses them may run.
     */
    private void releaseMemories(){
        context = null;
        handler = null;
        data = null;
        code = null;
        site = null;
        localOTP = null;
        otp = null;
        spassFingerprint = null;
        ani = null;
    }

    //-------------------------------------------- 애니메이션
    private void twinkleTitle(){

        // Alpha from 0.3 to 1.0 over 100 ms, played 4 times in reverse mode, so about 420 ms
        // including the 20 ms offset; both title views share one Animation object.
        Animation animation = new AlphaAnimation(0.3f, 1.0f);

        animation.setDuration(100);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3);

        txt_title1.startAnimation(animation);
        txt_title2.startAnimation(animation);

    }


    private void twinkleSite(){

        // 500 ms per pass with 100 repeats, i.e. 101 passes or about 50.5 s of blinking site text.
        Animation animation = new AlphaAnimation(0.1f, 1.0f);

        animation.setDuration(500);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(100);

        txt_site.startAnimation(animation);

    }

    /**
     * 다음 인증 요청을 확인하고 없으면 종료 처리
     */
    private void systemExit()
    {
        getNextRequestAuthLog();
    }

    /**
     * Clears the sensor, ticker and dialog state, removes notification 0, then asks the server for
     * the log entry at the "pref_idx" preference; an entry relaunches this activity for it, and no
     * entry or a network failure ends the process.
     */
    private void getNextRequestAuthLog(){

        if(ani != null)
            ani.stop();
        if(handler != null)
            handler.removeMessages(0);

        failureCount = 0;

        if(cancellationSignal != null){
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

        dismissDialog();
        ActivityCommonFunc.deleteNotification(context, 0);
        APIClient.getLogDetailInfo(NetworkParam.logIndex(context.getSharedPreferences("MSABER", Context.MODE_PRIVATE).getInt("pref_idx", 0)), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object resultData) {

                LogDetailInfo.LogDetailItem object = (LogDetailInfo.LogDetailItem) resultData;

                if(object != null) {

                    // A new Bundle, separate from the field, so releaseMemories cannot clear it
                    // before the new activity reads it.
                    final Bundle data = new Bundle();
                    data.putInt("idx", object.logIdx);
                    data.putInt("user", getSharedPreferences("MSABER", Context.MODE_PRIVATE).getInt("pref_user_" + object.code, 0));
                    data.putString("code", object.code);
                    data.putString("site", object.site);
                    data.putString("otp", object.otp);

                    dismissDialog();
                    // Finishing first and launching 50 ms later lets the relaunched instance start
                    // its own dialog and Handler from scratch.
                    finish();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Activity_dialog_02_fingerprint.this, Activity_dialog_02_fingerprint.class);
                            intent.putExtras(data);

                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            startActivity(intent);
                            releaseMemories();
                        }
                    }, 50);

                } else {
                    finishProcess();
                }
            }

            @Override
            public void failed(int cmd, String message){
                finishProcess();
            }
        });

    }
    
    private void finishProcess(){
        // Scheduled before the exit, and the 1000 ms delay gives it time to be registered before
        // System.exit ends the whole process, including any callback still pending.
        UtilClass.startPushServiceAlarm(getApplicationContext());

        dismissDialog();

        handler = null;
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 1000);
    }
}
