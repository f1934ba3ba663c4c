package com.welneno.session_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.welneno.database.DatabaseHelper;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.user_activity.LoginActivity;

public class SessionManager {

	private SharedPreferences pref;
	private SharedPreferences saved_user;
	private Editor editor;
	private Context context;
	private DatabaseHelper db;

	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context) {
		this.context = context;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		db = ApplicationController.getDBHelperObj();
        saved_user = context.getSharedPreferences("saved_user", Context.MODE_PRIVATE);
	}

	/**
	 * Create login session with the user's credentials
	 *
	 * @param userid,name,password
	 */
	public void createLoginSession(String userid, String name, String password) {
        Editor editor = saved_user.edit();
        // Storing login value as TRUE
        editor.putBoolean(SessionManagerKey.KEY_IS_LOGIN, true);

        // Storing user id, name and password in pref
        editor.putString(SessionManagerKey.KEY_USER_ID, userid);
        editor.putString(SessionManagerKey.KEY_USERNAME, name);
        editor.putString(SessionManagerKey.KEY_PASSWORD, password);
        editor.apply();
	}

	/**
	 * Set value of key in preferences that is used in this app
	 *
	 * @param key
	 * @param value
	 */
	public void setSavedUser(String key, String value) {
        editor = saved_user.edit();
        editor.putString(key, value);
        editor.apply();
	}

    /**
     * Set value of key in boolean preferences in this app
     *
     * @param key
     * @param value
     */
    public void setSavedUser(String key, boolean value) {
        editor = saved_user.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Getter method for a particular key hold it value
     *
     * @param key
     * @return value
     */
    public String getSavedUser(String key) {
        return saved_user.getString(key, "");
    }

	/**
	 * Set value of key in preferences that is used in this app
	 *
	 * @param key
	 * @param value
	 */
	public void setPrefrences(String key, String value) {
		editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}

    /**
     * Set value of key in boolean preferences in this app
     *
     * @param key
     * @param value
     */
    public void setPrefrences(String key, boolean value) {
        editor = pref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

	/***
	 * Get string prefrence value
	 * 
	 * @param key
	 * @param value default value
	 * @return stored value or the default
	 */
	public String getPrefrence(String key, String value) {
		return pref.getString(key, value);
	}

    /**
     * Get Boolean prefrence value
     *
     * @param key
     * @param value default value
     * @return stored value or the default
     */
    public boolean getPrefrence(String key, boolean value) {
        return pref.getBoolean(key, value);
    }

	/**
	 * Clear session details
	 *
	 * @param fromApp to check whether called from app
	 * @param msg     logout reason message
	 */
	public void logoutUser(boolean fromApp, String msg) {
        db.clearAllTable();
        setSavedUser(SessionManagerKey.KEY_IS_LOGIN, false);
        //Get Remember me status
        boolean isRemember = saved_user.getBoolean(SessionManagerKey.KEY_IS_REMEMBER_ME, false);
        // If Not Remember Me than Clear All key and value from Shared Preference.
        if (!isRemember) {
            Editor editor = saved_user.edit();
            // Clearing all data from Shared Preferences
            editor.clear();
            editor.apply();
        }
		// After logout redirect user to Login Activity
        Intent i = new Intent(context, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (fromApp) {
            i.putExtra("LogoutUserFromApp", true);
            i.putExtra("LogoutUserMSG", msg);
        }
		context.startActivity(i);
	}

	/**
	 * Check Loggedin or not
	 * 
	 * @return true if logged in
	 */
	public boolean isLoggedIn() {
		return saved_user.getBoolean(SessionManagerKey.KEY_IS_LOGIN, false);
	}
}
