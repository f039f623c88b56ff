/*
 * Runs the fingerprint-registration step of the login flow. Each resume checks for enrolled
 * fingerprints. It then starts either the Spass identify flow or a FingerprintManager
 * authentication over an AES cipher keyed by the login code. A success saves the fingerprint
 * settings under code-suffixed keys in the "MSABER" preferences and moves on to
 * Activity_login_06_process. Three failed touches switch the screen to a retry/cancel state. Both
 * paths share failureCount and the cancel logic in stopFingerprint, and onPause cancels any
 * pending scan so that no callback arrives while the screen is hidden.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;
import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class Activity_login_05_fingerprint extends AppCompatActivity {
    /**
     * Window in milliseconds within which a second back press leaves the screen.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Starts at 0, so the first press always gives an interval far above FINISH_INTERVAL_TIME and
     * only shows the toast.
     */
    private long backPressedTime = 0;

    private FingerprintManager fingerprintManager;
    private KeyStore mKeyStore;
    /**
     * Keystore alias for the AES key, set to the login code in onCreate, so each code gets its own
     * key entry.
     */
    private String AES_KEY_NAME = "";
    private SpassFingerprint spassFingerprint;

    Button btn_next, btn_fingerON, btn_fingerOFF, btn_cancel;
    AnimationDrawable ani;
    ImageView img_finger;
    TextView txt_title1, txt_title2;

    /**
     * Passed to every FingerprintManager authenticate call; stopFingerprint cancels it and
     * replaces it with a new one.
     */
    CancellationSignal cancellationSignal = new CancellationSignal();
    /**
     * isSamsung becomes true only when useSamsung is set and the Spass feature check succeeds in
     * init; it picks the scan path in both startFingerprint and stopFingerprint.
     */
    boolean isSamsung = false, useSamsung = false;
    /**
     * spassIndex and spassID are filled only by a Spass success; after a FingerprintManager
     * success, onNext saves their initial 0 and "".
     */
    int spassIndex = 0;
    String spassID = "", code, site;
    /**
     * Shared by both scan paths; it counts 0 to 2 and is reset to 0 on the third failure.
     */
    int failureCount = 0;

    Context context = this;
    boolean isFingerUsed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UtilClass.isOnline(context)) {
            Toast.makeText(context, "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.activity_login_05_fingerprint);


        // code keys both the keystore alias and the preference names written in onNext and
        // onCancel.
        code = LoginDataManager.getInstance().code;
        site = LoginDataManager.getInstance().site;

        AES_KEY_NAME = code;

        init();
    }

    void init() {
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_fingerON = (Button) findViewById(R.id.btn_fingerON);
        btn_fingerOFF = (Button) findViewById(R.id.btn_fingerOFF);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        txt_title1 = (TextView) findViewById(R.id.txt_title1);
        txt_title2 = (TextView) findViewById(R.id.txt_title2);
        img_finger = (ImageView) findViewById(R.id.img_fingerprint);

        twinkleTitle();

        if (useSamsung) {
            // Any SDK exception is swallowed and leaves isSamsung false, so the FingerprintManager
            // path is used instead.
            try {
                Spass mSpass = new Spass();
                mSpass.initialize(context);
                isSamsung = mSpass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);
            } catch (SsdkUnsupportedException e) {
            } catch (UnsupportedOperationException e) {
            }
        }

        // The store is only loaded later, in generateKey and authStart. If getInstance fails,
        // mKeyStore stays null and the exceptions from those calls end in the catch blocks of
        // startFingerprint.
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            Log.e("MSABER", "KeyStoreException : " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startFingerValidate();
    }

    @Override
    public void onPause() {
        // Cancels the scan before the activity is paused so that no authentication stays pending
        // in the background.
        stopFingerprint();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // Example: a press at t and another at t+1500 gives 1500 ≤ 2000 and exits. A second press
        // at t+2500 instead resets backPressedTime and shows the toast again. A negative interval
        // is handled like a first press.
        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            super.onBackPressed();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from success(). With code "A1" it writes "pref_spassID_A1", "pref_spassIndex_A1" and
     * "pref_isFinger_A1" = true, then replaces this screen with the process step.
     */
    public void onNext(View view) {
        SharedPreferences.Editor spEditor = getSharedPreferences("MSABER", MODE_PRIVATE).edit();
        spEditor.putString("pref_spassID_" + code, spassID);
        spEditor.putInt("pref_spassIndex_" + code, spassIndex);
        spEditor.putBoolean("pref_isFinger_" + code, true);
        spEditor.apply();

        Intent intent = new Intent(context, Activity_login_06_process.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    /**
     * Returns to the PIN step and finishes this screen, so back navigation does not come here
     * again.
     */
    public void onBack(View view) {
        Intent intent = new Intent(context, Activity_login_03_pin.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    /**
     * Asks before skipping fingerprint registration. "Yes" stores pref_isFinger_<code> = false and
     * continues to the process step; "No" just closes the dialog and leaves the screen as it is.
     */
    public void onCancel(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("지문등록 안함");
        alert.setMessage("[" + getResources().getString(R.string.app_name) + "] 앱에 지문등록을 하지 않을 경우 패스워드을 통해서만 인증이 가능하며 보안에 취약해 집니다.\n\n지문등록을 하지 않으시겠습니까?");
        alert.setCancelable(false);
        alert.setPositiveButton("네", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor spEditor = getSharedPreferences("MSABER", MODE_PRIVATE).edit();
                spEditor.putBoolean("pref_isFinger_" + code, false);
                spEditor.apply();

                Intent intent = new Intent(context, Activity_login_06_process.class);
                context.startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                finish();
            }
        });
        alert.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    public void onFingerprint(View view) {
        startFingerValidate();
    }

    private void startFingerValidate() {
        // The manager is fetched again on each check and kept in the field, because authStart uses
        // it to authenticate.
        fingerprintManager = getSystemService(FingerprintManager.class);
        if (fingerprintManager.hasEnrolledFingerprints()) {
            isFingerUsed = true;
            startFingerprint();
        } else {
            // With no enrolled fingerprint, the user can open the security settings or refuse
            // fingerprint use. The dialog cannot be dismissed without choosing.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle("지문등록 필요");
            alert.setMessage("지문이 등록되지 않습니다. 새로운 지문 등록을 위해 [지문설정]으로 이동하시기 바랍니다.\n");
            alert.setPositiveButton("지문설정", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            });
            alert.setNeutralButton("지문사용 안함", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing here leads into the same confirmation dialog that the cancel button
                    // shows.
                    isFingerUsed = false;
                    onCancel(btn_cancel);
                }
            });
            alert.setCancelable(false);
            alert.create().show();
        }
    }

    /**
     * Switches the UI to the scanning state: only the "off" button is shown, the fingerprint
     * animation runs and the titles blink. The chosen scan then starts.
     */
    public void startFingerprint() {
        btn_fingerON.setVisibility(View.GONE);
        btn_fingerOFF.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.GONE);
        img_finger.setBackgroundResource(R.drawable.anim_fingerprint);
        ani = (AnimationDrawable) img_finger.getBackground();
        ani.start();
        txt_title1.setText("지문센서에");
        txt_title2.setText("지문을 터치해 주세요.");
        twinkleTitle();

        if (isSamsung) {
            authStart_SAMSUNG();

        } else {
            try {
                // Key generation and authentication sit in separate try blocks, so authStart still
                // runs with any key already stored under the alias if generation throws.
                generateKey();

            } catch (Exception e) {
                Log.e("MSABER", "KeyStoreExcKeyStoreExceptioneption getnerateKey : " + e.getLocalizedMessage());
            }

            try {
                authStart();

            } catch (Exception e) {
                Log.i("MSABER", "test");
                Log.e("MSABER", "KeyStoreException - authStart : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Creates an AES/CBC/PKCS7 key in the Android keystore under AES_KEY_NAME. Because user
     * authentication is required, the key can be used only through a cipher authorized by a
     * fingerprint.
     */
    private void generateKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IOException, CertificateException {
        KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // A KeyStore instance has to be loaded before use; null means no input stream or password,
        // as the Android keystore needs.
        mKeyStore.load(null);
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(AES_KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        builder.setUserAuthenticationRequired(true);
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        keyGen.init(builder.build());
        keyGen.generateKey();
    }

    /**
     * Loads the key by alias and initialises an encrypting cipher with it. The cipher is wrapped
     * in a CryptoObject so that a successful touch authorizes that key. Callbacks are posted
     * through a Handler on the calling thread.
     */
    private void authStart() throws CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, KeyStoreException, NoSuchPaddingException, InvalidKeyException, SecurityException {
        mKeyStore.load(null);
        SecretKey key = (SecretKey) mKeyStore.getKey(AES_KEY_NAME, null);
        // When no key exists under the alias, the method returns without starting a scan, and the
        // scanning UI stays on screen.
        if (key == null) return;
        Cipher cipher = null;
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                byte[] b = new byte[16];
                Random rng = new Random();
                rng.nextBytes(b);
                success();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Cancelling from stopFingerprint produces FINGERPRINT_ERROR_CANCELED; it is
                // ignored so that pausing or pressing stop does not show the failure state.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    stopFingerprint();
                    failure();
                    Toast.makeText(context, errString, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // Example: the first bad touch moves the count 0→1 and shows "1/3", and the second
                // moves it 1→2 and shows "2/3". The third finds 2, shows "3/3", resets to 0,
                // cancels the scan and shows the failure UI.
                if (failureCount == 2) {
                    Toast.makeText(context, "오류 3/3", Toast.LENGTH_SHORT).show();
                    failureCount = 0;
                    stopFingerprint();
                    failure();
                } else {
                    failureCount++;
                    Toast.makeText(context, "오류 " + failureCount + "/3", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Hints from the sensor (such as a partial or dirty read) are only shown; the scan
                // keeps running.
                Toast.makeText(context, helpString, Toast.LENGTH_SHORT).show();
            }
        }, new Handler());
    }

    /**
     * Receives the outcome of each Spass identify call. Unlike the FingerprintManager path, each
     * failed touch ends the identify call, so the scan is restarted after a failed attempt.
     */
    SpassFingerprint.IdentifyListener identifyListener_SAMSUNG = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onFinished(int eventStatus) {
            if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                spassIndex = spassFingerprint.getIdentifiedFingerprintIndex();
                // The identified index picks this finger's unique ID from the registered list;
                // onNext saves both values.
                spassID = (String) spassFingerprint.getRegisteredFingerprintUniqueID().get(spassIndex);
                stopFingerprint();
                success();

            } else if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_FAILED) {
                // Same three-strike rule as the FingerprintManager callback. Below the limit, the
                // current identify call is cancelled and a new one is started.
                if (failureCount == 2) {
                    failureCount = 0;
                    stopFingerprint();
                    failure();
                } else {
                    failureCount++;
                    try {
                        spassFingerprint.cancelIdentify();
                    } catch (Exception e) {
                    }
                    Toast.makeText(context, "지문오류 (" + failureCount + "/3)", Toast.LENGTH_SHORT).show();
                    authStart_SAMSUNG();
                }

            } else if (eventStatus == 51) {
                // Ends the identify call and tells the user to wait, without showing the failure
                // UI or changing failureCount.
                try {
                    spassFingerprint.cancelIdentify();
                } catch (Exception e) {
                }
                Toast.makeText(context, "너무 많은 실패로 중단됩니다. 잠시 후 이용하세요.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onCompleted() {
        }
    };

    private void authStart_SAMSUNG() {
        // A new SpassFingerprint object is stored on each start, so stopFingerprint always cancels
        // the most recent identify call.
        spassFingerprint = new SpassFingerprint(context);
        if (spassFingerprint != null) {
            spassFingerprint.startIdentify(identifyListener_SAMSUNG);
        }
    }

    /**
     * Shows the completed state and enables the next button, then calls onNext right away, which
     * saves the settings and finishes this screen.
     */
    public void success() {
        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);
        btn_next.setEnabled(true);
        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani10));
        txt_title1.setText("지문등록이");
        txt_title2.setText("성공적으로 완료되었습니다.");
        onNext(btn_next);
    }

    /**
     * Brings back the retry ("on") and cancel buttons so the user can scan again or skip.
     */
    public void failure() {
        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
        txt_title1.setText("지문등록에");
        txt_title2.setText("실패했습니다.");
        twinkleTitle();
    }

    /**
     * Handler for the stop button: it resets the titles to the intro text and cancels the running
     * scan.
     */
    public void stop(View view) {
        btn_fingerOFF.setVisibility(View.GONE);
        btn_fingerON.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        img_finger.setBackground(getResources().getDrawable(R.drawable.icon_fingerprint_ani01));
        txt_title1.setText("사용자의 지문을 사용해");
        txt_title2.setText("생체인증서를 생성합니다.");
        stopFingerprint();
        twinkleTitle();
    }

    private void stopFingerprint() {
        if (isSamsung) {
            try {
                if (spassFingerprint != null) {
                    spassFingerprint.cancelIdentify();
                }
            } catch (IllegalStateException ise) {
            }

        } else {
            // A CancellationSignal stays cancelled once cancel() has run, so a fresh one is needed
            // for the next authenticate call.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
                cancellationSignal = new CancellationSignal();
            }
        }
    }


    /**
     * Fades both titles from 0.3 to full alpha in 100 ms after a 20 ms offset, repeated 3 times in
     * reverse. That gives four passes, about 420 ms in total.
     */
    private void twinkleTitle() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(100);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        txt_title1.startAnimation(anim);
        txt_title2.startAnimation(anim);
    }
}
