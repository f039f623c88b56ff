/*
 * Shows the settings menu as a RecyclerView of SetItems, with each row displaying item.site. A tap
 * chooses a fragment by item.index. Index 9 opens the site detail for the first registered code
 * read through CodePref, index 4 opens the notices, and any other index opens the version screen.
 * The chosen fragment replaces contentContainer under the tag "SUB" and goes on the back stack, so
 * back returns to this list.
 */
package com.lorvodor.msaber25.Daeduck.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.contents.Content_Fragment_03_set;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_03_set_01_version;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_03_set_03_site_detail;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_03_set_04_notice;
import com.lorvodor.msaber25.Daeduck.query.CodePref;

import java.util.List;

/*
    설정 목록 : 1 앱 버전 정보, 4 공지사항, 9 인증 설정 (등록된 사이트 상세)
 */
public class Adapter_Fragment_03_set extends RecyclerView.Adapter<Adapter_Fragment_03_set.ViewHolder> {

    private final List<Content_Fragment_03_set.SetItem> mValues;

    public Adapter_Fragment_03_set(List<Content_Fragment_03_set.SetItem> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_03_set, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final so the click listener can capture it; each bind replaces the previous
        // listener on the reused row.
        final Content_Fragment_03_set.SetItem item = mValues.get(position);
        holder.txt_item.setText(item.site);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's context must be a FragmentActivity, or this cast throws.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                Fragment fragment;

                if (item.index == 9) {
                    // pref_code : 'code1','code2' -> 첫번째 등록 코드
                    String code = new CodePref().getCode(activity).split(",")[0].replace("'", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    fragment = new Fragment_03_set_03_site_detail();
                    fragment.setArguments(bundle);
                } else if (item.index == 4) {
                    fragment = new Fragment_03_set_04_notice();
                } else {
                    // Every index other than 9 and 4, including 1, ends up on the version screen.
                    fragment = new Fragment_03_set_01_version();
                }

                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.contentContainer, fragment, "SUB")
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_item;

        ViewHolder(View view) {
            super(view);
            // The root of the row layout is itself the TextView, so the view is cast instead of
            // searched.
            txt_item = (TextView) view;
        }
    }
}
