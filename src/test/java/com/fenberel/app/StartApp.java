/*
 * Prints a text snapshot of MainActivity after a launcher start: the activity it starts next, the
 * URL its WebView last loaded, the object registered as the "android" JavaScript interface, and
 * the window's view tree, indented one level per depth.
 */
package com.fenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts MainActivity from its launcher intent, the way Android does, and prints what
 * the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // setup() runs the activity through create, start and resume, so anything started or
        // loaded during those steps is recorded before it is read below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.launcher()).setup().get();
        System.out.println("started:  " + shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        WebView web = main.findViewById(R.id.webView);
        System.out.println("loaded:   " + shadowOf(web).getLastLoadedUrl());
        System.out.println("bridge:   android -> " + shadowOf(web).getJavascriptInterface("android"));
        print(main.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        String id = view.getId() == View.NO_ID ? "" : " @" + view.getResources().getResourceEntryName(view.getId());
        String shown = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        System.out.println(indent + view.getClass().getSimpleName() + id + " (" + shown + ")");
        // A WebView is itself a ViewGroup, but its inner children are skipped, so the dump stops
        // at the page view.
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
