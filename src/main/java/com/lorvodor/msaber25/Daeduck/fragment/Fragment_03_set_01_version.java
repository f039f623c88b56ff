/*
 * Compares the installed app version with the one the server reports and offers an update link.
 * onCreateView reads the local version through UpdateChecker, then APIClient.checkUpdate delivers
 * a DeviceInfo whose version and download address are used. Both versions are shown, and the
 * update button is made visible only when they differ. The download address is kept in updateURL,
 * which is shared between the check callback and the button's click handler that opens it.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.Network.APIClient;
import com.lorvodor.msaber25.Daeduck.Network.NetworkRootCallback;
import com.lorvodor.msaber25.Daeduck.Object.DeviceInfo;
import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.common.AutoUpdate.UpdateChecker;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;

import java.util.Objects;

public class Fragment_03_set_01_version extends Fragment{

    TextView txt_version1, txt_version2;
    Button btn_update;
    /**
     * Filled by the update-check callback and read when the update button is clicked.
     */
    String updateURL;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_03_set_01_version, container, false);

        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(), "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        txt_version1 = (TextView) view.findViewById(R.id.txt_version1);
        txt_version2 = (TextView) view.findViewById(R.id.txt_version2);
        btn_update = (Button) view.findViewById(R.id.btn_update);

        // Declared final so the anonymous callback below can read it.
        final String localVersion = new UpdateChecker(view.getContext()).getVersionLocal();
        APIClient.checkUpdate(new NetworkRootCallback() {
            @Override
            public void receiveResult(Object obj) {
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                String androidVersion = deviceInfo.deivceItem.androidVersion;
                updateURL = deviceInfo.deivceItem.androidURL;

                txt_version1.setText(localVersion);
                txt_version2.setText(androidVersion);

                // Objects.equals does not throw on null and treats two nulls as equal. For
                // example, local "1.0" against server "1.1" shows the button, while equal strings
                // leave it as the layout set it.
                if(!(Objects.equals(androidVersion, localVersion))){
                    btn_update.setVisibility(View.VISIBLE);
                }
            }

            // On failure nothing changes: both version texts keep their layout defaults and this
            // code does not reveal the button.
            @Override
            public void failed(int code, String message) {
            }
        });

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with the server-supplied address lets the system choose an app, such
                // as a browser, to open the download.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateURL));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        back.setVisibility(View.VISIBLE);
    }


}
