package com.welneno.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welneno.utils.Constant;
import com.welneno.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class CheckVersion extends AsyncTask<String, String, String> {

    private OnPostVersionListener post;
    private int current_version;

    public CheckVersion(Context context) {
        try {
            post = (OnPostVersionListener) context;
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
        String v = null;
        SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_VERSION);
        try {
            v = Utils.loadServiceTerminal(request, Constant.API_GET_VERSION);

            Log.e("Version", v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            if (s != null && !s.isEmpty()) {
                post.onPostVersion(current_version < Integer.parseInt(s));
            } else {
                post.onPostVersion(false);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            post.onPostVersion(false);
        }

    }


    public interface OnPostVersionListener {
        void onPostVersion(boolean isNewVersionAvailable);
    }

}
