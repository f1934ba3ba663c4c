/*
 * Fetches user details for a login id and password and passes the raw response to the Context,
 * which must implement OnPostLoginListener. After each result it posts a runnable 7 seconds later.
 * While the shared static flag is true, that runnable starts a fresh task with the saved name and
 * password, which forms a polling loop. The flag, handler and runnable are static, so every
 * instance and autoAPICallingDisable act on the latest ones.
 */
package com.welneno.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class LoginSync extends AsyncTask<String, String, String> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private static boolean isCheckCountinouseApi = false;
    private static Handler handler;
    private static Runnable myRunnable;
    private ProgressDialog pd;
    private OnPostLoginListener listener;
    private SessionManager utils;

    public LoginSync(Context context, boolean is_show_progress, boolean isCheckCountinouseApi) {
        this.context = context;
        if (is_show_progress) {
            pd = ProgressDialog.show(context, "", "Please Wait..");
        }
        listener = (OnPostLoginListener) context;
        utils = new SessionManager(context);
        LoginSync.isCheckCountinouseApi = isCheckCountinouseApi;
        handler = new Handler();
    }

    /**
     * A LoginSync must have been constructed first, since handler is only assigned in the
     * constructor. Clearing the flag also stops the loop at the next check when the runnable
     * fires, even if a runnable is still pending.
     */
    public static void autoAPICallingDisable(boolean isCountinous) {
        LoginSync.isCheckCountinouseApi = isCountinous;
        handler.removeCallbacks(myRunnable);
    }

    @Override
    protected String doInBackground(String... params) {
        // This stays empty if the call throws, so the listener gets "" on failure.
        String response = "";
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_USER_DETAIL_WITH_REG_ID);
        request.addProperty("LoginID", "" + params[0]);
        request.addProperty("Password", "" + params[1]);
        request.addProperty("Mac", "" + Utils.getUniqueId(context));
        request.addProperty("DeviceType", "android");
        request.addProperty("RegID", "" + utils.getPrefrence("reg_id", ""));
        try {
            response = Utils.loadServiceTerminal(request, Constant.API_GET_USER_DETAIL_WITH_REG_ID);

            Log.e("Login_data", response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (pd != null) {
            pd.dismiss();
        }
        // Poll the user details again while continuous checking is enabled
        myRunnable = new Runnable() {
            @Override
            public void run() {
                if (isCheckCountinouseApi) {
                    new LoginSync(context, false, true).execute(utils.getSavedUser("name"), utils.getSavedUser("password"));
                }
            }
        };
        // The runnable is posted after every result, whatever the flag; the flag is read only when
        // the runnable fires.
        handler.postDelayed(myRunnable, 7000);
        listener.onPostLogin(s);
    }

    public interface OnPostLoginListener {
        void onPostLogin(String response);
    }
}
