/*
 * Robolectric tests of HomeTabActivity. It opens on the middle of its three tabs, and a tab click
 * posts a HomeTabSelectEvent on RxBus and bolds only that label. The care list under the lobby
 * shows a theme splash until tapped and then remembers it in SPUtils, and back opens an ExitDialog
 * whose buttons either stay or finish. The static helpers find fragments and tab labels and test
 * boldness by typeface identity.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.pps.fragment.LobbyCareFragment;
import com.evrovex.pps.fragment.LobbyFragment;
import com.evrovex.pps.utils.rx.HomeTabSelectEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 Home tabs: three tabs opening on the lobby, tab change event and bold label, theme splash, exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class J02HomeTabsTest {

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void opensOnLobbyAndTabChangePostsEventAndBoldsLabel() {
        HomeTabActivity home = Jobs.start(HomeTabActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.mViewPager);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.mIndicatorView);
        // Item 1 is the lobby, the middle tab, as the labels below confirm.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, tabs.getChildCount());
        assertEquals(home.getString(R.string.my_family), label(tabs, 0).getText().toString());
        assertEquals(home.getString(R.string.lobby), label(tabs, 1).getText().toString());
        assertEquals(home.getString(R.string.backyard), label(tabs, 2).getText().toString());
        assertTrue(bold(label(tabs, 1)));

        List<Integer> events = new ArrayList<>();
        // Subscribed before the click so the event is not missed; only the tab index is kept.
        Subscription sub = RxBus.getInstance().toObserverable(HomeTabSelectEvent.class).subscribe(e -> events.add(e.tab));
        tabs.getChildAt(2).performClick();
        Jobs.waitFor(() -> events.contains(2));
        // RxBus is a shared singleton, so the subscription is dropped before the test ends.
        sub.unsubscribe();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(bold(label(tabs, 2)));
        assertFalse(bold(label(tabs, 0)));
        assertFalse(bold(label(tabs, 1)));
    }

    @Test
    public void careTabShowsThemeSplashOnceUntilTapped() {
        Jobs.login("u1001", "tester");
        HomeTabActivity home = Jobs.start(HomeTabActivity.class);
        View splash = home.findViewById(R.id.rl_theme_splash_bg);
        // The first child of indicatorView holds the lobby's own tabs; child 0 is the tab expected
        // to show the splash.
        ViewGroup lobbyTabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicatorView)).getChildAt(0);
        RecyclerView care = (RecyclerView) fragment(fragment(home.getSupportFragmentManager(), LobbyFragment.class)
                .getChildFragmentManager(), LobbyCareFragment.class).getView().findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> care.getChildCount() > 0);
        lobbyTabs.getChildAt(0).performClick();
        Jobs.waitFor(() -> splash.getVisibility() == View.VISIBLE);
        splash.performClick();
        assertEquals(View.GONE, splash.getVisibility());
        // The tap stores this flag, which is what keeps the splash hidden when the tab is chosen
        // again below.
        assertTrue(SPUtils.getBoolean("lobby_care_theme_splash", false));

        lobbyTabs.getChildAt(1).performClick();
        // Leaving the tab and coming back checks that the stored flag, not only the earlier tap,
        // keeps the splash gone.
        lobbyTabs.getChildAt(0).performClick();
        Jobs.settle(100);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void backOpensExitDialogWhoseCancelStaysAndExitFinishes() {
        HomeTabActivity home = Jobs.start(HomeTabActivity.class);
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        // The same dialog reference is clicked, so the second back press is expected to show that
        // instance again.
        home.onBackPressed();
        dialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(home.isFinishing());
    }

    /**
     * Searches only the manager's direct fragments, not nested ones, and fails the test naming the
     * class if none matches.
     */
    private static Fragment fragment(FragmentManager fm, Class<? extends Fragment> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static TextView label(ViewGroup tabs, int i) {
        return (TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab);
    }

    /**
     * Identity comparison with the shared bold default, so a bold typeface obtained any other way
     * reads as not bold.
     */
    private static boolean bold(TextView tv) {
        return tv.getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD);
    }
}
