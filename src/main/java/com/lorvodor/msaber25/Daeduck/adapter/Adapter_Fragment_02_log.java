/*
 * Shows log entries in a RecyclerView, one row per LogItem with its content and date. Tapping a
 * row builds a Fragment_02_log_detail with that entry's idx as an argument. That fragment replaces
 * whatever is in contentContainer, and the change goes on the back stack so that back returns to
 * the list.
 */
package com.lorvodor.msaber25.Daeduck.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvodor.msaber25.Daeduck.R;
import com.lorvodor.msaber25.Daeduck.contents.Content_Fragment_02_log;
import com.lorvodor.msaber25.Daeduck.fragment.Fragment_02_log_detail;

import java.util.List;

/*
    로그 목록 : 항목을 누르면 Fragment_02_log_detail ("SUB") 로 이동.
 */
public class Adapter_Fragment_02_log extends RecyclerView.Adapter<Adapter_Fragment_02_log.ViewHolder> {

    /**
     * The list is held by reference. Changes to it show on screen only after the adapter is
     * notified.
     */
    private final List<Content_Fragment_02_log.LogItem> mValues;

    public Adapter_Fragment_02_log(List<Content_Fragment_02_log.LogItem> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_02_log, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // item is final so the click listener can capture it. Each bind sets a fresh listener,
        // replacing the one left from the row's previous item.
        final Content_Fragment_02_log.LogItem item = mValues.get(position);
        holder.txt_content.setText(item.content);
        holder.txt_date.setText(item.date);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_02_log_detail fragment = new Fragment_02_log_detail();
                Bundle bundle = new Bundle();
                bundle.putInt("idx", item.idx);
                fragment.setArguments(bundle);

                // The row's context must be a FragmentActivity, or this cast throws.
                FragmentActivity activity = (FragmentActivity) v.getContext();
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

    /**
     * Looks up the two text views once per inflated row, so binding never searches the layout
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txt_content, txt_date;

        ViewHolder(View view) {
            super(view);
            txt_content = (TextView) view.findViewById(R.id.txt_content);
            txt_date = (TextView) view.findViewById(R.id.txt_date);
        }
    }
}
