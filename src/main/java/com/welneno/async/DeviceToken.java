/*
 * Registers this device with the server in the background, sending the stored push registration
 * id, the device type and the unique id from Utils. A non-null response sets the is_token_set
 * preference to true on the main thread. An offline device or a failed call leaves the preference
 * unchanged, so a later run can try again.
 */
package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceToken extends AsyncTask<String, String, String> {

    private Context context;
    private SessionManager utils;

    public DeviceToken(Context context) {
        this.context = context;
        utils = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // An offline device skips the request entirely and returns null.
        if (Utils.isOnline(context)) {

            String response = null;
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_Auto_Registration_Details_New);
            // An empty string is sent when no reg_id has been stored yet.
            request.addProperty("DeviceToken", "" + utils.getPrefrence("reg_id", ""));
            request.addProperty("DeviceType", "android");
            request.addProperty("Mac", "" + Utils.getUniqueId(context));

            Log.e("reqqqq", request.toString());
            try {
                response = Utils.loadService(request, Constant.API_Auto_Registration_Details_New);
                Log.e("response_token", response);
            } catch (IOException | XmlPullParserException e) {
                Log.e("Error_DEVICE_TOKEN", e.toString());
                e.printStackTrace();
            }

            // null when the call failed, so the token is not marked as set
            return response;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s != null) {
            this.utils.setPrefrences("is_token_set", true);
        }
    }
}
