/*
 * Robolectric tests of the launch path. A fresh install goes from WelcomeActivity through the
 * four-page GuideActivity to HomeTabActivity through the last page's start button. A stored guide
 * version sends WelcomeActivity straight to HomeTabActivity once both splash ads fall through.
 * Jobs drives each screen and checks which activity was started next.
 */
package com.elneza.pps;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J1 Launch: welcome screen, the guide once per versionCode, then the splash ads' fallbacks to home. */
@RunWith(RobolectricTestRunner.class)
public class J01LaunchTest {

    @Before
    public void grantPermissions() {
        // Granted on the application shadow before every test, so permission checks in the
        // launched screens pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void firstRunShowsTheGuideAndItsStartButtonOpensHome() {
        WelcomeActivity welcome = Jobs.start(WelcomeActivity.class);
        assertEquals("v1.0.0", ((TextView) welcome.findViewById(R.id.version)).getText().toString());

        GuideActivity guide = Jobs.follow(welcome, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        Jobs.settle(50);
        // Pager children need not be in page order, so the last child is only a default; the loop
        // keeps the child whose start button is visible.
        View start = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.start_btn);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.start_btn).getVisibility() == View.VISIBLE) {
                start = pager.getChildAt(i).findViewById(R.id.start_btn);
            }
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Jobs.settle(50);
        Jobs.follow(guide, HomeTabActivity.class);
    }

    @Test
    public void laterRunGoesHomeWhenNeitherSplashAdHasAnAd() {
        // Marks the guide as already seen, so WelcomeActivity skips it.
        SPUtils.put("sp_version", 1);
        WelcomeActivity welcome = Jobs.start(WelcomeActivity.class);
        // The hand-off to home is asynchronous, so the test waits until any activity has been
        // started.
        Jobs.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Jobs.started(welcome, HomeTabActivity.class);
    }
}
