/*
 * Binds closed-trade history rows into a RecyclerView from a list it keeps by reference, so refill
 * also changes the list the caller passed in. onBindViewHolder reads the row's model, picks the
 * profit/loss colour, and shows or hides the date and deal number from expandedPositions. The
 * holder's click handler updates that map and rebinds every row.
 */
package com.welneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.model.HistoryModel;

import java.util.ArrayList;

/**
 * Each row is one closed trade. Tapping a row shows its close date and deal number.
 * expandedPositions maps positions to this expanded state, and the click handler keeps at most
 * one position true.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    private ArrayList<HistoryModel> arrayList;
    private Context context;
    private SparseBooleanArray expandedPositions;

    public HistoryAdapter(Context context, ArrayList<HistoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // The size is only a starting capacity; the sparse array grows as keys are added. Missing
        // keys read as false, so every row starts collapsed.
        expandedPositions = new SparseBooleanArray(arrayList.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without the parent, so the inflater does not apply the layout params
        // of the XML root.
        View view = LayoutInflater.from(context).inflate(R.layout.trade_open_list_row, null);
        return new HistoryAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        // A positive P_L is blue, while a negative or zero P_L is red, so "0.00" shows red. P_L
        // must parse as a float, or Float.parseFloat throws NumberFormatException and the bind
        // fails.
        if (Float.parseFloat(getItem(position).getP_L()) > 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#4647cf"));
        } else if (Float.parseFloat(getItem(position).getP_L()) < 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));
        } else if (Float.parseFloat(getItem(position).getP_L()) == 0) {
            holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));
        }
        // Joins trade type, volume, open rate and close price. For example, type T, volume 2, rate
        // 10.5 and close 11 give "T 2 10.5  ->  11".
        holder.tv_buy_rates.setText(getItem(position).getTradeType() + " " +getItem(position).getVolume() + " " +  getItem(position).getRate() + "  ->  "
                + getItem(position).getClosePrice());

        // A symbol name equal to the literal "anyType{}" is shown as an empty name; any other
        // value is shown as it is.
        if (getItem(position).getSymbolName().equals("anyType{}")) {
            holder.tv_name.setText("");
        } else {
            holder.tv_name.setText(getItem(position).getSymbolName());
        }

        holder.tv_pandl.setText(getItem(position).getP_L());
        // Date and deal number are always filled in, and only their visibility depends on the
        // expanded state, so a recycled holder never shows text from its previous row.
        holder.tv_date.setText(getItem(position).getCloseDateTime());
        holder.tv_orderid.setText("Deal No: " + getItem(position).getDealNo());

        // Both branches set visibility because holders are recycled. Without the else branch, a
        // holder last bound to an expanded row would keep its details visible.
        if(expandedPositions.get(position)) {
            holder.tv_date.setVisibility(View.VISIBLE);
            holder.tv_orderid.setVisibility(View.VISIBLE);
        } else {
            holder.tv_date.setVisibility(View.GONE);
            holder.tv_orderid.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public HistoryModel getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Copies into the list the adapter already holds. Passing that same list empties it, since
     * clear runs before addAll. expandedPositions is keyed by position and is not reset, so an
     * expanded position stays expanded after a refill.
     */
    public void refill(ArrayList<HistoryModel> arrayList) {
        this.arrayList.clear();
        this.arrayList.addAll(arrayList);
        this.notifyDataSetChanged();
    }

    /***** ViewHolder Object ******/
    class Holder extends RecyclerView.ViewHolder {
        RelativeLayout main;
        TextView tv_name;
        TextView tv_pandl;
        TextView tv_buy_rates;
        TextView tv_date;
        TextView tv_orderid;
        ImageView add_edit_delete;

        private Holder(View view) {
            super(view);
            main = view.findViewById(R.id.main);
            tv_name = view.findViewById(R.id.tv_name);
            tv_pandl = view.findViewById(R.id.tv_pandl);
            tv_buy_rates = view.findViewById(R.id.tv_buy_rates);
            tv_date = view.findViewById(R.id.tv_date);
            tv_orderid = view.findViewById(R.id.tv_orderid);
            add_edit_delete = view.findViewById(R.id.add_edit_delete);
            // The edit/delete icon in the shared row layout is hidden for history rows.
            add_edit_delete.setVisibility(View.GONE);


            // Expands the tapped row and collapses any other; tapping an expanded row collapses it
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, with row 5 expanded, tapping row 2 finds get(2) false. The map
                    // is cleared, which collapses row 5, and then 2 is marked true. Tapping row 2
                    // again stores false.
                    int position = getAdapterPosition();
                    if (!expandedPositions.get(position)) {
                        expandedPositions.clear();
                        expandedPositions.put(position, true);
                    } else {
                        expandedPositions.put(position, false);
                    }
                    // All rows are rebound, not just the tapped one, so the row collapsed by
                    // clear() also redraws.
                    notifyItemRangeChanged(0, getItemCount());
                }
            });
        }
    }
}
