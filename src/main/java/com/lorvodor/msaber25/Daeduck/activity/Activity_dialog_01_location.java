/*
 * Runs the location-check step of an authentication request inside a non-cancelable dialog shown
 * over this activity, which is allowed to appear on the lock screen. onCreate continues only when
 * the launch extras carry an "otp" string. init then gathers extras and per-site preferences and
 * calls deviceCheckAsync, which chains a user-validation call, a log-index call and a set of
 * device checks. If every check passes, nextStepProcess starts one of four checks chosen by
 * locationtype: a short OTP progress animation, beacon ranging, a Wi-Fi scan or a GPS bounding
 * box, each racing a Handler timer that reports failure when it runs out. A passed check goes to
 * next(), which either hands the extras to a fingerprint or PIN activity or reports success; the
 * closing paths report a result through APIClient.setAuth and then exit the process.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.Object.UserValidation;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.OTP;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthResult;
import com.lorvodor.msaber25.Daeduck.global.kSetAuthType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class Activity_dialog_01_location extends AppCompatActivity implements BeaconConsumer {

    /**
     * The activity itself, used as the context for toasts, preferences and API calls.
     */
    Context context = this;
    /**
     * The launch extras. init adds wallet, site and user to them, and next() forwards the whole
     * bundle to the follow-up activity.
     */
    Bundle data;
    /**
     * Every visible view lives in this dialog; the activity sets no content view of its own.
     */
    private Dialog dialog;
    private BeaconManager beaconManager;
    private ProgressBar progressBar;
    TextView txt_title1, txt_title2, txt_site;
    Button btn_error;
    String id;
    String code;
    String site;
    String wallet;
    String username;
    String phonenum;
    String otp;
    String localOTP;
    String param1;
    String param2;
    String param3;
    /**
     * Meaning depends on locationtype: beacon id2 values (location1, location2), a Wi-Fi SSID
     * (location1), or GPS bounds (location1 minimum latitude, location2 minimum longitude,
     * location3 maximum latitude, location4 maximum longitude).
     */
    String location1;
    String location2;
    String location3;
    String location4;
    /**
     * Beacon distance limit; it is 10 when the extra is absent.
     */
    double distance;
    int user;
    /**
     * Compared with the server's log index in deviceCheckAsync and sent with every setAuth report.
     */
    int idx;
    /**
     * Chooses the toast text after a passed check and the follow-up activity in next(); 1 and
     * unlisted values end with success().
     */
    int authtype;
    int uidx;
    /**
     * Selects the check in nextStepProcess: 1 OTP, 2 beacon, 3 Wi-Fi, 4 GPS. Any other value
     * starts no check and no timer.
     */
    int locationtype;

    /**
     * onDialog is set once the dialog is shown and onBeacon once the beacon service is bound; the
     * teardown code only dismisses or unbinds what these flags say exists.
     */
    boolean onDialog, onBeacon, onReceiver;
    /**
     * Chosen by the failing branch of deviceCheckAsync and read by onClose: 5 opens Wi-Fi
     * settings, 6 Bluetooth settings, 7 location settings, 8 the update URL, and the default 1
     * only shows a cancel toast.
     */
    int closeType;

    //장치인증 설정 NAME
    private static String key_name = KEYs.ARIA_KEY_NAME.getValue();

    /**
     * Runs init only when extras exist and contain "otp". Otherwise it shows a toast, removes the
     * task and schedules process exit. The handler fields are built when the object is
     * constructed, so systemExit can clear them even though init never ran.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if( getIntent().getExtras() == null ){
                Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                this.finishAndRemoveTask();
                systemExit();
            }else{
                if( getIntent().getExtras().getString("otp") == null ){
                    Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                    this.finishAndRemoveTask();
                    systemExit();
                }else{
                    init();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds and shows the dialog, loads the request data and starts the device checks.
     */
    void init() throws IOException {
        //Dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window flags keep the screen on, turn it on and show the window over the keyguard,
        // so the request can appear while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog_01_location);
        // Not cancelable, so the back key cannot dismiss the dialog. It closes only through the
        // flow itself or onClose.
        dialog.setCancelable(false);
        txt_title1 = dialog.findViewById(R.id.txt_title1);
        txt_title2 = dialog.findViewById(R.id.txt_title2);
        txt_site = dialog.findViewById(R.id.txt_site);
        btn_error = dialog.findViewById(R.id.btn_error);
        progressBar = dialog.findViewById(R.id.progressBar);
        onDialog = false;
        onBeacon = false;
        onReceiver = false;
        closeType = 1;

        //Data
        data = getIntent().getExtras();
        idx = data.getInt("idx");
        authtype = data.getInt("authtype");
        locationtype = data.getInt("locationtype");
        otp = data.getString("otp");
        code = data.getString("code");
        param1 = data.getString("param1");
        param2 = data.getString("param2");
        param3 = data.getString("param3");
        location1 = data.getString("location1");
        location2 = data.getString("location2");
        location3 = data.getString("location3");
        location4 = data.getString("location4");
        // getDouble falls back to 10 when the key is missing.
        distance = data.getDouble("distance", 10);

        // Per-site values are stored under keys that end with code, so each site keeps its own
        // user, id, name, phone, site and wallet. Missing entries become 0 or "".
        SharedPreferences pref = context.getSharedPreferences("MSABER", MODE_PRIVATE);
        uidx = pref.getInt("pref_idx", 0);
        user = pref.getInt("pref_user_" + code, 0);
        id = pref.getString("pref_id_" + code, "");
        username = pref.getString("pref_uname_" + code, "");
        phonenum = pref.getString("pref_phone_" + code, "");
        site = pref.getString("pref_site_" + code, "");
        wallet = pref.getString("pref_wallet_" + code, "");
        data.putString("wallet", wallet);

        ContentValues params = new ContentValues();
        params.put("code", code);
        params.put("id", id);
        params.put("password", "");

        OTP otpInstance = new OTP();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("code", code);
        bundle.putString("password", "");
        // The OTP is built from id, code and an empty password. It is shown as the second title
        // line when locationtype is 1.
        localOTP = otpInstance.getOTP(bundle);

        data.putString("site", site);
        data.putInt("user", user);
        txt_site.setText(site);
        // The dialog is shown before any network call, so the user sees the site while validation
        // runs.
        dialog.show();

        twinkleTitle();
        onDialog = true;

        // The remaining flow is asynchronous and is driven from the callbacks started here.
        deviceCheckAsync();

    }

    /**
     * Same OTP computation as in init, but the bundle has no password key.
     */
    String getOTP(){
        OTP otpInstance = new OTP();

        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("code", code);

        return otpInstance.getOTP(bundle);
    }

    /**
     * Runs two server calls one after the other, then a fixed list of device checks. uidx is
     * copied into a local so the callback uses the value taken at call time.
     */
    void deviceCheckAsync() {
        int check_log_idx = uidx;

        APIClient.getUserValidation(NetworkParam.userValidation(id, username, phonenum), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object _o) {

                UserValidation validation = (UserValidation) _o;

                // A null validation ends the flow at once with a FAIL report.
                if (validation == null) {
                    failure(kSetAuthResult.kFAIL, "인증정보 없음");
                    return;
                }

                // The log index is fetched only after validation has succeeded. Its result must
                // equal idx for the checks to pass.
                APIClient.getLogIndex( NetworkParam.logIndex( check_log_idx ), new NetworkRootCallback() {
                    @Override
                    public void receiveResult(Object _o) {
                        // The cast requires the callback to deliver an Integer.
                        int _logIdx = (int) _o;
                        boolean returnCheck = false;

                        String _user = validation.data.isUser;


                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        // The first matching condition wins. For example, a rooted device with no
                        // network shows the rooting message, and closeType stays 1, so the button
                        // only closes. Only the branches with a settings screen or an update
                        // change closeType.
                        if (UtilClass.isRooting()) {
                            txt_title1.setText("루팅 문제로");
                            txt_title2.setText("인증이 불가능 합니다.");
                            btn_error.setText("닫기");
                        }else if (!UtilClass.isOnline(context)) {
                            txt_title1.setText("네트워크 문제로");
                            txt_title2.setText("인증이 불가능 합니다.");
                            btn_error.setText("네트워크 설정");
                            closeType = 5;
                        }else if (UtilClass.isChange(context)) {

                            txt_title1.setText("디바이스 정보 변경으로");
                            txt_title2.setText("인증이 불가능 합니다.");
                            btn_error.setText("닫기");

                        }else if (UtilClass.isUpdate(context)) {

                            txt_title1.setText("앱 버전이 다릅니다.");
                            txt_title2.setText("업데이트 하세요.");
                            btn_error.setText("업데이트");
                            closeType = 8;

                        }else if (idx != _logIdx) {

                            txt_title1.setText("사용자 정보가 일치하지 않아");
                            txt_title2.setText("인증이 불가능 합니다.");
                            btn_error.setText("닫기");

                        }else if (_user.equals("0")) {

                            txt_title1.setText("사용자 정보 변경으로");
                            txt_title2.setText("인증이 불가능 합니다.");
                            btn_error.setText("닫기");

                        }else if (locationtype == 2 && bluetoothAdapter == null) {

                            txt_title1.setText("인증을 위해서");
                            txt_title2.setText("블루투스가 필요합니다.");
                            btn_error.setText("닫기");

                        }else if (locationtype == 2 && !bluetoothAdapter.isEnabled()) {

                            txt_title1.setText("인증을 위해서");
                            txt_title2.setText("블루투스가 활성화 되어야 합니다.");
                            btn_error.setText("블루투스 설정");
                            closeType = 6;

                        }else if (locationtype == 3 && wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED ) {

                            txt_title1.setText("인증을 위해서");
                            txt_title2.setText("WIFI가 활성화 되어야 합니다.");
                            btn_error.setText("WIFI 설정");
                            closeType = 5;

                        }else if (locationtype == 4 && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                            txt_title1.setText("인증을 위해서");
                            txt_title2.setText("GPS가 활성화 되어야 합니다.");
                            btn_error.setText("GPS 설정");
                            closeType = 7;

                        }else {
                            // Reached only when no blocking condition matched.
                            returnCheck = true;
                        }

                        // On a failed check, the FAIL report is sent without exiting and the
                        // button is made visible, so the user can close or open the matching
                        // settings screen through onClose.
                        if (!returnCheck) {
                            btn_error.setVisibility(View.VISIBLE);
                            failureWithoutExit(kSetAuthResult.kFAIL, "인증 실패");
                        } else {
                            nextStepProcess();
                        }
                    }

                    @Override
                    public void failed(int err, String msg) {
                        failure(kSetAuthResult.kFAIL, "인증정보 없음");
                    }
                });

            }

            @Override
            public void failed(int err, String msg) {
                Toast.makeText(context, "인증정보 없음", Toast.LENGTH_SHORT).show();
                failure(kSetAuthResult.kFAIL, "인증정보 없음");
            }
        });
    }

    /**
     * Sets the status text for the chosen check and starts it. Each check ends in next() or
     * failure().
     */
    private void nextStepProcess(){

        switch (locationtype) {
            case 1:

                txt_title1.setText("사용자 확인중입니다.");
                txt_title2.setText(localOTP);

                otpCheck();

                break;

            case 2:
                txt_title1.setText("위치 확인중입니다.");
                txt_title2.setText("BLUETOOTH");

                beaconCheck();

                break;

            case 3:
                txt_title1.setText("위치 확인중입니다.");
                txt_title2.setText("WIFI");

                wifiCheck();

                break;

            case 4:
                txt_title1.setText("위치 확인중입니다.");
                txt_title2.setText("GPS");

                gpsCheck();
                break;
        }

        // Blinks the new titles again so the user notices the change.
        twinkleTitle();

    }

    /**
     * The OTP path checks nothing further. It only runs the progress animation and then calls
     * next().
     */
    void otpCheck() {
        otpHandler.sendEmptyMessage(0);
    }

    /**
     * A Handler built with no looper binds to the thread that creates the activity, so these
     * messages run on the UI thread alongside the views they update.
     */
    Handler otpHandler = new Handler() {

        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            // count rises by 2 every 10 ms, so about 50 messages fill the bar in roughly half a
            // second. count is reset so a later run starts from zero.
            if (count < 100) {
                count += 2;
                progressBar.setProgress(count);
                otpHandler.sendEmptyMessageDelayed(0, 10);
            } else {
                count = 0;
                if( authtype == 1){
                    Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "인증이 가능한 사용자입니다.", Toast.LENGTH_SHORT).show();
                }
                otpHandler.removeMessages(0);
                next();
            }
        }
    };

    /**
     * Replaced by the range notifier on the UI thread and read by beaconHandler on the same
     * thread, so the two never run at the same time.
     */
    private List<Beacon> beaconList = new ArrayList<>();

    /**
     * Ranging starts only after bind() connects the service and calls onBeaconServiceConnect. The
     * timer starts right away, so the first ticks may see an empty list.
     */
    void beaconCheck() {
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Adds a parser for this byte layout, so ranged beacons in that format are decoded and
        // expose the id2 used in beaconHandler.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));
        beaconManager.bind(this);
        beaconHandler.sendEmptyMessage(0);
        onBeacon = true;
    }

    /**
     * Polls beaconList every 100 ms for up to 100 ticks, which is about 10 seconds. A beacon whose
     * id2 equals location1 or location2 adds to dCnt when its distance is under the limit and
     * differs from the last accepted reading. Example with distance 10: readings 3.1, 3.1, 2.8,
     * 2.5 give dCnt 1, 1, 2, 3, and the third distinct reading passes the check.
     */
    Handler beaconHandler = new Handler() {

        int count = 0;
        int dCnt = 0;
        double dTmp = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);

                for (Beacon iBeacon : beaconList) {

                    if (iBeacon.getId2().toString().equals(location1) || iBeacon.getId2().toString().equals(location2)  ){

                        if( iBeacon.getDistance() < distance ){
                            // beaconList keeps its last contents between ticks, so without this
                            // comparison one stale reading would be counted on every tick.
                            if( dTmp != iBeacon.getDistance() ){
                                dTmp = iBeacon.getDistance();
                                dCnt++;
                            }
                        }
                        // Checked only while a matching beacon is in the list, so unrelated
                        // beacons cannot complete the check.
                        if( dCnt > 2 ){
                            count = 0;
                            if( authtype == 1){
                                Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                            }
                            beaconHandler.removeMessages(0);
                            next();

                            return;
                        }

                    }
                }
                beaconHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                // The timer ran out without three distinct close readings, so the flow fails and
                // exits.
                count = 0;
                beaconHandler.removeMessages(0);
                failure(kSetAuthResult.kFAIL, "인증 실패");
            }
        }
    };

    /**
     * Registers a scan-results receiver and starts a scan only when Wi-Fi is on. The timeout runs
     * in either case, so with Wi-Fi off the check fails after about 10 seconds.
     */
    void wifiCheck() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) { //와이파이가 켜져있는지 확인

            IntentFilter wifiFilter = new IntentFilter();
            wifiFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Checks each scan-results broadcast for an SSID equal to location1.
                    // Objects.equals avoids an exception when location1 is null. If nothing
                    // matches, the receiver stays registered and waits for the next broadcast.
                    List<ScanResult> results = wifiManager.getScanResults();
                    for (int i = 0; i < results.size(); i++) {
                        if (Objects.equals(location1, results.get(i).SSID) ) {
                            if( authtype == 1){
                                Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                            }
                            wifiHandler.removeMessages(0);
                            // Unregistered before next(), so a later scan broadcast cannot start
                            // the next step twice.
                            unregisterReceiver(this);
                            next();
                            return;
                        }
                    }
                }
            }, wifiFilter);

            wifiManager.startScan();
            onReceiver = true;
        }

        wifiHandler.sendEmptyMessage(0);
    }

    /**
     * Timeout for the Wi-Fi check: 100 ticks of 100 ms. The receiver stops it on a match.
     */
    Handler wifiHandler = new Handler() {

        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);
                wifiHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                count = 0;
                wifiHandler.removeMessages(0);
                failure(kSetAuthResult.kFAIL, "인증 실패");
            }
        }
    };

    /**
     * Registers one listener with both the network and GPS providers with no time or distance
     * limit, so the first fix from either provider decides the result.
     */
    void gpsCheck() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        LocationListener locationListener = new LocationListener() {
            LocationManager mlm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            @Override
            public void onLocationChanged(Location location) {

                double longitude = location.getLongitude();
                double latitude = location.getLatitude();

                // Strict bounds, so a point on the edge fails. Example with bounds 37.0, 127.0,
                // 38.0, 128.0: latitude 37.5 and longitude 127.2 pass, and latitude exactly 37.0
                // fails. The bounds must parse as numbers after trimming spaces.
                if( latitude > Double.parseDouble(location1.trim())
                        && latitude < Double.parseDouble(location3.trim())
                        && longitude > Double.parseDouble(location2.trim())
                        && longitude < Double.parseDouble(location4.trim()) ){
                    if( authtype == 1)
                        Toast.makeText(context, "인증 완료", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(context, "인증이 가능한 위치입니다.", Toast.LENGTH_SHORT).show();
                    gpsHandler.removeMessages(0);
                    next();
                }else{
                    // A single fix outside the box fails at once; the check does not wait for a
                    // better fix.
                    gpsHandler.removeMessages(0);
                    failure(kSetAuthResult.kFAIL, "인증 실패");
                }

                // Removing the listener ends its registrations with both providers, so no later
                // fix triggers a second decision.
                mlm.removeUpdates(this);
            }

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

        };

        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,0,0, locationListener );
        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,0,0, locationListener );
        gpsHandler.sendEmptyMessage(0);
    }

    /**
     * Timeout for the GPS check: 100 ticks of 100 ms, unless a fix arrives first and removes these
     * messages.
     */
    Handler gpsHandler = new Handler() {

        int count = 0;

        @Override
        public void handleMessage(Message msg) {
            if (count < 100) {
                count++;
                progressBar.setProgress(count);
                gpsHandler.sendEmptyMessageDelayed(0, 100);
            } else {
                count = 0;
                gpsHandler.removeMessages(0);
                failure(kSetAuthResult.kFAIL, "인증 실패");
            }
        }
    };

    /**
     * Releases the beacon binding and the dialog only if they were set up, removes the task and
     * schedules process exit.
     */
    private void endProcess(){
        if( onBeacon ){
            beaconManager.unbind(this);
        }
        if( onDialog){
            dialog.dismiss();
        }
        this.finishAndRemoveTask();

        systemExit();
    }

    /**
     * Reports SUCCESS, then ends the process from both callbacks, so the app closes whether or not
     * the report reached the server.
     */
    void success() {
        Toast.makeText(context, "인증 성공", Toast.LENGTH_SHORT).show();
        APIClient.setAuth(idx, user, kSetAuthResult.kSUCCESS, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object _o) {
                endProcess();
            }

            @Override
            public void failed(int err, String msg) {
                endProcess();
            }
        });
    }

    /**
     * Reports CANCEL and then ends the process whether the call succeeds or fails.
     */
    void stop() {
        APIClient.setAuth(idx, user, kSetAuthResult.kCANCEL, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object _o) {
                endProcess();
            }

            @Override
            public void failed(int err, String msg) {
                endProcess();
            }
        });
    }

    /**
     * Reports the result with empty callbacks and leaves the dialog up. This is used when the user
     * should still act through onClose.
     */
    void failureWithoutExit( kSetAuthResult result, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        APIClient.setAuth(idx, user, result, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object _o) {
            }
            @Override
            public void failed(int err, String msg) {
            }
        });
    }

    /**
     * Reports the result, then ends the process from both callbacks.
     */
    void failure(kSetAuthResult result, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        APIClient.setAuth(idx, user, result, kSetAuthType.kREQAUTH, context, new NetworkRootCallback() {
            @Override
            public void receiveResult(Object _o) {
                endProcess();
            }

            @Override
            public void failed(int err, String msg) {
                endProcess();
            }
        });
    }

    /**
     * Releases the beacon binding and the dialog, then picks the next step by authtype. 2 uses the
     * stored fingerprint setting to choose fingerprint or PIN, 3 uses PIN, 4 and 5 use
     * fingerprint, and any other value reports success. Each caller stops its own timer before
     * calling this.
     */
    void next(){
        if(onBeacon){
            beaconManager.unbind(this);
        }
        if( onDialog){
            dialog.dismiss();
        }

        SharedPreferences pref = context.getSharedPreferences("MSABER", MODE_PRIVATE);
        // Defaults to false when nothing is stored for this site, which sends authtype 2 to the
        // PIN step.
        Boolean isFinger = pref.getBoolean("pref_isFinger_" + code, false);

        Intent intent;
        switch (authtype){
            case 2:
                if( isFinger ){
                    intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                }else {
                    intent = new Intent(this, Activity_dialog_03_pin.class);
                }
                break;

            case 3:
                intent = new Intent(this, Activity_dialog_03_pin.class);
                break;

            case 4:
                intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                break;

            case 5:
                intent = new Intent(this, Activity_dialog_02_fingerprint.class);
                break;

            default:
                success();
                return;
        }

        // Forwards the original extras together with the wallet, site and user added in init.
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);

        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // Uses finish() instead of endProcess, so the process stays alive for the next activity.
        finish();
    }

    /**
     * Releases the binding and the dialog and stops all four timers, so no pending tick can report
     * a result later. It then opens the screen chosen by closeType and reports CANCEL through
     * stop(), which also ends the process.
     */
    public void onClose(View view) {
        if(onBeacon){
            beaconManager.unbind(this);
        }
        if( onDialog){
            dialog.dismiss();
        }
        otpHandler.removeMessages(0);
        beaconHandler.removeMessages(0);
        wifiHandler.removeMessages(0);
        gpsHandler.removeMessages(0);
        switch (closeType){
            case 5:
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                break;
            case 6:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case 7:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                break;
            case 8:
                // Fetches version info synchronously on this thread. When it returns null, no page
                // is opened and the flow still cancels.
                DeviceInfo info = APIClient.getVersionInfoSync(this.context);
                if(info != null){
                    String url = info.deivceItem.androidURL;
                    Log.d("MSABER_DEBUG : ", url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                break;
            default:
                Toast.makeText(context, "인증 취소", Toast.LENGTH_SHORT).show();
        }

        stop();
    }

    /**
     * Called by BeaconManager once bind() has connected. It installs the range notifier and starts
     * ranging.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Empty results are ignored, so the last non-empty list stays for beaconHandler.
                // The copy is posted to the UI thread so it cannot race with the handler.
                if (beacons.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            beaconList.clear();
                            beaconList.addAll(beacons);
                        }
                    });
                }
            }
        });

        try {
            // A region with all identifiers null matches every beacon, and the handler filters by
            // id2.
            beaconManager.startRangingBeaconsInRegion(new Region("MSABER", null, null, null));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving the screen, for example by pressing Home, counts as a cancel and ends the process.
     */
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        stop();
    }

    /**
     * Fades both title lines from 0.3 to full opacity over 100 ms, reversing each time. A repeat
     * count of 3 gives four passes, or about 400 ms of blinking. The same Animation object drives
     * both views.
     */
    private void twinkleTitle() {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(100); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(3);
        txt_title1.startAnimation(anim);
        txt_title2.startAnimation(anim);
    }

    /**
     * Restarts the push alarm, releases the binding, dialog and timers, then calls System.exit
     * after one second, which leaves time for pending toasts and the dialog dismissal.
     */
    private void systemExit(){
        //인증프로세스 종료시 무조건 호출 하시오.
        UtilClass.startPushServiceAlarm(context);
        if(onBeacon){
            beaconManager.unbind(this);
        }
        if( onDialog){
            dialog.dismiss();
        }
        otpHandler.removeMessages(0);
        beaconHandler.removeMessages(0);
        wifiHandler.removeMessages(0);
        gpsHandler.removeMessages(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                System.exit(0);
            }
        }, 1000);

    }
}
