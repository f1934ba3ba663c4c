/*
 * Login screen that fills in saved credentials, checks the entered ones, and starts two background
 * tasks with them. login starts GetAccountLoginDetail and SingleTimeCallLoginSync in parallel with
 * the trimmed username and password. userDetails is the callback of the
 * SingleTimeCallLoginSync.GetUserDetailsResponse interface this class implements. It stores the
 * remember-me choice, splits the reply into fields, saves them to the database and session, and
 * then opens MainActivityTerminal.
 */
package com.welneno.user_activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Toast;

import com.welneno.R;
import com.welneno.async.DeviceToken;
import com.welneno.async.GetAccountLoginDetail;
import com.welneno.async.SingleTimeCallLoginSync;
import com.welneno.database.DatabaseHelper;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.utils.Utils;
import com.welneno.view.CalibriCheckbox;
import com.welneno.view.CalibriEditText;

import java.util.List;

public class LoginActivity extends AppCompatActivity implements SingleTimeCallLoginSync.GetUserDetailsResponse {

    Context context;
    CalibriEditText edusername, edpassword;
    String username, password;
    /**
     * Session preferences: the saved credentials, the remember-me flag, the login session and
     * other stored values.
     */
    SessionManager utils;
    CalibriCheckbox cb;
    private DatabaseHelper db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        context = LoginActivity.this;
        db = ApplicationController.getDBHelperObj();
        utils = new SessionManager(context);

        edusername = findViewById(R.id.ed_username);
        edpassword = findViewById(R.id.ed_pass);
        edpassword.setTransformationMethod(new PasswordTransformationMethod());

        String name = utils.getSavedUser("name");
        String pass = utils.getSavedUser("password");
        edusername.setText(name);
        edusername.setSelection(edusername.length());
        edpassword.setText(pass);
        edpassword.setSelection(edpassword.length());

        cb = findViewById(R.id.checkBox1);
        // The box starts checked only when both a saved name and a saved password are present.
        if (!name.isEmpty() && !pass.isEmpty())
            cb.setChecked(true);

        getIntentData();

    }

    private void getIntentData() {
        // Without the LogoutUserFromApp extra the flag is false and no alert appears. With it, the
        // LogoutUserMSG text is shown under the app's name.
        boolean isLogOutUser = getIntent().getBooleanExtra("LogoutUserFromApp", false);
        String message = getIntent().getStringExtra("LogoutUserMSG");
        if (isLogOutUser) {
            Utils.Alert(context, message,getString(R.string.app_name));
        }
    }


    /**
     * username and password are kept in fields because userDetails reads them later to save them.
     */
    public void login(View v) {
        username = edusername.getText().toString().trim();
        password = edpassword.getText().toString().trim();

        if (username.isEmpty()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill username");
        } else if (password.isEmpty()) {
            Utils.BuildSnake(context, findViewById(R.id.forSnack), "Fill password");
        } else {
            if (Utils.isOnline(context)) {
                // Both tasks run at the same time on the thread pool, so their order of completion
                // is not fixed.
                new GetAccountLoginDetail(context, "LoginActivity").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
                new SingleTimeCallLoginSync(context, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
            } else {
                Toast.makeText(getApplicationContext(), "please check your internet connection......", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void fgt(View v) {
        startActivity(new Intent(context, ForgotPasswordActivity.class));
        // Gives the same fade transition as the other screen changes here.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public void reg(View v) {
        startActivity(new Intent(context, RegisterActivity.class));
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }


    /**
     * Returns true if any running task's base activity matches the given class or
     * MainActivityTerminal, compared by name without regard to case. Integer.MAX_VALUE asks for
     * every running task.
     */
    protected Boolean isActivityRunning(Class activityClass) {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()) || MainActivityTerminal.class.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void userDetails(String details) {
        try {
            // Success is judged only by the text "AccountID" appearing anywhere in the reply.
            if (details.contains("AccountID")) {
                if (cb.isChecked()) {
                    utils.setSavedUser("is_remember_me", true);
                    utils.setSavedUser("name", username);
                    utils.setSavedUser("password", password);
                } else {
                    utils.setSavedUser("is_remember_me", false);
                    // With remember-me unchecked, the local tables are cleared before
                    // insertLoginData below writes the new row.
                    db.clearAllTable();
                }

                // Store the login record returned by the server in the database

                String[] processData = details.split("\\^");
                // The second '^' segment is split on '~'. For example, "x^a~b~c" gives
                // {"a","b","c"}, so responseData[1] is "b".
                String[] responseData = processData[1].split("~");

                // The whole field array is stored as it is.
                db.insertLoginData(responseData);
                // Hands the credentials on to the session, which the terminal's re-login reads
                utils.createLoginSession(responseData[1], username, password);

                // Index 22 needs at least 23 fields. A shorter record throws here after the
                // database insert and session have already been written, and the catch below then
                // shows the generic error.
                utils.setPrefrences("is_market_closed", responseData[22]);

                // The device token task starts only once the session exists.
                new DeviceToken(this).execute();


                startActivity(new Intent(context, MainActivityTerminal.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                // finish takes the login screen off the back stack, so back from the terminal does
                // not return here.
                finish();
            } else {
                // The first character of a failure reply is dropped: "#Wrong" is shown as "Wrong".
                // An empty reply throws here and ends in the catch below.
                Utils.Alert(context, details.substring(1));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // no answer, or one that is not a login record
            Utils.Alert(context, getString(R.string.genral_error_msg));
        }
    }
}
