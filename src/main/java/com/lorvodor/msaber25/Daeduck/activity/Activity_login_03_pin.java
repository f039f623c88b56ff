/*
 * Collects a six-digit PIN from keypad buttons, checks one of six checkboxes per digit, and passes
 * the joined digits to the confirmation screen through the LoginDataManager singleton. onCreate
 * reads code, site and type from that singleton. onClickPin fills or clears slots and calls onNext
 * itself once the sixth digit arrives. Back navigation depends on type: "3" returns to
 * Activity_main_02_pin, any other value goes to the ID screen or uses a double-press exit.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.Intent;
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
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.Objects;

public class Activity_login_03_pin extends AppCompatActivity {
    Button btn_next;
    TextView txt_title1, txt_title2 ,txt_title3, txt_error;
    /**
     * Number of digits entered and the index of the next free slot, kept between 0 and 6.
     */
    int cnt = 0;
    /**
     * One entry per digit; -1 marks an empty slot.
     */
    int[] int_pin = {-1,-1,-1,-1,-1,-1};//초기화
    String code, site, pswd,type;
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;
    Context context;

    public Activity_login_03_pin() {
        // Set at construction, so the Context already exists when onCreate uses it for the network
        // check.
        context=this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        if(!UtilClass.isOnline(context)){
            Toast.makeText(context,"디바이스 문제(네트워크)로\n 종료 합니다.",Toast.LENGTH_LONG).show();
            finish();
        }

        setContentView(R.layout.activity_login_03_pin);
        btn_next=(Button)findViewById(R.id.btn_next);
        txt_title1=(TextView)findViewById(R.id.txt_title1);
        txt_title2=(TextView)findViewById(R.id.txt_title2);
        txt_title3=(TextView)findViewById(R.id.txt_title3);
        txt_error=(TextView)findViewById(R.id.txt_error);

        code = LoginDataManager.getInstance().code;
        site = LoginDataManager.getInstance().site;
        type = LoginDataManager.getInstance().type;

        twinkleTitle();
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        // Type "3" always returns to Activity_main_02_pin with code and site, bypassing the
        // double-press exit.
        if(Objects.equals(type, "3")){
            Intent intent=new Intent(Activity_login_03_pin.this,Activity_main_02_pin.class);
            intent.putExtra("code",code);
            intent.putExtra("site",site);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            finish();
            return;
        }

        // Example: backPressedTime starts at 0, so the first press gives a large interval, shows
        // the toast and records the time; a second press 1500 ms later is within 2000 and closes
        // the screen.
        if(0<= intervalTime && FINISH_INTERVAL_TIME>=intervalTime){
            super.onBackPressed();
        }else{
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onNext(View view){
        // Joins the slots as text, e.g. {1,2,3,4,5,6} gives "123456"; an empty slot would add
        // "-1".
        String pin = int_pin[0]+""+int_pin[1]+""+int_pin[2]+""+int_pin[3]+""+int_pin[4]+""+int_pin[5];
        Intent intent=new Intent(Activity_login_03_pin.this,Activity_login_04_pin_re.class);
        // The confirmation screen reads this value back from the singleton to compare the second
        // entry.
        LoginDataManager.getInstance().pin=pin;
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    public void onBack(View view){
        if(Objects.equals(type, "3")){
            Intent intent=new Intent(Activity_login_03_pin.this,Activity_main_02_pin.class);
            intent.putExtra("code",code);
            intent.putExtra("site",site);
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            finish();
        }else{
            Intent intent=new Intent(Activity_login_03_pin.this,Activity_login_02_id.class);
            // Clears the stored PIN before returning to the ID step; the type "3" branch leaves it
            // unchanged.
            LoginDataManager.getInstance().pin="";
            startActivity(intent);
            overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            finish();
        }
    }

    public void onClickPin(View view){
        // The button label drives the action: "←" deletes, any other label is parsed as a digit,
        // so a non-numeric label makes Integer.parseInt throw NumberFormatException.
        Button button = findViewById(view.getId());
        String pin = button.getText().toString();


        if(pin.equals("←")){

            if (cnt > 0) {
                cnt--;
                int_pin[cnt] = -1;
                // Checkboxes are found by name, chk_pin0 to chk_pin5, matching the slot index.
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(false);
            }
        }else{
            if(cnt<6) {
                CheckBox chk_pin = (CheckBox) findViewById(getResources().getIdentifier("chk_pin" + cnt, "id", getPackageName()));
                chk_pin.setChecked(true);
                int_pin[cnt] = Integer.parseInt(pin);
                cnt++;
            }
        }
        // The sixth digit advances at once, so the next button is enabled only briefly before
        // onNext runs.
        if(cnt==6){
            btn_next.setEnabled(true);
            onNext(btn_next);
        }else{
            txt_error.setText("");
            btn_next.setEnabled(false);
        }
    }//end onClickPin

    private void twinkleTitle() {
        // One animation object is shared by all three titles so they flash together: after a 20 ms
        // delay, four 100 ms passes (the first plus three reversed repeats) between 30% and full
        // opacity.
        Animation animation = new AlphaAnimation(0.3f, 1.0f);
        animation.setDuration(100);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(3);
        txt_title1.startAnimation(animation);
        txt_title2.startAnimation(animation);
        txt_title3.startAnimation(animation);
    }

}
