/*
 * Fills a ListView with per-symbol lot limits by reading two parallel lists at the same index.
 * symbolDetails supplies the symbol and third column, and securityDetails supplies the second and
 * fourth. The row count follows symbolDetails alone, so securityDetails needs at least as many
 * entries or get throws IndexOutOfBoundsException. Row views are reused through a tagged Holder,
 * and the asset font is loaded once in the constructor.
 */
package com.welneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.model.SecurityDetailsModel;
import com.welneno.model.SymbolDetailsModel;

import java.util.ArrayList;

public class ProfileAdapter extends BaseAdapter {

    private ArrayList<SymbolDetailsModel> symbolDetails;
    private ArrayList<SecurityDetailsModel> securityDetails;
    private LayoutInflater inflater;
    private Typeface typeface;

    public ProfileAdapter(Context context, ArrayList<SymbolDetailsModel> symbolDetails, ArrayList<SecurityDetailsModel> securityDetails) {

        this.symbolDetails = symbolDetails;
        this.securityDetails = securityDetails;

        this.inflater = LayoutInflater.from(context);
        this.typeface = Typeface.createFromAsset(context.getAssets(), "calibri.otf");
    }

    @Override
    public int getCount() {
        return symbolDetails.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself as the item, not a model object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A row is inflated, looked up and given the typeface only when no recycled view is passed
        // in. A recycled view carries its Holder in the tag, so that setup work runs once per
        // view.
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.row_profile, null);
            holder.lay_main = view.findViewById(R.id.lay_main);
            holder.tv_symbol_name = view.findViewById(R.id.list_header1);
            holder.tv_symbol_min = view.findViewById(R.id.list_header2);
            holder.tv_symbol_max = view.findViewById(R.id.list_header3);
            holder.tv_symbol_max_step = view.findViewById(R.id.list_header4);

            holder.tv_symbol_name.setTypeface(typeface);
            holder.tv_symbol_min.setTypeface(typeface);
            holder.tv_symbol_max.setTypeface(typeface);
            holder.tv_symbol_max_step.setTypeface(typeface);

            view.setTag(holder);

        } else {
            holder = (Holder) view.getTag();
        }

        holder.tv_symbol_name.setText(symbolDetails.get(position).getSymbol());
        holder.tv_symbol_min.setText(securityDetails.get(position).getMinimumLots());
        holder.tv_symbol_max.setText(symbolDetails.get(position).getMaximumLots());
        holder.tv_symbol_max_step.setText(securityDetails.get(position).getMaximumLots());

        // Backgrounds alternate, so rows 0, 2 and 4 are white and rows 1 and 3 get the light tint.
        // Both branches set a colour because a recycled view may still carry the other one.
        if (position % 2 == 0) {
            holder.lay_main.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.lay_main.setBackgroundColor(Color.parseColor("#f2f2fc"));
        }

        return view;
    }

    /**
     * Both held lists are cleared and refilled in place, so passing those same lists back in
     * empties them.
     */
    public void refill(ArrayList<SymbolDetailsModel> newSymbolDetails, ArrayList<SecurityDetailsModel> newSecurityDetails) {
        this.symbolDetails.clear();
        this.securityDetails.clear();

        this.symbolDetails.addAll(newSymbolDetails);
        this.securityDetails.addAll(newSecurityDetails);

        this.notifyDataSetChanged();
    }

    private class Holder {
        LinearLayout lay_main;
        TextView tv_symbol_name;
        TextView tv_symbol_min;
        TextView tv_symbol_max;
        TextView tv_symbol_max_step;
    }
}
