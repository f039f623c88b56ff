/*
 * Shows a full-screen barcode scanner built on the journeyapps CaptureManager and
 * DecoratedBarcodeView, and starts decoding as soon as it is created. Each lifecycle event is
 * forwarded to the manager. A flashlight button asks for the torch on or off. The torch callbacks,
 * not the button, update the icon and the on/off flag, so both follow the real torch state. Back
 * must be pressed twice within two seconds to leave, while the on-screen back button returns to
 * the ID login screen.
 */
package com.lorvodor.msaber25.Daeduck.QRCode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.activity.Activity_login_02_id;

public class CustomScannerActivity extends Activity implements DecoratedBarcodeView.TorchListener {
    protected final String TAG = CustomScannerActivity.class.getSimpleName();
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private ImageButton btnSwitchFlash;
    private Button btnSetting;
    private Boolean switchFlashlightButtonCheck; // true가 off 상태인 것 의미
    private final long FINISH_INTERVAL_TIME = 2000;
    private long backPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);
        switchFlashlightButtonCheck = true;

        btnSetting = findViewById(R.id.setting_btn);
        btnSwitchFlash = (ImageButton) findViewById(R.id.switch_flashlight);

        // Devices without a camera flash get no torch button, so switchFlashlight cannot be
        // pressed there.
        if (!hasFlash()) {
            btnSwitchFlash.setVisibility(View.GONE);
        }

        barcodeScannerView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);

        // Registered before decoding starts so onTorchOn/onTorchOff keep the button icon and flag
        // in step with the torch.
        barcodeScannerView.setTorchListener(this);

        capture = new CaptureManager(this, barcodeScannerView);

        // Scan options come from the launching intent and any saved state, and decode() then
        // begins scanning right away.
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        capture.decode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

        // 뒤로 버튼을 짧은 간격으로 두 번 눌러야 종료된다
        long tempTime = System.currentTimeMillis();
        // Example: a first press at 10,000 ms stores that time and shows the toast, because the
        // interval from 0 is far above 2000. A second press at 11,500 ms gives 1,500, which is
        // within the window, so the activity closes. The 0 <= check rejects a negative interval if
        // the clock moved backwards.
        long intervalTime = tempTime - backPressedTime;

        if (0 <= intervalTime && FINISH_INTERVAL_TIME >= intervalTime) {
            super.onBackPressed();
        } else {
            backPressedTime = tempTime;
            Toast.makeText(getApplicationContext(), "뒤로 버튼을 한번더 누르면 종료됩니다.", Toast.LENGTH_SHORT).show();
        }

    }

    public void onBack(View view) {
        Intent intent = new Intent(this, Activity_login_02_id.class);
        startActivity(intent);

        // Called after startActivity so the slide animation applies to this switch, and finish()
        // takes the scanner off the back stack.
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
        finish();
    }

    public void switchFlashlight(View view) {
        // The flag is only read here; onTorchOn/onTorchOff flip it once the torch actually
        // changes.
        if (switchFlashlightButtonCheck) {
            barcodeScannerView.setTorchOn();
        } else {
            barcodeScannerView.setTorchOff();
        }
    }

    private boolean hasFlash() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onTorchOn() {
        btnSwitchFlash.setImageResource(R.drawable.ic_flash_on_white_36dp);
        switchFlashlightButtonCheck = false;
    }

    @Override
    public void onTorchOff() {
        btnSwitchFlash.setImageResource(R.drawable.ic_flash_off_white_36dp);
        switchFlashlightButtonCheck = true;
    }

}
