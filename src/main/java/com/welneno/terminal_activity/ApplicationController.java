package com.welneno.terminal_activity;

import android.app.Application;

import com.welneno.database.DatabaseHelper;

/**
 * The Application. It creates the one DatabaseHelper with the application context, and every
 * screen, task and service gets it from getDBHelperObj().
 */
public class ApplicationController extends Application {

    private static DatabaseHelper dbHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DatabaseHelper(getApplicationContext());
    }

    public static DatabaseHelper getDBHelperObj() {
        return dbHelper;
    }
}
