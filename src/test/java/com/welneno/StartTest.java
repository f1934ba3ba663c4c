package com.welneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welneno.user_activity.LoginActivity;
import com.welneno.user_activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start as the host does it: the launcher with no session and no server answering. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithoutSessionOrServerOpensLogin() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_username).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ed_pass).getVisibility());
    }
}
