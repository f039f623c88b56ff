/*
 * Shows the settings menu as a vertical list. After the view is inflated and the network checked,
 * onViewCreated calls setData. setData loads the menu entries through Content_Fragment_03_set and
 * hands its ITEMS to Adapter_Fragment_03_set on the RecyclerView. The inflated root is kept in the
 * view field so that setData can find the list inside it.
 */
package com.lorvodor.msaber25.Daeduck.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.adapter.Adapter_Fragment_03_set;
import com.lorvodor.msaber25.Daeduck.common.UtilClass;
import com.lorvodor.msaber25.Daeduck.contents.Content_Fragment_03_set;

public class Fragment_03_set extends Fragment {

    View view;
    RecyclerView recycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the field rather than a local because setData looks up the list inside it
        // after this method returns.
        view = inflater.inflate(R.layout.fragment_03_set, container, false);

        if(!UtilClass.isOnline(view.getContext())) {
            Toast.makeText(view.getContext(), "디바이스 문제(네트워크)로\n 종료 합니다.", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();

        // Runs after onCreateView has stored the root view, which setData depends on.
        setData(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        View back = getActivity().findViewById(R.id.btn_back);
        // This is the top-level settings screen, so the host activity's back button is hidden
        // here, while the detail screens make it visible.
        back.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Requires view to be set already. getData fills contents.ITEMS before the adapter is built
     * from that list, so the order of these calls matters.
     */
    public void setData(Context context){
        Content_Fragment_03_set contents = new Content_Fragment_03_set();
        contents.getData(context);

        recycler = (RecyclerView) view.findViewById(R.id.list);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext()));
        Adapter_Fragment_03_set adapterFragment03Set = new Adapter_Fragment_03_set(contents.ITEMS);
        recycler.setAdapter(adapterFragment03Set);

    }

}
