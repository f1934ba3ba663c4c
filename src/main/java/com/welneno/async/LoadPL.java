/*
 * Recomputes profit and loss for every locally stored open order from the current symbol quotes
 * and writes it back to the open order table, together with the quote used. After each pass it
 * schedules a fresh task 700 ms later on the main thread. The loop keeps running for as long as
 * the session reports a logged-in user.
 */
package com.welneno.async;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.welneno.database.DatabaseHelper;
import com.welneno.model.OpenOrderModel;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;

import java.util.ArrayList;

public class LoadPL extends AsyncTask<String, String, String> {
    SessionManager utils;

    private DatabaseHelper db;
    private Context context;

    public LoadPL(Context context) {
        this.context = context;
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            ArrayList<OpenOrderModel> list = new ArrayList<>();
            list.addAll(db.getAllOpenOrderData());
            String rate = "0";
            for (int i = 0; i < list.size(); i++) {
                // one order that cannot be priced is skipped, the others still are
                try {
                    SymbolDetailsModel symbolDetails = db.getSymbolDetails(list.get(i).getStrSymbolID());
                    String tradeType = list.get(i).getStrTradeType();
                    // Types 1, 4 and 6 are priced against the bid, and types 2, 3 and 5 against
                    // the ask.
                    if (tradeType.equals("1") || tradeType.equals("4") || tradeType.equals("6")) {
                        rate = symbolDetails.getBid();
                    } else if (tradeType.equals("2") || tradeType.equals("3") || tradeType.equals("5")) {
                        rate = symbolDetails.getAsk();
                    }
                    float orderRate = Float.parseFloat(list.get(i).getStrRate());
                    float volume = Float.parseFloat(list.get(i).getStrVolume());
                    float currentRate = Float.parseFloat(rate);
                    float contractSize = Float.parseFloat(symbolDetails.getContractSize());
                    float p_l = 0;
                    // Example for type 1 with order rate 1.10, current rate 1.12, volume 2 and
                    // contract size 100: (1.12 - 1.10) * 2 * 100 = 4. Type 2 reverses the
                    // difference and gives -4.
                    if (symbolDetails.getProfitCalculation().equals("1")) {
                        if (tradeType.equals("2")) {
                            p_l = (orderRate - currentRate) * volume * contractSize;
                        } else if (tradeType.equals("1")) {
                            p_l = (currentRate - orderRate) * volume * contractSize;
                        }
                    } else {
                        // In this branch every type other than 2 uses the current rate minus the
                        // order rate.
                        p_l = (tradeType.equals("2") ? orderRate - currentRate : currentRate - orderRate) * volume * contractSize;
                    }
                    ContentValues values = new ContentValues();
                    // Only types 1 and 2 store the computed value, and types 3 to 6 store "0". Any
                    // other type leaves pandl unchanged, while current_rate is still written.
                    if (tradeType.equals("1") || tradeType.equals("2")) {
                        values.put("pandl", Float.toString(p_l));
                    } else if (tradeType.equals("3") || tradeType.equals("4") || tradeType.equals("5") || tradeType.equals("6")) {
                        values.put("pandl", "0");
                    }
                    values.put("current_rate", rate);
                    db.updatePL(values, list.get(i).getStrOrderID(), DatabaseHelper.OPEN_ORDER_DETAILS_TABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (utils.isLoggedIn()) {
            // The Handler is created in onPostExecute, so the next run is posted on the main
            // thread. Each run starts a new task because an AsyncTask instance can execute only
            // once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new LoadPL(context).execute();
                }
            }, 700);
        }
    }

}
