/*
 * Starts the app the way the launcher does and follows it to the login screen. The splash activity
 * is built from a MAIN/LAUNCHER intent. The test waits for the next activity it starts and checks
 * that this is the login screen, that the splash is finishing and that the company name is now in
 * the session preferences.
 */
package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welneno.session_manager.SessionManager;
import com.welneno.user_activity.LoginActivity;
import com.welneno.user_activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The app's start as the host does it: the launcher with no session, the server stand-in answering. */
public class StartTest extends JobTest {

    @Test
    public void splashChecksVersionLoadsContactDetailsAndOpensLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = nextStarted("the splash to open the next screen", Duration.ofMillis(100), splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("Welneno Bullion", new SessionManager(splash).getPrefrence("CompanyName", ""));

        // The login screen is built from the splash's own intent, so any extras the splash put on
        // it reach it, and both its input fields must be visible.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_pass).getVisibility());
    }
}
