/*
 * Lets the user change the limit price and lot of one pending order, or delete it, by sending SOAP
 * requests through Utils.loadServiceTerminal. onCreate reads the order from the intent extra
 * "data", loads account, symbol and security settings from the local database, and decides once
 * whether UPDATE may be enabled, recording the reasons in update_blocked and lot_blocked. Text
 * watchers on the lot and price fields re-run the lot-range and freeze-level checks as the user
 * types, while updateUI refreshes symbol_current_rate from the database every 300 ms until
 * onDestroy. Both buttons open a confirmation dialog whose positive button executes a fresh
 * LoadUpdate or LoadDelete, and a reported success closes the screen.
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
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class UpdateDeleteTradeActivity extends AppCompatActivity {
    Button b_update,b_delete,bu_back;
    /**
     * Captured from the price and lot fields on each UPDATE click and sent by LoadUpdate as
     * StrLimit and StrVolume, so they hold the field values at click time, not at send time.
     */
    String RATE,LOT_SIZE;
    /**
     * Raw column values read once in onCreate, except symbol_current_rate, which updateUI
     * overwrites every 300 ms; all are strings and are parsed where they are compared.
     */
    String s_readonly,account_setmargin,security_maximumlot,security_minimumlot,security_trade,symbol_initial_margin, symbol_maxlot, symbol_security_id,symbol_current_rate,symbol_freez_level, symbol_market,s_access ;
    /**
     * Volume of the other open orders for this symbol, plus the typed lot once it passes the range
     * check; compared against symbol_maxlot.
     */
    int total_trade_volume = 0;
    // UPDATE stays off for these whatever price is typed: the account or market state, and a lot
    // out of range
    boolean update_blocked, lot_blocked;
   SessionManager utils;
    Context context;
    /**
     * Volumes of the locally stored open orders for this symbol, minus one entry for this order's
     * own volume.
     */
    ArrayList<String> list_tradvolyume;
    private DatabaseHelper db;
    OpenOrderModel om;
    TextView head;
    /**
     * Filled by updateData; f_freemargin is the balance less the summed margin and is what
     * LoadUpdate compares calculateMargin() against.
     */
    float  f_margin=0,f_pandl = 0, f_freemargin =0;
    /**
     * Handler and Runnable of the price polling loop started by updateUI, kept as fields so
     * onDestroy can remove the callback.
     */
    Handler handler;
    Runnable runnable;
    EditText ed_name, ed_rate, ed_lot, ed_current;


    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_delete_update_popup);
        // Portrait is requested only below Android 8.0 (O); on O and later the orientation is left
        // as the manifest or theme sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        context = UpdateDeleteTradeActivity.this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);

        // The order being edited, passed by the caller as a Serializable extra under "data"; every
        // later step reads its IDs, type and volume.
        try {
            om = (OpenOrderModel) getIntent().getSerializableExtra("data");
        }catch (Exception e){
            Log.e("gdgd",e.toString());
        }

        head = findViewById(R.id.head);
        head.setText("UPDATE AND DELETE LIMIT");
        b_update = findViewById(R.id.b_update);
        b_update.setVisibility(View.VISIBLE);
        b_update.setFocusable(true);

        b_delete = findViewById(R.id.b_close);
        b_delete.setVisibility(View.VISIBLE);

        bu_back = findViewById(R.id.b_back);

        ed_name = findViewById(R.id.product_name);
        ed_rate = findViewById(R.id.product_rate);
        ed_rate.setFocusable(true);
        ed_rate.setEnabled(true);
        ed_rate.setFocusableInTouchMode(true);

        ed_lot = findViewById(R.id.product_lot);
        ed_lot.setFocusable(true);
        ed_lot.setEnabled(true);
        ed_lot.setFocusableInTouchMode(true);
        ed_current = findViewById(R.id.product_current_rate);
        ed_name.setText(om.getStrSymbolName());
        ed_rate.setText(om.getPendingLimit());
        ed_lot.setText(om.getStrVolume());

        // Account flags: readonly_password "true" or trade_status "No" or "Close" block updates,
        // and set_margin feeds calculateMargin.
        s_readonly = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "readonly_password");
        s_access  = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "trade_status");
        account_setmargin = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "set_margin");
        symbol_market = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "is_market_closed");
        // The symbol row's security_id is the key for the security lookups below, so it must be
        // read before them.
        symbol_security_id = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "security_id");
        symbol_maxlot =db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id","maximum_lots");
        symbol_initial_margin = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "initial_margin");
        symbol_freez_level = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "freeze_level");
        security_trade = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, symbol_security_id, "security_id", "trade");
        // The allowed lot for a single order comes from the security row, while maximum_lots from
        // the symbol row caps the sum over all orders on the symbol.
        security_minimumlot = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, symbol_security_id, "security_id","minimum_lots");
        security_maximumlot = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, symbol_security_id, "security_id", "maximum_lots");
        list_tradvolyume = new ArrayList<>();
        // ArrayList.remove(Object) on the next line drops only the first entry equal to this
        // order's volume, so another order with the same volume still counts.
        list_tradvolyume.addAll(db.getSingleList(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "volume"));
        // the typed lot takes the place of this order's own volume
        list_tradvolyume.remove(om.getStrVolume());

        // Sums the volumes of every other locally stored open order for this symbol. The typed
        // lot is added on top before comparing with the symbol's maximum_lots.
        for (int i = 0; i < list_tradvolyume.size(); i++) {
            // Each stored volume must parse as a whole number; for example stored volumes "2" and
            // "3" give 5.
            total_trade_volume =  total_trade_volume +  Integer.parseInt(list_tradvolyume.get(i));
        }

        // Checks run in a fixed order and the first failing one greys UPDATE and sets
        // update_blocked: session market flag, read-only login, the security's trade flag,
        // trade_status, then the symbol's own is_market_closed. The lot is checked only when all
        // of these pass.
        if (utils.getPrefrence("is_market_closed", "").equals("0")){
            if (s_readonly.equals("true")){
                update_blocked = true;
                b_update.setEnabled(false);
                b_update.setBackgroundResource(R.drawable.gray_submit_bg);
            }else if (security_trade.equals("1")){
                if (s_access.equals("No") || s_access.equals("Close")){
                    update_blocked = true;
                    b_update.setEnabled(false);
                    b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                }else if (symbol_market.equals("0")) {
                    // Worked example: other orders total 3, lot range 1 to 10, symbol maximum_lots
                    // 5. A lot of 2 gives 5 and enables UPDATE; a lot of 3 gives 6 and sets
                    // lot_blocked, as does any lot outside 1 to 10.
                    int lt_vol = Integer.parseInt(ed_lot.getText().toString());
                    int lt_min = Integer.parseInt(security_minimumlot);
                    int lt_max = Integer.parseInt(security_maximumlot);
                    if (lt_vol >= lt_min && lt_vol <= lt_max) {
                        total_trade_volume =  total_trade_volume +  lt_vol;
                        if (total_trade_volume <= Integer.parseInt(symbol_maxlot)) {
                            b_update.setEnabled(true);
                            b_update.setBackgroundResource(R.drawable.loginbtn);
                        } else {
                            lot_blocked = true;
                            b_update.setEnabled(false);
                            b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                        }

                    }else {
                        lot_blocked = true;
                        b_update.setEnabled(false);
                        b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                    }

                }else if (symbol_market.equals("1")) {
                  update_blocked = true;
                  b_update.setEnabled(false);
                  b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                }

            }else {
                update_blocked = true;
                b_update.setEnabled(false);
                b_update.setBackgroundResource(R.drawable.gray_submit_bg);

            }

        }else if (utils.getPrefrence("is_market_closed", "").equals("1")){
            // The session-wide flag "1" blocks updates whatever the symbol's own state.
            update_blocked = true;
            b_update.setEnabled(false);
            b_update.setBackgroundResource(R.drawable.gray_submit_bg);
        }


        b_update.setText("UPDATE LIMIT");
        b_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored in fields because LoadUpdate reads them later on its worker thread.
                RATE = ed_rate.getText().toString();
                LOT_SIZE = ed_lot.getText().toString();


            // Empty fields only show a snackbar in the forSnack view; nothing is sent.
            if (RATE.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Price");
                } else if (LOT_SIZE.isEmpty()) {
                    Utils.BuildSnake(context, findViewById(R.id.forSnack), "Insert Lt Size");
                } else {
                    float  new_price = Float.parseFloat(RATE);
                    // Type "3" needs the new price at least the freeze level below the current
                    // rate, type "4" at least that far above it. With rate 100.5 and freeze 0.5,
                    // type 3 accepts 100.0 or lower and type 4 accepts 101.0 or higher; a price
                    // inside the band greys UPDATE instead of opening the dialog, and other types
                    // do nothing.
                    if (om.getStrTradeType().equals("3")){
                        if (new_price <= Float.parseFloat(symbol_current_rate) -  Float.parseFloat(symbol_freez_level)) {
                            // A new LoadUpdate is built on each click because an AsyncTask
                            // instance can be executed only once.
                            AlertWithIcon(new LoadUpdate(),"Update", "Do You Want To Update Your Pending Order Request?","Update Order");
                        }else {
                            b_update.setEnabled(false);
                            b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                        }
                    }else if (om.getStrTradeType().equals("4")){
                        if (new_price >= Float.parseFloat(symbol_current_rate) + Float.parseFloat(symbol_freez_level)) {
                            AlertWithIcon(new LoadUpdate(),"Update", "Do You Want To Update Your Pending Order Request?","Update Order");
                        }else {
                            b_update.setEnabled(false);
                            b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                        }
                    }

               }
            }
        });
        b_delete.setText("DELETE LIMIT");
        b_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete has no field checks and ignores update_blocked and lot_blocked.
                AlertWithIcon(new LoadDelete(),"DELETE","Do You Want To Delete Your Pending Order Request?","Delete Order");
            }
        });
        bu_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same close path, with fade animation, as a successful update or
                // delete.
                onBackPressed();
            }
        });
        ed_lot.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                try {
                    // An emptied field is ignored, and text that is not a whole number throws into
                    // the catch below, so in both cases the button keeps its last state.
                    if (charSequence.length() != 0) {
                        // Rebuilt from zero on each keystroke so lots typed earlier are not added
                        // up.
                        total_trade_volume = 0;
                        for (int i = 0; i < list_tradvolyume.size(); i++) {
                            total_trade_volume =  total_trade_volume +  Integer.parseInt(list_tradvolyume.get(i));
                        }

                        int lt_vol = Integer.parseInt(ed_lot.getText().toString());
                        int lt_min = Integer.parseInt(security_minimumlot);
                        int lt_max = Integer.parseInt(security_maximumlot);
                        if (lt_vol >= lt_min && lt_vol <= lt_max) {
                            total_trade_volume =  total_trade_volume +  lt_vol;
                            if (total_trade_volume <= Integer.parseInt(symbol_maxlot)) {
                                // Clearing lot_blocked still leaves UPDATE grey while
                                // update_blocked is set, so a valid lot never overrides an account
                                // or market block.
                                lot_blocked = false;
                                b_update.setEnabled(!update_blocked);
                                b_update.setBackgroundResource(update_blocked ? R.drawable.gray_submit_bg : R.drawable.loginbtn);
                            } else {
                                lot_blocked = true;
                                // This alert appears again on every keystroke that leaves the lot
                                // out of range.
                                Alert(context, "You Have Not Enough Volume For Execute This Trade. Please Enter proper Volume.", "Volume");
                                b_update.setEnabled(false);
                                b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                            }

                        }else {
                           lot_blocked = true;
                           Alert(context, "You Have Not Enough Volume For Execute This Trade. Please Enter proper Volume.", "Volume");
                           b_update.setEnabled(false);
                           b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                        }



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ed_rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field, or one that is no number yet (such as "."), leaves the button as it
                // was. Otherwise the same freeze-level rule as the click handler enables or greys out
                // UPDATE on every keystroke; a blocked account, market or lot keeps it grey.
                try {
                    if (charSequence.length() != 0){
                        float new_price = Float.parseFloat(charSequence.toString());

                        if (om.getStrTradeType().equals("3")){
                            if (new_price <=  Float.parseFloat(symbol_current_rate) - Float.parseFloat(symbol_freez_level) && !update_blocked && !lot_blocked) {
                                b_update.setEnabled(true);
                                b_update.setBackgroundResource(R.drawable.loginbtn);
                            }else {
                                b_update.setEnabled(false);
                                b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                            }
                        }else if (om.getStrTradeType().equals("4")){
                            if (new_price >= Float.parseFloat(symbol_current_rate) + Float.parseFloat(symbol_freez_level) && !update_blocked && !lot_blocked){
                                b_update.setEnabled(true);
                                b_update.setBackgroundResource(R.drawable.loginbtn);
                            }else {
                                b_update.setEnabled(false);
                                b_update.setBackgroundResource(R.drawable.gray_submit_bg);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // updateUI posts its first price read with no delay, so symbol_current_rate is set on the
        // main thread shortly after onCreate returns; updateData computes f_freemargin once for
        // LoadUpdate's margin check.
        updateUI();
        updateData();


    }

    /**
     * Plain information dialog whose OK button only dismisses it.
     */
    public void Alert(Context context,String msg,String tittle){
        new AlertDialog.Builder(context)
                .setTitle(tittle)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Runs load only when the positive button, labelled with key, is pressed; the dialog cannot be
     * dismissed by back or an outside touch, so the user must pick it or CANCEL.
     */
    public void AlertWithIcon(final AsyncTask<String, String, String> load, String key, String msg, String title) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(key, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        load.execute();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .show();
    }


    public float calculateMargin() {
        // Required margin is lot × initial_margin × (100 / set_margin). For example lot 2, initial
        // margin 50 and set_margin 20 give 2 × 50 × 5 = 500; set_margin 100 gives 100.
        return Float.parseFloat(ed_lot.getText().toString())* Float.parseFloat(symbol_initial_margin) * (100/Float.parseFloat(account_setmargin));
    }


    /**
     * Sends the delete request for this order with the stored login_id, then reports the outcome
     * on the main thread.
     */
    public class LoadDelete extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String deleteresponse;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {

                SoapObject request = new SoapObject(Constant.LINK, Constant.API_DELETE_OPEN_ORDER_DETAIL);
                request.addProperty("StrOpenOrderID", "" + om.getStrOrderID());
                request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
                try {
                    deleteresponse = Utils.loadServiceTerminal(request, Constant.API_DELETE_OPEN_ORDER_DETAIL);
                    Log.e("deleteresponse", deleteresponse);

                } catch (Exception e) {
                    e.printStackTrace();
                }
          // The return value is not used; success is judged from deleteresponse, which stays null
          // if the call threw.
          return "1";

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Only a reply of exactly "1" counts as deleted; null or any other reply shows the
            // general error message and keeps the screen open.
            if ("1".equals(deleteresponse)) {
                Toast.makeText(getApplicationContext(), "Your Order is Deleted Successfully", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                Toast.makeText(getApplicationContext(), R.string.genral_error_msg, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Checks margin, sends the update request, and closes the screen when the server reply parses
     * to a positive number.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadUpdate extends AsyncTask<String, String, String> {
        private ProgressDialog dialog;
        String update_response;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Please Wait..");
        }
        @Override
        protected String doInBackground(String... strings) {
            // Margin is compared with the f_freemargin computed once in onCreate; when it is too
            // high no request is sent and update_response stays null.
            if (calculateMargin() <= f_freemargin) {
                SoapObject request = new SoapObject(Constant.LINK, Constant.API_UPDATE_OPEN_ORDER_DETAIL);
                request.addProperty("StrOpenOrderID", "" + om.getStrOrderID());
                request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
                request.addProperty("StrSymbolID", "" + om.getStrSymbolID());
                // StrRate carries the latest polled ask or bid, while StrLimit carries the typed
                // price and StrVolume the typed lot.
                request.addProperty("StrRate", "" + symbol_current_rate);
                request.addProperty("StrVolume", "" + LOT_SIZE);
                request.addProperty("StrExchange", "" + om.getExchangeRate());
                request.addProperty("StrLimit", "" + RATE);
                try {
                    update_response = Utils.loadServiceTerminal(request, Constant.API_UPDATE_OPEN_ORDER_DETAIL);
                    Log.d("update_response", update_response);



                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Dialogs must be handled on the main thread, hence runOnUiThread for dismissing
                // the progress dialog and showing the margin alert.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog.isShowing()) {
                        dialog.dismiss();
                        }
                        Alert(context, "You Have Not Enough Margin For Exicute This Trade.", "Margin");
                    }
                });

            }

            return "1";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread after every doInBackground, so the progress dialog is closed
            // on the success, error and low-margin paths alike.
            dialog.dismiss();

            // no response when the margin check failed or the request errored
            if (update_response != null && Float.parseFloat(update_response) > 0) {
                Toast.makeText(getApplicationContext(), "Your Order is Updated Successfully", Toast.LENGTH_SHORT).show();
            onBackPressed();
            }

        }
    }


    /**
     * Activity.onTouchEvent receives only touches that no view in the layout consumed, so tapping
     * outside the controls closes the screen.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        onBackPressed();
        return super.onTouchEvent(event);
    }


    /**
     * f_margin and f_pandl start at 0 and are never reset, so this is meant to run once; for
     * example a balance of 1000 with margins 200 and 150 gives f_freemargin 650.
     */
    private void updateData() {
        ArrayList<OpenOrderModel> list = new ArrayList<>();
        String balance = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "balance");
        // Rows come from getOpenOrderData keyed by this order's ID; each row's margin and P and L
        // must parse as numbers.
        list.addAll(db.getOpenOrderData(om.getStrOrderID()));
        for (int i = 0; i < list.size(); i++) {
            f_margin = f_margin + Float.parseFloat(list.get(i).getStrMargin());
            f_pandl = f_pandl + Float.parseFloat(list.get(i).getStrPandL());
        }
        f_freemargin = Float.parseFloat(balance) - f_margin;
    }


    public void updateUI() {
        // The runnable reschedules itself every 300 ms even after an exception, so only
        // removeCallbacks in onDestroy ends the loop.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                try {
                    // Type "3" reads the ask and type "4" the bid; the value is shown in
                    // ed_current and used by the price checks and by LoadUpdate.
                    if (om.getStrTradeType().equals("3")) {
                         symbol_current_rate = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "ask");

                    } else if (om.getStrTradeType().equals("4")) {
                        symbol_current_rate = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, om.getStrSymbolID(), "symbol_id", "bid");
                    }
                    ed_current.setText(symbol_current_rate);
                    handler.postDelayed(this, 300);
                } catch (Exception e) {
                    handler.postDelayed(this, 300);
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler is null only if updateUI never ran.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade animation applies to every close, including those after a successful update or
        // delete.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

}
