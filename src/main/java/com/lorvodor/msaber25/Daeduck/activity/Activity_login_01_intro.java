/*
 * Terms-and-permissions screen at the start of login. The Next button is enabled only while the
 * terms checkbox is ticked. When the screen is created it runs a fixed chain: the overlay
 * permission prompt, then the whitelist check with its own prompt, then
 * PermissionManager.requestPermission. If the user goes to the overlay settings screen,
 * onActivityResult picks the chain up again at the whitelist step.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.DialogResultInterface;
import com.lorvodor.msaber25.Daeduck.common.Permission.PermissionManager;

public class Activity_login_01_intro extends AppCompatActivity {

    CheckBox chk_terms;
    Button btn_next;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_01_intro);

        chk_terms = (CheckBox)findViewById(R.id.chk_terms);
        btn_next = (Button)findViewById(R.id.btn_next);
        // Starts disabled because the checkbox is expected to start unticked. The click listener
        // then keeps the button in step with each tap.
        btn_next.setEnabled(false);
        chk_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox ch_box =(CheckBox)v;

                if(ch_box.isChecked()){
                    btn_next.setEnabled(true);
                }
                else{
                    btn_next.setEnabled(false);
                }
            }
        });

        PermissionManager.overlayPermission(this, new DialogResultInterface.OnClickListenerWithIntent() {
            @Override
            public void onClick(DialogInterface dialog, Intent intent) {
                // A non-null Intent means a settings screen must be opened, and the chain goes on
                // in onActivityResult. A null Intent moves straight to the next step.
                if (intent != null) {
                    startActivityForResult(intent, PermissionManager.REQUEST_CODE);
                } else {
                    checkWhiteList();
                }
            }
        }, new DialogResultInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                checkWhiteList();
            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system restores the checkbox state after onCreate has disabled the button, so the
        // button is set again here from the restored checkbox.
        btn_next.setEnabled(chk_terms.isChecked());
    }

    /**
     * Both answers to the whitelist prompt, confirm and cancel, lead to requestPermission, so the
     * permission request runs whatever the user picks.
     */
    private void checkWhiteList(){
        if (!PermissionManager.isWhiteListing(this)) {
            PermissionManager.regDeviceToWhiteList(this, new DialogResultInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PermissionManager.requestPermission(Activity_login_01_intro.this);
                }
            }, new DialogResultInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PermissionManager.requestPermission(Activity_login_01_intro.this);
                }
            });
        }else {
            PermissionManager.requestPermission(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("App",  "OnActivity Result.");
        switch (requestCode) {
            case PermissionManager.REQUEST_CODE: {
                /*
                 * Check if Android Version is Marshmallow or above.
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only logs the overlay result. The chain goes on either way.
                    if (PermissionManager.canDrawOverlays(this)) {
                        Log.v("mSaber",  "Permission - Overlay Draw is granted...");
                    }else{
                        Log.v("mSaber",  "Permission - Overlay Draw is not granted...");
                    }
                }
            }break;

        }
        // Runs for every request code, not only the overlay one, so any result that comes back to
        // this activity moves the chain on.
        checkWhiteList();
    }

    public void onNext(View view) {
        Intent intent = new Intent(Activity_login_01_intro.this, Activity_login_02_id.class);
        intent.putExtra("type", "1");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    public void onAgree1(View view) {
        // This screen is not finished, so closing the agreement page returns here with the
        // checkbox state kept.
        Intent intent = new Intent(Activity_login_01_intro.this, Activity_login_01_intro_02_agree.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

}
