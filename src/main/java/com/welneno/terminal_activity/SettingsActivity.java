/*
 * Shows the logged-in account's profile from the local login table, lists the visible symbols with
 * their security records, and lets the user toggle an advanced-mode preference and submit a new
 * password. onCreate must call ViewInit before it touches any view field, because every view
 * reference is null until then. A password change starts in changePass, which checks the length,
 * checks that the text differs from the stored value and checks connectivity. It then hands off to
 * the ChangePassword task, which sends a SOAP request off the main thread and reports the numeric
 * reply on it. PASS is the shared field: the click handler writes it and the task reads it, so it
 * holds the text captured at the click.
 */
package com.welneno.terminal_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.adapters.ProfileAdapter;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.SecurityDetailsModel;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.utils.Constant;
import com.welneno.utils.Utils;
import com.welneno.view.NonScrollListView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class SettingsActivity extends AppCompatActivity {
    Context context;
    TextView tv_header_1, tv_header_2, tv_name_s, tv_name_d, tv_company_s, tv_company_d, tv_contact_s, tv_contact_d,
            tv_email_s, tv_email_d, tv_address_s, tv_address_d, tv_id_s, tv_id_d;
    SessionManager utils;
    private DatabaseHelper db;
    NonScrollListView list_symbol;
    CheckBox Adv_che;
    ArrayList<SymbolDetailsModel> symbolDetails;
    ArrayList<SecurityDetailsModel> securityDetails;
    ProfileAdapter pradapter;
    EditText ed_password;
    RelativeLayout lay_change_pass;
    /**
     * Set by changePass before the task starts. ChangePassword sends it as the Password property
     * and, on success, stores it in the session.
     */
    String PASS;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = SettingsActivity.this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);
        symbolDetails = new ArrayList<>();
        securityDetails = new ArrayList<>();
        // ViewInit has to come before the setText calls below, which would otherwise dereference
        // null view fields.
        ViewInit();
        tv_name_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "authorised_person_name"));
        tv_company_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "name"));
        tv_contact_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "contactno"));
        tv_email_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "email"));
        tv_address_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "address"));
        tv_id_d.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
        // The adapter receives both lists while they are still empty; the try block below fills
        // them afterwards.
        pradapter = new ProfileAdapter(context, symbolDetails, securityDetails);
        list_symbol.setAdapter(pradapter);
        try {
            // Loads the symbols whose visibility flag is "true", then loads each one's security
            // record by security ID. As a result, securityDetails at index i belongs to
            // symbolDetails at index i. Any exception is only printed, and whatever was added up
            // to that point stays in the lists.
            symbolDetails.addAll(db.getMainSymbolDetailsData("true"));
            for (int i = 0; i < symbolDetails.size(); i++) {
                securityDetails.add(db.getSecurityDetailsData(symbolDetails.get(i).getSecurityID()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty value leaves the change-password layout at whatever visibility the layout file
        // gives it. Only the exact string "false" hides it. Any other non-empty value shows it,
        // prefills the stored password and places the cursor after its last character.
        String allowChangePassword = db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "allow_change_password");
        if (!allowChangePassword.isEmpty()) {
            if (allowChangePassword.equals("false")) {
                lay_change_pass.setVisibility(View.GONE);
            } else {
                lay_change_pass.setVisibility(View.VISIBLE);
                ed_password.setText(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "password"));
                ed_password.setSelection(ed_password.length());
            }
        }


        // A missing preference reads as "", which falls into the last branch, so advanced mode is
        // on by default; a fresh install, for example, shows the box checked.
        String value = utils.getPrefrence("is_advance", "");
        if (value.equals("true")) {
            Adv_che.setChecked(true);
        } else if (value.equals("false")) {
            Adv_che.setChecked(false);
        } else {
            Adv_che.setChecked(true);
        }
        // The listener is attached after the initial setChecked, so restoring the stored state
        // does not write the preference. From here on, each toggle stores "true" or "false".
        Adv_che.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    utils.setPrefrences("is_advance", "true");
                } else {
                    utils.setPrefrences("is_advance", "false");
                }
            }
        });
    }


    /**
     * Click handler for the change-password button. The checks run in order. Fewer than 5
     * characters (for example "abcd") shows the invalid-password snackbar. Text equal to the
     * stored password shows the new-password snackbar. Only then is connectivity checked. The task
     * goes to the thread-pool executor, so it does not wait behind other AsyncTasks on the default
     * serial executor.
     */
    public void changePass(View view) {

        PASS = ed_password.getText().toString();
        if (PASS.length() < 5) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Please Insert Valid Password");
        } else if (PASS.equals(db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "password"))) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Please Insert New Password");
        } else {
            if (Utils.isOnline(context)) {
                new ChangePassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds every view field from activity_settings. The password field gets a
     * PasswordTransformationMethod so its text is drawn masked.
     */
    public void ViewInit() {
        tv_header_1 = findViewById(R.id.main_header);
        tv_header_2 = findViewById(R.id.main_header2);
        tv_name_s = findViewById(R.id.name_s);
        tv_name_d = findViewById(R.id.name_d);
        tv_company_s = findViewById(R.id.c_name_s);
        tv_company_d = findViewById(R.id.c_name_d);
        tv_contact_s = findViewById(R.id.contact_s);
        tv_contact_d = findViewById(R.id.contact_d);
        tv_email_s = findViewById(R.id.email_s);
        tv_email_d = findViewById(R.id.email_d);
        tv_address_s = findViewById(R.id.address_s);
        tv_address_d = findViewById(R.id.address_d);
        tv_id_s = findViewById(R.id.c_id_s);
        tv_id_d = findViewById(R.id.c_id_d);
        list_symbol = findViewById(R.id.listView1);
        Adv_che = findViewById(R.id.checkBox1);
        ed_password = findViewById(R.id.editText);
        ed_password.setTransformationMethod(new PasswordTransformationMethod());
        lay_change_pass = findViewById(R.id.change_pass_lay);

    }

    /**
     * super.onBackPressed is not called, so this method never finishes the screen. An open drawer
     * in MainActivityTerminal is closed first; otherwise MainActivityTerminal.setSelection(0)
     * handles the press.
     */
    @Override
    public void onBackPressed() {
        if (MainActivityTerminal.mDrawerLayout.isDrawerOpen(MainActivityTerminal.drawar_layout)) {
            MainActivityTerminal.mDrawerLayout.closeDrawer(MainActivityTerminal.drawar_layout);
        } else {
            MainActivityTerminal.setSelection(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so the title is set again whenever this
        // screen comes back into view.
        MainActivityTerminal.setTitle("Setting");
    }

    /**
     * pd is created in onPreExecute and dismissed in onPostExecute. change_pass_response stays
     * null if the service call throws.
     */
    private class ChangePassword extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        String change_pass_response;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(context, "", "Please Wait..");
        }

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(Constant.LINK, Constant.API_CHANGE_ALLOW_CHANGE_PASSWORD);
            // The "" + prefix turns a null column value into the text "null" rather than failing.
            request.addProperty("AccountID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "account_id"));
            request.addProperty("Password", "" + PASS);
            request.addProperty("LoginID", "" + db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));

            try {
                change_pass_response = Utils.loadServiceTerminal(request, Constant.API_CHANGE_ALLOW_CHANGE_PASSWORD);
                Log.e("change_pass_responce", change_pass_response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute does not use this return value; the outcome travels in
            // change_pass_response instead.
            return "1";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // A failed request leaves no numeric response; treat it as not changed
            int result = 0;
            // Integer.parseInt throws NumberFormatException for both null and non-numeric text, so
            // either case keeps result at 0. For example, a reply of "1" reaches the success
            // branch, while "0" or "-1" reaches the failure toast.
            try {
                result = Integer.parseInt(change_pass_response);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Any positive number counts as success.
            if (result > 0) {

                // The session's password gets the new one, so the 7-second re-login sends it.
                // LOGIN_TABLE is not written here; the next re-login's row brings it there.
                utils.setSavedUser("password", PASS);
                Toast.makeText(getApplicationContext(), "Your Password Changed Successfully.....", Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getApplicationContext(), "Please Try Again For Change Password.....", Toast.LENGTH_SHORT).show();

            }
        }
    }

}
