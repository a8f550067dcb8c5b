/*
 * Follows a saved work from PuzzleActivity into SharePuzzle2Activity and checks what each
 * share-screen action returns to the editor or starts next, then covers the older
 * SharePuzzleActivity. The create helper opens StartCreationActivity with a type and an optional
 * campaign id, confirms, and builds the editor from the intent that screen started. The save
 * helper types text, taps finish and returns the share intent launched for result after checking
 * its request code. The share screen is started with that intent, and its result codes are fed
 * back to the editor through receiveResult to see whether the editor stays or finishes.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.pps.activity.CampaignDetailActivity;
import com.evrovex.pps.activity.PastIncludeActivity;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.SharePuzzle2Activity;
import com.evrovex.pps.activity.SharePuzzleActivity;
import com.evrovex.pps.activity.StartCreationActivity;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.utils.VideoThumb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 Share screen: preview, share, back to edit, post to a theme, join a campaign or submit a work, return; the older SharePuzzleActivity. */
@RunWith(RobolectricTestRunner.class)
public class J28ShareScreenTest {
    /**
     * Set by create and destroyed in tearDown.
     */
    private ActivityController<PuzzleActivity> controller;
    private PuzzleActivity editor;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Every test runs as user u1001, and the join and recommendation links asserted later
        // carry this id.
        Jobs.login("u1001", "小橙");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void shareScreenSharesGoesBackToEditAndPostsToATheme() {
        // Type 0 with no campaign gives request code 3.
        create(0, null);
        ShadowActivity.IntentForResult saved = save("初稿", 3);
        // The share screen is started from the editor's own intent, so every extra the save
        // produced reaches it.
        SharePuzzle2Activity share = Jobs.start(SharePuzzle2Activity.class, saved.intent);
        assertEquals("图片已保存到相册", ((TextView) share.findViewById(R.id.tip)).getText().toString());
        // The play view stays hidden for a picture; the mp4 test expects it visible.
        assertEquals(View.GONE, share.findViewById(R.id.play).getVisibility());
        share.findViewById(R.id.share_wei_xin).performClick();
        // Share feedback is read after a short settle, not straight after the click.
        Jobs.settle(50);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.back).performClick();
        // Back sets RESULT_MODIFY, and the editor that receives this code keeps running for
        // another edit.
        assertEquals(SharePuzzle2Activity.RESULT_MODIFY, shadowOf(share).getResultCode());
        shadowOf(editor).receiveResult(saved.intent, SharePuzzle2Activity.RESULT_MODIFY, null);
        assertFalse(editor.isFinishing());

