/*
 * Shows each symbol's net position built from the locally stored open orders, refreshed about
 * every 700 ms. onCreateView sets up a RecyclerView with an empty NetAdapter and calls updateUI,
 * whose main-thread Runnable starts a GetNetData task and reposts itself. Each task reads all
 * symbols and all open orders from the shared DatabaseHelper in the background, totals buy and
 * sell lots, gram amounts and average rates per symbol, and passes the row maps to the adapter on
 * the main thread. onDestroy removes the pending Runnable so the loop ends.
 */
package com.welneno.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welneno.R;
import com.welneno.adapters.NetAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OpenOrderModel;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;
import java.util.HashMap;

public class NetFragment extends Fragment {
    Context context;
    SessionManager utils;
    private DatabaseHelper db;
    private Handler handler;
    Runnable runnable;

    RecyclerView rvHistory;
    NetAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.history_frag,container,false);
        context=getActivity();
        utils=new SessionManager(context);
        db =ApplicationController.getDBHelperObj();

        LinearLayoutManager llm=new LinearLayoutManager(getActivity());
        rvHistory= v.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(llm);
        adapter=new NetAdapter(context,new ArrayList<>());
        rvHistory.setAdapter(adapter);
        RecyclerDivider itemDecoration = new RecyclerDivider(rvHistory.getContext(), LinearLayoutManager.VERTICAL);
        rvHistory.addItemDecoration(itemDecoration);

        updateUI();

        return v;
    }

    public void updateUI() {
        // a rebuilt view starts a new loop, so the one of the view before it stops here
        if (handler != null)
            handler.removeCallbacks(runnable);

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                new GetNetData().execute();
                // Reposting from inside run keeps the loop alive; a new task is started every 700
                // ms whether or not the previous one has finished.
                handler.postDelayed(this, 700);
            }
        };

        handler.postDelayed(runnable, 0);
    }


    private class GetNetData extends AsyncTask<Void, Void, Void> {
        /**
         * Each task instance gets fresh lists, so rows from one refresh never carry into the next.
         */
        ArrayList<HashMap<String,String>> netData=new ArrayList<>();
        ArrayList<SymbolDetailsModel> data=new ArrayList<>();
        ArrayList<OpenOrderModel> openOrderData=new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {

            data=db.getAllSymbolDetailsData();
            openOrderData=db.getAllOpenOrderData();

            // Sum volumes and volume-weighted rates per symbol for buy ("1") and sell ("2") orders
            for (int i = 0; i < data.size(); i++) {

                int buy_volume=0;
                int sell_volume=0;
                float buy_price=0f;
                float sell_price=0f;
                for (int j = 0; j < openOrderData.size(); j++) {
                    OpenOrderModel model=openOrderData.get(j);
                    // Every order is compared with every symbol by ID; orders whose symbol ID
                    // matches no stored symbol are left out of all totals.
                    if (data.get(i).getSymbolID().equals(model.getStrSymbolID())) {
                        // Trade type "1" counts as buy and "2" as sell; any other value is
                        // ignored. Volume and rate strings are parsed on each match, and a
                        // non-numeric one throws NumberFormatException.
                        if (model.getStrTradeType().equals("1")) {
                            buy_volume=buy_volume+Integer.valueOf(model.getStrVolume());
                            // Accumulating rate times volume lets a later division by total lots
                            // give a volume-weighted average: 2 lots at 10.5 and 3 at 11.0 give 21
                            // + 33 = 54 over 5 lots.
                            buy_price=buy_price+(Float.parseFloat(model.getStrRate()))*(Integer.valueOf(model.getStrVolume()));
                        } else if (model.getStrTradeType().equals("2")) {
                            sell_volume=sell_volume+Integer.valueOf(model.getStrVolume());
                            sell_price=sell_price+(Float.parseFloat(model.getStrRate()))*(Integer.valueOf(model.getStrVolume()));
                        }
                    }
                }

                // Symbols with no buy or sell order produce no row.
                if(buy_volume + sell_volume != 0){
                    HashMap<String, String> map = new HashMap<>();
                    map.put("symbol", data.get(i).getSymbol());
                    map.put("buy", String.valueOf(buy_volume));
                    // Gram amount is the symbol's gram value times lots, e.g. gram "10" with 3 buy
                    // lots gives 30.
                    map.put("buy_gram", String.valueOf(Integer.valueOf(data.get(i).getGram())*(buy_volume)));
                    // Continuing the example, 54 / 5 = 10.8 rounds to 11; the volume check reports
                    // 0 instead of dividing by zero when a symbol has only sell orders.
                    map.put("buy_avg", String.valueOf((buy_volume>0) ? Math.round((buy_price/buy_volume)) : 0));
                    map.put("sell", String.valueOf(sell_volume));
                    map.put("sell_gram", String.valueOf(Integer.valueOf(data.get(i).getGram())*(sell_volume)));
                    map.put("sell_avg", String.valueOf((sell_volume>0) ? Math.round((sell_price/sell_volume)) : 0));
                    map.put("net", String.valueOf(buy_volume-sell_volume));
                    // Buy minus sell: 5 buy and 2 sell lots give net 3 and, with gram 10, net_gram
                    // 50 - 20 = 30; both turn negative when sells outweigh buys.
                    map.put("net_gram", String.valueOf(Integer.valueOf(data.get(i).getGram())*(buy_volume)- Integer.valueOf(data.get(i).getGram())*(sell_volume)));
                    netData.add(map);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the adapter receives the rows there rather
            // than from the background thread.
            adapter.refill(netData);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the Runnable would keep reposting itself and starting tasks after the
        // fragment is gone.
        if(handler!=null)
            handler.removeCallbacks(runnable);
    }
}
