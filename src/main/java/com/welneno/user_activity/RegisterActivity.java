/*
 * Registration form that sends a contact's details to a SOAP service and shows the service's
 * reply. register copies the seven trimmed fields into the string fields and checks company,
 * mobile and email. It then starts the REG task, which sends those fields along with fixed values
 * for inquiry source, PAN and TIN. On the UI thread, the reply is shown in a dialog. Its OK button
 * goes to LoginActivity when the reply is the exact success text, and otherwise empties the form.
 */
package com.welneno.user_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

public class RegisterActivity extends AppCompatActivity {

    Context context;
    /**
     * Set to empty strings at the start, so none is null. register overwrites them, and REG reads
     * them on its worker thread.
     */
    String COMPANY = "", NAME = "", MOBILE = "", EMAIL = "", SECONDNUM = "", LANDLINE = "", CITY = "";
    CalibriEditText ed_companyname, ed_name, ed_mobile, ed_email, ed_secondarynumber, ed_landline, ed_city;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        context = RegisterActivity.this;

        ed_companyname = findViewById(R.id.ed_companyname);
        ed_name = findViewById(R.id.ed_name);
        ed_mobile = findViewById(R.id.ed_mobile);
        ed_email = findViewById(R.id.ed_email);
        ed_secondarynumber = findViewById(R.id.ed_secondarynumber);
        ed_landline = findViewById(R.id.ed_landline);
        ed_city = findViewById(R.id.ed_city);
    }

    public void register(View v) {
        COMPANY = ed_companyname.getText().toString().trim();
        NAME = ed_name.getText().toString().trim();
        MOBILE = ed_mobile.getText().toString().trim();
        EMAIL = ed_email.getText().toString().trim();
        SECONDNUM = ed_secondarynumber.getText().toString().trim();
        LANDLINE = ed_landline.getText().toString().trim();
        CITY = ed_city.getText().toString().trim();

        // Only the first failed check is reported. Name, city, secondary number and landline are
        // not checked and may be sent empty.
        if (COMPANY.isEmpty()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill Company Name");
        } else if (MOBILE.length() < 10) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill Mobile No");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(EMAIL).matches()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill Email Id");
        } else if (Utils.isOnline(context)) {
            // Connectivity is checked here and again in doInBackground and onPostExecute. Each
            // check can give a different answer.
            new REG().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    public class REG extends AsyncTask<String, String, String> {

        String registerResponse;
        ProgressDialog pd;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is always created here before the request, so pd is set when
            // onPostExecute runs.
            pd = ProgressDialog.show(context,"","Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {


            // When offline at this point, registerResponse stays null and only the toast appears.
            if (Utils.isOnline(context)) {


                SoapObject request = new SoapObject(Constant.LINK, Constant.API_INSERT_REGISTRATION_DETAIL);
                request.addProperty("Name", NAME);
                request.addProperty("CompanyName", COMPANY);
                request.addProperty("Mobile", MOBILE);
                request.addProperty("Email", EMAIL);
                request.addProperty("City", CITY);
                // Fixed values: the source is always "android", and PAN and TIN are sent empty.
                request.addProperty("InquiryFrom", "android");
                request.addProperty("SecondaryNumber", SECONDNUM);
                request.addProperty("LandLineNumber", LANDLINE);
                request.addProperty("PanNo", "");
                request.addProperty("TinNo", "");

                try {
                    registerResponse = Utils.loadServiceTerminal(request, Constant.API_INSERT_REGISTRATION_DETAIL);
                } catch (Exception ex) {
                    Log.e("REG_ERROR", ex.toString());
                    // A failed call still gives the dialog text to show, the generic error
                    // message.
                    registerResponse = getString(R.string.genral_error_msg);
                }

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

            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The dialog depends on connectivity as checked now, not on whether a reply arrived.
            // Being offline at this moment means no dialog at all.
            if (Utils.isOnline(context)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The match is exact and case-sensitive. Any other reply, the generic
                        // error included, clears all seven fields and keeps the user on this
                        // screen.
                        if ("Registration Successfully".equals(registerResponse)) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            // finish removes the form, so back from the login screen does not
                            // return here.
                            finish();
                        } else {

                            ed_name.setText("");
                            ed_companyname.setText("");
                            ed_mobile.setText("");
                            ed_email.setText("");
                            ed_city.setText("");
                            ed_secondarynumber.setText("");
                            ed_landline.setText("");

                        }
                    }
                });

                AlertDialog dialog = builder.create();
                // The message is set on the built dialog, so the reply text appears above the
                // single OK button.
                dialog.setMessage(registerResponse);
                dialog.show();
            }
        }


    }

}
