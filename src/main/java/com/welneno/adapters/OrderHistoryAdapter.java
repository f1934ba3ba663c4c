/*
 * Lists stored order-history entries and lets the user delete one after confirming in a dialog.
 * Binding copies the date, deal number, message and title from each model. The row's delete icon
 * looks up the model at the holder's current adapter position and passes it to
 * alertDialogForDelete. A confirmed delete removes the database row by deal number and sends a
 * "newOrderDataReceiver" broadcast; the adapter's own list is left untouched here.
 */
package com.welneno.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OrderHistoryModel;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.view.CalibriTextView;
import com.welneno.view.CalibriTextViewBold;

import java.util.ArrayList;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.Holder> {

    private Context context;
    private ArrayList<OrderHistoryModel> arrayList;

    public OrderHistoryAdapter(Context context, ArrayList<OrderHistoryModel> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_order_history, null);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        OrderHistoryModel orderHistoryModel = arrayList.get(position);


        holder.tvDate.setText(orderHistoryModel.getDate());

        holder.tvDealNumber.setText("Deal No: " + orderHistoryModel.getDeal_number());

        holder.tvDescription.setText(orderHistoryModel.getMessage());

        holder.tvTitle.setText(orderHistoryModel.getTitle());
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Yes deletes from ORDER_HISTORY_TABLE where "deal_no" matches the model's deal number, then
     * shows a success toast and broadcasts. If deleteRecord returns false, the general error toast
     * is shown instead, and both paths dismiss the dialog. setCancelable(false) stops the back key
     * or an outside tap from closing it, so the user must pick Yes or No.
     */
    private void alertDialogForDelete(String msg, final OrderHistoryModel orderHistoryModel) {

        new AlertDialog.Builder(context).setTitle(context.getString(R.string
                .app_name)).setMessage(msg)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if (ApplicationController.getDBHelperObj().deleteRecord(DatabaseHelper.ORDER_HISTORY_TABLE, "deal_no", orderHistoryModel.getDeal_number())) {
                            Toast.makeText(context, R.string.delete_succesfully_msg, Toast.LENGTH_SHORT).show();
                            // The broadcast carries only the action string and no extras, so
                            // receivers registered for that action must reload the data
                            // themselves.
                            Intent intent = new Intent("newOrderDataReceiver");
                            context.sendBroadcast(intent);
                        } else {
                            Toast.makeText(context, R.string.genral_error_msg, Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    class Holder extends RecyclerView.ViewHolder {

        CalibriTextViewBold tvTitle;
        CalibriTextViewBold tvDealNumber;
        CalibriTextView tvDescription;
        CalibriTextViewBold tvDate;
        ImageView ivDeleteOrder;

        private Holder(View view) {
            super(view);

            tvTitle = view.findViewById(R.id.tvTitle);
            tvDealNumber = view.findViewById(R.id.tvDealNo);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvDate = view.findViewById(R.id.tvDate);
            ivDeleteOrder = view.findViewById(R.id.ivDeleteOrder);

            ivDeleteOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the icon is clicked rather than captured at bind
                    // time, so the model matches the row's current place in the list.
                    alertDialogForDelete(context.getString(R.string.delete_msg), arrayList.get(getAdapterPosition()));
                }
            });

        }
    }
}
