/*
 * Tests the user-info screens against a fresh member created before each test. Avatar: picking
 * from the album or camera leads to DisplayImageActivity, and the crop result is fed back to
 * UserInfoActivity, which uploads the image and sets it as the avatar. Sex uses a popup, and
 * nickname and signature are edited in their own activities. Robolectric does not run pickers or
 * the camera, so the tests write real PNG files, deliver activity results by hand and then check
 * the stub's member record. Other tests cover a refused or empty nickname and the 20-character
 * signature limit.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.ChangeNickActivity;
import com.evrovex.library.usercenter.activity.ChangeSignActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.widget.imageviewcrop.DisplayImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 User info: avatar (album or camera, crop, Qiniu upload, editUserHeadImg), sex, nickname and signature. */
@RunWith(RobolectricTestRunner.class)
public class J17UserInfoTest {

    /**
     * The stub's record for this test's member. The tests poll its fields, so it must be the live
     * record that server updates change.
     */
    private State.Member me;

    /**
     * Runs before each test. It grants storage and camera permissions up front so the avatar flows
     * do not stop at a permission request.
     */
    @Before
    public void signIn() {
        me = StubServer.state().member(Jobs.newMember("原来的名字"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks an id in the latest popup. The ids are shared between menus: in the sex popup,
     * take_photo is the first choice.
     */
    private static void popup(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /**
     * Writes a decodable 400x300 solid blue PNG, creating missing parent folders, so the crop
     * screen has a real image to load.
     */
    private static void picture(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void albumPictureIsCroppedUploadedAndBecomesTheAvatar() throws IOException {
        UserInfoActivity info = Jobs.start(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.user_headimg_ll).performClick();
        popup(R.id.choose_album);
        // Choosing the album starts an ACTION_GET_CONTENT request. The test answers it with a file
        // Uri pointing at the picture it just wrote.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(info.getCacheDir(), "picked.png");
        picture(file);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent crop = Jobs.started(info, DisplayImageActivity.class);
        // The picked Uri is turned into a file path and passed as "img_path".
        assertEquals(file.getAbsolutePath(), crop.getStringExtra("img_path"));
        DisplayImageActivity display = Jobs.start(DisplayImageActivity.class, crop);
        // The confirm button is found by its text "确定".
        withText(display.getWindow().getDecorView(), "确定").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(display).getResultCode());
        // The crop activity's result goes back to UserInfoActivity using the crop intent as the
        // request.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, shadowOf(display).getResultIntent());

        // After the upload, the member's userImg is the resource host plus a key, and that key
        // must be among the stub's uploads.
        Jobs.waitFor(() -> me.userImg != null && me.userImg.startsWith("http://res.appserver.example/"));
        String key = me.userImg.substring("http://res.appserver.example/".length());
        synchronized (StubServer.state()) {
            assertTrue(StubServer.state().uploads.containsKey(key));
        }
        // The new avatar address is also saved to SPUtils under "user_img".
        Jobs.waitFor(() -> me.userImg.equals(SPUtils.getString("user_img", "")));
    }

    @Test
    public void cameraPhotoGoesToTheCropScreen() throws IOException {
        UserInfoActivity info = Jobs.start(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.user_headimg_ll).performClick();
        popup(R.id.take_photo);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app expects the camera to write to this fixed external-storage path. The test puts
        // the image there itself and returns a RESULT_OK with null data.
        File photo = new File(Environment.getExternalStorageDirectory(), "avatar.jpg");
        picture(photo);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(photo.getAbsolutePath(), Jobs.started(info, DisplayImageActivity.class).getStringExtra("img_path"));
    }

    @Test
    public void sexNicknameAndSignatureAreSavedAndShown() {
        UserInfoActivity info = Jobs.start(UserInfoActivity.class, new Intent());
        assertEquals("原来的名字", text(info, R.id.user_name));
        // Sends a real down/up pair at the centre of the sex row through the window's touch
        // dispatch. For a row at (0, 400) that is 720 by 96, the touch lands at (360, 448).
        View sexRow = (View) info.findViewById(R.id.user_sex).getParent();
        int[] at = new int[2];
        sexRow.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            info.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                    at[0] + sexRow.getWidth() / 2f, at[1] + sexRow.getHeight() / 2f, 0));
        }
        Jobs.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The first sex option stores "M" on the server and shows "男".
        popup(R.id.take_photo);
        Jobs.waitFor(() -> "男".equals(text(info, R.id.user_sex)));
        assertEquals("M", me.sex);
        // A newly started UserInfoActivity shows the saved sex too.
        assertEquals("男", text(Jobs.start(UserInfoActivity.class, new Intent()), R.id.user_sex));

        info.findViewById(R.id.user_name_ll).performClick();
        ChangeNickActivity nick = Jobs.start(ChangeNickActivity.class, Jobs.started(info, ChangeNickActivity.class));
        assertEquals("原来的名字", text(nick, R.id.edittext));
        ((EditText) nick.findViewById(R.id.edittext)).setText("新的名字");
        nick.findViewById(R.id.save).performClick();
        Jobs.waitFor(nick::isFinishing);
        assertEquals("新的名字", me.userName);
        assertEquals("新的名字", text(info, R.id.user_name));

        info.findViewById(R.id.user_sign_ll).performClick();
        ChangeSignActivity sign = Jobs.start(ChangeSignActivity.class, Jobs.started(info, ChangeSignActivity.class));
        ((EditText) sign.findViewById(R.id.et_content)).setText("  每天拼一张  ");
        sign.findViewById(R.id.tv_save).performClick();
        Jobs.waitFor(sign::isFinishing);
        // Leading and trailing spaces are trimmed before the signature is saved and shown.
        assertEquals("每天拼一张", me.userSign);
        assertEquals("每天拼一张", text(info, R.id.user_sign));
    }

    @Test
    public void refusedOrEmptyNicknameKeepsTheScreenOpen() {
        ChangeNickActivity nick = Jobs.start(ChangeNickActivity.class, new Intent());
        ((EditText) nick.findViewById(R.id.edittext)).setText("   ");
        nick.findViewById(R.id.save).performClick();
        // A whitespace-only nickname is rejected on the device with a toast.
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        // With no session the server refuses the save. The screen stays open, and neither the
        // saved name nor the member's name changes.
        StubServer.state().session = null;
        ((EditText) nick.findViewById(R.id.edittext)).setText("没登录");
        nick.findViewById(R.id.save).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertFalse(nick.isFinishing());
        assertEquals("原来的名字", SPUtils.getString("user_name", ""));
        assertEquals("原来的名字", me.userName);
    }

    @Test
    public void signatureIsCutAtTwentyCharacters() {
        ChangeSignActivity sign = Jobs.start(ChangeSignActivity.class, new Intent().putExtra("sign", "旧签名"));
        // The counter shows 20 minus the current length: "旧签名" is 3 characters, so 17 remain.
        assertEquals("你还可以输入17个字", text(sign, R.id.tv_sign_count));
        ((EditText) sign.findViewById(R.id.et_content)).setText("一二三四五六七八九十一二三四五六七八九十多出来");
        // Typed text is cut to 20 characters. Here 22 are typed, 20 are kept and 0 remain.
        assertEquals("一二三四五六七八九十一二三四五六七八九十", text(sign, R.id.et_content));
        assertEquals("你还可以输入0个字", text(sign, R.id.tv_sign_count));
    }

    @Test
    public void aSignatureLongerThanTwentyCharactersOpensCut() {
        ChangeSignActivity sign = Jobs.start(ChangeSignActivity.class,
                new Intent().putExtra("sign", "一二三四五六七八九十一二三四五六七八九十多出来"));
        // A signature passed in that is already longer than 20 characters is cut the same way when
        // the screen opens.
        assertEquals("一二三四五六七八九十一二三四五六七八九十", text(sign, R.id.et_content));
        assertEquals("你还可以输入0个字", text(sign, R.id.tv_sign_count));
    }
}
