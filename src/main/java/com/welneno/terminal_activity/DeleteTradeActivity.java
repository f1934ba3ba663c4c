/*
 * Shows the open order from the "data" intent extra and, after field, connectivity and
 * confirmation checks, sends a SOAP delete request for it on a background task. The request
 * carries only the order id and the login id, so the rate and lot fields are checked for emptiness
 * but never sent. LoadDelete counts the delete as done only when the reply is exactly "1", and
 * then closes the screen.
 */
package com.welneno.terminal_activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OpenOrderModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteTradeActivity extends AppCompatActivity {

	Button b_delete, bu_back;
	TextView head;
	EditText ed_name, ed_rate, ed_lot, ed_current;
	/**
	 * Set from the fields on each click and used only for the emptiness checks.
	 */
	String CURRENT, RATE, LOT_SIZE;
	private DatabaseHelper db;
	OpenOrderModel om;
	SessionManager utils;
	Context context;

	@Override
	@SuppressLint("WrongViewCast")
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_delete_update_popup);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        context = this;
        db = ApplicationController.getDBHelperObj();
		utils = new SessionManager(context);
		// logic for delete
		om = (OpenOrderModel) getIntent().getSerializableExtra("data");

		head = findViewById(R.id.head);
		head.setText("DELETE REQUEST");

		// The delete button is shown without any trade-status check, so it is always enabled.
		b_delete = findViewById(R.id.b_delete);
		b_delete.setVisibility(View.VISIBLE);
		bu_back = findViewById(R.id.b_back);

		ed_name = findViewById(R.id.product_name);
		ed_rate = findViewById(R.id.product_rate);
		ed_lot = findViewById(R.id.product_lot);
		ed_current = findViewById(R.id.product_current_rate);

		ed_name.setText(om.getStrSymbolName());
		ed_rate.setText(om.getStrRate());
		ed_lot.setText(om.getStrVolume());
		ed_current.setText(om.getStrCurrentRate());

		b_delete.setText("DELETE ORDER REQUEST");
		b_delete.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {

                CURRENT = ed_current.getText().toString();
                RATE = ed_rate.getText().toString();
                LOT_SIZE = ed_lot.getText().toString();

                // The first empty field found, in this order, gets a snackbar in the forSnack view
                // and stops the request.
                if (CURRENT.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Current Rate");
                } else if (RATE.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Rate Size");
                } else if (LOT_SIZE.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Lt Size");
                } else {
                    if (Utils.isOnline(context)) {
						// Arguments are button text, message and title, in that order, matching
						// AlertWithIcon's parameters.
						AlertWithIcon("DELETE", "Do You Want To Delete Your Order?", "Delete Order");
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Please check your internet connection......",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		});
		bu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds a dialog that back presses and outside taps cannot dismiss; only the positive button
	 * starts a new LoadDelete, and CANCEL just closes the dialog.
	 */
	public void AlertWithIcon(String btnText, String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new LoadDelete().execute();
					}
				}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false).show();
    }

    /**
     * Inner task that reads om, db and context from the activity while its progress dialog is up.
     */
    public class LoadDelete extends AsyncTask<String, String, String> {

        private ProgressDialog dialog;
        /**
         * Stays null when the SOAP call throws, which onPostExecute reports as a failed delete.
         */
        private String deleteresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Please Wait..");
        }

		@Override
		protected String doInBackground(String... args) {
			SoapObject request = new SoapObject(Constant.LINK, Constant.API_DELETE_OPEN_ORDER_DETAIL);

			// Only the order id and the login id from the login table identify the order to
			// delete.
			request.addProperty("StrOpenOrderID", ""+om.getStrOrderID());
			request.addProperty("StrLoginID", ""+db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));

			try {
				// On an IOException or XmlPullParserException the stack trace is printed and
				// deleteresponse keeps its previous value.
				deleteresponse = Utils.loadServiceTerminal(request, Constant.API_DELETE_OPEN_ORDER_DETAIL);
				Log.e("deleteresponse", deleteresponse);
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
			}

			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while it is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Calling equals on the literal tolerates a null reply; null, "0" or any text other
			// than exactly "1" gives the retry toast.
			if ("1".equals(deleteresponse)) {
				Toast.makeText(getApplicationContext(), "Your Order is Deleted Successfully", Toast.LENGTH_SHORT).show();
                 onBackPressed();
             } else {
                 Toast.makeText(getApplicationContext(), "Your Order is Not Deleted. Plase Try Again", Toast.LENGTH_SHORT).show();
             }
         }
     }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that no view consumes reaches this method and closes the screen.
        onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every exit path, including a successful delete, ends here and plays the fade animation.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
