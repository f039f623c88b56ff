/*
 * Shows the authentication log in a RecyclerView and reloads it on pull-to-refresh. setData builds
 * a fresh Content_Fragment_02_log, loads it and installs a new adapter, so each reload replaces
 * the list instead of appending to it. onViewCreated loads the list once and then sets the refresh
 * listener, which waits 500 ms before reloading and stopping the spinner.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.adapter.Adapter_Fragment_02_log;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.contents.Content_Fragment_02_log;

public class Fragment_02_log extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    RecyclerView recycler;
    SwipeRefreshLayout swipe;
    /**
     * Kept so that setData can find the list; inside onViewCreated, the parameter with the same
     * name hides this field.
     */
    View view;

    @Override
    public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_02_log, container, false);

        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(),"디바이스 문제(네트워크)로\n 종료 합니다.",Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the refresh listener can fire, because this call assigns recycler, which
        // the listener posts its delayed reload on.
        setData(view.getContext());

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // postDelayed runs the reload on the UI thread after 500 ms, so the spinner stays
                // visible for at least that long.
                recycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(),"새로고침",Toast.LENGTH_SHORT).show();
                        setData(view.getContext());
                        // Stops the spinner only after setData returns, so it covers the whole
                        // reload.
                        swipe.setRefreshing(false);
                    }
                }, 500);



            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Activity activity = getActivity();
        // The host layout must provide btn_back, or findViewById returns null and setVisibility
        // throws.
        View view = activity.findViewById(R.id.btn_back);

        view.setVisibility(View.INVISIBLE);
    }

    public void setData(Context context)
    {
        Content_Fragment_02_log data = new Content_Fragment_02_log();
        data.getData(context);

        recycler = (RecyclerView) view.findViewById(R.id.list);
        // A new layout manager and adapter are set on each call, and the adapter gets the freshly
        // loaded ITEMS list.
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        Adapter_Fragment_02_log adapter_fragment_02_log = new Adapter_Fragment_02_log(data.ITEMS);
        recycler.setAdapter(adapter_fragment_02_log);
    }
}
