package com.fenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void homeScreensStartSplashLoadHomeAndOfferTheBridge() {
        String[] homes = {"http://www.app-home.example/", "http://www.home.example/"};
        for (int i = 0; i < 2; i++) {
            Activity home = Screens.start(Screens.ALL.get(i));
            Intent splash = shadowOf(home).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
            assertEquals(homes[i], Screens.lastUrl(home));
            assertSame(home, Screens.bridge(home));
        }
    }
}
