/*
 * Fetches a set of key and value pairs from the booking contact detail service and saves each pair
 * as a preference. doInBackground stores the raw response in a field and always returns "1".
 * onPostExecute parses that field only when the device was online.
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

public class LoadQuotesAsync extends AsyncTask<String, String, String> {
    private Context context;
    private boolean error = false;
    private String response;
    private SessionManager utils;

    public LoadQuotesAsync(Context context) {
        this.context = context;
        utils = new SessionManager(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        if (Utils.isOnline(context)) {
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_BOOKING_CONTACT_DETAIL_MOBILE);
            try {
                response = Utils.loadService(request, Constant.API_GET_BOOKING_CONTACT_DETAIL_MOBILE);
                Log.e("response_c", response);
            } catch (IOException | XmlPullParserException e) {
                Log.e("Contact_error", e.toString());
                e.printStackTrace();
            }
        } else {
            error = true;
        }
        return "1";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (!error) {
                // First row holds the preference keys, second row the matching values
                String[] rows = response.split("\\^");
                String[] keys = rows[0].split("~");
                // Values are split on a doubled tilde, while keys use a single one; for "a~b^x~~y"
                // the preferences a=x and b=y are saved.
                String[] values = rows[1].split("~~");
                Log.e("kek_data", values.length + "");
                // The loop runs over the values, so more values than keys throws after the earlier
                // pairs are saved. A null response from a failed call throws before any save. Both
                // cases end in the catch below.
                for (int i = 0; i < values.length; i++) {
                    utils.setPrefrences(keys[i], values[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
