/*
 * Lists open orders, showing the symbol, profit or loss coloured by sign, a trade type label, and
 * the move from the order rate to the current rate. `product_type` picks the row's action icon,
 * the rate shown, and the screen opened. Type 1 opens the close screen, type 2 opens update/delete
 * and shows the pending limit, and any other value opens delete. Both the long press and the icon
 * tap send the row's order under the extra "data". Tapping a row expands its date and deal number.
 * At most one row is expanded at a time, tracked by position in a shared `SparseBooleanArray`.
 */
package com.welneno.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.model.OpenOrderModel;
import com.welneno.terminal_activity.CloseTradeActivity;
import com.welneno.terminal_activity.DeleteTradeActivity;
import com.welneno.terminal_activity.UpdateDeleteTradeActivity;

import java.util.ArrayList;

public class TradeAdapter extends RecyclerView.Adapter<TradeAdapter.Holder> {
    private ArrayList<OpenOrderModel> arrayList;
    private Context context;
    /**
     * Fixed at construction. It selects the icon and rate in binding and the target screen on a
     * long press or icon tap.
     */
    private int product_type;
    /**
     * Expansion flags keyed by adapter position. At most one key holds true.
     */
    private SparseBooleanArray expandedPositions;

    public TradeAdapter(Context context, ArrayList<OpenOrderModel> arrayList, int product_type) {
        this.context = context;
        this.arrayList = arrayList;
        this.product_type = product_type;
        // The size only sets initial capacity. The array starts empty, so no row is expanded.
        expandedPositions = new SparseBooleanArray(arrayList.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so `RecyclerView` supplies default layout params to the row
        // root.
        View view = LayoutInflater.from(context).inflate(R.layout.trade_open_list_row, null);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Trade type codes "1" to "6" map to labels with the volume appended, so type "3" with
        // volume "0.5" gives "Buy Limit 0.5". Any other code leaves the label empty, and the row
        // starts with " : ".
        String buy_sell = "";

        if (getItem(position).getStrTradeType().equals("1")) {
            buy_sell = "Buy " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("2")) {
            buy_sell = "Sell " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("3")) {
            buy_sell = "Buy Limit " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("4")) {
            buy_sell = "Sell Limit " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("5")) {
            buy_sell = "Buy Request " + getItem(position).getStrVolume();
        } else if (getItem(position).getStrTradeType().equals("6")) {
            buy_sell = "Sell Request " + getItem(position).getStrVolume();
        }

        // The P&L string must parse as a number. Values above zero are blue, while zero and losses
        // are red.
        if (Float.parseFloat(getItem(position).getStrPandL()) > 0)
            holder.tv_pandl.setTextColor(Color.parseColor("#1f4a7a"));
        else holder.tv_pandl.setTextColor(Color.parseColor("#FF0000"));

        holder.tv_name.setText(getItem(position).getStrSymbolName());
        // Rounded to two places in the device locale, so "-3.1" shows as "-3.10".
        holder.tv_pandl.setText(String.format("%.2f", Double.parseDouble(getItem(position).getStrPandL())));

        // Only `product_type` 2 shows the pending limit as the starting rate; the other types show
        // the order rate.
        if (product_type == 1) {
            holder.add_edit_delete.setImageResource(R.drawable.cancel);
            holder.tv_buy_rates.setText(buy_sell + " : " + getItem(position).getStrRate() + "  ->  " + getItem(position).getStrCurrentRate());
        } else if (product_type == 2) {
            holder.add_edit_delete.setImageResource(R.drawable.trade_edit);
            holder.tv_buy_rates.setText(buy_sell + " : " + getItem(position).getPendingLimit() + "  ->  " + getItem(position).getStrCurrentRate());
        } else {
            holder.add_edit_delete.setImageResource(R.drawable.trade_delete);
            holder.tv_buy_rates.setText(buy_sell + " : " + getItem(position).getStrRate() + "  ->  " + getItem(position).getStrCurrentRate());
        }
        holder.tv_date.setText(getItem(position).getStrDateTime());
        holder.tv_orderid.setText("Deal No: " + getItem(position).getStrDealNo());

        // `SparseBooleanArray.get` returns false for absent keys, so only the toggled-on position
        // shows its date and deal number.
        if (expandedPositions.get(position)) {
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

    class Holder extends RecyclerView.ViewHolder {
        RelativeLayout main;
        TextView tv_name, tv_pandl, tv_buy_rates, tv_date, tv_orderid;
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

            // The listeners are attached in a task posted to the constructing thread's looper, so
            // they are active only after that task runs, not immediately after construction.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // Tapping a row toggles its details; only one row is expanded at a time
                    main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = getAdapterPosition();

                            // Example: with row 2 expanded, tapping row 5 clears the array and
                            // stores {5: true}, and tapping row 5 again stores {5: false}.
                            if (expandedPositions.get(pos)) {
                                expandedPositions.put(pos, false);
                            } else {
                                expandedPositions.clear();
                                expandedPositions.put(pos, true);
                            }
                            // Every row is rebound because the previously expanded row must
                            // collapse as well as the tapped one.
                            notifyItemRangeChanged(0, getItemCount());
                        }
                    });

                    main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {

                            try {
                                int position = getAdapterPosition();
                                Intent i;
                                if (product_type == 1) {
                                    i = new Intent(context, CloseTradeActivity.class);
                                } else if (product_type == 2) {
                                    i = new Intent(context, UpdateDeleteTradeActivity.class);
                                } else {
                                    i = new Intent(context, DeleteTradeActivity.class);
                                }
                                i.putExtra("data", getItem(position));
                                context.startActivity(i);
                                ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });

                    // The icon opens the same screen for the same order as a long press on the
                    // row.
                    add_edit_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                int position = getAdapterPosition();
                                Intent i;
                                if (product_type == 1) {
                                    i = new Intent(context, CloseTradeActivity.class);
                                } else if (product_type == 2) {
                                    i = new Intent(context, UpdateDeleteTradeActivity.class);
                                } else {
                                    i = new Intent(context, DeleteTradeActivity.class);
                                }
                                i.putExtra("data", getItem(position));
                                context.startActivity(i);
                                ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }
    }

    public OpenOrderModel getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Expansion flags are keyed by position and are not cleared here, so after a refill the same
     * index stays expanded even if a different order now sits there.
     */
    public void refill(ArrayList<OpenOrderModel> list) {
        arrayList.clear();
        arrayList.addAll(list);
        notifyDataSetChanged();
    }
}
