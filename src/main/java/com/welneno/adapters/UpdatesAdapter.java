/*
 * Feeds a `ListView` with update entries, showing a title, an HTML-rendered description, and a
 * stacked date block. The caller provides the row layout id. Each row's `TextView`s are looked up
 * once and cached in the view's tag, so recycled rows skip `findViewById`.
 */
package com.welneno.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.model.UpdatesModel;

import java.util.ArrayList;

public class UpdatesAdapter extends BaseAdapter {
    private ArrayList<UpdatesModel> data;
    private LayoutInflater inflater;
    private int layout;

    public UpdatesAdapter(Context context, ArrayList<UpdatesModel> data, int layout) {
        this.data = data;
        this.layout = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public UpdatesModel getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable across data changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder;
        // A null `view` means there is no recycled row, so a new one is inflated and its holder
        // stored as the tag. Otherwise the cached holder is reused. The layout must contain the
        // ids looked up below.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(layout, null);
            holder.title = view.findViewById(R.id.title);
            holder.desc = view.findViewById(R.id.desc);
            holder.time = view.findViewById(R.id.time);
            holder.date = view.findViewById(R.id.date);
            holder.month = view.findViewById(R.id.monthOnly);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.title.setText(getItem(i).getTitle());
        // The description is parsed as HTML, so markup shows as formatting rather than as literal
        // tags.
        holder.desc.setText(Html.fromHtml(getItem(i).getDescription()));
        // Day, month and year go on three separate lines in one `TextView`.
        holder.month.setText(getItem(i).getDateOnly() + "\n" + getItem(i).getMonthOnly() + "\n" + getItem(i).getYearOnly());
        return view;
    }

    private class Holder {
        TextView title, desc, time, date, month;
    }
}
