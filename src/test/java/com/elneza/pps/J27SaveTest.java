/*
 * Drives PuzzleActivity under Robolectric against StubServer and checks what a tap on the finish
 * view leaves behind: a new entry in StubServer.state().works, uploaded bytes keyed by the image
 * URL minus Constants.LEKU_REFERER, a TemplateTable row, RxBus events and a started
 * SharePuzzle2Activity. Every test builds the editor through open, which stores the controller so
 * tearDown can destroy it. The template helper preloads the stub's template t1 with an album bean.
 * Tests read counts such as works.size() before acting and then index the new entry with that
 * count.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.library.common.bus.RxBus;
import com.evrovex.library.usercenter.utils.AccountUtils;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.SharePuzzle2Activity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.db.TemplateTable;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.utils.rx.CreateTemplateEvent;
import com.evrovex.pps.utils.rx.SaveTemplateEvent;
import com.evrovex.pps.widget.ChooseGifOrVideoDialog;
import com.evrovex.pps.widget.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27 Save: render, upload to Qiniu, up.do to the chosen album, local table, events, share screen; Back asks before losing edits. */
@RunWith(RobolectricTestRunner.class)
public class J27SaveTest {
    /**
     * Set by open and destroyed in tearDown, so no editor from one test outlives it.
     */
    private ActivityController<PuzzleActivity> controller;
    private PuzzleActivity editor;

    @Before
    public void setUp() {
        // Granted before any editor starts, because the save flow writes a local picture file that
        // is later checked through the localUrl extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Runs before every test, so loggedOutEditorGetsNoAlbumAndSavingAsksForOne has to clear
        // both the account and the stub session itself.
        Jobs.login("u1001", "小橙");
    }

