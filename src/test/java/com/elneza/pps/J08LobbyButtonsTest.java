/*
 * Checks the five lobby buttons on the home screen. With a user logged in, each button opens its
 * own screen. The cut-out button first asks for a picture and then opens ImageFreeCutActivity with
 * the picked file. With nobody logged in, every button opens LoginActivity instead. Each test
 * builds HomeTabActivity through home(), which keeps the controller for tearDown.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.SearchActivity;
import com.evrovex.pps.activity.StartCreationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J8 Lobby buttons: search, cut-out (a picked picture), publish, joint and new, each for logged-in users only. */
@RunWith(RobolectricTestRunner.class)
public class J08LobbyButtonsTest {

    /**
     * Set by home() and used by tearDown, so every test must call home() before it ends.
     */
    private ActivityController<HomeTabActivity> controller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private HomeTabActivity home() {
        controller = Robolectric.buildActivity(HomeTabActivity.class, new Intent()).setup();
        return controller.get();
    }

    /**
     * Each tap's started intent is taken and checked right after the tap, so the taps and checks
     * must stay in the same order.
     */
    @Test
    public void eachButtonOpensItsScreenAndCutOutTakesAPickedPicture() throws Exception {
        Jobs.login("u1001", "小橙");
        HomeTabActivity home = home();
        home.findViewById(R.id.iv_search).performClick();
        Jobs.started(home, SearchActivity.class);
        home.findViewById(R.id.iv_publish_pic).performClick();
        Jobs.started(home, PublishThemeActivity.class);
        home.findViewById(R.id.iv_joint_pic).performClick();
        // The joint button opens the chooser without template content, unlike using a template
        // from the library.
        assertNull(Jobs.started(home, ChooseMultiImgActivity.class).getStringExtra("content"));
        home.findViewById(R.id.iv_new_create).performClick();
        assertEquals("lobby", Jobs.started(home, StartCreationActivity.class).getStringExtra("from"));

        home.findViewById(R.id.iv_cutout_pic).performClick();
        // The cut-out button starts a pick for result rather than a plain start, so it is read
        // from the for-result queue.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A real 40 by 40 PNG is written to app storage, so the file named in the result exists
        // and holds an image.
        File pic = new File(home.getFilesDir(), "cutout.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding back RESULT_OK with the file's URI leads home to open ImageFreeCutActivity, with
        // the file path as pic.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertEquals(pic.getPath(), Jobs.started(home, ImageFreeCutActivity.class).getStringExtra("pic"));
    }

    /**
     * Clearing both the stored user and the server session makes every button act as logged out.
     */
    @Test
    public void loggedOutEveryButtonOpensLogin() {
        AccountUtils.clearUser();
        StubServer.state().session = null;
        HomeTabActivity home = home();
        for (int id : new int[]{R.id.iv_search, R.id.iv_cutout_pic, R.id.iv_publish_pic, R.id.iv_joint_pic, R.id.iv_new_create}) {
            home.findViewById(id).performClick();
            Jobs.started(home, LoginActivity.class);
            // After the login start is taken, no other start may be queued, so each tap opened
            // LoginActivity only.
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
    }
}
