/*
 * Fetches the open orders for the stored login id and copies them into the local open order table.
 * The first successful run inserts every row and sets the is_order_first preference. Later runs
 * update rows whose order id already exists and insert the rest, and manageOldRecords then runs on
 * the table. The task always returns null, so callers read the results from the database.
 */
package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.database.DatabaseHelper;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class GetOpenOrderDetails extends AsyncTask<String, String, String> {

    private DatabaseHelper db;
    private SessionManager utils;

    public GetOpenOrderDetails(Context context) {
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_OPEN_ORDER_DETAIL);
        request.addProperty("StrLoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
        try {

            String response = Utils.loadServiceTerminal(request, Constant.API_GET_OPEN_ORDER_DETAIL);
            // A response of exactly "---" skips all writes, including manageOldRecords.
            if (!response.equals("---")) {
                String[] rows = response.split("\\^");
                if (utils.getPrefrence("is_order_first", "").equals("true")) {
                    // Row 0 is skipped as the header, and each later row is split on ~ with the
                    // order id in the first field.
                    for (int i = 1; i < rows.length; i++) {
                        String[] fields = rows[i].split("~");
                        String check = db.checkIn(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE, fields[0], "order_id");
                        if (!check.isEmpty()) {
                            db.updateOpenOrderDetailsData(fields);
                        } else {
                            db.insertOpenOrderDetailsData(fields);
                        }
                    }
                } else {
                    for (int i = 1; i < rows.length; i++) {
                        String[] fields = rows[i].split("~");
                        db.insertOpenOrderDetailsData(fields);
                    }
                    // This is written only after all rows are inserted, so an exception midway
                    // keeps the next run on the bulk insert path.
                    utils.setPrefrences("is_order_first", "true");
                }
                db.manageOldRecords(DatabaseHelper.OPEN_ORDER_DETAILS_TABLE);

            }
        } catch (Exception e) {
            Log.e("order_error", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
