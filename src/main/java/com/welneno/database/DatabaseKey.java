/*
 * Holds the fixed string keys that the storage and data code share, so every place reading or
 * writing a field spells it the same way. Because the constants sit in an interface, each is
 * implicitly public, static and final, and any class can reach them through DatabaseKey or by
 * implementing it. Every value shown is distinct, so no two keys collide when they name fields of
 * the same record or map.
 */
package com.welneno.database;

/**
 * Declares no methods and serves only as a container of constants; adding an abstract method here
 * would force every implementing class to provide it.
 */
public interface DatabaseKey {

    /**
     * Values are lowercase snake_case text, and the stored or matched key is that text, not the
     * constant's name, so renaming a constant is harmless while editing a value changes which
     * field is read or written.
     */
    String KEY_LOGIN_ID = "login_id";
    String KEY_ACCOUNT_ID = "account_id";
    String KEY_GROUP_ID = "group_id";
    String KEY_NAME = "name";
    String KEY_AUTHORISED_PERSON_NAME = "authorised_person_name";
    String KEY_EMAIL = "email";
    String KEY_CITY = "city";
    String KEY_STATE = "state";
    String KEY_CURRENCY = "currency";
    String KEY_ADDRESS = "address";
    String KEY_EXCHANGE_RATE = "exchange_rate";
    String KEY_ZIP = "zip";
    /**
     * The value drops the underscore the constant's name suggests, so any code matching on the
     * text must use "contactno", not "contact_no".
     */
    String KEY_CONTACT_NO = "contactno";
    String KEY_PASSWORD = "password";
    /**
     * Likewise the value has no underscore between "read" and "only".
     */
    String KEY_READ_ONLY_PASSWORD = "readonly_password";
    String KEY_IP = "ip";
    String KEY_MAC = "mac";
    String KEY_GROUP_NAME = "group_name";
    String KEY_BALANCE = "balance";
    String KEY_VOLUME = "volume";
    String KEY_STATUS = "status";
    String KEY_REGISTRATION_DATE = "registration_date";
    String KEY_SYMBOL_TRADE_SECOND_QUOTE="symbol_trade_second_quote";
    String KEY_SYMBOL_NAME="symbol_name";
    String KEY_SYMBOL_RATE_TYPE="symbol_rate_type";
    String KEY_CONTRACT_SIZE="contract_size";
    String KEY_INITIAL_MARGIN="initial_margin";
    String KEY_MAINTENANCE="maintenance";
    String KEY_STEP_LOT="step_lot";
    String KEY_TICK_SIZE="tick_size";
    String KEY_TICK_PRICE="tick_price";
    String KEY_MARGIN="margin";
    String KEY_SET_MARGIN="set_margin";
    String KEY_DEVICE_TYPE="device_type";
    String KEY_ENABLE="enable";
    String KEY_DELETE_RECORD="delete_record";
    String KEY_AUTO_CLOSED_BUY_SELL="auto_closed_buy_sell";
    String KEY_OPEN_ONLY="open_only";

    /**
     * Keys from here on cover quotes, orders and trading settings; their values are plain words,
     * so the same text can also appear as hand-written literal keys elsewhere, such as the
     * "symbol" entry NetFragment puts in each row map, without being tied to the constant.
     */
    String KEY_DEAL_NO="deal_no";
    String KEY_SYMBOL="symbol";
    String KEY_RATE="rate";
    String KEY_TIME="time";
    String KEY_BID="bid";
    String KEY_ASK="ask";
    String KEY_LOW="low";
    String KEY_HIGH="high";
    String KEY_PENDING_LIMIT="pending_limit";
    String KEY_MAXIMUM_LOTS="maximum_lots";
    String KEY_CURRENT_RATE="current_rate";
    String KEY_BID_EXCHANGE_RATE="bid_exchange_rate";
    String KEY_ASK_EXCHANGE_RATE="ask_exchange_rate";
    String KEY_SERVER_TIME="server_time";
    String KEY_HEDGED="hedged";
    String KEY_MARGIN_CALL_LEVEL="margin_call_level";
    String KEY_STOP_OUT_LEVEL="stop_out_level";
    String KEY_LIMIT_STOP_LEVEL="limit_stop_level";
    String KEY_FREEZE_LEVEL="freeze_level";
    String KEY_ORDER_NUMBER="order_number";
    String KEY_TRADE_TYPE="trade_type";
    String KEY_COMMENT="comment";
    String KEY_LEVEL_IN="level_in";
    String KEY_ORDERS="orders";
    String KEY_ORDER_ID="order_id";
    String KEY_SYMBOL_ID="symbol_id";
    String KEY_GRAM="gram";
    String KEY_SECURITY="security";
    String KEY_DESCRIPTION="description";
    String KEY_PROHIBIT_HEDGE_POSITIONS="prohibit_hedge_positions";
    String KEY_PREMIUM="premium";
    String KEY_MESSAGE="message";
    String KEY_TITLE="title";
    String KEY_SOURCE="source";
    String KEY_TRADE_STATUS="trade_status";

    String KEY_ALLOW_CHANGE_PASSWORD="allow_change_password";
    String KEY_SECURITY_ID="security_id";
    String KEY_TRADE="trade";
    String KEY_IS_DISPLAY="is_display";
    String KEY_DATE_TIME="date_time";
    String KEY_BACKGROUND_COLOR="background_color";
    String KEY_IS_MARKET_CLOSED="is_market_closed";
    String KEY_IS_VISIBLE="is_visible";
    String KEY_RECORD_VISIBILITY="record_visibility";
    String KEY_GROUP_STATUS="group_status";
    String KEY_GLOBAL_TRADE_BIT="global_trade_bit";
    String KEY_GLOBAL_LOGIN_BIT="global_login_bit";
    String KEY_EXECUTION="execution";
    String KEY_TRADE_FROM="trade_from";
    String KEY_PROFIT_CALCULATION="profit_calculation";
    String KEY_MARGIN_CALCULATION="margin_calculation";
    String KEY_PERCENTAGE="percentage";
    String KEY_MODIFIED_DATE="modified_date";
    String KEY_DATE="date";
    String KEY_PANDL="pandl";
    String KEY_OWNER="owner";
    String KEY_MINIMUM_LOTS="minimum_lots";

}
