/*
 * Last registration screen. After an online check it shows the layout and reads code and site from
 * LoginDataManager. onNext takes a View, so it can serve as a click handler: it shows a completion
 * toast, and one second later it schedules the push service alarm and ends the process.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Manager.LoginDataManager;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

public class Activity_login_07_end extends AppCompatActivity {

    Context context;
    String code, site;

    TextView txt_title;
    TextView txt_subtitle;

    @Override
    public void onBackPressed() {
        // Unlike the previous screen, back keeps its normal behaviour.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if(!UtilClass.isOnline(context)){
            Toast.makeText(context, "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            finish();
        }
        setContentView(R.layout.activity_login_07_end);

        txt_title = findViewById(R.id.txt_title);
        txt_subtitle = findViewById(R.id.txt_subtitle);

        code = LoginDataManager.getInstance().code;
        site = LoginDataManager.getInstance().site;

        SharedPreferences pref = context.getSharedPreferences("MSABER",MODE_PRIVATE);
    }

    public void onNext(View view){

        Toast.makeText(context, "Acme OTP 등록이 완료되었습니다.", Toast.LENGTH_LONG).show();
        // The 1000 ms delay gives the toast time to show before System.exit ends the process.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UtilClass.startPushServiceAlarm(context);
                System.exit(0);
            }
        }, 1000);
    }
}
