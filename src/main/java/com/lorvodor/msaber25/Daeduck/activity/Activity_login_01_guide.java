/*
 * Login guide screen that moves on to the ID step or back to the login intro with slide
 * animations, and needs a second back press within two seconds to leave.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.R;

public class Activity_login_01_guide extends AppCompatActivity {

    /**
     * Time of the last back press that only showed the warning. 0 makes the first press always
     * fall outside the window.
     */
    private long backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_01_guide);
    }

    public void onClickedNext(View pView) {
        Intent intent = new Intent(Activity_login_01_guide.this, Activity_login_02_id.class);
        // type "1" is the same extra that Activity_login_01_intro.onNext sends, so the ID step
        // opens the same way from both screens.
        intent.putExtra("type", "1");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }
    public void onClickedBack(View pView) {
        Intent intent = new Intent(Activity_login_01_guide.this, Activity_login_01_intro.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    @Override
    public void onBackPressed() {

        // Example: presses at 10,000 and 11,500 ms give a gap of 1500, so the second press exits.
        // A second press at 12,500 ms gives a gap of 2500, which re-arms the timer and shows the
        // Toast again. The 0 <= test also rejects negative gaps, as when the clock moves
        // backwards.
        long curTime = System.currentTimeMillis();
        long gapTime = curTime - backPressedTime;

        if(0 <= gapTime && 2000 >= gapTime) {
            super.onBackPressed();
        }
        else {
            backPressedTime = curTime;
            Toast.makeText(Activity_login_01_guide.this, "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }
    }
}
