/*
 * Shows the authentication screen, whose one button checks the server for a pending login request
 * for the stored user. A click first asks APIClient for the latest log index. A positive index
 * triggers a second request for that entry's details, which are copied into a Bundle and passed to
 * Activity_dialog_01_location; the host activity then finishes and a notification is posted. A
 * non-positive index, a null detail or any failed request shows the same "no requested auth
 * signal" dialog.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Network.connect.NotificationManagerConnection;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.activity.Activity_dialog_01_location;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

public class Fragment_01_auth extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    Button btn_auth;

    @Override
    public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_01_auth, container, false);

        // finish() only schedules the activity's end, so the button below is still wired and the
        // view is still returned.
        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(),"디바이스 문제(네트워크)로\n 종료 합니다.",Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        btn_auth = (Button) view.findViewById(R.id.btn_auth);


        btn_auth.setOnClickListener(new View.OnClickListener() {
            // Overwritten on every click and read later by the asynchronous network callbacks,
            // showErrorMsg and startAuth.
            FragmentActivity activity;
            Context context;
            @Override
            public void onClick(final View view) {
                // The cast throws ClassCastException unless the button's context is a
                // FragmentActivity.
                activity = (FragmentActivity)view.getContext();
                context = view.getContext();
                SharedPreferences pref_info = context.getSharedPreferences("MSABER", ContextWrapper.MODE_PRIVATE);
                // pref_idx falls back to 0 when no user index has been saved.
                APIClient.getLogIndex(NetworkParam.logIndex(pref_info.getInt("pref_idx",0)), new NetworkRootCallback(){
                    @Override
                    public void receiveResult(Object object)
                    {
                        // The callback result must be an Integer; an index of 0 or below means
                        // there is no pending request.
                        int logIndex = (int) object;
                        if(logIndex >0)
                        {
                            startAuth(logIndex);
                        }
                        else
                        {
                            showErrorMsg();
                        }
                    }

                    @Override
                    public void failed(int code, String message)
                    {
                        // The error code and message are ignored, so to the user every failure
                        // looks the same as an empty result.
                        showErrorMsg();
                    }
                });
            }

            private void showErrorMsg()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("인증하기");
                builder.setMessage("요청된 인증 신호가 없습니다.");
                builder.setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {}
                        });

                // Not cancelable, so only the OK button closes it, and that button does nothing
                // else.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            public void startAuth(int logIndex)
            {
                APIClient.getLogDetail(NetworkParam.logDetail(logIndex), new NetworkRootCallback(){
                    @Override
                    public void receiveResult(Object object)
                    {
                        LogDetailInfo.LogDetailItem logDetailItem = (LogDetailInfo.LogDetailItem) object;

                        if(logDetailItem != null)
                        {
                            Bundle bundle = new Bundle() ;
                            bundle.putInt("idx",logIndex);
                            bundle.putInt("authtype",logDetailItem.authType);
                            bundle.putInt("locationtype",logDetailItem.locationType);
                            // Optional fields are put only when non-null, so the receiving
                            // activity finds those keys absent rather than holding null.
                            if( logDetailItem.otp      != null)    bundle.putString("otp"      , logDetailItem.otp);
                            if( logDetailItem.code     != null)    bundle.putString("code"     , logDetailItem.code);
                            if( logDetailItem.site     != null)    bundle.putString("site"     , logDetailItem.site);
                            if( logDetailItem.param1   != null)    bundle.putString("param1"   , logDetailItem.param1);
                            if( logDetailItem.param2   != null)    bundle.putString("param2"   , logDetailItem.param2);
                            if( logDetailItem.param3   != null)    bundle.putString("param3"   , logDetailItem.param3);
                            if( logDetailItem.location1!= null)    bundle.putString("location1", logDetailItem.location1);
                            if( logDetailItem.location2!= null)    bundle.putString("location2", logDetailItem.location2);
                            if( logDetailItem.location3!= null)    bundle.putString("location3", logDetailItem.location3);
                            if( logDetailItem.location4!= null)    bundle.putString("location4", logDetailItem.location4);
                            // distance is compared with null, so it is a boxed number that
                            // putDouble unboxes.
                            if( logDetailItem.distance != null)    bundle.putDouble("distance" , logDetailItem.distance);

                            SharedPreferences pref_info= context.getSharedPreferences("MSABER", ContextWrapper.MODE_PRIVATE);
                            Boolean isFinger  = pref_info.getBoolean("pref_isFinger_" + logDetailItem.code,false);

                            Intent intent = new Intent(view.getContext(), Activity_dialog_01_location.class);

                            intent.putExtras(bundle);
                            // FLAG_ACTIVITY_NO_USER_ACTION keeps the launch from counting as a
                            // user action, so the activity being paused gets no onUserLeaveHint
                            // call.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The host is told to finish before the launch. The fragment's own
                            // startActivity below still works because finish() only schedules the
                            // teardown.
                            activity.finish();
                            startActivity(intent);

                            // Posts a notification built from the same intent, titled M세이버 with
                            // the message "login detected".
                            NotificationManagerConnection nmc = new NotificationManagerConnection();
                            nmc.sendNotification(context,intent,"M세이버","로그인이 감지되었습니다. ",0);

                        }
                        else
                        {
                            showErrorMsg();
                        }
                    }

                    @Override
                    public void failed(int code, String message)
                    {
                        showErrorMsg();
                    }

                });
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Activity activity = getActivity();
        // The host layout must contain btn_back; otherwise findViewById returns null and
        // setVisibility throws.
        View view = activity.findViewById(R.id.btn_back);

        view.setVisibility(View.INVISIBLE);
    }

}
