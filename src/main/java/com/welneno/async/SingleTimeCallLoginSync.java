/*
 * Sends the same user details request as LoginSync once, without scheduling any repeat, and hands
 * the raw response to the Context, which must implement GetUserDetailsResponse. An optional
 * progress dialog shows from construction until the result arrives.
 */
package com.welneno.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class SingleTimeCallLoginSync extends AsyncTask<String, String, String> {
    @SuppressLint("StaticFieldLeak")
    private Context context;
    private ProgressDialog pd;
    private GetUserDetailsResponse listener;
    private SessionManager utils;

    public SingleTimeCallLoginSync(Context context, boolean is_show_progress) {
        this.context = context;
        if (is_show_progress) {
            pd = ProgressDialog.show(context, "", "Please Wait..");
        }
        // A Context that does not implement the interface makes this cast throw
        // ClassCastException, so construction fails.
        listener = (GetUserDetailsResponse) context;
        utils = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // This stays empty when the call throws, so userDetails receives "" rather than null in
        // that case.
        String response = "";
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_USER_DETAIL_WITH_REG_ID);
        // The first two execute arguments are the login id and the password.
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
        // pd is null when no progress dialog was requested.
        if (pd != null) {
            pd.dismiss();
        }

        listener.userDetails(s);
    }

    public interface GetUserDetailsResponse {
        void userDetails(String response);
    }
}
