package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welneno.async.LoginSync;
import com.welneno.database.DatabaseHelper;
import com.welneno.model.OpenOrderModel;
import com.welneno.model.SymbolDetailsModel;
import com.welneno.session_manager.SessionManager;
import com.welneno.terminal_activity.ApplicationController;
import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.user_activity.ForgotPasswordActivity;
import com.welneno.user_activity.LoginActivity;
import com.welneno.user_activity.RegisterActivity;
import com.welneno.user_activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Jobs 1-6: start, login, register, forgot password, terminal, logout. */
public class AccountJobsTest extends JobTest {

    private static final String[] TITLES = {" Quotes", " Trade", " History", " Setting", " Updates", " OrderHistory"};

    @Test
    public void startWithSessionSendsTokenStoresContactsAndOpensTerminal() throws Exception {
        prefs().edit().putString("reg_id", "token-1").commit();
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("1001", USER, PASSWORD);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = nextStarted("the terminal to open", Duration.ofMillis(100), splash);
        assertEquals(MainActivityTerminal.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        waitFor("the device token", () -> "token-1".equals(server.getLastDeviceToken()) && prefs().getBoolean("is_token_set", false));
        assertEquals("Welneno Bullion", prefs().getString("CompanyName", null));
        assertEquals("9876500001", prefs().getString("Mobile1", null));
        assertEquals("support@welneno.example", prefs().getString("Email", null));
    }

    @Test
    public void startWithNewerVersionShowsUpdateDialogAndStays() throws Exception {
        server.setLatestVersion(17);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor("the update dialog", () -> shown("Update Required") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(server.getLastDeviceToken()); // no token kept, none sent
        press(shown("Update Required"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginRemembersCredentialsAndOpensTerminal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_username, USER);
        type(login, R.id.ed_pass, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkBox1)).setChecked(true);
        click(login, "Login");
        Intent next = nextStarted("the terminal to open", Duration.ZERO, login);
        assertEquals(MainActivityTerminal.class.getName(), next.getComponent().getClassName());
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        assertEquals(USER, db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
        assertEquals("500000.00", db.getUserColumn(DatabaseHelper.LOGIN_TABLE, "balance"));
        SessionManager session = new SessionManager(login);
        assertTrue(session.isLoggedIn());
        waitFor("the login record", () -> recorded("~1001~LoginActivity~android~", "ok"));

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(USER, text(again, R.id.ed_username));
        assertEquals(PASSWORD, text(again, R.id.ed_pass));
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void loginChecksFieldsAndShowsServerRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "Login");
        assertNotNull(find(login, "Fill username"));
        type(login, R.id.ed_username, USER);
        click(login, "Login");
        assertNotNull(find(login, "Fill password"));
        type(login, R.id.ed_pass, "999999");
        click(login, "Login");
        waitFor("the refusal", () -> shown("Invalid Login ID or Password.") != null);
        waitFor("the refused login record", () -> recorded("~1001~LoginActivity~android~", "refused"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(login).isLoggedIn());
        assertEquals("", ApplicationController.getDBHelperObj().getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));
    }

    @Test
    public void registerChecksFieldsRegistersAndRefusesRepeat() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "Register");
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        click(reg, "Register");
        assertNotNull(find(reg, "Fill Company Name"));
        type(reg, R.id.ed_companyname, "Asha Gold");
        type(reg, R.id.ed_name, "Asha Rao");
        type(reg, R.id.ed_mobile, "912345678");
        click(reg, "Register");
        assertNotNull(find(reg, "Fill Mobile No"));
        type(reg, R.id.ed_mobile, "9123456780");
        type(reg, R.id.ed_email, "asha@example");
        click(reg, "Register");
        assertNotNull(find(reg, "Fill Email Id"));
        type(reg, R.id.ed_email, "asha@example.com");
        type(reg, R.id.ed_city, "Pune");
        click(reg, "Register");
        waitFor("the registration", () -> shown("Registration Successfully") != null);
        press(shown("Registration Successfully"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertEquals("Asha Rao", server.getRegistrations().get(0).get("Name"));
        assertEquals("Asha Gold", server.getRegistrations().get(0).get("CompanyName"));

        RegisterActivity repeat = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(repeat, R.id.ed_companyname, "Asha Gold");
        type(repeat, R.id.ed_mobile, "9123456780");
        type(repeat, R.id.ed_email, "asha@example.com");
        click(repeat, "Register");
        waitFor("the refusal", () -> shown("Email ID is already registered.") != null);
        press(shown("Email ID is already registered."), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(repeat).getNextStartedActivity());
        assertFalse(repeat.isFinishing());
        for (int id : new int[]{R.id.ed_companyname, R.id.ed_mobile, R.id.ed_email}) assertEquals("", text(repeat, id));

        // no server: the failure is said, not an empty message
        server.stop();
        type(repeat, R.id.ed_companyname, "Ravi Metals");
        type(repeat, R.id.ed_mobile, "9123456781");
        type(repeat, R.id.ed_email, "ravi@example.com");
        click(repeat, "Register");
        waitFor("the failure", () -> shown("Something went wrong. Please try again.") != null);
    }

    @Test
    public void forgotPasswordChecksFieldsAndShowsServerAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, "Forgot Password?");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        click(forgot, "Submit");
        assertNotNull(find(forgot, "Fill username"));
        type(forgot, R.id.user_id, USER);
        type(forgot, R.id.email_id, "ramesh@");
        click(forgot, "Submit");
        assertNotNull(find(forgot, "Fill Email Id"));
        type(forgot, R.id.email_id, "ramesh@example.com");
        click(forgot, "Submit");
        waitFor("the answer", () -> shown("Your password has been sent to your registered email id ramesh@example.com.") != null);
        type(forgot, R.id.email_id, "anil@example.com");
        click(forgot, "Submit");
        waitFor("the refusal", () -> shown("Invalid Login ID or Email ID.") != null);
    }

