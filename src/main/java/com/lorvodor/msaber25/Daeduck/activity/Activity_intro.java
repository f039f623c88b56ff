/*
 * Launch screen that decides where the app goes next. initProcess calls BlockchainManager's
 * loadClientBlockchainInfo, then either asks the server for a pending login request, which opens
 * the location dialog through startAuth, or falls through to init. init shows the layout and
 * starts a Handler chain that ticks every 150 ms; on fixed ticks it shows check rows and runs the
 * OS-version, rooting, network and update checks, and at tick 12 it calls start, which routes to
 * the main menu or to the login flow. onPause and onResume stop and restart the tick chain through
 * isChecking.
 */
package com.lorvodor.msaber25.Daeduck.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.BlockChain.BlockchainManager;
import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Network.connect.NotificationManagerConnection;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.PushService.MQTTServiceManager;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.ActivityCommonFunc;
import com.lorvodor.msaber25.Daeduck.common.AutoUpdate.UpdateChecker;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.query.UserPref;

import java.util.Objects;

public class Activity_intro extends AppCompatActivity {

    /**
     * The activity itself, kept as a field so the anonymous callbacks and the Handler below can
     * pass it to Toasts, dialogs and preferences.
     */
    Context context=this;
    UpdateChecker checker;
    private boolean isStartEnable =false;
    /**
     * Set in onPause when a tick was still queued, so onResume knows whether to restart the chain;
     * it stays false if the chain had already stopped on a dialog, a finish or tick 12.
     */
    private boolean isChecking =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel is created first so that the notifications posted later, by startAuth or by
        // the MQTT foreground service, have a channel to post to.
        ActivityCommonFunc.createNotificationChannel(context);
        // Created before initProcess because the Handler reads checker on every tick, including
        // the final isUpdateAvailable test.
        checker =new UpdateChecker(context);
        initProcess();
    }

    /**
     * Chooses the start path from the launching Intent: plain launches try a pending request and
     * fall back to init on any miss; VIEW links with the app's own scheme try the request but only
     * show a Toast on a miss; other VIEW links go straight to init.
     */
    private void initProcess() {
        BlockchainManager.getInstance(Activity_intro.this).loadClientBlockchainInfo();
        Intent intent = getIntent();
        Uri data = intent.getData();

        // Covers a normal launcher start, an Intent with no data, and opaque URIs such as mailto:,
        // where the scheme and path cannot be read the usual way.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || data == null || !data.isHierarchical()) {
            checkLogRequestData(true);
            return;
        }
        String url = getIntent().getDataString();
        // For a link with this scheme, ifFail is false, so a missing request only shows a Toast
        // and init, with its layout and check chain, is not run.
        if(data.getScheme().equals("msaber25.Daeduck")){
            checkLogRequestData(false);
        }else{
            init();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Two chained server calls: first the log index for the stored pref_idx, then the details for
     * that index. ifFail picks what happens on any miss or network failure: true runs init, false
     * shows a Toast and leaves the screen as it is.
     */
    private void checkLogRequestData(final boolean ifFail){
        SharedPreferences pref= context.getSharedPreferences("MSABER",MODE_PRIVATE);
        // 0 is the default when no pref_idx has been stored yet; it is sent to the server as is.
        int idx= pref.getInt("pref_idx",0);
        APIClient.getLogIndex(NetworkParam.logIndex(idx), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object obj) {
                int logIndex=(int)obj;
                // An index of 0 or below means the server has no pending request; only a positive
                // index is used to fetch details.
                if(logIndex>0){
                    //인증 정보가있음
                    APIClient.getLogDetail(NetworkParam.logDetail(logIndex), new NetworkRootCallback() {
                        @Override
                        public void receiveResult(Object obj) {
                            LogDetailInfo.LogDetailItem item= (LogDetailInfo.LogDetailItem)obj;
                            if(item!=null){//인증정보가 존재함
                                //첫번째 인증화면 시작!!
                                Bundle bundle= new Bundle();
                                bundle.putInt("idx",logIndex);
                                bundle.putInt("authtype",item.authType);
                                bundle.putInt("locationtype",item.locationType);

                                // Only fields that are not null go into the Bundle, so the
                                // receiving activity sees a missing key instead of a null value.
                                // distance is put only when present, which keeps the unboxing off
                                // null values.
                                if(item.otp!=null) bundle.putString("otp",item.otp);
                                if(item.code!=null) bundle.putString("code",item.code);

                                if(item.param1!=null) bundle.putString("param1",item.param1);
                                if(item.param2!=null) bundle.putString("param2",item.param2);
                                if(item.param3!=null) bundle.putString("param3",item.param3);

                                if(item.location1!=null) bundle.putString("location1",item.location1);
                                if(item.location2!=null) bundle.putString("location2",item.location2);
                                if(item.location3!=null) bundle.putString("location3",item.location3);
                                if(item.location4!=null) bundle.putString("location4",item.location4);

                                if(item.distance!=null) bundle.putDouble("distance",item.distance);


                                startAuth(bundle);
                            }else{//인증정보 미존재
                                // Same fallback as in the other three miss branches, so all four
                                // give the same result.
                                if(ifFail)init();
                                else Toast.makeText(context,"요청된 인증이 없습니다.",Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void failed(int err,String message) {
                            if(ifFail)init();
                            else Toast.makeText(context,"요청된 인증이 없습니다.",Toast.LENGTH_LONG).show();

                        }
                    });

                }else{//요청된 없음
                    if(ifFail)init();
                    else Toast.makeText(context,"요청된 인증이 없습니다.",Toast.LENGTH_LONG).show();
                }


            }

            @Override
            public void failed(int err,String message) {
                if(ifFail)init();
                else Toast.makeText(context,"요청된 인증이 없습니다.",Toast.LENGTH_LONG).show();
            }
        });


    }

    @Override
    protected void onPause() {
        // hasMessages must be read before removeMessages, or the answer would always be false.
        isChecking =handler.hasMessages(0);
        handler.removeMessages(0);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 150 ms delay matches the normal tick gap. timer_sec is not reset, so the chain picks
        // up at the tick after the one it stopped on.
        if(isChecking) handler.sendEmptyMessageDelayed(0,150);

    }

    /**
     * Each handled message increments timer_sec and, unless a case returned or an update is
     * available, posts the next message 150 ms later. The first message comes from init at t=0, so
     * tick n runs at about (n-1)*150 ms, and tick 12, which calls start, runs at about 1650 ms.
     * Ticks 5–7 and 9–11 only wait.
     */
    Handler handler = new Handler(){
        int timer_sec =0;
        @Override
        public void handleMessage(Message msg) {
            timer_sec ++;
            switch (timer_sec){
                case 1:{
                    // Below API 23 the chain stops here: the messages are cleared, the return
                    // skips the reschedule, and the only button ends the process.
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                        handler.removeMessages(0);
                        AlertDialog.Builder builder =new AlertDialog.Builder(context);
                        builder.setTitle("OS 버전 확인");
                        builder.setMessage("[Daeduck생체인증]앱은 안드로이드 마시멜로부터 지원됩니다.\n보안을 위해서 스마트폰의 OS를 업데이트하세요.\n");
                        builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        return;
                    }else{
                        // Looks up the check row by name, so tick n shows the view with id
                        // txtCheck followed by n. The layout must have ids txtCheck1 through
                        // txtCheck4, or findViewById returns null.
                        int txtViewID= getResources().getIdentifier("txtCheck"+timer_sec,"id",getPackageName());
                        TextView view= (TextView)findViewById(txtViewID);
                        view.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case 2:{
                    int txtViewID= getResources().getIdentifier("txtCheck"+timer_sec,"id",getPackageName());
                    TextView view= (TextView)findViewById(txtViewID);
                    view.setVisibility(View.VISIBLE);
                    // A rooted device ends the activity at tick 2. The return skips the reschedule
                    // at the bottom, so no tick runs after finish.
                    if(UtilClass.isRooting()){
                        Toast.makeText(context,"디바이스 문제(루팅)로\n 종료 합니다.",Toast.LENGTH_LONG).show();
                        handler.removeMessages(0);
                        finish();
                        return;
                    }
                    break;
                }
                case 3:{
                    int txtViewID= getResources().getIdentifier("txtCheck"+timer_sec,"id",getPackageName());
                    TextView view= (TextView)findViewById(txtViewID);
                    view.setVisibility(View.VISIBLE);
                    if(!UtilClass.isOnline(context)){
                        Toast.makeText(context,"디바이스 문제(네트워크)로\n 종료 합니다.",Toast.LENGTH_LONG).show();
                        handler.removeMessages(0);
                        finish();
                        return;
                    }

                    break;
                }
                case 4:{
                    int txtViewID= getResources().getIdentifier("txtCheck"+timer_sec,"id",getPackageName());
                    TextView view= (TextView)findViewById(txtViewID);
                    view.setVisibility(View.VISIBLE);

                    // The update check runs only when checker reports it is online; tick 3 has
                    // already ended the activity when there was no network.
                    if(checker.isOnline())
                    {
                        checker.checkForUpdate();
                        // When an update exists, the return stops this tick, and the
                        // isUpdateAvailable test at the bottom blocks every later tick too. The
                        // chain stays stopped and the user can only pick from the dialog.
                        if(checker.isUpdateAvailable())
                        {
                            Log.d("AutoUpdate", "신규 업데이트 존재");
                            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_intro.this.context);
                            builder.setTitle("업데이트 확인");
                            builder.setMessage("새로운 버전의 앱 나왔습니다.\n" +
                                    "\n기존버전 : " + checker.getVersionLocal()
                                    + "\n신규버전 : " + checker.getVersionServer()
                                    + "\n\n[업데이트]를 누르면 업데이트 페이지로 이동 합니다.\n");
                            builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // If the download URL is null, the tap does nothing and the
                                    // dialog, which cannot be cancelled, closes with the app left
                                    // on this screen.
                                    if (checker.getAppDownloadUrl() != null)
                                        checker.downloadAndInstall(checker.getAppDownloadUrl());
                                }
                            });
                            // 취소 -> 앱 종료
                            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity_intro.this.finish();
                                }
                            });

                            builder.setCancelable(false);
                            builder.create().show();
                            return;
                        }
                    }

                    break;
                }
                case 8:{
                    //하위 항목 숨김
                    //1차 체크 완료
                    for(int i=2;i<5;i++)
                    {
                        int txtViewID= getResources().getIdentifier("txtCheck"+i,"id",getPackageName());
                        TextView view= (TextView)findViewById(txtViewID);
                        view.setVisibility(View.INVISIBLE);
                    }

                    TextView txtView= (TextView)findViewById(R.id.txtCheck);
                    txtView.setText("보안검사 완료");
                    txtView= (TextView)findViewById(R.id.txtCheck1);
                    txtView.setText("디바이스 및 사용자정보 확인");
                    break;
                }
                case 12:{
                    // removeMessages runs before start, but the reschedule at the bottom still
                    // posts one more tick (13), which hits default and posts again while the
                    // Handler keeps running.
                    handler.removeMessages(0);
                    start();
                    break;
                }

                default:{
                    break;
                }
            }

            // Checked after the switch, so this one test stops the chain for every tick once an
            // update has been found.
            if(!checker.isUpdateAvailable())
            handler.sendEmptyMessageDelayed(0,150);
        }
    };



    /**
     * Sets the layout here and not in onCreate, so the check rows exist only on the paths that run
     * init. The MQTT foreground service starts only when a local token is stored.
     */
    public void init(){
        setContentView(R.layout.activity_intro);
        if (UtilClass.getToken(context) != null) {
            MQTTServiceManager.getInstance(getApplicationContext()).startMsaberMQTTForegroundService();
        }

        ImageView pImageView = (ImageView) findViewById(R.id.img_fingerprint);
        pImageView.setBackgroundResource(R.drawable.anim_fingerprint);
        AnimationDrawable pFrameAnimation = (AnimationDrawable)pImageView.getBackground();
        pFrameAnimation.start();
        // The first tick is sent with no delay, so tick 1 (the OS-version check) runs as soon as
        // the main thread is free.
        handler.sendEmptyMessage(0);
    }
    /**
     * Closes this screen and opens the location dialog with the request Bundle, then posts a
     * notification that carries the same Intent, so the request can also be opened from the
     * notification bar.
     */
    public void startAuth(Bundle bundle){
        //인증 창을 띄움..
        //알림 매니저를 통해서 알림 보냄.
        NotificationManagerConnection mNotifyManager=new NotificationManagerConnection();
        Intent actIntent = new Intent(Activity_intro.this,Activity_dialog_01_location.class);
        actIntent.putExtras(bundle);
        // NO_HISTORY keeps the dialog activity out of the back stack once the user leaves it.
        actIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        actIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        finish();
        startActivity(actIntent);
        mNotifyManager.sendNotification(context,actIntent,"M세이버","로그인이 감지되었습니다. ",0);
    }

    /**
     * Called at tick 12. With a saved login it checks the device token in two ways before
     * auto-login; any mismatch wipes the saved preferences and sends the user back to the login
     * intro. With no saved login it goes straight to the login intro.
     */
    public void start(){

        SharedPreferences pref = getSharedPreferences("MSABER", MODE_PRIVATE);
        boolean pref_isLogin = pref.getBoolean("pref_isLogin", false);

        if(pref_isLogin == true) {
            UserPref.getPref(context);
            // An empty uid is used as is when pref_uid is missing even though pref_isLogin is
            // true.
            String uid = pref.getString("pref_uid", "");

            // This call returns the server token as its result on the current thread, the main
            // thread here, so the screen waits until it returns.
            String syncToken=APIClient.getServerTokenSync(NetworkParam.severToken(uid));

            // A null or empty server token skips this check, so a failed lookup does not log the
            // user out. Only a non-empty token that differs from the local one does.
            if(syncToken!=null&&!syncToken.isEmpty()&& !Objects.equals(syncToken,UtilClass.getToken(getApplicationContext())))
            {
                Toast.makeText(context, "디바이스 정보가 변경되었습니다.\n 다시 로그인 하세요.", Toast.LENGTH_SHORT).show();
                UserPref.resetPref(context);
                Intent intent = new Intent(context, Activity_login_01_intro.class);
                startActivity(intent);
                finish();
                return;
            }

            // A second, local test for changed device information, run even after the server token
            // matched.
            if (UtilClass.isChange(context)) {
                Toast.makeText(context, "디바이스 정보가 변경되었습니다.\n 다시 로그인 하세요.", Toast.LENGTH_SHORT).show();
                UserPref.resetPref(context);
                Intent intent = new Intent(context, Activity_login_01_intro.class);
                startActivity(intent);
                finish();
                return;
            }
            Toast.makeText(context, "자동로그인", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, Activity_main_01_menu.class);

            startActivity(intent);
            finish();
        } else {
            Toast.makeText(context, "반갑습니다!", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, Activity_login_01_intro.class);
            startActivity(intent);
            finish();
        }
    }

}
