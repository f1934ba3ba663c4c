/*
 * Binds a list of symbol quotes to rows that show bid, ask, spread, and optional high and low
 * values, with colours chosen by each quote's price direction. Session preferences choose between
 * a compact layout and an advanced layout, and decide whether high and low are shown. Tapping a
 * row checks three flags before opening the trade screen: the market-closed preference, the
 * login's global trade bit, and the trade bit of the symbol's security. If any check fails, an
 * alert is shown instead. `refill` swaps the list contents in place and redraws every row.
 */
package com.welneno.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.SymbolDetailsActivity;
import com.welneno.terminal_activity.TradeExecutionActivity;
import com.welneno.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TerminalRateAdapter extends RecyclerView.Adapter<TerminalRateAdapter.ItemHolder> {
    private List<SymbolDetailsModel> data;
    private Context context;
    private boolean connected = true;
    private SessionManager sessionManager;
    /**
     * Resolved colour ints: `eq` is used for unchanged rates and "--" placeholders, and `up` and
     * `down` for rising and falling quotes.
     */
    private int eq, up, down;
    private DatabaseHelper db;

    public TerminalRateAdapter(Context context, List<SymbolDetailsModel> data) {
        this.context = context;
        this.data = data;
        sessionManager = new SessionManager(context);
        eq = ContextCompat.getColor(context, R.color.blk);
        up = ContextCompat.getColor(context, R.color.high_color);
        down = ContextCompat.getColor(context, R.color.low_color);
        // The database helper comes from `ApplicationController`, and `performClick` reads trade
        // permissions from it.
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the root's XML layout params are not applied
        // and `RecyclerView` assigns default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.rate_item, null);

        return new ItemHolder(view);
    }

    @SuppressLint({"SetTextI18n", "DefaultLocale"})
    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {

        // Only the exact string "false" selects the compact layout, so a missing preference
        // (default "") gets the advanced layout. Each branch sets every visibility and size
        // because holders are recycled and keep the previous row's state.
        if (sessionManager.getPrefrence("is_advance", "").equals("false")) {
            holder.isAdvance_lay.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
            holder.product1.setVisibility(View.VISIBLE);
            holder.product.setVisibility(View.GONE);

            holder.product.setTextSize(16);
            holder.bid.setTextSize(16);
            holder.ask.setTextSize(16);
        } else {
            holder.product.setTextSize(18);
            holder.bid.setTextSize(18);
            holder.ask.setTextSize(18);
            holder.product1.setVisibility(View.GONE);

            holder.isAdvance_lay.setVisibility(View.VISIBLE);
            holder.product.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        }

        // Any exception, such as a non-numeric rate in the spread parse, stops the bind at that
        // point, so fields not yet set keep the values from the holder's last row.
        try {
            // High and low are shown unless the preference is explicitly turned off, because the
            // default is true.
            holder.high.setVisibility(sessionManager.getPrefrence("is_high_low_display", true) ? View.VISIBLE : View.GONE);
            holder.low.setVisibility(sessionManager.getPrefrence("is_high_low_display", true) ? View.VISIBLE : View.GONE);

            holder.bid.setText(getItem(position).getBid());
            holder.ask.setText(getItem(position).getAsk());
            holder.product.setText(getItem(position).getSymbol());
            holder.product1.setText(getItem(position).getSymbol());
            holder.time.setText(getItem(position).getTime());

            // Spread is ask minus bid, e.g. ask 105.75 and bid 105.50 give "Spread : 0.25"; %.2f
            // uses the device locale, so the separator may be a comma. A "--" rate has none.
            if (getItem(position).getAsk().equals("--") || getItem(position).getBid().equals("--")) {
                holder.spread.setText("Spread : --");
            } else {
                Float spread_value = Float.parseFloat(getItem(position).getAsk()) - Float.parseFloat(getItem(position).getBid());
                holder.spread.setText("Spread : " + String.format("%.2f", spread_value));
            }

            holder.high.setText("High : " + getItem(position).getHigh());
            holder.low.setText("Low : " + getItem(position).getLow());

            // With status "down" or "up", each rate gets the matching colour unless that rate is
            // "--", which stays `eq`. Status "eq" colours both `eq`. Any other status leaves the
            // colours from the holder's previous bind.
            if (getItem(position).getStatus().equals("down")) {

                if (getItem(position).getAsk().equals("--")) {
                    holder.ask.setTextColor(eq);
                } else {
                    holder.ask.setTextColor(down);
                }

                if (getItem(position).getBid().equals("--")) {
                    holder.bid.setTextColor(eq);
                } else {
                    holder.bid.setTextColor(down);
                }
            } else if (data.get(position).getStatus().equals("up")) {
                if (getItem(position).getAsk().equals("--")) {
                    holder.ask.setTextColor(eq);
                } else {
                    holder.ask.setTextColor(up);
                }

                if (getItem(position).getBid().equals("--")) {
                    holder.bid.setTextColor(eq);
                } else {
                    holder.bid.setTextColor(up);
                }
            } else if (getItem(position).getStatus().equals("eq")) {
                holder.ask.setTextColor(eq);
                holder.bid.setTextColor(eq);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public SymbolDetailsModel getItem(int position) {
        return data.get(position);
    }

    /**
     * Listeners are attached once per holder and read `getAdapterPosition()` at event time, so a
     * recycled holder acts on the row it currently shows.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        TextView product, bid, ask, high, low, spread, product1, time;
        LinearLayout main, isAdvance_lay;

        @SuppressLint("WrongViewCast")
        ItemHolder(final View itemView) {
            super(itemView);
            product = itemView.findViewById(R.id.product);
            product1 = itemView.findViewById(R.id.product1);
            bid = itemView.findViewById(R.id.bid);
            ask = itemView.findViewById(R.id.ask);
            isAdvance_lay = itemView.findViewById(R.id.isAdvance_lay);
            time = itemView.findViewById(R.id.time);
            spread = itemView.findViewById(R.id.spread);
            low = itemView.findViewById(R.id.low);
            high = itemView.findViewById(R.id.high);
            main = itemView.findViewById(R.id.main);

            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // `getAdapterPosition()` returns -1 (NO_POSITION) while a data change
                        // awaits layout. The resulting index error is caught, so such a tap does
                        // nothing.
                        int position = getAdapterPosition();
                        performClick(getItem(position).getSymbolID(), getItem(position).getSecurityID(), getItem(position).getSymbol());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A long press opens the symbol's details
            main.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The symbol id is passed under the key "Symbol_id1".
                    context.startActivity(new Intent(context, SymbolDetailsActivity.class).putExtra("Symbol_id1", getItem(getAdapterPosition()).getSymbolID()));
                    return true;
                }
            });
        }
    }

    /**
     * This clears and refills the same list object given to the constructor, so the caller's list
     * changes too. The argument must be a different object, because `clear` would otherwise empty
     * it before `addAll`.
     */
    public void refill(ArrayList<SymbolDetailsModel> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Checks run in order: market open, then global trade bit, then security trade bit. For
     * example, market "0", global "1" and trade "0" shows "Security Trade is Disable". The
     * security for the trade-bit check is looked up from `symbolId2`, while `security_id2` only
     * travels as an extra. A global bit other than "0" or "1" shows nothing.
     */
    public void performClick(String symbolId2, String security_id2, String title) {
        try {
            String globalTradeBit = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "global_trade_bit");
            String securityId = db.getSingleData(DatabaseHelper.SYMBOL_DETAILS_TABLE, "symbol_id", symbolId2, "security_id");
            String tradeBit = db.getSingleData(DatabaseHelper.SECURITY_DETAILS_TABLE, "security_id", securityId, "trade");

            Intent i = new Intent(context, TradeExecutionActivity.class);
            i.putExtra("symbol_id2", symbolId2);
            i.putExtra("security_id2", security_id2);
            i.putExtra("title", title);
            ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            // A missing preference (default "") counts as market closed, so trading needs the
            // value "0" to be stored.
            if (sessionManager.getPrefrence("is_market_closed", "").equals("0")) {
                if (globalTradeBit.equals("1")) {
                    if (tradeBit.equals("1")) {
                        context.startActivity(i);
                        ((Activity) context).overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    } else {
                        Utils.Alert(context, "Security Trade is Disable");
                    }
                } else if (globalTradeBit.equals("0")) {
                    Utils.Alert(context, "Trade session Closed. Please Contact to admin");
                }
            } else Utils.Alert(context, "Market is Closed. Please Contact to admin");


        } catch (Exception e) {
            // Failures from the database lookups or the cast are only logged, so the user sees no
            // alert.
            e.printStackTrace();
        }
    }
}
