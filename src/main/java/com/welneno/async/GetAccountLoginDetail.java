/*
 * Sends a login id and password to the account login detail service, together with the device IP,
 * unique id, device type, push token and the action given to the constructor. The caller passes
 * the login id and password as the first two execute arguments. The response is only written to
 * the log. doInBackground returns null whether or not the device is online or the call succeeds,
 * and onPostExecute does nothing beyond the base call.
 */
package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class GetAccountLoginDetail extends AsyncTask<String, String, String> {

    Context context;
    SessionManager utils;
    private String Action;

    public GetAccountLoginDetail(Context context, String action) {
        this.context = context;
        this.Action = action;
        utils = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... params) {
        if (Utils.isOnline(context)) {

            String response = null;
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_ACCOUNT_LOGIN_DETAIL);
            // params[0] and params[1] must both be supplied, or the indexing throws before the
            // request is sent.
            request.addProperty("LoginID", "" + params[0]);
            request.addProperty("Password", "" + params[1]);
            request.addProperty("IP", "" + Utils.getLocalIpAddress());
            request.addProperty("Mac", "" + Utils.getUniqueId(context));
            request.addProperty("DeviceType", "android");
            request.addProperty("Action", "" + Action);
            request.addProperty("DeviceToken", "" + utils.getPrefrence("reg_id", ""));

            try {
                response = Utils.loadServiceTerminal(request, Constant.API_GET_ACCOUNT_LOGIN_DETAIL);
                Log.e("respo_token", response);
            } catch (Exception e) {
                Log.e("Error_ACCOUNT_DETAIL", e.toString());
                e.printStackTrace();
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
