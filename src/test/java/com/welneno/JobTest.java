package com.welneno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welneno.terminal_activity.MainActivityTerminal;
import com.welneno.user_activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import broker.BrokerServer;

/** A job test: the broker's server stand-in runs with fresh state around each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** The account that may trade both ways (stubs/server/data/accounts.txt). */
    protected static final String USER = "1001", PASSWORD = "123456";

    protected BrokerServer server;

    @Before
    public void startServer() {
        server = BrokerServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving by step each pass, while the app's background tasks
     * talk to the server, until the condition holds; fails after 15 s.
     */
    protected static void waitFor(String what, Duration step, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (RuntimeException notYet) {
                // a view or row that is not there yet
            }
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, Duration.ZERO, condition);
    }

    /** Waits, the clock moving by step, until the activity starts another; returns that intent. */
    protected static Intent nextStarted(String what, Duration step, Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(what, step, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity as a user does; returns the intent that opens the terminal. */
    protected static Intent login(String user, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.ed_username, user);
        type(login, R.id.ed_pass, password);
        login.login(null);
        return nextStarted("the terminal to open", Duration.ZERO, login);
    }

    /** Logs in and opens the terminal with its tabs, once group, symbols and open orders are loaded. */
    protected static MainActivityTerminal openTerminal() throws Exception {
        MainActivityTerminal terminal = Robolectric.buildActivity(MainActivityTerminal.class, login(USER, PASSWORD)).setup().get();
        // The clock moves: when the two first loads of open orders race, the 7 s re-login loads them again
        waitFor("symbols and open orders", Duration.ofMillis(100), () ->
                !com.welneno.terminal_activity.ApplicationController.getDBHelperObj().getAllOpenOrderData().isEmpty());
        return terminal;
    }
}
