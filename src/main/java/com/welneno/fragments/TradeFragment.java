/*
 * Lists the open orders selected by the BUY and SELL values passed in the fragment's arguments,
 * reloading them about every 700 ms. onCreateView reads the arguments, sets up a RecyclerView with
 * a TradeAdapter and calls updateUI, whose self-reposting Runnable queries the shared
 * DatabaseHelper and refills the adapter. onDestroy stops the loop.
 */
package com.welneno.fragments;

import android.content.Context;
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
import com.welneno.adapters.TradeAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OpenOrderModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;

public class TradeFragment extends Fragment {
    Context context;
    SessionManager utils;
    private DatabaseHelper db;
    private Handler handler;
    Runnable runnable;

    Bundle bundle;
    RecyclerView rvHistory;
    TradeAdapter adapter;
    ArrayList<OpenOrderModel> arrayList;

    String BUY;
    String SELL;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.history_frag,container,false);
        context=getActivity();
        db =ApplicationController.getDBHelperObj();
        utils=new SessionManager(context);

        arrayList=new ArrayList<>();
        // The fragment must be created with arguments, or getArguments returns null and the next
        // line throws NullPointerException; a missing "BUY" or "SELL" key simply yields null.
        bundle=getArguments();
        BUY=bundle.getString("BUY");
        SELL=bundle.getString("SELL");

        LinearLayoutManager llm=new LinearLayoutManager(getActivity());
        rvHistory= v.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(llm);
        // A missing "type" argument makes getInt return 0.
        adapter=new TradeAdapter(context,arrayList,bundle.getInt("type"));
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
                // The query and refill both run on the main thread on every tick, unlike
                // NetFragment, which computes its rows in a background task.
                adapter.refill(db.getAllSomeOrderData(BUY,SELL));
                handler.postDelayed(this, 700);
            }
        };

        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending Runnable so no further queries run once the fragment is destroyed.
        if(handler!=null)
            handler.removeCallbacks(runnable);
    }
}
