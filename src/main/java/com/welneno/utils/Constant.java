package com.welneno.utils;

public class Constant {

    // SOAP namespace of the broker's web service
    public static final String LINK = "http://tempuri.org/";
    // The broker's web service and WebSocket, by host name (the stand-in in stubs/server listens here)
    public static final String URL = "http://localhost:8085/Service.asmx";
    public static final String WEB_SOCKET_URL = "ws://localhost:8086/";

    // SOAP method names
    public static final String API_GET_VERSION = "GetVersion";
    public static final String API_GET_BOOKING_CONTACT_DETAIL_MOBILE = "GetBookingContactDetailMobile";
    public static final String API_Auto_Registration_Details_New = "Auto_Registration_Details_New";
    public static final String API_GET_ACCOUNT_LOGIN_DETAIL = "GetAccountLoginDetail";
    public static final String API_GET_USER_DETAIL_WITH_REG_ID = "GetUserDetailWithRegID";
    public static final String API_GET_GROUP_DETAIL = "GetGroupDetail";
    public static final String API_GET_OPEN_ORDER_DETAIL = "GetOpenOrderDetail";
    public static final String API_GET_GROUP_LIVE_RATES = "GetGroupLiveRates";
    public static final String API_GET_SYMBOL_PROPERTY_DETAIL_BY_ID = "GetSymbolPropertyDetailByID";
    public static final String API_INSERT_OPEN_ORDER_DETAIL_WITH_REG_ID = "InsertOpenOrderDetailWithRegID";
    public static final String API_CLOSE_OPEN_ORDER_DETAIL = "CloseOpenOrderDetail";
    public static final String API_DELETE_OPEN_ORDER_DETAIL = "DeleteOpenOrderDetail";
    public static final String API_UPDATE_OPEN_ORDER_DETAIL = "UpdateOpenOrderDetail";
    public static final String API_GET_ACCOUNT_HISTORY_DETAIL_BY_LOGIN_ID = "GetAccountHistoryDetailByLoginID";
    public static final String API_UPDATE_DETAIL = "GetUpdateDetail";
    public static final String API_INSERT_REGISTRATION_DETAIL = "InsertRegistrationDetail";
    public static final String API_GET_USER_FORGOT_PASSWORD_DETAIL = "GetUserForgotPasswordDetail";
    public static final String API_CHANGE_ALLOW_CHANGE_PASSWORD = "ChangeAllowChangePassword";

    // Notifications: the extra that tells MainActivityTerminal which tab to open
    public static final String KEY_NOTIFICATION_TYPE = "notification_type";
    public static final String TRADE_NOTIFICATION = "trade";
    public static final String NEWS_UPDATE_NOTIFICATION = "news";
    public static final String DEFAULT_NOTIFICATION = "default";
}
