/*
 * Preference key names for SessionManager: the login, user id, name and password keys are written
 * to the saved_user file at login, and the remember-me key decides at logout whether that file is
 * cleared.
 */
package com.welneno.session_manager;

public interface SessionManagerKey {
    String KEY_USERNAME = "name";
    String KEY_PASSWORD = "password";
    String KEY_USER_ID = "user_id";
    String KEY_REG_ID = "reg_id";
    String KEY_IS_INTERNET_AVAILABLE = "is_internet_available";
    String KEY_IS_ADVANCE = "is_advance";
    String KEY_IS_LOGIN = "is_login";
    String KEY_IS_REMEMBER_ME = "is_remember_me";
    String KEY_IS_DB_FIRST = "is_db_first";
    String KEY_IS_ORDER_FIRST = "is_order_first";
    String KEY_IS_TOKEN_SET = "is_token_set";
    String KEY_IS_HIGH_LOW_DISPLAY = "is_high_low_display";
    String KEY_IS_MARKET_CLOSED_ALL = "is_market_closed";
}