    @Test
    public void terminalReLogsInLoadsDataAndSwitchesTabs() throws Exception {
        // remember me off: the 7-s re-login reads the credentials the login handed to the session
        ActivityController<MainActivityTerminal> controller = terminal();
        MainActivityTerminal terminal = controller.get();
        DatabaseHelper db = ApplicationController.getDBHelperObj();
        waitFor("group, securities and symbols", () -> "Standard".equals(db.getUserColumn(DatabaseHelper.GROUP_DETAILS_TABLE, "group_name"))
                && "Bullion Gold".equals(db.getSecurityDetailsData("1").getSecurity()) && db.getAllSymbolDetailsData().size() >= 3);
        List<String> symbols = new ArrayList<>();
        for (SymbolDetailsModel s : db.getAllSymbolDetailsData()) symbols.add(s.getSymbol());
        assertTrue(symbols.toString(), symbols.containsAll(Arrays.asList("GOLD", "SILVER", "GOLDMINI")));
        List<String> orders = new ArrayList<>();
        for (OpenOrderModel o : db.getAllOpenOrderData()) orders.add(o.getStrOrderID());
        assertEquals("[101, 102, 103]", orders.toString());
        waitFor("the P&L loop", Duration.ofMillis(700), () -> !"0".equals(db.getAllOpenOrderData().get(0).getStrCurrentRate()));

        // the server's market flag changes twice: two logins after the first, so the 7-s loop runs
        server.setMarketClosed(true);
        waitFor("a re-login", Duration.ofSeconds(1), () -> "1".equals(prefs().getString("is_market_closed", "")));
        server.setMarketClosed(false);
        waitFor("the next re-login", Duration.ofSeconds(1), () -> "0".equals(prefs().getString("is_market_closed", "")));
        assertFalse(terminal.isFinishing());
        assertNull(shadowOf((Activity) terminal).getNextStartedActivity());
        assertTrue(new SessionManager(terminal).isLoggedIn());

        int[] buttons = {R.id.btnQuotes, R.id.btnTrade, R.id.btnHistory, R.id.btnSetting};
        for (int tab : new int[]{1, 2, 3, 0}) {
            terminal.findViewById(buttons[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(terminal, tab);
            assertTrue(terminal.findViewById(buttons[tab]).isSelected());
        }
        terminal.openMenu(null);
        for (int tab : new int[]{5, 4, 3, 2, 1, 0}) {
            drawerItem(terminal, tab);
            assertTab(terminal, tab);
        }
        LoginSync.autoAPICallingDisable(false);
        controller.pause().stop().destroy();
        settle();
    }

    @Test
    public void logoutFromDrawerRecordsClearsSessionAndStopsReLogin() throws Exception {
        ActivityController<MainActivityTerminal> controller = terminal();
        MainActivityTerminal terminal = controller.get();
        terminal.openMenu(null);
        drawerItem(terminal, 6);
        AlertDialog ask = shown("Are you sure you want to logout?");
        assertEquals("Logout!", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf((Activity) terminal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("LogoutUserFromApp", false));
        assertTrue(terminal.isFinishing());
        waitFor("the logout record", () -> recorded("~1001~Logout~android~", "ok"));
        int records = server.getLoginRecords().size();

        // the host destroys the finished terminal; nothing of it may call the server or reopen Login
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle();
        assertNull(shadowOf((Activity) terminal).getNextStartedActivity());
        assertEquals(records, server.getLoginRecords().size());
        SessionManager session = new SessionManager(terminal);
        assertFalse(session.isLoggedIn());
        assertEquals("", session.getSavedUser("name"));
        assertEquals("", ApplicationController.getDBHelperObj().getUserColumn(DatabaseHelper.LOGIN_TABLE, "login_id"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", text(login, R.id.ed_username));
        assertNull(shown("Invalid Login ID or Password."));
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Whether the server holds a login/logout record with this part and this outcome. */
    private boolean recorded(String part, String outcome) {
        for (String r : server.getLoginRecords()) if (r.contains(part) && r.endsWith("~" + outcome)) return true;
        return false;
    }

    /** Logs in (remember me off) and opens the terminal once its open orders are stored. */
    private static ActivityController<MainActivityTerminal> terminal() throws Exception {
        ActivityController<MainActivityTerminal> controller =
                Robolectric.buildActivity(MainActivityTerminal.class, login(USER, PASSWORD)).setup();
        waitFor("open orders", () -> !ApplicationController.getDBHelperObj().getAllOpenOrderData().isEmpty());
        return controller;
    }

    private static void drawerItem(MainActivityTerminal terminal, int position) {
        ListView menus = terminal.findViewById(R.id.menus);
        shadowOf(Looper.getMainLooper()).idle();
        menus.performItemClick(menus.getChildAt(position), position, menus.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void assertTab(MainActivityTerminal terminal, int tab) {
        assertEquals(tab, terminal.getTabHost().getCurrentTab());
        assertEquals(TITLES[tab], ((TextView) terminal.findViewById(R.id.title_text)).getText().toString());
    }

    /** Waits until the app's background tasks have finished and their results are delivered. */
    private static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor("background tasks to finish", () -> {
            quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text (its android:onClick method runs), then lets the screen react. */
    private static void click(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        find(activity.getWindow().getDecorView(), text, true).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the activity's window that shows exactly this text (a Snackbar's too), or null. */
    private static TextView find(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), text, false);
    }

    private static TextView find(View view, String text, boolean clickable) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && (!clickable || view.isClickable())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog when it is a showing AlertDialog with this message or title, else null. */
    private static AlertDialog shown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        return find(dialog.getWindow().getDecorView(), text, false) != null ? (AlertDialog) dialog : null;
    }
}
