/*
 * Collects a user ID, typed or filled from a scanned QR code, and asks the server whether it
 * belongs to an unblocked user. If so, it requests a certificate code, copies the returned account
 * fields into the LoginDataManager singleton, runs a BlockchainMakeUserAddresTask and moves on to
 * Activity_login_02_regcode. Control runs onNext → doNextProcess → getUserValidation callback →
 * generateCertCode callback → blockchain task callback, and each stage writes its own failure text
 * into txt_error. The three input fields share one TextWatcher, so any edit re-evaluates the Next
 * button and clears the previous error.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainMakeUserAddresTask;
import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.GenCertCode;
import com.lorvodor.msaber25.Daeduck.Object.UserValidation;
import com.lorvodor.msaber25.Daeduck.QRCode.CustomScannerActivity;
import com.lorvodor.msaber25.Daeduck.QRCode.QRCodeInfo;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

import java.util.Objects;

public class Activity_login_02_id extends AppCompatActivity {

    private Button btnNext;
    private Button btn_QRCode;
    private EditText edt_tel;
    private EditText edt_id;
    private EditText edt_name;
    /**
     * Shared error line: the failure paths of doNextProcess write here, and an edit in any of the
     * three fields clears it.
     */
    TextView txt_error;
    /**
     * Launch extra "type"; when it equals "2", both onBackPressed and onBack leave at once instead
     * of needing a double press or reopening the intro screen.
     */
    String type;

    boolean isEnableQRCode = false;

    /**
     * Counts failed user lookups for this activity instance; the fifth failure shows the exit
     * dialog instead of the retry dialog.
     */
    private int retryCount = 0;

    private static String key_name = KEYs.ARIA_KEY_NAME.getValue();

    /**
     * Time of the last unconfirmed back press, used by onBackPressed for its two-second
     * double-press window; 0 means no press yet.
     */
    private long backPressedTime = 0;
    Context context = this;

    /**
     * One instance is attached to all three fields, so typing in the tel or name field also
     * re-runs the ID-length check.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkFieldsForEmptyValues();
            txt_error.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //디바이스 문제 검사
        if(!UtilClass.isOnline(context)) {
            // With no network the activity shows a notice and calls finish(); finish() only
            // schedules the close, so the layout setup below still runs.
            Toast.makeText(context, "\ub514\ubc14\uc774\uc2a4 \ubb38\uc81c(\ub124\ud2b8\uc6cc\ud06c)\ub85c\n \uc885\ub8cc \ud569\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.activity_login_02_id);

        btnNext = (Button)findViewById(R.id.btn_next);
        edt_tel = (EditText)findViewById(R.id.edt_cd);
        edt_id = (EditText)findViewById(R.id.edt_id);
        edt_name = (EditText)findViewById(R.id.edt_pw);

        edt_tel.addTextChangedListener(textWatcher);
        edt_id.addTextChangedListener(textWatcher);
        edt_name.addTextChangedListener(textWatcher);

        txt_error = (TextView)findViewById(R.id.txt_error);

        type = getIntent().getStringExtra("type");

        // Starts disabled, then is re-evaluated against whatever the ID field holds right now.
        btnNext.setEnabled(false);
        checkFieldsForEmptyValues();

        if(isEnableQRCode) {
            startQRCodeReader();
        }
    }

    /**
     * Opens the ZXing scan screen with the custom capture activity and no beep; the result returns
     * through onActivityResult under IntentIntegrator.REQUEST_CODE, and Next stays disabled until
     * a valid code fills the fields.
     */
    private void startQRCodeReader() {
        btnNext.setEnabled(false);

        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(CustomScannerActivity.class);        // 커스텀 화면
        integrator.setBeepEnabled(false);                                   // 바코드 인식시 소리 여부

        integrator.initiateScan();      // 스캔화면 보여줌.
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        long intervalTime = currentTime - backPressedTime;

        // With type "2" back works at once. Otherwise a second press must come within 2000 ms: a
        // press at t=5000 (previous 0) gives 5000, stores 5000 and toasts, and a press at t=6500
        // gives 1500 and exits. The 0 <= bound rejects a negative interval if the clock moved
        // backwards.
        if(Objects.equals(type, "2")) {
            super.onBackPressed();
        } else {
            if (0 <= intervalTime && 2000 >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = currentTime;
                Toast toast = Toast.makeText(context, "\ub4a4\ub85c \ubc84\ud2bc\uc744 \ud55c\ubc88\ub354 \ub204\ub974\uba74 \uc885\ub8cc\ub429\ub2c8\ub2e4.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Public with a View parameter so it can act as a click handler; it only restarts the scan.
     */
    public void onQRcodeReader(View view) {
        startQRCodeReader();
    }

    public void onNext(View view) {
        doNextProcess();
    }

    /**
     * Only the trimmed ID is sent, with null for the other two userValidation parameters. The same
     * values object is reused for generateCertCode, so both requests name the same user.
     */
    private void doNextProcess() {

        String userid = edt_id.getText().toString().trim();

        final ContentValues values = NetworkParam.userValidation(userid, null, null);
        APIClient.getUserValidation(values, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object result) {

                final UserValidation userValidation = (UserValidation)result;

                // A null response and any isUser other than "1" are treated alike. Failures 1 to 4
                // show a dialog that only dismisses; the fifth, when retryCount reaches 5, shows
                // one whose button calls System.exit(0).
                if(userValidation == null || !userValidation.data.isUser.equals("1")) {
                    txt_error.setText("\uc2dc\uc2a4\ud15c\uc5d0 \ud574\ub2f9 \uacc4\uc815 \uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.");
                    retryCount++;
                    if(retryCount < 5) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("\uc0ac\uc6a9\uc790 \uc815\ubcf4 \uc624\ub958");
                        alert.setMessage("\ub4f1\ub85d\ub41c \uc815\ubcf4\uc640 \uc77c\uce58\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.\n\ub2e4\uc2dc \ud655\uc778 \ud6c4 \uc785\ub825\ud574 \uc8fc\uc138\uc694.");
                        alert.setCancelable(false);
                        alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.create().show();

                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle("\uc0ac\uc6a9\uc790 \uc815\ubcf4 \uc624\ub958");
                        alert.setMessage("5\ud68c \uc2e4\ud328\ud558\uc5ec \uc885\ub8cc\ud569\ub2c8\ub2e4.\n\ub2e4\uc2dc \uc2e4\ud589\ud558\uc5ec \uc9c4\ud589\ud574 \uc8fc\uc138\uc694.");
                        alert.setCancelable(false);
                        alert.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                        alert.create().show();
                    }
                } else {
                    // Only reached when isUser is "1", so this test in practice splits on
                    // isblocked: an unblocked user goes on to code generation, and a blocked one
                    // gets the server's description.
                    if(userValidation.data.isUser.equals("1") && !userValidation.data.isblocked) {
                        // 성공하면 인증코드 생성 호출
                        APIClient.generateCertCode(values, new NetworkRootCallback() {
                            @Override
                            public void receiveResult(Object object) {

                                GenCertCode result = (GenCertCode)object;
                                if(result != null && result.result == 1) {

                                    // The account fields are copied only after the cert code is
                                    // issued. name and phoneNumber are cleared and type is set to
                                    // "1"; the code screen reads these in onRetry and
                                    // onBackPressed.
                                    LoginDataManager.getInstance().index = userValidation.data.idx;
                                    LoginDataManager.getInstance().user = userValidation.data.usr;
                                    LoginDataManager.getInstance().code = userValidation.data.code;
                                    LoginDataManager.getInstance().site = userValidation.data.site;
                                    LoginDataManager.getInstance().usid = userid;
                                    LoginDataManager.getInstance().name = null;
                                    LoginDataManager.getInstance().phoneNumber = null;
                                    LoginDataManager.getInstance().type = "1";

                                    // 인증번호 입력받는 화면으로 이동.

                                    try {
                                        // The screen advances only when the task reports 1. Any
                                        // other value leaves the user here with the -800 text, and
                                        // an exception while starting the task gives -801.
                                        new BlockchainMakeUserAddresTask() {
                                            @Override
                                            public void receiveResult(Integer process) {

                                                if(process == 1) {

                                                    // Finishing here removes the ID screen from the back
                                                    // stack; the code screen's onBack starts a fresh
                                                    // instance to come back.
                                                    Intent intent = new Intent(Activity_login_02_id.this, Activity_login_02_regcode.class);
                                                    startActivity(intent);
                                                    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                                                    finish();
                                                } else {
                                                    txt_error.setText("\uc0dd\uccb4 \uc778\uc99d \ub4f1\ub85d \uc5d0\ub7ec] Code : -800 (\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.)");
                                                }

                                            }
                                        }.execute(Activity_login_02_id.this);
                                    } catch (Exception e) {
                                        txt_error.setText("\uc0dd\uccb4 \uc778\uc99d \ub4f1\ub85d \uc5d0\ub7ec] Code : -801 (\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.)");
                                    }


                                } else {
                                    txt_error.setText("\uc0dd\uccb4 \uc778\uc99d \ub4f1\ub85d \uc5d0\ub7ec] Code : -700 (\uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.)");
                                }
                            }

                            @Override
                            public void failed(int code, String msg) {

                                txt_error.setText("\uc0dd\uccb4 \uc778\uc99d \ub4f1\ub85d \uc5d0\ub7ec. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.(code : " + code + ")");
                            }
                        });
                    } else {

                        // Shows the server's description and reports a failed login through
                        // setAuth. Both of its callbacks are empty, so the report's outcome never
                        // changes the screen.
                        txt_error.setText(userValidation.description);

                        // 계좌 정보 등록 상태 업데이트
                        APIClient.setAuth(0, userValidation.data.usr, kSetAuthResult.kFAIL, kSetAuthType.kLOGIN, context, new NetworkRootCallback() {
                            @Override
                            public void receiveResult(Object object) {

                            }

                            @Override
                            public void failed(int code, String msg) {

                            }
                        });
                    }
                }
            }

            @Override
            public void failed(int code, String msg) {
                // A transport failure reuses the not-found text but, unlike a null response, does
                // not increase retryCount or show a dialog.
                txt_error.setText("\uc2dc\uc2a4\ud15c\uc5d0 \ud574\ub2f9 \uacc4\uc815 \uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc\ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc5ec \uc8fc\uc2ed\uc2dc\uc624.");
            }
        });
    }

    /**
     * With type "2" this is a plain back press; otherwise it reopens the intro screen with a
     * reverse slide and closes this one.
     */
    public void onBack(View view) {
        if(Objects.equals(type, "2")) {
            super.onBackPressed();
        } else {
            startActivity(new Intent(this, Activity_login_01_intro.class));
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }
    }

    /**
     * Only the ID field decides, and it is not trimmed: more than four characters enables Next.
     * For example "abcd" keeps it off, while "abcde" or "abcd " turns it on.
     */
    private void checkFieldsForEmptyValues() {
        Button b = (Button) findViewById(R.id.btn_next);

        if(edt_id.getText().toString().length() > 4) {
            b.setEnabled(true);
        } else {
            b.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the scanner's request code is handled; all other results go to the superclass.
        if(requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

            // 스캔 결과 확인

            if(result == null || result.getContents() == null) {
                // A null result or null contents count as a cancelled scan.
                Toast.makeText(this, "QRCode\uac00 \ucde8\uc18c\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();

            } else {
                if(result.getContents() != null) {
                    String QRCode = result.getContents();
                    if(!QRCode.isEmpty()) {
                        try {
                            // The scanned text must be Base64 of JSON. Bad Base64 throws into the
                            // outer catch and falls through to the invalid-code toast; new String
                            // here uses the platform default charset.
                            final String json = new String(Base64.decode(QRCode, Base64.DEFAULT));

                            // The JSON is checked before it is mapped onto QRCodeInfo, so
                            // malformed text is rejected early.
                            if(isJSONValid(json)) {
                                if(!json.isEmpty()) {
                                    try {
                                        Gson gson = new Gson();
                                        QRCodeInfo qrcode = gson.fromJson(json, QRCodeInfo.class);
                                        // Only data that passes isValidData fills the fields and
                                        // enables Next; the user still has to press Next. The
                                        // return skips the invalid-code toast below.
                                        if(qrcode.isValidData()) {
                                            // 원한다면 최신의 계좌 상태를 조회한 후 자동으로 로그인 해도 됨.
                                            // 그러나 한번 더 사용자의 인증과정을 거치면 더욱 안전하게 보안을 유지할 수 있음.

                                            edt_id.setText(qrcode.userid);
                                            edt_name.setText(qrcode.name);
                                            edt_tel.setText(qrcode.tel);

                                            btnNext.setEnabled(true);

                                            return;
                                        }
                                    } catch (JsonSyntaxException newe) {
                                        Log.e("QRCode err", newe.getLocalizedMessage());
                                    }
                                }
                            }

                        } catch (Exception e) {
                            Log.e("QRCode", "\uc720\ud6a8\ud558\uc9c0 \uc54a\uc740 QRCode : " + e.getLocalizedMessage());
                        }
                    }

                }

                // Reached by every path that did not return: empty contents, bad Base64, invalid
                // JSON, a Gson syntax error, any other exception, or data failing isValidData.
                Toast.makeText(this, "QR \ucf54\ub4dc\uac00 \uc720\ud6a8\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses into a generic Object and returns false only when Gson throws JsonSyntaxException.
     * Other exceptions propagate to the caller, where onActivityResult's outer catch handles them.
     */
    public static boolean isJSONValid(String s) {
        Gson gson = new Gson();
        try {
            gson.fromJson(s, Object.class);
        } catch(com.google.gson.JsonSyntaxException ex) {
            return false;
        }
        return true;
    }

}
