/*
 * Shows the details of one authentication log entry. The entry's index is read from the fragment
 * arguments in onCreate. onCreateView then binds twelve text views and asks APIClient.getLogDetail
 * for that entry. The callback fills the views from the returned LogDetailItem, turning the
 * numeric codes for result, authentication type and location type into Korean labels. emptyData
 * puts a dash in every field when the item is null or the request fails. The text-view fields are
 * shared by onCreateView, the callback and emptyData, so they are bound before the request is
 * sent.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkParam;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.LogDetailInfo;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.global.KEYs;

public class Fragment_02_log_detail extends Fragment{

    private static String key_name = KEYs.ARIA_KEY_NAME.getValue();

    /**
     * Index of the log entry to show; set from the "idx" argument in onCreate and sent to the
     * server through NetworkParam.logDetail.
     */
    int idx;

    TextView txt_site, txt_auth_date, txt_result, txt_auth_type, txt_location_type,
            txt_network_operator, txt_sim_serial, txt_network_type, txt_phone_brand, txt_phone_model,
            txt_device_id, txt_android_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Bundle.getInt returns 0 when the "idx" key is absent, so the caller must put the index
        // into the arguments before the fragment is created.
        idx = bundle.getInt("idx");

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_02_log_detail, container, false);

        // Checked first: with no connection the user is told the app is closing and the host
        // activity is asked to finish.
        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(), "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        txt_site            = (TextView) view.findViewById(R.id.txt_site);
        txt_auth_date       = (TextView) view.findViewById(R.id.txt_auth_date);
        txt_result          = (TextView) view.findViewById(R.id.txt_result);
        txt_auth_type       = (TextView) view.findViewById(R.id.txt_auth_type);
        txt_location_type   = (TextView) view.findViewById(R.id.txt_location_type);
        txt_network_operator= (TextView) view.findViewById(R.id.txt_network_operator);
        txt_sim_serial      = (TextView) view.findViewById(R.id.txt_sim_serial);
        txt_network_type    = (TextView) view.findViewById(R.id.txt_network_type);
        txt_phone_brand     = (TextView) view.findViewById(R.id.txt_phone_brand);
        txt_phone_model     = (TextView) view.findViewById(R.id.txt_phone_model);
        txt_device_id       = (TextView) view.findViewById(R.id.txt_device_id);
        txt_site            = (TextView) view.findViewById(R.id.txt_site);
        txt_android_id      = (TextView) view.findViewById(R.id.txt_android_id);

        // Results come back through this callback, which writes into the fields bound above; the
        // inflated view is returned regardless of when the reply arrives.
        APIClient.getLogDetail(NetworkParam.logDetail(idx), new NetworkRootCallback() {
            @Override
            public void receiveResult(Object result) {
                // The result is cast without a type check, so the client must hand back a
                // LogDetailItem or null for this request.
                LogDetailInfo.LogDetailItem logDetailItem = (LogDetailInfo.LogDetailItem) result;
                if(logDetailItem!=null){

                    txt_site.setText(logDetailItem.site);
                    txt_auth_date.setText(logDetailItem.authDate);

                    // Codes "1" to "4" map to success, cancelled, failure and in progress. Any
                    // other non-null code leaves the view's existing text unchanged, while null
                    // shows a dash.
                    if(logDetailItem.result!=null) {
                        if(logDetailItem.result.equals("1")){txt_result.setText("성공");}
                        else if(logDetailItem.result.equals("2")){txt_result.setText("취소");}
                        else if(logDetailItem.result.equals("3")){txt_result.setText("실패");}
                        else if(logDetailItem.result.equals("4")){txt_result.setText("진행");}
                    } else { txt_result.setText("-"); }

                    if(logDetailItem.authTypeName!=null) {

                        // Starts empty, so an unknown code such as "7" shows a blank field rather
                        // than a dash. Codes "1" to "5" are automatic, fingerprint, PIN, one-touch
                        // and face authentication.
                        String auth_type="";
                        if(logDetailItem.authTypeName.equals("1")){auth_type="자동인증";}
                        else if(logDetailItem.authTypeName.equals("2")){auth_type="지문인증";}
                        else if(logDetailItem.authTypeName.equals("3")){auth_type="핀인증";}
                        else if(logDetailItem.authTypeName.equals("4")){auth_type="원터치인증";}
                        else if(logDetailItem.authTypeName.equals("5")){auth_type="얼굴인증";}

                        txt_auth_type.setText(auth_type);
                    } else { txt_auth_type.setText("-"); }

                    if(logDetailItem.locationTypeName!=null) {

                        // Same pattern as the authentication type: "1" means not used, then
                        // Beacon, WIFI and GPS, and any unknown code leaves the field blank.
                        String location_type = "";
                        if(logDetailItem.locationTypeName.equals("1")){location_type="사용안함";}
                        else if(logDetailItem.locationTypeName.equals("2")){location_type="Beacon";}
                        else if(logDetailItem.locationTypeName.equals("3")){location_type="WIFI";}
                        else if(logDetailItem.locationTypeName.equals("4")){location_type="GPS";}

                        txt_location_type.setText(location_type);

                    } else { txt_location_type.setText("-"); }

                    // The remaining device and network fields are shown exactly as delivered, with
                    // no code-to-label mapping.
                    txt_network_operator.setText(logDetailItem.networkOperator);
                    txt_sim_serial.setText(logDetailItem.simSerial);

                    txt_network_type.setText(logDetailItem.networkType);
                    txt_phone_brand.setText(logDetailItem.phoneBrand);
                    txt_phone_model.setText(logDetailItem.phoneModel);
                    txt_device_id.setText(logDetailItem.deviceID);
                    txt_android_id.setText(logDetailItem.androidID);

                } else {emptyData();}
            }

            // A failed request shows the same dashes as an empty reply; the error code and message
            // are not shown.
            @Override
            public void failed(int errorCode, String message) {
                emptyData();
            }
        });

        return view;
    }

    /**
     * The back button belongs to the host activity's layout, and this detail screen makes it
     * visible each time it comes to the front; the top-level settings screen hides it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
    }

    /**
     * Puts a dash in all twelve fields; shared by the null-item branch and the failure callback so
     * both look the same.
     */
    private void emptyData(){
        txt_site.setText("-");
        txt_auth_date.setText("-");
        txt_result.setText("-");
        txt_auth_type.setText("-");
        txt_location_type.setText("-");
        txt_network_operator.setText("-");
        txt_sim_serial.setText("-");
        txt_network_type.setText("-");
        txt_phone_brand.setText("-");
        txt_phone_model.setText("-");
        txt_device_id.setText("-");
        txt_android_id.setText("-");
    }
}
