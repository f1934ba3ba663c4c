/*
 * Receives Firebase Cloud Messaging pushes and posts a system notification for each one. It pulls
 * title, body, type, date and deal number either from the data payload or from a JSON string
 * carried in the notification body. The parsed values sit in instance fields that the handlers and
 * createNotification read afterwards, so parsing must finish before dispatch. A trade type also
 * saves the message as an order-history row and broadcasts that new data arrived. Every type opens
 * the terminal screen when the session is logged in and the login screen otherwise, tagging the
 * intent with the notification kind; onNewToken separately stores a fresh registration token in
 * preferences.
 */
package com.welneno.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welneno.R;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OrderHistoryModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.user_activity.LoginActivity;
import com.welneno.utils.Constant;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * These fields are overwritten only when the incoming message has the matching key. On the
     * same service instance, a message that omits a key keeps the value from an earlier message.
     */
    private String notificationMSg;
    private String notificationTitle = "";
    private String notificationDate = "";
    private String notificationDealNumber = "";

    // 0=Trade, 1=News Update, anything else=Default
    private final String ACTION_TYPE_NEWS_UPDATE = "1", ACTION_TYPE_TRADE = "0";
    /**
     * Starts as a value matching neither constant, so a message without Ntype goes to the default
     * branch unless an earlier message on this instance set it.
     */
    private String notificationActionType = "Default Notification";
    private Map<String, String> data;
    private SessionManager sessionManager;
    /**
     * Used only by onNewToken. The handlers read sessionManager instead.
     */
    private SessionManager utils;

    // [START receive_message]
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data payload takes precedence: when it has any entries, the notification part of the
        // message is not looked at.
        if (remoteMessage.getData().size() > 0) {
            data = remoteMessage.getData();
            Log.e("Notification_Data: ", data.toString());
            sessionManager = new SessionManager(getApplicationContext());

            // Read without a containsKey check, so a data payload with no title leaves
            // notificationTitle null.
            notificationTitle = data.get("title");

            if (data.containsKey("Ntype")) {
                notificationActionType = data.get("Ntype");
            }

            if (data.containsKey("body")) {
                notificationMSg = data.get("body");
            }

            if (data.containsKey("date")) {
                notificationDate = data.get("date");
            }

            if (data.containsKey("DealNo")) {
                notificationDealNumber = data.get("DealNo");
            }

            // Dispatch runs only after every field above is assigned, since the handlers and
            // createNotification read those fields rather than taking arguments.
            detectNotificationType();
        } else if (remoteMessage.getNotification() != null) {

            Log.i(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            sessionManager = new SessionManager(getApplicationContext());

            try {
                // The notification body must itself be a JSON object string. Plain text makes this
                // constructor throw, and the catch below then drops the message without storing or
                // posting anything.
                JSONObject jsonObject = new JSONObject(remoteMessage.getNotification().getBody());

                // getString throws JSONException when title is absent, which also ends in the
                // catch with no notification.
                notificationTitle = jsonObject.getString("title");

                if (jsonObject.has("Ntype")) {
                    notificationActionType = jsonObject.getString("Ntype");
                }

                if (jsonObject.has("body")) {
                    notificationMSg = jsonObject.getString("body");
                }

                if (jsonObject.has("date")) {
                    notificationDate = jsonObject.getString("date");
                }

                if (jsonObject.has("DealNo")) {
                    notificationDealNumber = jsonObject.getString("DealNo");
                }

                detectNotificationType();

            } catch (JSONException e) {
                // A parse failure only prints the stack trace. No notification is shown and no
                // order row is written.
                e.printStackTrace();
            }


        }
    }
    // [END receive_message]

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        utils = new SessionManager(getApplicationContext());
        // Saves the token under the key reg_id; the method does nothing else with it.
        utils.setPrefrences("reg_id", token);
    }

    private void detectNotificationType() {

        // A String switch compares with equals, so only the exact texts "0" and "1" select trade
        // or news. Anything else, such as "2" or the initial "Default Notification", takes the
        // default branch.
        switch (notificationActionType) {

            // Check Notification Action Type
            case ACTION_TYPE_TRADE:
                handelTradeNotification();
                break;
            case ACTION_TYPE_NEWS_UPDATE:
                handelNewsUpdateNotification();
                break;
            default:
                handelDefaultNotification();
        }
    }

    private void handelDefaultNotification() {

        Intent intent;

        // Check User login or not
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(this, MainActivityTerminal.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        // The destination activity can read this extra to learn which kind of notification opened
        // it.
        intent.putExtra(Constant.KEY_NOTIFICATION_TYPE, Constant.DEFAULT_NOTIFICATION);
        createNotification(intent);
    }

    private void handelTradeNotification() {

        // Store Order Data in Database
        DatabaseHelper mDatabaseHelper = ApplicationController.getDBHelperObj();
        OrderHistoryModel orderHistoryModel = new OrderHistoryModel();
        orderHistoryModel.setDate(notificationDate);
        orderHistoryModel.setMessage(notificationMSg);
        orderHistoryModel.setTitle(notificationTitle);
        orderHistoryModel.setDeal_number(notificationDealNumber);
        // The row is inserted before the broadcast is sent, so a receiver that reloads order
        // history on that broadcast can find it.
        mDatabaseHelper.insertOrderHistoryData(orderHistoryModel);

        // Only receivers registered for the exact action newOrderDataReceiver get this broadcast.
        getApplicationContext().sendBroadcast(new Intent("newOrderDataReceiver"));

        Intent intent;

        // Check User login or not
        Bundle bundle;

        if (sessionManager.isLoggedIn()) {

            intent = new Intent(getApplicationContext(), MainActivityTerminal.class);

        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }

        // Put through a Bundle, which adds the same key and value to the intent's extras as
        // putExtra does in the default handler.
        bundle = new Bundle();
        bundle.putString(Constant.KEY_NOTIFICATION_TYPE, Constant.TRADE_NOTIFICATION);
        intent.putExtras(bundle);
        createNotification(intent);

    }

    private void handelNewsUpdateNotification() {

        Intent intent;

        // Check User login or not
        if (sessionManager.isLoggedIn()) {
            intent = new Intent(getApplicationContext(), MainActivityTerminal.class);
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }

        Bundle bundle = new Bundle();
        bundle.putString(Constant.KEY_NOTIFICATION_TYPE, Constant.NEWS_UPDATE_NOTIFICATION);
        intent.putExtras(bundle);
        createNotification(intent);

    }

    // Create notification
    public void createNotification(Intent intent) {

        // Get Bitmap from Resource
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_app_icon);

        // Notification ID
        int id = new Random().nextInt(100000000);

        // The random id above falls between 0 and 99,999,999, so each post usually becomes a
        // separate entry, and only a repeated id replaces an earlier notification.
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String CHANNEL_NAME = getString(R.string.default_notification_channel_title);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mNotificationBuilder;

        // Notification channels and the channel-aware builder exist from API 26 (Android 8)
        // onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // For Android 8 or higher
            if (mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {

                // The channel is created only when absent. Android keeps a channel's importance
                // and vibration settings once it exists, so editing these lines does not change a
                // channel already on a device.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(mChannel);
            }

            mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);

        } else {
            mNotificationBuilder = new NotificationCompat.Builder(this);

            // Versions before Android 8 have no channels, so high priority is set on each
            // notification instead.
            mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // Each PendingIntent gets its own request code from the current time cast to int, keeping
        // the low 32 bits. With flags 0, a PendingIntent whose intent differs only in extras would
        // otherwise match an existing one and reuse its old extras, handing the wrong notification
        // type to the activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) System.currentTimeMillis(),
                intent, 0);

        // Set notification properties
        mNotificationBuilder.setSmallIcon(R.mipmap.ic_app_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMSg)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMSg))
                .setContentIntent(pendingIntent);

        // On Android 8 and later, the channel's vibration pattern applies; this per-notification
        // pattern takes effect only on older versions.
        mNotificationBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Build the notification and post
        mNotificationManager.notify(id, mNotificationBuilder.build());

        // Wake up device when new message receiver
        wakeUPDevice();
    }

    // Make Device ACTIVE
    private void wakeUPDevice() {

        // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
        // acquired. The 15,000 ms timeout caps how long it could be held, and release is called
        // right after acquire.
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        wakeLock.acquire(15 * 1000L);
        wakeLock.release();
    }
}