        // A second save from the same editor, with new text and the same request code.
        saved = save("定稿", 3);
        share = Jobs.start(SharePuzzle2Activity.class, saved.intent);
        share.findViewById(R.id.tv_post_theme).performClick();
        Intent post = Jobs.started(share, PublishThemeActivity.class);
        // Posting passes the work's URL as img and the default album bean, setid s101.
        assertEquals(saved.intent.getStringExtra("url"), post.getStringExtra("img"));
        assertEquals("s101", ((SpecialEntity.SetListBean) post.getSerializableExtra("special")).setid);
        // Posting also finishes the share screen with RESULT_FINISH, and that code makes the
        // editor finish.
        assertEquals(SharePuzzle2Activity.RESULT_FINISH, shadowOf(share).getResultCode());
        assertTrue(share.isFinishing());
        shadowOf(editor).receiveResult(saved.intent, SharePuzzle2Activity.RESULT_FINISH, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void campaignWorkJoinsOnceWhenTheShareScreenOpensAndReturnsToTheCampaign() {
        // Type 1 with campaign k1 gives request code 4 and a campid extra on the share intent.
        create(1, "k1");
        ShadowActivity.IntentForResult saved = save("活动作品", 4);
        String mid = saved.intent.getStringExtra("mid");
        assertEquals("k1", saved.intent.getStringExtra("campid"));
        SharePuzzle2Activity share = Jobs.start(SharePuzzle2Activity.class, saved.intent);
        // Opening the share screen joins the campaign, and the stub records a link of user,
        // campaign id and work mid.
        Jobs.waitFor(() -> ShadowToast.showedToast("参加活动成功"));
        assertTrue(StubServer.state().joins.contains(new State.Link("u1001", "k1", mid)));
        share.findViewById(R.id.tv_return_index).performClick();
        assertEquals("k1", Jobs.started(share, CampaignDetailActivity.class).getStringExtra("campid"));

        // Opening the share screen again with the same intent must show the join-failed toast, so
        // a work joins only once.
        ShadowToast.reset();
        Jobs.start(SharePuzzle2Activity.class, saved.intent);
        Jobs.waitFor(() -> ShadowToast.showedToast("参加活动失败,请检查网络后重试！"));
    }

    @Test
    public void submittedWorkIsRecommendedOnceAndAPrivateAlbumHidesPosting() {
        // Type 2 is a submission; position 1 of the album list is the private album, which hides
        // post-to-theme.
        create(2, null);
        editor.findViewById(R.id.ll_special).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult saved = save("投稿", 5);
        SharePuzzle2Activity share = Jobs.start(SharePuzzle2Activity.class, saved.intent);
        Jobs.waitFor(() -> ShadowToast.showedToast("模板投稿成功"));
        // The submission is recorded as a link whose middle field is recom.
        assertTrue(StubServer.state().recoms.contains(new State.Link("u1001", "recom", saved.intent.getStringExtra("mid"))));
        assertEquals(View.GONE, share.findViewById(R.id.tv_post_theme).getVisibility());
        share.findViewById(R.id.tv_return_index).performClick();
        // For a submission, return opens PastIncludeActivity rather than the campaign screen.
        Jobs.started(share, PastIncludeActivity.class);

        ShadowToast.reset();
        Jobs.start(SharePuzzle2Activity.class, saved.intent);
        Jobs.waitFor(() -> ShadowToast.showedToast("模板投稿失败,请检查网络后重试！"));
    }

    @Test
    public void mp4WorkSharesWithItsFirstFrameAsThumbnail() throws Exception {
        // A URL ending in .mp4 shows the play view; the thumbnail is looked up through
        // VideoThumb.get with this URL.
        String url = "http://res.appserver.example/video/orange.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePuzzle2Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("localUrl", RuntimeEnvironment.getApplication().getCacheDir() + "/work.mp4");
        intent.putExtra("rate", "4:3");
        SharePuzzle2Activity share = Jobs.start(SharePuzzle2Activity.class, intent);
        assertEquals(View.VISIBLE, share.findViewById(R.id.play).getVisibility());
        share.findViewById(R.id.share_qq).performClick();
        Jobs.settle(50);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // VideoThumb.get gives a file path, which is read with the JVM's ImageIO.
        BufferedImage thumb = ImageIO.read(new File(VideoThumb.get(url)));
        Color frame = new Color(thumb.getRGB(thumb.getWidth() / 2, thumb.getHeight() / 2));
        // The centre pixel must have red above 230, green between 140 and 190 and blue below 40,
        // and its colour string is the failure message.
        assertTrue(frame.toString(), frame.getRed() > 230 && frame.getGreen() > 140 && frame.getGreen() < 190 && frame.getBlue() < 40);
    }

    @Test
    public void olderShareScreenSharesAndTellsTheEditorToFinishOrModify() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePuzzleActivity.class);
        intent.putExtra("url", "http://res.appserver.example/pic/tpl_t1.png");
        intent.putExtra("localUrl", RuntimeEnvironment.getApplication().getCacheDir() + "/done.jpg");
        intent.putExtra("rate", "1:1");
        SharePuzzleActivity share = Jobs.start(SharePuzzleActivity.class, intent);
        // The older screen has its own tip text and a separate finish view.
        assertEquals("图片已保存，快分享给好友吧", ((TextView) share.findViewById(R.id.tip)).getText().toString());
        share.findViewById(R.id.share_wei_xin_circle).performClick();
        Jobs.settle(50);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.finish).performClick();
        // Finish sets RESULT_FINISH; a fresh instance with the same intent then shows that
        // hardware back sets RESULT_MODIFY and finishes.
        assertEquals(SharePuzzleActivity.RESULT_FINISH, shadowOf(share).getResultCode());
        SharePuzzleActivity again = Jobs.start(SharePuzzleActivity.class, intent);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SharePuzzleActivity.RESULT_MODIFY, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    /**
     * campid may be null and is still put as an extra.
     */
    private void create(int type, String campid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartCreationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("campid", campid);
        Activity start = Jobs.start(StartCreationActivity.class, intent);
        start.findViewById(R.id.tv_confirm).performClick();
        // The editor is built from the intent the start screen launched, so type and campid flow
        // from here into the save.
        controller = Robolectric.buildActivity(PuzzleActivity.class, Jobs.started(start, PuzzleActivity.class)).setup();
        shadowOf(start).getNextStartedActivityForResult();
        editor = controller.get();
        TextView album = (TextView) editor.findViewById(R.id.tv_special);
        // Waits for the default album label, so no test opens the album list or saves before the
        // album has loaded.
        Jobs.waitFor(() -> "默认专辑".equals(album.getText().toString()));
    }

    /**
     * Callers pass the request code their work type should produce: 3, 4 or 5.
     */
    private ShadowActivity.IntentForResult save(String text, int requestCode) {
        Jobs.nextSecond();
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(3).performClick();
        ((EditText) editor.findViewById(R.id.text_edit)).setText(text);
        // Saves the text typed into text_edit, which the tap on child 3 of the bottom bar made
        // available.
        editor.findViewById(R.id.finish).performClick();
        // Returns once the save chain has launched something for result.
        Jobs.waitFor(() -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult saved = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SharePuzzle2Activity.class.getName(), saved.intent.getComponent().getClassName());
        assertEquals(requestCode, saved.requestCode);
        return saved;
    }
}
