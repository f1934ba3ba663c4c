package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welneno.database.DatabaseHelper;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class GetGroupDetails extends AsyncTask<String, String, String> {

    private static Handler handler;
    private static Runnable myRunnable;
    private SessionManager utils;
    private DatabaseHelper db;
    private String response;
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

            String[] split = response.split("\\^");

            // Locate the header rows that start each section of the response
            for (int i = 0; i < split.length; i++) {
                String[] split1 = split[i].split("~");
                if (split1[0].equals("GroupID")) {
                    g_i = i;
                } else if (split1[0].equals("SecurityID")) {
                    sy_i = i;
                } else if (split1[0].equals("SymbolID")) {
                    sm_i = i;
                }
            }
            if (utils.getSavedUser("is_db_first").equals("true")) {
                for (int gi = g_i + 1; gi < sy_i; gi++) {
                    String[] split1 = split[gi].split("~");
                    String check = db.checkIn(DatabaseHelper.GROUP_DETAILS_TABLE, split1[0], "group_id");
                    if (!check.isEmpty()) {
                        db.updateGroupDetailsData(split1);
                    } else {
                        db.deletegid();
                        db.insertGroupDetailsData(split1);
                    }
                }
                for (int syi = sy_i + 1; syi < sm_i; syi++) {
                    String[] split1 = split[syi].split("~");
                    String check = db.checkIn(DatabaseHelper.SECURITY_DETAILS_TABLE, split1[0], "security_id");
                    if (!check.isEmpty()) {
                        db.updateSecurityDetailsData(split1);
                    } else {
                        db.insertSecurityDetailsData(split1);
                    }
                }
                for (int smi = sm_i + 1; smi < split.length; smi++) {
                    String[] split1 = split[smi].split("~");
                    String check = db.checkIn(DatabaseHelper.SYMBOL_DETAILS_TABLE, split1[0], "symbol_id");
                    if (!check.isEmpty()) {
                        db.updateSymbolDetailsData(split1);
                    } else {
                        db.insertSymbolDetailsData(split1);
                    }
                }
            } else {
                for (int gi = g_i + 1; gi < sy_i; gi++) {
                    String[] split1 = split[gi].split("~");
                    db.insertGroupDetailsData(split1);
                }
                for (int syi = sy_i + 1; syi < sm_i; syi++) {
                    String[] split1 = split[syi].split("~");
                    db.insertSecurityDetailsData(split1);
                }
                for (int smi = sm_i + 1; smi < split.length; smi++) {
                    String[] split1 = split[smi].split("~");
                    db.insertSymbolDetailsData(split1);
                }
                utils.setSavedUser("is_db_first", "true");
            }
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
