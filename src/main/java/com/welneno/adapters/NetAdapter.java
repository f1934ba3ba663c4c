/*
 * Shows one net-position row per symbol. Each row is a map of strings keyed "symbol", "buy",
 * "buy_gram", "buy_avg", "sell", "sell_gram", "sell_avg", "net" and "net_gram". The three colours
 * are resolved once in the constructor. onBindViewHolder copies the strings into the holder's
 * views and colours the two net values by sign, and refill replaces the contents of the held list
 * in place.
 */
package com.welneno.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneno.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NetAdapter extends RecyclerView.Adapter<NetAdapter.Holder> {

	private ArrayList<HashMap<String,String>> arrayList;
	private Context context;
	private int eq;
	private int up;
	private int down;

	public NetAdapter (Context context,ArrayList<HashMap<String,String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		// eq, up and down hold resolved colour ints for zero, positive and negative net values, so
		// binding does no resource lookups.
		eq = ContextCompat.getColor(context, R.color.txt_color);
		up = ContextCompat.getColor(context, R.color.high_color);
		down = ContextCompat.getColor(context, R.color.low_color);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.net_item, null);
		return new Holder(view);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {

		holder.tv_name.setText(getItem(position).get("symbol"));
		holder.total_buy.setText(getItem(position).get("buy"));
		// Gram fields get a "gm" suffix and net values are wrapped in parentheses. For example,
		// net "-3" shows as "(-3)" and net_gram "20" as "(20gm)".
		holder.buy_gram.setText(getItem(position).get("buy_gram")+"gm");
		holder.buy_avg.setText(getItem(position).get("buy_avg"));

		holder.total_sell.setText(getItem(position).get("sell"));
		holder.sell_gram.setText(getItem(position).get("sell_gram")+"gm");
		holder.sell_avg.setText(getItem(position).get("sell_avg"));

		holder.net_volume.setText("("+getItem(position).get("net")+")");
		holder.net_gram.setText("("+getItem(position).get("net_gram")+"gm)");

		// "net" and "net_gram" must hold integer strings; a decimal or missing value makes
		// Integer.valueOf throw and the bind fails. The sign picks the colour: 5 gives up, -2
		// gives down, 0 gives eq.
		if(Integer.valueOf(getItem(position).get("net")) > 0){
			holder.net_volume.setTextColor(up);
		}else if(Integer.valueOf(getItem(position).get("net")) < 0){
			holder.net_volume.setTextColor(down);
		}else{
			holder.net_volume.setTextColor(eq);
		}

		if(Integer.valueOf(getItem(position).get("net_gram")) > 0){
			holder.net_gram.setTextColor(up);
		}else if(Integer.valueOf(getItem(position).get("net_gram")) < 0){
			holder.net_gram.setTextColor(down);
		}else{
			holder.net_gram.setTextColor(eq);
		}
	}

	@Override
	public int getItemCount() {
		return arrayList.size();
	}
	
	public HashMap<String,String> getItem(int position){
		return arrayList.get(position);
	}

	/**
	 * Clears the held list and then copies into it, so passing that same list leaves the adapter
	 * empty.
	 */
	public void refill(ArrayList<HashMap<String,String>> arrayList) {
		this.arrayList.clear();
		this.arrayList.addAll(arrayList);
		this.notifyDataSetChanged();
	}

	/***** ViewHolder Object ******/
    class Holder extends RecyclerView.ViewHolder {

		TextView tv_name;
		TextView total_buy;
		TextView buy_gram;
		TextView buy_avg;
		TextView total_sell;
		TextView sell_gram;
		TextView sell_avg;
		TextView net_volume;
		TextView net_gram;
		
		
        private Holder (View view) {
            super(view);
            
            tv_name = view.findViewById(R.id.tv_name);
    		total_buy = view.findViewById(R.id.total_buy);
    		buy_gram = view.findViewById(R.id.buy_gram);
    		buy_avg = view.findViewById(R.id.buy_avg);
          	
    		total_sell = view.findViewById(R.id.total_sell);
    		sell_gram = view.findViewById(R.id.sell_gram);
    		sell_avg = view.findViewById(R.id.sell_avg);
          	
    		net_volume = view.findViewById(R.id.net_volume);
    		net_gram = view.findViewById(R.id.net_gram);
          	  
        }
    }
}
