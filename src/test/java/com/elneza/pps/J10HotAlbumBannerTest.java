/*
 * Opens the home screen, switches to the tab holding the banner and waits for both banner pages.
 * It then taps each page's image and records the album id and type of every ThemeActivityNew
 * start. Comparing sets keeps the check free of the order in which the banner lays out its pages.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.evrovex.pps.activity.ThemeActivityNew;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J10 Banner of hot albums: BannerFragment pages from PPSService.getThemeList, each opening ThemeActivityNew. */
@RunWith(RobolectricTestRunner.class)
public class J10HotAlbumBannerTest {

    /**
     * Built by the test and closed in tearDown.
     */
    private ActivityController<HomeTabActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void bannerShowsEachHotAlbumAndOpensIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        HomeTabActivity home = controller.get();
        ((ViewGroup) home.findViewById(R.id.mIndicatorView)).getChildAt(2).performClick();
        // The banner's first child holds the page views; two pages are expected, one per hot album
        // on the server.
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        Jobs.waitFor(() -> pages.getChildCount() == 2);

        Set<String> albums = new HashSet<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).findViewById(R.id.iv_banner).performClick();
            Intent open = Jobs.started(home, ThemeActivityNew.class);
            // Each start is recorded as themeid:type, the same form the expected set uses.
            albums.add(open.getStringExtra("themeid") + ":" + open.getStringExtra("type"));
        }
        assertEquals(new HashSet<>(Arrays.asList("a1:mould", "a2:past")), albums);
    }
}
