/*
 * A loop follows the chain of started screens. Each round waits for the current screen to start
 * another, opens it with Jobs.follow and prints it, until a HomeTabActivity is open. GuideActivity
 * gets its own handling: its pager jumps to the last page and its visible start button is tapped.
 * After a 3 s settle, collect walks the home window's view tree for visible, non-empty texts.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the app as Android starts it, the Application from the manifest and then the launcher
 * activity, against the stand-in server; prints each screen it reaches and what the home screen shows.
 * Not part of the test run (its name matches no test pattern): run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Granted before any screen opens, so checks of these permissions during startup find them
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = Jobs.start(WelcomeActivity.class);
        print(screen);
        while (!(screen instanceof HomeTabActivity)) {
            Activity from = screen;
            // Peeked, not taken, so Jobs.follow can still take it; each wait may last up to 30 s.
            Jobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            String next = shadowOf(from).peekNextStartedActivity().getComponent().getClassName();
            try {
                screen = Jobs.follow(from, Class.forName(next).asSubclass(Activity.class));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            print(screen);
            if (screen instanceof GuideActivity) {
                android.support.v4.view.ViewPager pager = screen.findViewById(R.id.guide_viewPager);
                // Jumps to the last page with no animation; settling lets the pager lay it out.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                Jobs.settle(100);
                // The pager keeps several pages as children; only a visible start button is
                // tapped.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View button = pager.getChildAt(i).findViewById(R.id.start_btn);
                    if (button.getVisibility() == View.VISIBLE) {
                        System.out.println("  tap the guide's start button");
                        button.performClick();
                    }
                }
                Jobs.settle(100);
            }
        }
        Jobs.settle(3000);
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("  home screen shows: " + texts);
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getName());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected; empty texts are
        // skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
