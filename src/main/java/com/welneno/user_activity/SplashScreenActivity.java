/*
 * Splash screen that decides where the app starts. It sends the device token when a reg_id
 * preference exists. When online it starts the version check and quote loading; the version check
 * answers through onPostVersion, from the CheckVersion.OnPostVersionListener interface this class
 * implements. When offline it goes straight to checkLogin. checkLogin waits 2.5 s, then opens the
 * terminal if a session exists and the login screen otherwise, and finishes the splash either way.
 */
package com.welneno.user_activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.welneno.R;
import com.welneno.async.CheckVersion;
import com.welneno.async.DeviceToken;
import com.welneno.async.LoadQuotesAsync;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.utils.Utils;

public class SplashScreenActivity extends AppCompatActivity implements CheckVersion.OnPostVersionListener {

    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sessionManager = new SessionManager(this);

        // The token task runs only when a non-empty reg_id is stored.
        if (!sessionManager.getPrefrence("reg_id", "").isEmpty()) {
            new DeviceToken(this).execute();
        }
        if (Utils.isOnline(this)) {
            try {
                new CheckVersion(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                new LoadQuotesAsync(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkLogin();
        }
    }

    private void checkLogin() {
        // The delay is 2500 ms, so the splash stays at least 2.5 s once this is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (sessionManager.isLoggedIn()) {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivityTerminal.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                    finish();
                }
            }
        }, 2500);
    }

    @Override
    public void onPostVersion(boolean isUpdateRequire) {
        // When an update is required, checkLogin is not called, so moving on is left to
        // Utils.postVersion.
        if (isUpdateRequire) {
            Utils.postVersion(this);
        } else {
            checkLogin();
        }
    }
}
