/*
 * Lists the symbols the database returns for the "false" visibility flag and lets the user add one
 * by tapping its icon, which sets that symbol's flag to "true" in the database. The tap itself
 * does not touch the list. Instead, a Runnable on a main-thread Handler reloads the rows every 700
 * ms, so the change appears on the next poll. updateUI starts this loop from onCreate, and the
 * only thing that stops it is onDestroy removing the pending callback.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.view.CalibriTextView;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;

public class SymbolAddActivity extends AppCompatActivity {

    RecyclerView add_edit;
    SymbolAddAdapter addAdapter;
    Context context;
    /**
     * handler and runnable are kept as fields so onDestroy can remove the same callback that
     * updateUI posted.
     */
    Handler handler;
    Runnable runnable;
    CalibriTextView no_data;
    private DatabaseHelper db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_symbol);
        context = SymbolAddActivity.this;
        db = ApplicationController.getDBHelperObj();
        ImageButton back_btn = findViewById(R.id.menu);
        back_btn.setImageResource(R.drawable.backbtn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView tv = findViewById(R.id.title_text);
        tv.setText("Add Symbols");
        no_data = findViewById(R.id.no_data);
        no_data.setText(getString(R.string.currently_symbol_not_available));
        add_edit = findViewById(R.id.add_edit);
        LinearLayoutManager layoutManager_pending = new LinearLayoutManager(context);
        add_edit.setLayoutManager(layoutManager_pending);
        addAdapter = new SymbolAddAdapter(new ArrayList<SymbolDetailsModel>());
        add_edit.setAdapter(addAdapter);
        RecyclerDivider divider = new RecyclerDivider(add_edit.getContext(), LinearLayoutManager.VERTICAL);
        add_edit.addItemDecoration(divider);
        updateUI();

    }

    /**
     * Replaces the adapter's rows with the current query result, then swaps between the list and
     * the no_data text. For example, zero rows hides add_edit and shows no_data; one or more rows
     * does the reverse.
     */
    private void updateData() {

        addAdapter.reFill(db.getMainSymbolDetailsData("false"));

        if (addAdapter.getItemCount() > 0) {
            add_edit.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        } else {
            no_data.setVisibility(View.VISIBLE);
            add_edit.setVisibility(View.GONE);
        }
    }


    public void updateUI() {
        // Created on the UI thread during onCreate, this Handler runs the Runnable on the main
        // looper, so updateData may touch views directly.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    updateData();
                    // The Runnable reposts itself in both the normal and the exception path, so a
                    // failed read does not end polling; only removeCallbacks ends it.
                    handler.postDelayed(this, 700L);
                } catch (Exception e) {

                    handler.postDelayed(this, 700L);
                }
            }
        };
        // A delay of 0 runs the first load on the main looper's next pass instead of waiting 700
        // ms.
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sets the exit animation used as this screen finishes.
        overridePendingTransition(R.anim.stable, R.anim.push_down_in);
    }

    private class SymbolAddAdapter extends RecyclerView.Adapter<SymbolAddAdapter.AddHolder> {

        /**
         * The single list the adapter owns; reFill changes it in place instead of replacing the
         * reference.
         */
        private ArrayList<SymbolDetailsModel> data;


        SymbolAddAdapter(ArrayList<SymbolDetailsModel> data) {

            this.data = data;
        }

        @Override
        public AddHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.add_row, null);
            return new AddHolder(view);
        }

        @Override
        public void onBindViewHolder(AddHolder holder, int position) {
            holder.add_product.setText(getItem(position).getSymbol());
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolDetailsModel getItem(int i) {
            return data.get(i);
        }

        /**
         * Clears and then copies, so the list passed in is not kept. notifyDataSetChanged redraws
         * every row, because the change is not tracked per item.
         */
        private void reFill(ArrayList<SymbolDetailsModel> update) {

            data.clear();
            data.addAll(update);
            notifyDataSetChanged();

        }

        class AddHolder extends RecyclerView.ViewHolder {

            TextView add_product;
            ImageView img_add;

            public AddHolder(View itemView) {
                super(itemView);
                add_product = itemView.findViewById(R.id.add_product);
                img_add = itemView.findViewById(R.id.img_add);
                img_add.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition reads the row's position at tap time, not the one it
                        // was bound at. Only the database is written here; the next 700 ms poll
                        // refreshes the visible list.
                        db.updateVisibleValueInSymbolDetailsTable(getItem(getAdapterPosition()).getSymbolID(), "true");
                    }
                });
            }
        }
    }
}
