/*
 * Lists order history rows from the local database in a RecyclerView, or shows a no-data message
 * when there are none. setAdapter in onCreate creates the list the adapter holds, and
 * getDataFromDB later clears and refills that same list, so the adapter shows the new rows once
 * notified. The data reloads on every onResume and whenever a "newOrderDataReceiver" broadcast
 * arrives while the activity is started.
 */
package com.welneno.terminal_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.welneno.R;
import com.welneno.adapters.OrderHistoryAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OrderHistoryModel;
import com.welneno.view.CalibriTextView;

import java.util.ArrayList;

public class OrderHistoryActivity extends AppCompatActivity {
    private RecyclerView rvOrderHistory;
    private Context context;
    private ArrayList<OrderHistoryModel> arrayList;
    private CalibriTextView tvNoOrderDataFound;
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts refresh the list only while
     * the screen is visible.
     */
    private BroadcastReceiver newOrderDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataFromDB();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        context = this;
        initView();
        setAdapter();
    }

    /**
     * Refills in place rather than replacing arrayList, because the adapter keeps this same
     * instance; setAdapter must have run first. When the result is empty, only visibility changes
     * and the adapter is not notified.
     */
    private void getDataFromDB() {
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        arrayList.clear();
        arrayList.addAll(db.getOrderHistoryData());
        if (arrayList.size() > 0) {
            tvNoOrderDataFound.setVisibility(View.GONE);
            rvOrderHistory.setVisibility(View.VISIBLE);
            rvOrderHistory.getAdapter().notifyDataSetChanged();
        } else {
            tvNoOrderDataFound.setVisibility(View.VISIBLE);
            rvOrderHistory.setVisibility(View.GONE);
        }
    }


    private void setAdapter() {
        arrayList = new ArrayList<>();
        OrderHistoryAdapter adapter = new OrderHistoryAdapter(context, arrayList);
        rvOrderHistory.setLayoutManager(new LinearLayoutManager(context, LinearLayout.VERTICAL, false));
        rvOrderHistory.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the shared terminal title through MainActivityTerminal's static method.
        MainActivityTerminal.setTitle("OrderHistory");
        getDataFromDB();
    }

    //Initialisation of View
    private void initView() {
        rvOrderHistory = findViewById(R.id.rvOrderHistory);
        tvNoOrderDataFound = findViewById(R.id.tvNoOrderDataFound);
    }


    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(newOrderDataReceiver, new IntentFilter("newOrderDataReceiver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(newOrderDataReceiver);
    }
}
