/*
 * Tests the publish page end to end against the stub: choosing a theme and an album from popups,
 * typing text, picking a picture through the content picker, uploading it and posting. member
 * seeds a fresh user with albums of mixed visibility and two followed themes, then logs in. choose
 * opens the popup under an anchor, records the offered strings and clicks one by position. The
 * second test starts the page with an image and album already set, and checks that the post goes
 * out with neither an album list request nor a request to the upload host.
 */
package com.elneza.pps;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.network.entity.SpecialEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 Publish a post: PublishThemeActivity pictures, text, theme and album choice, Qiniu upload, publishTrends. */
@RunWith(RobolectricTestRunner.class)
public class J33PublishPostTest {

    /** A new signed-in member following th1 (default) and th2, with a public and two private albums besides the default. */
    private static String member() {
        State st = StubServer.state();
        State.Member m = new State.Member();
        // nanoTime keeps ids unique, which postOf relies on to find this member's single post.
        m.userId = "u-j33-" + System.nanoTime();
        m.userName = "发布者";
        synchronized (st) {
            st.members.add(m);
            // Each row is name, ispublic, isdefault. Only the first and third are public, and the
            // album popup below is expected to offer exactly those two, in this order.
            String[][] albums = {{"默认专辑", "1", "1"}, {"私密一", "0", "0"}, {"旅行册", "1", "0"}, {"私密二", "0", "0"}};
            for (String[] a : albums) {
                State.Album album = new State.Album();
                // setid joins the user id and the album name, and the test rebuilds it the same
                // way to check which album a post went to.
                album.setid = m.userId + "-" + a[0];
                album.userId = m.userId;
                album.setname = a[0];
                album.ispublic = a[1];
                album.isdefault = a[2];
                st.albums.add(album);
            }
            // The theme popup is expected to offer these two followed themes, with th1 shown
            // before any choice is made.
            st.follows.add(new State.Link(m.userId, "theme", "th1"));
            st.follows.add(new State.Link(m.userId, "theme", "th2"));
        }
        Jobs.login(m.userId, m.userName);
        return m.userId;
    }

    /**
     * Returns the first post by this user, or null while none has arrived yet.
     */
    private static State.Post postOf(String userId) {
        synchronized (StubServer.state()) {
            for (State.Post p : StubServer.state().posts) {
                if (p.userId.equals(userId)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static List<String> choose(Activity page, int anchor, int pick) {
        page.findViewById(anchor).performClick();
        // The popup is not part of the activity's view tree, so it is taken as the application's
        // latest popup window.
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            offered.add((String) items.getItemAtPosition(i));
        }
        // Position and id are both pick; no item view is passed.
        items.performItemClick(null, pick, pick);
        return offered;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void picksAPictureThemeAndPublicAlbumThenUploadsAndPublishes() throws Exception {
        String me = member();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PublishThemeActivity page = Jobs.start(PublishThemeActivity.class);
        // The theme label is the name followed by two spaces. The wait also covers the album
        // response that fills in the default album.
        Jobs.waitFor(() -> text(page, R.id.tv_theme).equals("日常  ") && text(page, R.id.tv_special).equals("默认专辑"));

        page.findViewById(R.id.iv_complete).performClick();
        // Publishing with no picture is refused with a toast.
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());

        assertEquals(Arrays.asList("日常", "旅行"), choose(page, R.id.rl_theme, 1));
        assertEquals("旅行  ", text(page, R.id.tv_theme));
        assertEquals(Arrays.asList("默认专辑", "旅行册"), choose(page, R.id.ll_special_select, 1));
        assertEquals("旅行册", text(page, R.id.tv_special));
        ((EditText) page.findViewById(R.id.et_desc)).setText("海边的一天");
        // The counter shows characters typed over a limit of 50; five characters gives 5/50.
        assertEquals("5/50", text(page, R.id.tv_desc_count));

        File pic = new File(page.getCacheDir(), "j33.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // A real PNG is written so the uploaded bytes can be compared with the file byte for byte.
        try (FileOutputStream out = new FileOutputStream(pic)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.gridView);
        // The grid starts with a single cell whose click opens the picker; a picked picture makes
        // two cells.
        Jobs.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.rl_root_view).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picker's result is fed back as if the user chose the file, with its file URI as the
        // data.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        Jobs.waitFor(() -> grid.getChildCount() == 2);

        page.findViewById(R.id.iv_complete).performClick();
        Jobs.waitFor(() -> postOf(me) != null);
        State.Post post = postOf(me);
        assertEquals("th2", post.themeid);
        assertEquals(me + "-旅行册", post.setid);
        assertEquals("海边的一天", post.content);
        assertTrue(post.img.startsWith("http://res.appserver.example/"));
        // The upload key is the image URL with the host prefix removed, and the stub stores the
        // uploaded bytes under that key.
        byte[] stored = StubServer.state().uploads.get(post.img.substring("http://res.appserver.example/".length()));
        assertNotNull(stored);
        assertArrayEquals(Files.readAllBytes(pic.toPath()), stored);
        // The page must finish after publishing, and the last toast must report success.
        Jobs.waitFor(page::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSavedWorkIsPostedToItsAlbumWithoutUpload() {
        String me = member();
        SpecialEntity.SetListBean album = new SpecialEntity.SetListBean();
        album.setid = me + "-旅行册";
        album.setname = "旅行册";
        String img = "http://res.appserver.example/pic/tpl_t1.png";
        int from = StubServer.state().log.size();
        // Passing img and special starts the page for a saved work: the picture grid is hidden and
        // the album is the one passed.
        PublishThemeActivity page = Jobs.start(PublishThemeActivity.class, new Intent().putExtra("img", img).putExtra("special", album));
        assertEquals("旅行册", text(page, R.id.tv_special_default));
        assertEquals(android.view.View.GONE, page.findViewById(R.id.gridView).getVisibility());
        Jobs.waitFor(() -> text(page, R.id.tv_theme).equals("日常  "));
        page.findViewById(R.id.iv_complete).performClick();
        Jobs.waitFor(() -> postOf(me) != null);
        assertEquals(img, postOf(me).img);
        assertEquals(album.setid, postOf(me).setid);
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                // No request since the start may be an album list request or go to the upload
                // host; r.toString names the offending request in the failure message.
                assertTrue(r.toString(), !r.path.endsWith("mouldset/list.do") && !r.host.contains("qiniu"));
            }
        }
    }
}
