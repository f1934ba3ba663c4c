/*
 * Asks a SOAP service to handle a forgotten password for a login ID and email address, and shows
 * the service's reply in an alert. submit reads and trims both fields into USERID and EMAILID,
 * checks them, and starts the ForgotPassword task. That task reads the same two fields on a worker
 * thread, stores the reply or a generic error text, and shows it once it is back on the UI thread.
 */
package com.welneno.user_activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;
import com.welneno.view.CalibriEditText;

import org.ksoap2.serialization.SoapObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    CalibriEditText user_id,email_id;
    Context context;
    /**
     * Written by submit just before the task starts, then read by the task on its worker thread.
     */
    String USERID,EMAILID;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        context = ForgotPasswordActivity.this;

        user_id = findViewById(R.id.user_id);
        email_id = findViewById(R.id.email_id);
    }


    /**
     * Checks run in order and only the first failure is reported. For example, an empty ID with an
     * invalid email shows only "Fill username".
     */
    public void submit(View view) {
        USERID = user_id.getText().toString().trim();
        EMAILID = email_id.getText().toString().trim();

        if (USERID.isEmpty()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill username");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(EMAILID).matches()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill Email Id");
        } else if (Utils.isOnline(context)) {
            new ForgotPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the fade applies to the closing screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @SuppressLint("StaticFieldLeak")
    public class ForgotPassword extends AsyncTask<String, String, String> {

        String forgotPasswordResponse;
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed in onPostExecute, whether or not a
            // reply arrived.
            pd = ProgressDialog.show(context,"","Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {


            // Connectivity is checked again because it may have dropped since submit. The toast is
            // posted with runOnUiThread because this method does not run on the UI thread.
            if (Utils.isOnline(context)) {


                SoapObject request = new SoapObject(Constant.LINK, Constant.API_GET_USER_FORGOT_PASSWORD_DETAIL);
                request.addProperty("LoginID", USERID);
                request.addProperty("Email", EMAILID);

                try {
                    forgotPasswordResponse = Utils.loadServiceTerminal(request, Constant.API_GET_USER_FORGOT_PASSWORD_DETAIL);
                } catch (Exception ex) {
                    Log.e("FORG_ERROR", ex.toString());
                    // A failed call still produces text, so the user sees the generic error
                    // instead of no alert.
                    forgotPasswordResponse = getString(R.string.genral_error_msg);
                }

                Log.d("login response", String.valueOf(forgotPasswordResponse));
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
                    }
                });
            }


            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before any alert is shown, so the two never stack.
            if (pd!=null&&pd.isShowing()){
                pd.dismiss();
            }
            // offline, nothing was asked and the toast has said so
            if (forgotPasswordResponse != null) {
                Utils.Alert(context, forgotPasswordResponse);
            }


        }


    }

}
