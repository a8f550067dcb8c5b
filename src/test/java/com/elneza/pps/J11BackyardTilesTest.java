/*
 * Opens the home screen, switches to the third tab and checks that its five tiles show the module
 * names the server sends. Tapping each tile must then open its screen. Waiting on the first label
 * makes sure the server reply has arrived before the other labels are read.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.pps.activity.NewFeatureActivity;
import com.evrovex.pps.activity.PastIncludeActivity;
import com.evrovex.pps.activity.PlayGuideActivity;
import com.evrovex.pps.activity.PreviousCampaignListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J11 Backyard tiles: five tiles from CampaignService.getMouldList and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class J11BackyardTilesTest {

    /**
     * Built by the test and closed in tearDown.
     */
    private ActivityController<HomeTabActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Text of the TextView with the given id on the home screen.
     */
    private static String label(HomeTabActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesShowTheServersModulesAndOpenTheirScreens() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        HomeTabActivity home = controller.get();
        ((ViewGroup) home.findViewById(R.id.mIndicatorView)).getChildAt(2).performClick();
        Jobs.waitFor(() -> "往期活动".equals(label(home, R.id.tv_index_1)));
        assertEquals("新功能", label(home, R.id.tv_index_2));
        // Some labels hold a line break, which the shown text must match exactly.
        assertEquals("往期\n收录", label(home, R.id.tv_index_3));
        assertEquals("意见\n反馈", label(home, R.id.tv_index_4));
        assertEquals("玩法\n指南", label(home, R.id.tv_index_5));

        home.findViewById(R.id.iv_bg_index_1).performClick();
        Jobs.started(home, PreviousCampaignListActivity.class);
        home.findViewById(R.id.iv_bg_index_2).performClick();
        Jobs.started(home, NewFeatureActivity.class);
        home.findViewById(R.id.iv_bg_index_3).performClick();
        Jobs.started(home, PastIncludeActivity.class);
        // Tiles 1, 2, 3 and 5 each start their activity, taken in tap order; tile 4 is tapped last
        // and must start no activity at all.
        home.findViewById(R.id.iv_bg_index_5).performClick();
        Jobs.started(home, PlayGuideActivity.class);
        home.findViewById(R.id.iv_bg_index_4).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
