/*
 * Lists the symbols fetched with the visible value "true" and lets the user tick rows and hide
 * them. A Handler reloads that list from the database on the main thread every 700 ms, starting in
 * onCreate and stopping in onDestroy. The delete button writes "false" to the visible column for
 * each ticked row and clears the ticks, so those symbols drop out on the next reload. Ticks are
 * kept by adapter position in a SparseBooleanArray, not by symbol ID.
 */
package com.welneno.terminal_activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.view.RecyclerDivider;

import java.util.ArrayList;

public class SymbolEditActivity extends AppCompatActivity {

    RecyclerView add_edit;
    SymbolRemoveAdapter editAdapter;
    Context context;
    private DatabaseHelper db;
    TextView no_data;
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_symbol);
        context = this;
        db = ApplicationController.getDBHelperObj();
        ImageButton back = findViewById(R.id.menu);
        ImageButton delete = findViewById(R.id.delete);
        delete.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.backbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.title_remove_symbol);

        no_data = findViewById(R.id.no_data);
        no_data.setText(getString(R.string.error_symbol_not_available_for_remove));
        add_edit = findViewById(R.id.add_edit);
        LinearLayoutManager verticalLayoutmanager = new LinearLayoutManager(context);
        add_edit.setLayoutManager(verticalLayoutmanager);
        // Starts with an empty list; the first updateData run fills it.
        editAdapter = new SymbolRemoveAdapter(new ArrayList<SymbolDetailsModel>());
        add_edit.setAdapter(editAdapter);
        RecyclerDivider dividerItemDecoration = new RecyclerDivider(
                add_edit.getContext(),
                DividerItemDecoration.VERTICAL
        );
        add_edit.addItemDecoration(dividerItemDecoration);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions never tapped read as false from the SparseBooleanArray, so only rows
                // toggled to true are hidden.
                for (int i = 0; i < editAdapter.getItemCount(); i++) {
                    if (editAdapter.checkedPositions.get(i)) {
                        db.updateVisibleValueInSymbolDetailsTable(editAdapter.getItem(i).getSymbolID(), "false");
                    }
                }
                // Ticks are keyed by position, and the reload that follows shifts rows, so keeping
                // them would mark different symbols.
                editAdapter.checkedPositions.clear();
            }
        });
        updateUI();
    }

    private void updateData() {
        // Swaps the adapter's contents for the current rows with visible value "true", then shows
        // the empty-state text instead of the list when nothing is left.
        editAdapter.reFill(db.getMainSymbolDetailsData("true"));
        if (editAdapter.getItemCount() > 0) {
            add_edit.setVisibility(View.VISIBLE);
            no_data.setVisibility(View.GONE);
        } else {
            add_edit.setVisibility(View.GONE);
            no_data.setVisibility(View.VISIBLE);
        }
    }

    public void updateUI() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The next run is posted whether updateData succeeds or throws, so one failed
                    // read does not stop the polling.
                    updateData();
                    handler.postDelayed(this, 700);
                } catch (Exception e) {
                    handler.postDelayed(this, 700);
                }
            }
        };
        // The first reload runs at once; later ones follow 700 ms after each run.
        handler.postDelayed(runnable, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stable, R.anim.push_down_in);
    }

    private class SymbolRemoveAdapter extends RecyclerView.Adapter<SymbolRemoveAdapter.RemoveHolder> {

        private SparseBooleanArray checkedPositions;
        private ArrayList<SymbolDetailsModel> data;

        SymbolRemoveAdapter(ArrayList<SymbolDetailsModel> data) {
            this.data = data;
            // Keys are adapter positions and values are tick states; the size is only an initial
            // capacity.
            checkedPositions = new SparseBooleanArray(data.size());
        }

        @Override
        public RemoveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.edit_row, null);
            return new RemoveHolder(v);
        }

        @Override
        public void onBindViewHolder(RemoveHolder holder, int position) {
            holder.edit_product.setText(getItem(position).getSymbol());
            // Rebinding sets the box from the stored state, so a recycled row does not keep the
            // tick of the row it showed before.
            holder.check.setChecked(checkedPositions.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        private SymbolDetailsModel getItem(int position) {
            return data.get(position);
        }

        public void reFill(ArrayList<SymbolDetailsModel> data) {
            // The same list object is cleared and refilled, so the adapter keeps its one list
            // reference.
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        class RemoveHolder extends RecyclerView.ViewHolder {
            TextView edit_product;
            AppCompatCheckBox check;
            View row;

            RemoveHolder(View itemView) {
                super(itemView);
                edit_product = itemView.findViewById(R.id.edit_product);
                check = itemView.findViewById(R.id.check);
                row = itemView.findViewById(R.id.kek);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = getAdapterPosition();
                        // Flips the stored state, for example get(2) is false on the first tap so
                        // 2 becomes true, and a second tap sets it back to false; the full refresh
                        // then redraws the checkbox.
                        checkedPositions.put(adapterPosition, !checkedPositions.get(adapterPosition));
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
