/*
 * Tests the push-message service and the order history tab by calling onMessageReceived directly
 * on a Robolectric-created MyFirebaseMessagingService. Messages are built either as data payloads
 * by data() or as notification messages whose body is text, JSON or not, by jsonBody(). Assertions
 * cover what the service stores in the app database, what it broadcasts and what it posts to the
 * NotificationManager. The posted notification's content intent then opens MainActivityTerminal,
 * and the test reads which tab it shows. onlyNotification asserts exactly one posted notification
 * and cancels all, so each later check sees only what the following messages posted.
 */
package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welneno.async.DeviceToken;
import com.welneno.model.OrderHistoryModel;
import com.welneno.notification.MyFirebaseMessagingService;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.terminal_activity.OrderHistoryActivity;
import com.welneno.user_activity.LoginActivity;
import com.welneno.user_activity.SplashScreenActivity;
import com.welneno.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 19 (Order history tab) and 20 (push messages); Google's push delivery is the test's part. */
public class PushJobsTest extends JobTest {

    /**
     * A trade notice is stored, broadcast and posted, then opens the history tab, which lists it.
     */
    @Test
    public void tradeNoticeIsStoredAndOpensTheOrderHistoryTab() throws Exception {
        // Logging in first gives a session, so the notification targets the terminal rather than
        // Login.
        login(USER, PASSWORD);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Type "0" is a trade notice; its deal number and date are stored with it.
        service.onMessageReceived(data("0", "Order executed", "Buy 1 GOLD at 61000", "5001", "2024/05/01 10:00:00"));

        List<OrderHistoryModel> stored = ApplicationController.getDBHelperObj().getOrderHistoryData();
        assertEquals(1, stored.size());
        assertEquals(Arrays.asList("Order executed", "Buy 1 GOLD at 61000", "5001", "2024/05/01 10:00:00"),
                Arrays.asList(stored.get(0).getTitle(), stored.get(0).getMessage(), stored.get(0).getDeal_number(), stored.get(0).getDate()));
        // The service announces the new row with a broadcast of this action.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "newOrderDataReceiver".equals(i.getAction())));
        Notification notification = onlyNotification();
        assertEquals("Order executed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Buy 1 GOLD at 61000", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The PendingIntent's shadow exposes the intent it wraps.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivityTerminal.class.getName(), open.getComponent().getClassName());
        assertEquals(Constant.TRADE_NOTIFICATION, open.getStringExtra(Constant.KEY_NOTIFICATION_TYPE));

        // The user taps it: the terminal opens on Order history, which lists the notice.
        ActivityController<MainActivityTerminal> opened = Robolectric.buildActivity(MainActivityTerminal.class, open).setup();
        MainActivityTerminal terminal = opened.get();
        // Idling lets the terminal handle the notification type and switch tabs.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 5 is the Order history tab.
        assertEquals(5, terminal.getTabHost().getCurrentTab());
        OrderHistoryActivity tab = (OrderHistoryActivity) terminal.getLocalActivityManager().getActivity("OrderHistory");
        assertEquals(Arrays.asList("Order executed"), titles(tab));

        // A later notice, carried as a JSON notification body, refreshes the open tab, newest first.
        service.onMessageReceived(jsonBody("{\"Ntype\":\"0\",\"title\":\"Order closed\",\"body\":\"Sell 1 GOLD\","
                + "\"DealNo\":\"5002\",\"date\":\"2024/05/02 09:30:00\"}"));
        // Idling delivers the refresh to the open tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Order closed", "Order executed"), titles(tab));
        // The first notice's notification was cleared by onlyNotification, so this is the second
        // one.
        assertEquals("Sell 1 GOLD", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        opened.destroy();
    }

    @Test
    public void orderHistoryTabListsAsksBeforeDeletingAndShowsEmptyText() throws Exception {
        MainActivityTerminal terminal = openTerminal();
        // Index 5 selects Order history; idling lets the tab's activity be created.
        MainActivityTerminal.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        OrderHistoryActivity tab = (OrderHistoryActivity) terminal.getLocalActivityManager().getActivity("OrderHistory");
        TextView empty = tab.findViewById(R.id.tvNoOrderDataFound);
        // Before any notice arrives, the empty text is shown.
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No order history found", empty.getText().toString());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(data("0", "Limit placed", "Sell Limit 2 SILVER", "7001", "2024/05/01 08:00:00"));
        // This second notice has the later date, and it is listed first.
        service.onMessageReceived(data("0", "Order executed", "Buy 1 GOLD", "7002", "2024/05/03 11:15:00"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());
        // Each row shows the title, "Deal No: " with the number, the message and the date.
        assertEquals(Arrays.asList("Order executed", "Deal No: 7002", "Buy 1 GOLD", "2024/05/03 11:15:00"), rowTexts(tab, 0));
        assertEquals(Arrays.asList("Limit placed", "Deal No: 7001", "Sell Limit 2 SILVER", "2024/05/01 08:00:00"), rowTexts(tab, 1));

        // No keeps the notice; Yes removes only the tapped one.
        AlertDialog ask = tapDelete(tab, 0);
        assertEquals(tab.getString(R.string.delete_msg), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // The negative button keeps the notice: both rows are still stored.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ApplicationController.getDBHelperObj().getOrderHistoryData().size());
        // The positive button on row 0 removes the 7002 notice.
        tapDelete(tab, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Limit placed"), titles(tab));
        // The stored row left is the earlier 7001 notice.
        assertEquals("7001", ApplicationController.getDBHelperObj().getOrderHistoryData().get(0).getDeal_number());

        // Deleting the last notice empties the table; the list is hidden and the empty text is
        // shown again.
        tapDelete(tab, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationController.getDBHelperObj().getOrderHistoryData().isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.rvOrderHistory).getVisibility());
        terminal.finish();
    }

    @Test
    public void newsOtherAndSessionlessNoticesOpenTheirScreens() throws Exception {
        // No login in this test, so the first message arrives with no session.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // No session: a trade notice is still stored, and its notification opens Login.
        service.onMessageReceived(data("0", "Order executed", "Buy 1 GOLD", "9001", "2024/05/01 10:00:00"));
        // Without a session, the notification opens Login, still tagged as a trade notice.
        Intent open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Constant.TRADE_NOTIFICATION, open.getStringExtra(Constant.KEY_NOTIFICATION_TYPE));
        assertEquals(1, ApplicationController.getDBHelperObj().getOrderHistoryData().size());
        // A notification body that is not JSON posts nothing.
        service.onMessageReceived(jsonBody("Market opens at 9"));
        // The list only holds notifications posted since the last onlyNotification call, so empty
        // means this message posted none.
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());

        login(USER, PASSWORD);
        // Type "1" is tagged as a news update and opens the updates tab (index 4).
        service.onMessageReceived(jsonBody("{\"Ntype\":\"1\",\"title\":\"News\",\"body\":\"Gold rises\"}"));
        open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(Constant.NEWS_UPDATE_NOTIFICATION, open.getStringExtra(Constant.KEY_NOTIFICATION_TYPE));
        assertEquals(4, tabOpenedBy(open));

        // Type "5" falls to the default type and opens the first tab.
        service.onMessageReceived(data("5", "Holiday", "Closed on Friday", "", ""));
        open = shadowOf(onlyNotification().contentIntent).getSavedIntent();
        assertEquals(Constant.DEFAULT_NOTIFICATION, open.getStringExtra(Constant.KEY_NOTIFICATION_TYPE));
        assertEquals(0, tabOpenedBy(open));
        // Still only the one stored trade notice: the news and default messages added no history
        // row.
        assertEquals(1, ApplicationController.getDBHelperObj().getOrderHistoryData().size());

        // A fresh service whose first message is a JSON notification body posts it too.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(jsonBody("{\"Ntype\":\"1\",\"title\":\"News\",\"body\":\"Silver falls\"}"));
        assertEquals("Silver falls", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsKeptAndSentAtNextStart() throws Exception {
        // onNewToken stores the token in preferences under reg_id.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-abc");
        assertEquals("token-abc", new SessionManager(app()).getPrefrence("reg_id", ""));
        // Starting the splash screen sends the saved token to the server.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the token at the server", () -> "token-abc".equals(server.getLastDeviceToken()));
        splash.finish();
        SessionManager session = new SessionManager(app());
        // Once the call succeeds, the app marks the token as set.
        waitFor("the token marked as set", () -> session.getPrefrence("is_token_set", false));

        // A call that fails leaves the token unmarked.
        session.setPrefrences("is_token_set", false);
        // The server is stopped so the next token call fails.
        server.stop();
        // get() blocks until the background work has finished.
        new DeviceToken(app()).execute().get();
        // Idling runs the task's main-thread completion, which is where the flag would be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session.getPrefrence("is_token_set", false));
    }

    private static Application app() {
        // The Robolectric application shared by the app and the tests.
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notificationManager() {
        // The system notification manager, whose shadow records every posted notification.
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The one notification posted since the last call, which clears them. */
    private static Notification onlyNotification() {
        // Fails unless exactly one notification is pending.
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, posted.size());
        // Cancels everything so the next call counts afresh.
        notificationManager().cancelAll();
        return posted.get(0);
    }

    /**
     * Builds a data-only message with the five keys the service reads.
     */
    private static RemoteMessage data(String type, String title, String body, String dealNo, String date) {
        return new RemoteMessage.Builder("x@fcm.googleapis.com").addData("Ntype", type).addData("title", title)
                .addData("body", body).addData("DealNo", dealNo).addData("date", date).build();
    }

    /** A notification message (no data payload) whose body is the given text. */
    private static RemoteMessage jsonBody(String body) {
        // The bundle carries only gcm.n. keys, so the message has a notification body and no data
        // fields such as Ntype.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", body);
        return new RemoteMessage(bundle);
    }

    /** Opens the terminal with a notification's intent; returns the tab it shows. */
    private static int tabOpenedBy(Intent open) {
        // The intent must target the terminal before it is used to open it.
        assertEquals(MainActivityTerminal.class.getName(), open.getComponent().getClassName());
        ActivityController<MainActivityTerminal> opened = Robolectric.buildActivity(MainActivityTerminal.class, open).setup();
        // Idling lets the terminal pick its tab from the intent's notification type.
        shadowOf(Looper.getMainLooper()).idle();
        int tab = opened.get().getTabHost().getCurrentTab();
        // Destroying the terminal keeps it from lingering into the next check.
        opened.destroy();
        return tab;
    }

    private static RecyclerView.ViewHolder row(OrderHistoryActivity tab, int position) {
        RecyclerView list = tab.findViewById(R.id.rvOrderHistory);
        // Measure and layout at a fixed 480 × 800 size make the list create view holders without a
        // real window.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Null when that position has no bound holder.
        return list.findViewHolderForAdapterPosition(position);
    }

    private static List<String> rowTexts(OrderHistoryActivity tab, int position) {
        View row = row(tab, position).itemView;
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tvTitle, R.id.tvDealNo, R.id.tvDescription, R.id.tvDate}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> titles(OrderHistoryActivity tab) {
        RecyclerView list = tab.findViewById(R.id.rvOrderHistory);
        List<String> titles = new ArrayList<>();
        // The count comes from the adapter, so every stored notice is read, not only the laid-out
        // ones.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(rowTexts(tab, i).get(0));
        }
        return titles;
    }

    private static AlertDialog tapDelete(OrderHistoryActivity tab, int position) {
        // Taps the row's delete icon, which opens the confirm dialog.
        row(tab, position).itemView.findViewById(R.id.ivDeleteOrder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest dialog is the delete confirmation just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
