/*
 * Shows the open order passed in the "data" intent extra and lets the user close it through a SOAP
 * request run on a background task. onCreate fills the four fields from the order and enables or
 * grays the close button from the stored trade status. A click reads the fields into RATE and
 * LOT_SIZE, checks them and the connection, and asks for confirmation. Load_close then sends those
 * values and turns the server's numeric reply into a success or failure toast.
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
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class CloseTradeActivity extends AppCompatActivity {

	Button bu_close, bu_back;
	TextView head;
	EditText ed_name, ed_rate, ed_lot, ed_current;

	/**
	 * Filled by the close click handler just before Load_close starts; doInBackground sends RATE
	 * and LOT_SIZE, so the task has to run after a click has set them.
	 */
	String CURRENT_RATE, RATE, LOT_SIZE;
    private DatabaseHelper db;
	OpenOrderModel om;
	Context context;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_delete_update_popup);
		// Portrait is requested only on releases before Android O; on O and later the orientation
		// is left unchanged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		context = this;
        db = ApplicationController.getDBHelperObj();
		// logic for close
		om = (OpenOrderModel) getIntent().getSerializableExtra("data");
		head = findViewById(R.id.head);
		head.setText("CLOSE OPEN ORDER");
		bu_close = findViewById(R.id.b_close);
		bu_close.setVisibility(View.VISIBLE);
		bu_close.setFocusable(true);
		bu_back = findViewById(R.id.b_back);

		ed_name = findViewById(R.id.product_name);
		ed_rate = findViewById(R.id.product_rate);
		ed_lot = findViewById(R.id.product_lot);
		ed_current = findViewById(R.id.product_current_rate);

		ed_name.setText(om.getStrSymbolName());
		ed_rate.setText(om.getStrRate());
		ed_lot.setText(om.getStrVolume());
		ed_current.setText(om.getStrCurrentRate());

        // Both values come from stored user tables and decide below whether the close button is
        // usable.
        String trade_status = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "trade_status");
        String open_only = db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "open_only");

        // Closing is enabled only for status "3" with open_only not equal to "true"; statuses "1",
        // "2" and "4", or "3" with open_only "true", disable and gray the button, and any other
        // status keeps the layout's own state.
        if (trade_status.equals("1")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
        } else if (trade_status.equals("2")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
        } else if (trade_status.equals("3")) {
            if (open_only.equals("true")) {
                bu_close.setEnabled(false);
                bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
            } else {
                bu_close.setEnabled(true);
                bu_close.setBackgroundResource(R.drawable.loginbtn);
            }
        } else if (trade_status.equals("4")) {
            bu_close.setEnabled(false);
            bu_close.setBackgroundResource(R.drawable.gray_submit_bg);
        }

		bu_close.setText("CLOSE ORDER");
		bu_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Values are read at click time, so any edits the user made in the fields are what
				// Load_close sends.
				CURRENT_RATE = ed_current.getText().toString();
				RATE = ed_rate.getText().toString();
				LOT_SIZE = ed_lot.getText().toString();

                // The first empty field found, in this order, is reported by a snackbar in the
                // forSnack view, and nothing is sent.
                if (CURRENT_RATE.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Current Rate");
                } else if (RATE.equals("")) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Rate Size");
                } else if (LOT_SIZE.equals("")) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Lt Size");
                } else {
                    // Connectivity is checked before the confirmation dialog opens; offline, only
                    // a toast is shown.
                    if (Utils.isOnline(context)) {
						new AlertDialog.Builder(context)
                                .setTitle("Close Order")
                                .setMessage("Do You Want To Close Order?")
                                .setPositiveButton("CLOSE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A fresh task is created on each confirmation because an
                                        // AsyncTask instance can be executed only once.
                                        new Load_close().execute();
                                    }
                                })
                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

									}
								})
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setCancelable(false)
								.show();

					} else {
						// The click handler already runs on the UI thread, so runOnUiThread shows
						// the toast at once.
						runOnUiThread(new Runnable() {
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

	@SuppressLint("StaticFieldLeak")
	public class Load_close extends AsyncTask<String, String, String> {

		private ProgressDialog dialog;
		/**
		 * Stays null when the SOAP call throws, which onPostExecute treats as a failed close.
		 */
		private String closeresponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(context, "", "Please Wait..");
		}

		@Override
		protected String doInBackground(String... args) {
			// Each property is built by string concatenation, so every value goes as a string and
			// a null value would go as the text "null".
			SoapObject request = new SoapObject(Constant.LINK, Constant.API_CLOSE_OPEN_ORDER_DETAIL);

			request.addProperty("StrOpenOrderID", ""+om.getStrOrderID());
			// The login id is read from the login table at send time, not when the screen opened.
			request.addProperty("StrLoginID", ""+db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
			request.addProperty("StrSymbolID", ""+om.getStrSymbolID());
			request.addProperty("StrRate", ""+RATE);
			request.addProperty("StrVolume", ""+LOT_SIZE);

			try {
				// On an IOException or XmlPullParserException the stack trace is printed and
				// closeresponse keeps its previous value.
				closeresponse = Utils.loadServiceTerminal(request, Constant.API_CLOSE_OPEN_ORDER_DETAIL);
				Log.d("closeresponse", closeresponse);
			} catch (IOException | XmlPullParserException e) {
				e.printStackTrace();
			}
			// The returned "1" is constant; onPostExecute decides success only from closeresponse.
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// a failed request leaves no response; treat it as not closed
			float closeResult = closeresponse == null ? 0 : Float.parseFloat(closeresponse);
			if (closeResult > 0) {
				Toast.makeText(getApplicationContext(), "Your Order is Closed Successfully", Toast.LENGTH_SHORT).show();
				// Success leaves the screen through onBackPressed, which also plays the fade
				// transition.
				onBackPressed();
			} else {
				Toast.makeText(getApplicationContext(), "Your Order is Not Closed Plase Try Again", Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onBackPressed();
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade animation replaces the default transition for every exit path, since the back
        // button, touches and a successful close all route through here.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
}