    @After
    public void tearDown() {
        // Null when a test fails before open assigns it.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void savingUploadsPictureAndTemplateToTheChosenAlbumThenOpensSharing() throws Exception {
        // Goes through the creation screen with the 4:3 proportion, so the saved work's rate is
        // 4:3 both on the server work and in the share intent.
        StartCreationActivity start = Jobs.start(StartCreationActivity.class);
        start.findViewById(R.id.tv_proportion_4_3).performClick();
        start.findViewById(R.id.tv_confirm).performClick();
        open(Jobs.started(start, PuzzleActivity.class));
        // Takes the start screen's intent that was started for result out of its shadow queue.
        shadowOf(start).getNextStartedActivityForResult();
        TextView album = (TextView) editor.findViewById(R.id.tv_special);
        // The album label is filled asynchronously, and the default album name must show before
        // the album list is opened.
        Jobs.waitFor(() -> "默认专辑".equals(album.getText().toString()));
        editor.findViewById(R.id.ll_special).performClick();
        ListView albums = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks position 1 of the popup album list; with the stub data that album has setid s102,
        // as the work and the special extra assert.
        albums.performItemClick(null, 1, 1);
        assertEquals("私人收藏", album.getText().toString());
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(3).performClick();
        ((EditText) editor.findViewById(R.id.text_edit)).setText("周末");
        // Both event types go into one list in arrival order; the entry at index 1 must be a
        // SaveTemplateEvent, or the cast below fails.
        List<Object> events = new ArrayList<>();
        Subscription saved = RxBus.getInstance().toObserverable(SaveTemplateEvent.class).subscribe(events::add);
        Subscription created = RxBus.getInstance().toObserverable(CreateTemplateEvent.class).subscribe(events::add);
        // The count before saving is the index of the new work, so the stub has to append works in
        // order.
        int before = StubServer.state().works.size();

        editor.findViewById(R.id.finish).performClick();
        // Saving runs asynchronously; launching an activity for result marks the end of the save
        // chain.
        Jobs.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        // Unsubscribed before the asserts so later bus traffic cannot change the event count.
        saved.unsubscribe();
        created.unsubscribe();
        ShadowActivity.IntentForResult share = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SharePuzzle2Activity.class.getName(), share.intent.getComponent().getClassName());
        // Request code 3 belongs to an ordinary work; the share screen tests expect 4 for a
        // campaign work and 5 for a submission.
        assertEquals(3, share.requestCode);
        State.Work work = StubServer.state().works.get(before);
        assertEquals("s102", work.setid);
        assertEquals("4:3", work.rate);
        assertEquals(work.img, share.intent.getStringExtra("url"));
        // The upload key is the image URL with the LEKU_REFERER prefix cut off, and the stub must
        // hold bytes under that key.
        assertTrue(StubServer.state().uploads.containsKey(work.img.substring(Constants.LEKU_REFERER.length())));
        // The work's data is JSON whose data array holds, in its first element, the text typed
        // into text_edit.
        assertEquals("周末", new JSONObject(work.data).getJSONArray("data").getJSONObject(0).getString("text"));
        assertTrue(new File(share.intent.getStringExtra("localUrl")).exists());
        assertEquals("4:3", share.intent.getStringExtra("rate"));
        assertEquals("s102", ((SpecialEntity.SetListBean) share.intent.getSerializableExtra("special")).setid);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The newest local row is the last one getMyTemplate returns, and it must mirror the
        // server work's img and data.
        List<TemplateTable> rows = DatabaseBusiness.getMyTemplate();
        TemplateTable row = rows.get(rows.size() - 1);
        assertEquals(work.img, row.img);
        assertEquals(work.data, row.content);
        assertEquals(2, events.size());
        assertEquals(work.img, ((SaveTemplateEvent) events.get(1)).templateTable.img);
    }

    @Test
    public void backAsksWhileEditsAreUnsavedAndLeavesAtOnceAfterSaving() {
        // A freshly opened template counts as unsaved, so back asks before leaving.
        open(template("s101"));
        editor.findViewById(R.id.back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("作品还没有保存，确定退出吗？", ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        // Cancelling closes the dialog and leaves the editor running.
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());

        // After one successful save, a second finish with nothing changed only shows the
        // unchanged-content toast.
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        editor.findViewById(R.id.finish).performClick();
        assertEquals("内容没有改动", ShadowToast.getTextOfLatestToast());
        // With the work saved, hardware back finishes at once instead of raising a ConfirmDialog.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
    }

    @Test
    public void savingToAnAlbumTheServerRefusesFailsAndLeavingStillAsks() {
        // The stub server refuses album s999, so the save must fail without adding a work or
        // opening sharing.
        open(template("s999"));
        int before = StubServer.state().works.size();
        // Reset so showedToast matches only a toast raised by this save.
        ShadowToast.reset();
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("保存失败"));
        assertEquals(before, StubServer.state().works.size());
        assertNull(shadowOf(editor).peekNextStartedActivityForResult());
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The failed save leaves the edits unsaved, so back still asks, and confirming finishes
        // the editor.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void offlineAlbumPickingAndSavingSayThereIsNoNetwork() {
        // Without template content, open does not wait for board children, so only the default
        // album label is awaited.
        open(new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class).putExtra("rate", "1:1"));
        Jobs.waitFor(() -> "默认专辑".equals(((TextView) editor.findViewById(R.id.tv_special)).getText().toString()));
        // The network goes off only after the album has loaded, so both the album picker and the
        // save hit the offline check.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        editor.findViewById(R.id.ll_special).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        editor.findViewById(R.id.finish).performClick();
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTokenRequestThatFailsEndsTheSavingAndSaysSo() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class).putExtra("rate", "1:1"));
        Jobs.waitFor(() -> "默认专辑".equals(((TextView) editor.findViewById(R.id.tv_special)).getText().toString()));
        ShadowToast.reset();
        // The click and the wait both run inside Jobs.offline, so the save's requests fail; the
        // lambda returns null to fit the call's shape.
        Jobs.offline(() -> {
            editor.findViewById(R.id.finish).performClick();
            Jobs.waitFor(() -> ShadowToast.showedToast("保存失败"));
            return null;
        });
        // Whatever dialog the save opened must be closed once it has failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loggedOutEditorGetsNoAlbumAndSavingAsksForOne() {
        // Clearing both the local account and the stub session makes the album request fail, so no
        // album is set.
        AccountUtils.clearUser();
        StubServer.state().session = null;
        ShadowToast.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("rate", "1:1");
        intent.putExtra("type", 0);
        intent.putExtra("from", "");
        open(intent);
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        editor.findViewById(R.id.finish).performClick();
        // With no album chosen, finish stops at the choose-an-album toast.
        assertEquals("请选择专辑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoAddedAfterASaveKeepsTheSavedPictureAndIsSavedWithTheNextWork() throws Exception {
        open(template("s101"));
        // First save; the bytes uploaded under its key are kept to show that a later edit does not
        // overwrite them.
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult first = shadowOf(editor).getNextStartedActivityForResult();
        String firstKey = first.intent.getStringExtra("url").substring(Constants.LEKU_REFERER.length());
        byte[] firstPicture = StubServer.state().uploads.get(firstKey);
        // RESULT_MODIFY returns to the editor just as going back to edit from the share screen
        // would.
        shadowOf(editor).receiveResult(first.intent, SharePuzzle2Activity.RESULT_MODIFY, null);

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "added.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Log size before adding the photo; the wait below goes on once adding it has sent any
        // request.
        int sent = StubServer.state().log.size();
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        // The 40 by 30 JPEG from the cache dir comes back as the chooser's img extra.
        shadowOf(editor).receiveResult(chooser.intent, 0, new Intent().putExtra("img", photo.getPath()));
        Jobs.waitFor(() -> StubServer.state().log.size() > sent);
        Jobs.settle(200);
        // After the traffic settles, the first work's uploaded picture must still be byte for byte
        // the same.
        assertArrayEquals(firstPicture, StubServer.state().uploads.get(firstKey));

        Jobs.nextSecond();
        int before = StubServer.state().works.size();
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> StubServer.state().works.size() > before);
        // The added photo is the last element of the new work's data array, and its image URL must
        // map to an upload holding exactly the photo file's bytes.
        JSONArray data = new JSONObject(StubServer.state().works.get(before).data).getJSONArray("data");
        String added = data.getJSONObject(data.length() - 1).getString("image");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), StubServer.state().uploads.get(added.substring(Constants.LEKU_REFERER.length())));
    }

    @Test
    public void gifPhotoMakesSavingAskForGifOrVideo() throws Exception {
        // The bytes written below go into a file named moving.gif, which is handed back as the
        // chooser's img result.
        open(template("s101"));
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "moving.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(new byte[]{71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, 0, 0, 0, -1, -1, -1, 33, -7, 4, 0, 0, 0, 0, 0,
                    44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59});
        }
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(chooser.intent, 0, new Intent().putExtra("img", gif.getPath()));
        // With that file on the board, finish shows ChooseGifOrVideoDialog with its video option
        // visible instead of saving straight away.
        editor.findViewById(R.id.finish).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof ChooseGifOrVideoDialog);
        assertTrue(choice.isShowing());
        assertEquals(android.view.View.VISIBLE, choice.findViewById(R.id.video_layout).getVisibility());
    }

    /**
     * Builds an editor intent at 1:1 with the content of stub template t1 and an album bean for
     * the given setid; tests using it do not wait for the album label.
     */
    private static Intent template(String setid) {
        SpecialEntity.SetListBean album = new SpecialEntity.SetListBean();
        album.setid = setid;
        album.setname = "默认专辑";
        album.ispublic = "1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("rate", "1:1");
        intent.putExtra("content", StubServer.state().find("templates", "mid", "t1").get("content").toString());
        intent.putExtra("special_bean", album);
        return intent;
    }

    /**
     * setup() creates, starts and resumes the editor, and the controller is kept for tearDown.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(PuzzleActivity.class, intent).setup();
        editor = controller.get();
        // With template content the board fills asynchronously, so open waits until root_view has
        // four children before a test clicks anything.
        if (intent.hasExtra("content")) {
            ViewGroup board = (ViewGroup) editor.findViewById(R.id.root_view);
            Jobs.waitFor(() -> board.getChildCount() == 4);
        }
    }
}
