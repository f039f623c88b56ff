/*
 * Asks for the current six-digit PIN of one registered site before it can be changed. Digit
 * buttons fill int_pin and tick checkboxes chk_pin0 to chk_pin5 in order, and the arrow key undoes
 * the last one. The sixth digit triggers pinCheck, which encrypts the entry with AESHelper and
 * compares it with the value stored under pref_pin_ plus the site code. On a match it puts code,
 * site and type "3" into LoginDataManager and opens Activity_login_03_pin; otherwise it shows a
 * message and clears every slot.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.Encrypt.AESHelper;

import java.util.Objects;

/*
    PIN 변경 : 현재 PIN 확인 후 Activity_login_03_pin (type "3") 으로 이동.
 */
public class Activity_main_02_pin extends AppCompatActivity {
    /**
     * Count of digits entered so far, from 0 to 6; it is also the index of the next slot in
     * int_pin and of the next checkbox to tick.
     */
    int cnt = 0;
    /**
     * -1 marks a slot that holds no digit yet.
     */
    int[] int_pin = {-1,-1,-1,-1,-1,-1};//초기화
    String code, site;
    Context context;

    /**
     * Kept so that the toast in pinCheck uses this activity as its context.
     */
    public Activity_main_02_pin() {
        context=this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_02_pin);

        code = getIntent().getStringExtra("code");
        site = getIntent().getStringExtra("site");
        ((TextView)findViewById(R.id.txt_site)).setText(site);
    }

    public void onBack(View view){
        finish();
    }

    public void onClickPin(View view){
        Button button = findViewById(view.getId());
        String pin = button.getText().toString();

        // The arrow key removes the last digit. When no digit has been entered, it does nothing.
        if(pin.equals("←")){
            if (cnt > 0) {
                cnt--;
                int_pin[cnt] = -1;
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(false);
            }
        }else{
            // Digits beyond the sixth are ignored, but pinCheck has already reset cnt by the time
            // another press could arrive.
            if(cnt<6) {
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(true);
                // The button's label must be a single digit, because parseInt throws on any other
                // text.
                int_pin[cnt] = Integer.parseInt(pin);
                cnt++;
            }
        }
        // Only a digit press can reach 6. For example, after five digits a sixth raises cnt to 6
        // and the check runs at once.
        if(cnt==6){
            pinCheck();
        }
    }//end onClickPin

    void pinCheck(){
        // Joins the six digits in order; for example, {1,2,3,4,5,6} gives "123456".
        String pin = int_pin[0]+""+int_pin[1]+""+int_pin[2]+""+int_pin[3]+""+int_pin[4]+""+int_pin[5];
        // The stored value is keyed by site code, so each registered site keeps its own PIN.
        String pref_pin = getSharedPreferences("MSABER", MODE_PRIVATE).getString("pref_pin_" + code, "");

        // Works by comparing ciphertexts instead of decrypting, which relies on AESHelper giving
        // the same output for the same input.
        if(Objects.equals(AESHelper.encryptString(pin), pref_pin)){
            LoginDataManager.getInstance().code = code;
            LoginDataManager.getInstance().site = site;
            LoginDataManager.getInstance().type = "3";

            Intent intent=new Intent(Activity_main_02_pin.this,Activity_login_03_pin.class);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_left);
            // Finishing this screen means that going back from the next screen does not return
            // here.
            finish();
        }else{
            Toast.makeText(context,"현재 비밀번호가 올바르지 않습니다.",Toast.LENGTH_SHORT).show();
            // A wrong PIN clears all six slots and checkboxes and resets cnt, so the user starts
            // over from the first digit.
            for (int i = 0; i < 6; i++) {
                int_pin[i] = -1;
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + i, "id", getPackageName()));
                chk_pin.setChecked(false);
            }
            cnt = 0;
        }
    }
}
