/*
 * Takes a second six-digit entry and compares it with the PIN the previous screen stored in
 * LoginDataManager. On a match it encrypts the PIN and saves it in private SharedPreferences under
 * a key built from code. Keypad input works as on the first PIN screen, and onClickPin calls
 * onNext once six digits are in. With type "3" the screen only saves and closes. Any other type
 * also clears the fingerprint flag and opens the fingerprint or process screen, while a mismatch
 * clears the entry for another try here.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;

import java.util.Objects;

public class Activity_login_04_pin_re extends AppCompatActivity {
    Button btn_next;
    TextView txt_title1, txt_title2, txt_error;
    int cnt = 0;
    int[] int_pin = {-1, -1, -1, -1, -1, -1};//초기화
    /**
     * pin holds the first entry from the singleton and is replaced by its encrypted form once
     * confirmed.
     */
    String pin, code, site, usid,type;
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;
    Context context;

    public Activity_login_04_pin_re() {
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!UtilClass.isOnline(context)) {
            Toast.makeText(context, "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.activity_login_04_pin_re);
        btn_next=(Button)findViewById(R.id.btn_next);
        txt_error=(TextView)findViewById(R.id.txt_error);
        txt_title1=(TextView)findViewById(R.id.txt_title1);
        txt_title2=(TextView)findViewById(R.id.txt_title2);

        code = LoginDataManager.getInstance().code;
        site = LoginDataManager.getInstance().site;
        usid = LoginDataManager.getInstance().usid;
        type = LoginDataManager.getInstance().type;
        pin=LoginDataManager.getInstance().pin;

        // For type "3" the next button gets a different label; onNext and both back handlers
        // branch on the same value.
        if(Objects.equals(type, "3")){
            btn_next.setText("수정 완료");
        }

        twinkleTitle();
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        if(Objects.equals(type, "3")){
            Intent intent=new Intent(Activity_login_04_pin_re.this,Activity_main_02_pin.class);
            intent.putExtra("code",code);
            intent.putExtra("site",site);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            finish();
            return;
        }

        // Same double-press exit as the first PIN screen: a second press within 2000 ms closes it,
        // otherwise the time is recorded and a toast shown.
        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            super.onBackPressed();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onNext(View view) {
        // Rebuilds the second entry as text, e.g. slots {4,0,0,1,2,3} give "400123", so string
        // equality can compare it with the first.
        String pwd_re = int_pin[0] + "" + int_pin[1] + "" + int_pin[2] + "" + int_pin[3] + "" + int_pin[4] + "" + int_pin[5];
        if (Objects.equals(pin, pwd_re)) {
            //로그인을 이제 시작하면 됨.
            pin= AESHelper.encryptString(pin);

            // Only this activity's pin field now holds the encrypted text; LoginDataManager.pin is
            // not changed here. Each code has one "pref_pin_" entry, so confirming again for the
            // same code overwrites it.
            SharedPreferences sharedPref = getSharedPreferences("MSABER", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("pref_pin_" + code, pin);

            // Type "3" saves the new PIN and closes without starting another screen.
            if(Objects.equals(type, "3")){
                editor.apply();
                finish();
            }else{
                // 로그인 첫번 째에는 핑거프린트 사용 안함
                editor.putBoolean("pref_isFinger_" + code, false);

                Intent intent;
                // The fingerprint screen is chosen only on API 23 or later and only when
                // UtilClass.isFingerprint returns true; otherwise the process screen follows.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (UtilClass.isFingerprint(this)) {
                        //핑거프린트
                        intent = new Intent(this, Activity_login_05_fingerprint.class);
                    } else {
                        intent = new Intent(this, Activity_login_06_process.class);
                    }
                } else {
                    intent = new Intent(this, Activity_login_06_process.class);
                }

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the next screen already sees the PIN and the flag.
                editor.apply();
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
                finish();
            }
        } else {
            //핀이 다를 경우 처음으로
            Toast.makeText(context, "패스워드가 올바르지 않습니다.", Toast.LENGTH_LONG).show();
            // On a mismatch the user stays on this screen, and the first entry in pin is kept, so
            // only the confirmation is repeated.
            btn_next.setEnabled(false);
            for (int i = 0; i < 6; i++) {
                // Slots are reset to 0 here rather than -1; with cnt back at 0, new digits
                // overwrite them from the first slot.
                int_pin[i] = 0;
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + i, "id", getPackageName()));
                chk_pin.setChecked(false);
            }//end for
            cnt = 0;
        }
    }

    /**
     * Unlike the first PIN screen, returning to the ID step here leaves LoginDataManager.pin as it
     * is.
     */
    public void onBack(View view){
        if(Objects.equals(type, "3")){
            Intent intent=new Intent(Activity_login_04_pin_re.this,Activity_main_02_pin.class);
            intent.putExtra("code",code);
            intent.putExtra("site",site);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            finish();
        }else {
            Intent intent = new Intent(Activity_login_04_pin_re.this, Activity_login_02_id.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            finish();
        }
    }

    public void onClickPin(View view) {
        Button button = findViewById(view.getId());
        String piece = button.getText().toString();
        // "←" removes the last digit; any other label is parsed into slot cnt and checks the
        // matching chk_pin checkbox.
        if (piece.equals("←")) {
            if (cnt > 0) {
                cnt--;
                int_pin[cnt] = -1;
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(false);
            }
        } else {
            if (cnt < 6) {
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(true);
                int_pin[cnt] = Integer.parseInt(piece);
                cnt++;
            }
        }

        // The sixth digit triggers the comparison immediately; with fewer digits the error text is
        // cleared and the next button stays disabled.
        if (cnt == 6) {
            btn_next.setEnabled(true);
            onNext(btn_next);
        } else {
            txt_error.setText("");
            btn_next.setEnabled(false);
        }
    }

    private void twinkleTitle() {
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(100);
        animation.setStartOffset(20); // start animation after 20 milliseconds
        animation.setRepeatMode(Animation.REVERSE);// reverse animation at the end so the title will fade back in
        animation.setRepeatCount(3);
        txt_title1.startAnimation(animation);
        txt_title2.startAnimation(animation);
    }

    /**
     * Read once, when the class is initialized, from the KEYs constant ARIA_KEY_NAME.
     */
    private static String key_name=KEYs.ARIA_KEY_NAME.getValue();
}
