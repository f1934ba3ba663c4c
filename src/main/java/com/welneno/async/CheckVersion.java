/*
 * Asks the server for the latest version number in the background, then tells the listener on the
 * main thread whether that number is higher than the build version set in onPreExecute. The
 * listener is the Context passed to the constructor, which is expected to implement
 * OnPostVersionListener.
 */
package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class CheckVersion extends AsyncTask<String, String, String> {

    private OnPostVersionListener listener;
    private int current_version;

    public CheckVersion(Context context) {
        try {
            listener = (OnPostVersionListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Version of this build, compared against the server's latest version
        current_version = 16;
    }

    @Override
    protected String doInBackground(String... strings) {
        String version = null;
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_VERSION);
        try {
            version = Utils.loadServiceTerminal(request, Constant.API_GET_VERSION);

            Log.e("Version", version);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (s != null && !s.isEmpty()) {
                // The server text is parsed as an int: "17" gives 16 < 17, so true, and "16" gives
                // false. Non-numeric text goes to the catch below and reports false, as does a
                // null or empty response.
                listener.onPostVersion(current_version < Integer.parseInt(s));
            } else {
                listener.onPostVersion(false);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            listener.onPostVersion(false);
        }

    }


    public interface OnPostVersionListener {
        void onPostVersion(boolean isNewVersionAvailable);
    }

}
