/*
 * Second login step. It takes a six-character verification code, typed or filled from an SMS
 * through the MessageListener callback, and checks it with checkCertNumber; on success it opens
 * Activity_login_03_pin and finishes. A java.util.Timer counts down MAX_LIMIT seconds and posts
 * each label update to the UI thread. Retry is enabled when time runs out or a check fails, and
 * onRetry asks for a new code and restarts the countdown. Both requests build their id, and
 * optionally name and phone, from the LoginDataManager singleton filled by the ID screen.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Manager.Interface.MessageListener;
import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.Manager.SMSReceiver;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.GenCertCode;
import com.lorvodor.msaber25.Daeduck.R;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Activity_login_02_regcode extends AppCompatActivity implements MessageListener {

    /**
     * Countdown length in seconds, 60 * 3 = 180. The label first shows the raw 180, and the first
     * tick, which runs at once, shows 02:59.
     */
    private final static int MAX_LIMIT = 60 * 3;


    // 남은 시간
    private TextView txRemainedDesc, txRemainedTime;
    /**
     * Seconds elapsed in the current countdown. It is incremented on the timer thread, and
     * stopTimer resets it to 0 so a restart counts from the full limit.
     */
    private int increaseCount = 0;

    private TextView txt_title1;
    private TextView txt_title2;

    private Button btnNext;
    private Button btnRetry;

    private EditText edtRegCode;

    private Timer timer;
    private TimerTask task;

    /**
     * Two-second window for the double back press in onBackPressed.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_02_regcode);

        // Registers with SMSReceiver so an incoming message reaches messageReceived. bindView must
        // run before startTimer, because the timer uses btnRetry and txRemainedTime.
        SMSReceiver.bindListener(this);
        bindView();
        startTimer();
    }

    private void bindView() {
        txRemainedDesc = (TextView)findViewById(R.id.txRemained);
        txRemainedTime = (TextView)findViewById(R.id.txTime);

        txt_title1 = (TextView)findViewById(R.id.txt_title1);
        txt_title2 = (TextView)findViewById(R.id.txt_title2);

        edtRegCode = (EditText)findViewById(R.id.edt_code);
        edtRegCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("\uc778\uc99d \ubc88\ud638", "\uc778\uc99d\ubc88\ud638 \uac1c\uc218 : " + count);

                // Enabled only at exactly six characters, counted before trimming. onNext trims
                // and checks again, so "12345 " enables the button but is then rejected with a
                // toast.
                if(s.length() == 6) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnRetry = (Button)findViewById(R.id.btn_retry);
        btnNext = (Button)findViewById(R.id.btn_next);
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - backPressedTime;

        // Same double-press rule as the ID screen, but the type is read from LoginDataManager,
        // which the ID flow sets to "1".
        if(Objects.equals(LoginDataManager.getInstance().type, "2")) {
            super.onBackPressed();
        } else {
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = currentTime;
                Toast toast = Toast.makeText(this, "\ub4a4\ub85c \ubc84\ud2bc\uc744 \ud55c\ubc88\ub354 \ub204\ub974\uba74 \uc885\ub8cc\ub429\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Whatever the type, this opens a fresh ID screen; the countdown stops in onDestroy after
     * finish().
     */
    public void onBack(View view) {
        startActivity(new Intent(this, Activity_login_02_id.class));
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }
    public void onRetry(View view) {

        // The request id is the stored usid plus the first five characters of a random UUID: usid
        // "user01" and UUID "3f2a9c1e-..." give "user013f2a9". Name and phone are sent only when
        // set, and the ID flow leaves both null.
        String guid = UUID.randomUUID().toString().substring(0, 5);

        Log.d("UUID", guid);

        ContentValues register = new ContentValues();
        register.put("id", LoginDataManager.getInstance().usid + guid);
        if(LoginDataManager.getInstance().name != null) register.put("name", LoginDataManager.getInstance().name);
        if(LoginDataManager.getInstance().phoneNumber != null) register.put("phone", LoginDataManager.getInstance().phoneNumber);

        APIClient.generateCertCode(register, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object object) {
                GenCertCode result = (GenCertCode)object;
                // Only result 1 restarts the countdown, which also disables Retry again; otherwise
                // the toast shows the result value or "null".
                if(result != null && result.result == 1) {
                    // 인증 타이머 재시작
                    startTimer();
                } else {
                    Toast.makeText(Activity_login_02_regcode.this, "\uc778\uc99d \ucf54\ub4dc\ub97c \uc0dd\uc131\ud558\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc138\uc694.(code : " + (result != null ? String.valueOf(result.result) : "null") + ")", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failed(int code, String msg) {

                Toast.makeText(Activity_login_02_regcode.this, "\uc778\uc99d \ucf54\ub4dc\ub97c \uc0dd\uc131\ud558\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc138\uc694.(code : " + code + ")", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onNext(View view) {
        String code = edtRegCode.getText().toString().trim();
        if(code.length() != 6) {
            Toast.makeText(this, "\uc778\uc99d\ucf54\ub4dc\ub294 6\uc790\ub9ac \uc785\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
            return;
        }

        // A new random suffix is drawn for this check, in the same usid-plus-five-characters form
        // that onRetry uses.
        String guid = UUID.randomUUID().toString().substring(0, 5);
        String id = LoginDataManager.getInstance().usid + guid;

        // 입력한 인증코드를 서버에서 검증
        ContentValues check = new ContentValues();
        check.put("id", id);
        check.put("certnum", code);

        APIClient.checkCertNumber(check, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object object) {
                // The callback object is unboxed straight to boolean; false and a transport
                // failure both lead to the same error dialog.
                boolean result = (boolean)object;
                if(result) {

                    txt_title1.setText("\uc778\uc99d\ubc88\ud638 \uc785\ub825\uc774");
                    txt_title2.setText("\uc644\ub8cc \ub418\uc5c8\uc2b5\ub2c8\ub2e4.");
                    twinkleTitle();

                    Intent intent = new Intent(Activity_login_02_regcode.this, Activity_login_03_pin.class);
                    startActivity(intent);
                    // The countdown stops before finish(), so no further ticks post label updates
                    // to the closing screen.
                    stopTimer();
                    finish();
                } else {
                    showCheckCertErrMsg();

                }
            }

            @Override
            public void failed(int code, String msg) {

                showCheckCertErrMsg();
            }
        });

    }

    /**
     * Enables Retry so a new code can be requested while the countdown is still running, then
     * shows a non-cancellable dialog whose button only dismisses it.
     */
    private void showCheckCertErrMsg() {

        btnRetry.setEnabled(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("\uc778\uc99d\ucf54\ub4dc \ud655\uc778");
        alert.setMessage("\uc778\uc99d \ucf54\ub4dc\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.");
        alert.setPositiveButton("\uc778\uc99d\ucf54\ub4dc \ud655\uc778", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alert.setCancelable(false);
        alert.create().show();

        return;
    }

    /**
     * Puts the SMS text into the code field unchanged; the watcher then enables Next only if the
     * text is exactly six characters.
     */
    @Override
    public void messageReceived(String message) {
        Log.i("SMS \uc218\uc2e0", message);

        edtRegCode.setText(message);
    }


    /**
     * 남은시간 갱신 표시
     */
    private void startTimer() {

        // Disables Retry and cancels any running countdown first, so only one TimerTask ticks and
        // increaseCount starts again at 0.
        btnRetry.setEnabled(false);
        // 타이머 쓰레드 중지
        stopTimer();

        txRemainedTime.setText("" + MAX_LIMIT + " \ucd08");

        task = new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer's background thread once a second. Tick 61 gives count 119, so
                // min 1 and sec 59, shown as 01:59.
                increaseCount++;

                int count = MAX_LIMIT - increaseCount;
                int min = count / 60;
                int sec = count % 60;

                final String finalMessage;
                // At count 0 (tick 180) the expiry text is shown, and stopping the timer and
                // enabling Retry are posted to the UI thread.
                if(count <= 0)
                {
                    finalMessage = "\uc778\uc99d \ubc88\ud638\ub97c \uc7ac\uc694\uccad\ud574\uc8fc\uc138\uc694.";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopTimer();
                            btnRetry.setEnabled(true);
                        }
                    });
                } else {
                    finalMessage = String.format("%02d:%02d", min, sec) + " \ucd08";
                }


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txRemainedTime.setText(finalMessage);
                    }
                });

            }
        };

        timer = new Timer();

        // Delay 0 and period 1000 ms: the first tick runs at once, then one per second.
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread so it posts no label updates after the activity is destroyed.
        stopTimer();
        super.onDestroy();
    }

    /**
     *  타이머 종료
     */
    private void stopTimer() {
        // The references are nulled after cancelling, so later calls skip both blocks and only
        // reset increaseCount.
        if(task != null) {
            task.cancel();
            task = null;
        }

        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        increaseCount = 0;
    }

    private void twinkleTitle() {
        // One Animation object runs on both titles. It plays four times in all (one plus three
        // repeats), alternating 0.3→1 and 1→0.3, each play lasting 100 ms.
        AlphaAnimation ani = new AlphaAnimation(0.3f, 1);   // 0.3~1까지만 수치만 가는것. 투명하다 -> 불투명한 상태.
        // duration
        ani.setDuration(100);
        // 시작 지연
        ani.setStartOffset(20);
        // 깜빡거릴때 어떻게 왔다갔다 할지. 역방향 재생(reverse), 다시 재생(restart)
        ani.setRepeatMode(Animation.REVERSE);
        // animation 횟수
        ani.setRepeatCount(3);

        txt_title1.startAnimation(ani);
        txt_title2.startAnimation(ani);
    }
}
