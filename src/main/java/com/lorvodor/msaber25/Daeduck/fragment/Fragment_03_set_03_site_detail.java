/*
 * Shows the authentication settings for one registered site and lets the user open PIN setup or
 * delete the site. The site code comes from the fragment arguments. The site name and user number
 * are read from the "MSABER" shared preferences under keys suffixed with that code. The user
 * number is sent to APIClient.getSiteDetail, and the six text views are filled from the reply or
 * set to dashes. Deleting removes the code through CodePref. If other codes remain, it blanks that
 * site's stored id, site and password and pops back. If none remain, it resets user preferences
 * and restarts at Activity_intro.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.SiteDetail;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.activity.Activity_intro;
import com.lorvodor.msaber25.Daeduck.activity.Activity_main_02_pin;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.query.CodePref;
import com.lorvodor.msaber25.Daeduck.query.UserPref;

public class Fragment_03_set_03_site_detail extends Fragment {

    Button btn_delete, btn_pin, btn_logout;
    TextView txt_site, txt_loginDate, txt_authDate, txt_lastAuth, txt_authType, txt_locationDate;
    /**
     * code identifies the site entry; site is its display name, used in the PIN intent and in the
     * delete messages.
     */
    String code, site;

    /**
     * Per-site user number from preferences; 0 when none is stored.
     */
    int user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_03_set_03_site_detail, container, false);

        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(), "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        Bundle bundle = getArguments();
        // The code selects which preference keys are read below; for example, code "A1" reads
        // "pref_site_A1" and "pref_user_A1".
        code = bundle.getString("code");

        txt_site        = (TextView) view.findViewById(R.id.txt_site);
        txt_loginDate   = (TextView) view.findViewById(R.id.txt_loginDate);
        txt_authDate    = (TextView) view.findViewById(R.id.txt_authDate);
        txt_lastAuth    = (TextView) view.findViewById(R.id.txt_lastAuth);
        txt_authType    = (TextView) view.findViewById(R.id.txt_authType);
        txt_locationDate= (TextView) view.findViewById(R.id.txt_locationDate);
        btn_pin = (Button) view.findViewById(R.id.btn_pin);
        btn_delete = (Button) view.findViewById(R.id.btn_delete);

        // Same preference file as the delete path below, so both work on the same per-site
        // entries.
        SharedPreferences pref = getContext().getSharedPreferences("MSABER" , Context.MODE_PRIVATE);
        site = pref.getString("pref_site_"+code,"");
        user = pref.getInt("pref_user_"+code,0);

        // The request is keyed by the user number, not the code, so a site with no stored number
        // sends 0.
        APIClient.getSiteDetail(NetworkParam.siteDetail(user), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object result) {
                SiteDetail.SiteDetailData siteDetailData = (SiteDetail.SiteDetailData) result;

                if(siteDetailData!=null) {

                    // Values are shown as delivered, with no code-to-label mapping, unlike the log
                    // detail screen.
                    txt_site.setText(siteDetailData.site);
                    txt_loginDate.setText(siteDetailData.loginDate);
                    txt_authDate.setText(siteDetailData.authDate);
                    txt_lastAuth.setText(siteDetailData.lastAuth);
                    txt_authType.setText(siteDetailData.authType);
                    txt_locationDate.setText(siteDetailData.locationType);

                } else {

                    // A null reply and a failed request both leave all six fields showing a dash.
                    txt_site.setText("-");
                    txt_loginDate.setText("-");
                    txt_authDate.setText("-");
                    txt_lastAuth.setText("-");
                    txt_authType.setText("-");
                    txt_locationDate.setText("-");
                }
            }

            @Override
            public void failed(int errorCode, String message) {
                txt_site.setText("-");
                txt_loginDate.setText("-");
                txt_authDate.setText("-");
                txt_lastAuth.setText("-");
                txt_authType.setText("-");
                txt_locationDate.setText("-");
            }
        });

        btn_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the button's context to be a FragmentActivity; otherwise it
                // throws.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                Context context = v.getContext();
                Intent intent = new Intent(context, Activity_main_02_pin.class);
                // Passes both the code and the site name so the PIN screen works on the same site
                // entry.
                intent.putExtra("code", code);
                intent.putExtra("site", site);
activity.startActivity(intent);

            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = (FragmentActivity) v.getContext();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                alertDialog.setMessage(site + "의 인증 설정을\n 삭제 하시겠습니까?");

                alertDialog.setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Context context = v.getContext();
                        CodePref codePref = new CodePref();
                        // The code is removed first, so getCode below returns only the codes left
                        // after this deletion.
                        codePref.deleteCode(context, code);

                        Toast.makeText(context, site+"의 인증 설정이 삭제 되었습니다.", Toast.LENGTH_SHORT).show();

                        String codes = codePref.getCode(context);

                        // An empty string means this was the last registered site.
                        if(codes.length()>0){

                            SharedPreferences cdPref = context.getSharedPreferences("MSABER" , Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = cdPref.edit();

                            // These entries are overwritten with empty strings rather than
                            // removed; the pref_user_ entry for the code is not written here.
                            editor.putString("pref_id_" + code,"");
                            editor.putString("pref_site_" + code,"");
                            editor.putString("pref_password_" + code,"");

                            // apply writes the changes in the background without blocking the
                            // dialog's click handler.
                            editor.apply();

                            FragmentManager manager = getActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            // Removes this fragment and then pops the back stack to return to the
                            // previous screen.
                            transaction.remove(Fragment_03_set_03_site_detail.this).commit();
                            manager.popBackStack();

                        }else{
                            // No sites remain, so user preferences are reset and the app restarts
                            // at the intro screen; the current activity is finished before the new
                            // one is started.
                            UserPref userPref = new UserPref();
                            userPref.resetPref(context);

                            Intent intent = new Intent(context, Activity_intro.class);
                            activity.finish();
                            activity.startActivity(intent);
                        }

                    }
                });

                // Declining does nothing beyond closing the dialog.
                alertDialog.setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Cancelable, so the back key also closes the dialog without deleting anything.
                alertDialog.setCancelable(true);

                AlertDialog dialog = alertDialog.create();
                dialog.show();

            }
        });

        return view;
    }

    /**
     * This detail screen makes the host activity's back button visible each time it returns to the
     * front.
     */
    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
    }
}
