/*
 * Main screen that hosts the auth, log and settings fragments in contentContainer and switches
 * between them with BottomBar tabs, which also set the title. After setup it walks a permission
 * chain, first the overlay permission and then the whitelist check, and it clears notification 0.
 * When the current fragment is tagged "SUB", back behaves normally; otherwise a second press
 * within two seconds is needed to leave.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.DialogResultInterface;
import com.lorvodor.msaber25.Daeduck.common.Permission.PermissionManager;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_01_auth;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_02_log;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_03_set;

import java.util.Objects;

public class Activity_main_01_menu extends FragmentActivity {
    Context context;
    TextView txt_title;
    Button btn_back;

    /**
     * Window in milliseconds for the double-press exit.
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;

    /**
     * Created once and reused, so each tab switch reattaches the same fragment instances.
     */
    Fragment_01_auth fragmentAuth = new Fragment_01_auth();
    Fragment_02_log fragmentLog = new Fragment_02_log();
    Fragment_03_set fragmentSet = new Fragment_03_set();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_01_navigation);

        txt_title = findViewById(R.id.txt_title);
        btn_back = findViewById(R.id.btn_back);

        // The first fragment is added without a tag, so on back it counts as non-"SUB" and needs
        // the double press.
        initFragment();

        BottomBar bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                if (tabId == R.id.tab_fingerprint) {
                    ft.replace(R.id.contentContainer, fragmentAuth, "AUTH").commit();
                    txt_title.setText("인증");
                }
                else if (tabId == R.id.tab_verified_user) {
                    ft.replace(R.id.contentContainer, fragmentLog, "LOG").commit();
                    txt_title.setText("로그");
                }
                else if (tabId == R.id.tab_set) {
                    ft.replace(R.id.contentContainer, fragmentSet, "SET").commit();
                    txt_title.setText("설정");
                }
            }
        });

        checkOverlay();
        ActivityCommonFunc.deleteNotification(getApplicationContext(), 0);
    }

    /**
     * All three outcomes reach checkWhiteList: a null intent or a cancel calls it directly, and a
     * launched intent calls it through onActivityResult.
     */
    private void checkOverlay() {
        PermissionManager.overlayPermission(this,
            new DialogResultInterface.OnClickListenerWithIntent() {
                @Override
                public void onClick(DialogInterface dialog, Intent overlayAppIntent) {
                    if(overlayAppIntent != null) {
                        startActivityForResult(overlayAppIntent, PermissionManager.REQUEST_CODE);
                    }
                    else {
                        checkWhiteList();
                    }
                }
            },
            new DialogResultInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checkWhiteList();
                }
            }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay request code continues the chain.
        if (requestCode == PermissionManager.REQUEST_CODE) checkWhiteList();
    }

    private void checkWhiteList() {
        // Asks only when not already whitelisted; both listeners are empty, so the answer is not
        // acted on.
        if (!PermissionManager.isWhiteListing(this)) {
            PermissionManager.regDeviceToWhiteList(this,
                new DialogResultInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                new DialogResultInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }
            );
        }
    }

    public void initFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.contentContainer, fragmentAuth);
        ft.commit();
        txt_title.setText("AUTH");
    }

    @Override
    public void onBackPressed() {
        long tempTime = System.currentTimeMillis();
        long intervalTime = tempTime - backPressedTime;

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The initial fragment has a null tag, which Objects.equals handles without throwing.
        String tag = fragment.getTag();

        if(Objects.equals(tag, "SUB")) {
            super.onBackPressed();
        }
        else {
            // For example, presses at 0 and 1500 ms give 1500 ≤ 2000 and exit; a press at 2500 ms
            // resets the timestamp and shows the toast. Because backPressedTime starts at 0, the
            // first press always shows the toast, and the 0 ≤ check rejects negative intervals.
            if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
                super.onBackPressed();
            } else {
                backPressedTime = tempTime;
                Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes a View so it can be a click handler; it calls the framework back directly and skips
     * the double-press rule.
     */
    public void onBack(View view){
        super.onBackPressed();
    }
}
