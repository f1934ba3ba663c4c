/*
 * Downloads the group, security and symbol definitions for the logged-in user's group and mirrors
 * them into local tables. The response is split into rows, header rows mark where each section
 * starts, and the rows between headers go to the matching table. A saved is_db_first flag chooses
 * between a first bulk insert and later update-or-insert passes, and manageOldRecords then runs on
 * all three tables. Any exception stops the remaining work and is only logged.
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

public class GetGroupDetails extends AsyncTask<String, String, String> {

    private SessionManager utils;
    private DatabaseHelper db;
    private String response;
    /**
     * These are the row indexes of the GroupID, SecurityID and SymbolID header rows; a header
     * missing from the response leaves its index at 0.
     */
    private int g_i, sy_i, sm_i;

    public GetGroupDetails(Context context) {
        utils = new SessionManager(context);
        db = ApplicationController.getDBHelperObj();
    }

    @Override
    protected String doInBackground(String... params) {
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_GROUP_DETAIL);
        request.addProperty("GroupID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "group_id"));
        try {
            response = Utils.loadServiceTerminal(request, Constant.API_GET_GROUP_DETAIL);
            Log.e("group_response", response);

            // Rows are separated by ^ and the fields within a row by ~, with the id in the first
            // field.
            String[] rows = response.split("\\^");

            // Locate the header rows that start each section of the response
            for (int i = 0; i < rows.length; i++) {
                String[] fields = rows[i].split("~");
                if (fields[0].equals("GroupID")) {
                    g_i = i;
                } else if (fields[0].equals("SecurityID")) {
                    sy_i = i;
                } else if (fields[0].equals("SymbolID")) {
                    sm_i = i;
                }
            }
            if (utils.getSavedUser("is_db_first").equals("true")) {
                // The sections are read in the order group, security, symbol: with headers at rows
                // 0, 2 and 4, groups are row 1, securities are row 3 and symbols are rows 5
                // onward.
                for (int gi = g_i + 1; gi < sy_i; gi++) {
                    String[] fields = rows[gi].split("~");
                    // An empty checkIn result is treated as the id being absent, so the row is
                    // inserted; any other result means the row is updated in place.
                    String check = db.checkIn(DatabaseHelper.GROUP_DETAILS_TABLE, fields[0], "group_id");
                    if (!check.isEmpty()) {
                        db.updateGroupDetailsData(fields);
                    } else {
                        db.deletegid();
                        db.insertGroupDetailsData(fields);
                    }
                }
                for (int syi = sy_i + 1; syi < sm_i; syi++) {
                    String[] fields = rows[syi].split("~");
                    String check = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, fields[0], "security_id");
                    if (!check.isEmpty()) {
                        db.updateSecurityDetailsData(fields);
                    } else {
                        db.insertSecurityDetailsData(fields);
                    }
                }
                for (int smi = sm_i + 1; smi < rows.length; smi++) {
                    String[] fields = rows[smi].split("~");
                    String check = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, fields[0], "symbol_id");
                    if (!check.isEmpty()) {
                        db.updateSymbolDetailsData(fields);
                    } else {
                        db.insertSymbolDetailsData(fields);
                    }
                }
            } else {
                for (int gi = g_i + 1; gi < sy_i; gi++) {
                    String[] fields = rows[gi].split("~");
                    db.insertGroupDetailsData(fields);
                }
                for (int syi = sy_i + 1; syi < sm_i; syi++) {
                    String[] fields = rows[syi].split("~");
                    db.insertSecurityDetailsData(fields);
                }
                for (int smi = sm_i + 1; smi < rows.length; smi++) {
                    String[] fields = rows[smi].split("~");
                    db.insertSymbolDetailsData(fields);
                }
                // This is set only after the bulk insert finishes without an exception, so a
                // failed first sync repeats the bulk insert on the next run.
                utils.setSavedUser("is_db_first", "true");
            }
            // Reached only when every section row was written without an exception.
            db.manageOldRecords(DatabaseHelper.SYMBOL_DETAILS_TABLE);
            db.manageOldRecords(DatabaseHelper.SECURITY_DETAILS_TABLE);
            db.manageOldRecords(DatabaseHelper.GROUP_DETAILS_TABLE);
        } catch (Exception e) {
            Log.e("Group_error", e.toString());
            e.printStackTrace();
        }
        return response;
    }
}
