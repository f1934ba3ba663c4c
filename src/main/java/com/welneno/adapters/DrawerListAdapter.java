/*
 * Supplies navigation drawer rows from a list of title and icon models, building a fresh row view
 * on every getView call and ignoring convertView. Each row's background turns grey when
 * MainActivityTerminal.getSelection reports its position as selected, and the last row is always
 * white.
 */
package com.welneno.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.model.NavigationDrawerItemModel;
import com.welneno.terminal_activity.MainActivityTerminal;

import java.util.ArrayList;

@SuppressLint({"ViewHolder","InflateParams"})
public class DrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NavigationDrawerItemModel> navDrawerItems;
	
	public DrawerListAdapter (Context context, ArrayList<NavigationDrawerItemModel> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public NavigationDrawerItemModel getItem(int position) {
		return navDrawerItems.get(position);
	}
	


	@Override
	public long getItemId(int position) {
		// Item ids are plain list positions, so an id identifies a row only while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View itemView = mInflater.inflate(R.layout.drawer_list_item, null, true);

		LinearLayout lay =itemView.findViewById(R.id.kek); 
		
		ImageView imgIcon = itemView.findViewById(R.id.image);
		TextView txtTitle = itemView.findViewById(R.id.text);
	
		
		txtTitle.setText(getItem(position).getTitle());
		imgIcon.setImageResource(getItem(position).getIcon());
		
		
		// The last row stays white even when getSelection returns true for it. For example, with
		// five items, position 4 is never shaded.
		if(MainActivityTerminal.getSelection(position) && position != getCount()-1)
		{
			lay.setBackgroundColor(Color.parseColor("#e3e3e3"));
		} else {
			lay.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		
	 
		return itemView;
	}

}
