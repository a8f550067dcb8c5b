/*
 * Drives the album screens against the stub server: a template album in ThemeActivityNew, the
 * albums of one type in ThemeListActivity leading on to ThemeActivity, a template used while
 * logged out, and an album id with no details. Each test starts a page with the extras that album
 * builds. It then waits for the list adapter to reach the size the stub data yields, and reads
 * header views and rows fetched through row. The unknown-album test records the request log size
 * before starting, so sent inspects only requests this page made.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.ThemeActivity;
import com.evrovex.pps.activity.ThemeActivityNew;
import com.evrovex.pps.activity.ThemeListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J30 Album pages: ThemeActivityNew / ThemeActivity header and list, template dialog → use, ThemeListActivity. */
@RunWith(RobolectricTestRunner.class)
public class J30AlbumPagesTest {

    /** The extras BannerFragment passes through ThemeActivityNew.launch. */
    private static Intent album(String thid, String type) {
        // Only the themeid and type keys are set; the tests change the id to pick which stub album
        // loads, as a404 does for the unknown-album case.
        return new Intent().putExtra("themeid", thid).putExtra("type", type);
    }

    private static View row(RecyclerView list, int position) {
        // The adapter count can be right before layout has bound a holder for the position, so
        // this waits for the holder rather than reading it at once, which would give null.
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void templateAlbumShowsHeaderAndListAndUsesATemplate() {
        Jobs.login("u1001", "小橙");
        ThemeActivityNew page = Jobs.start(ThemeActivityNew.class, album("a1", "mould"));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.theme_list);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("2个模板", ((TextView) page.findViewById(R.id.theme_count)).getText().toString());
        // The expected read count is taken from the stub's click counter when the assert runs, so
        // it includes any increment that opening this page caused.
        assertEquals("阅读:" + StubServer.state().clicks.get("album:a1"), ((TextView) page.findViewById(R.id.read_count)).getText().toString());
        assertEquals("夏日模板", ((CollapsingToolbarLayout) page.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString());

        row(list, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Using a template must close the dialog before the next activity is looked up; the rate
        // and content extras checked after it must carry the template's ratio and mention its
        // background file.
        dialog.findViewById(R.id.use_template).performClick();
        Jobs.waitFor(() -> !dialog.isShowing());
        Intent use = Jobs.started(page, ChooseMultiImgActivity.class);
        assertEquals("3:4", use.getStringExtra("rate"));
        assertTrue(use.getStringExtra("content").contains("bg_sky.png"));

        // The find_before view inside a row opens the type's album list, passing the album's type
        // on as atype.
        row(list, 2).findViewById(R.id.find_before).performClick();
        assertEquals("mould", Jobs.started(page, ThemeListActivity.class).getStringExtra("atype"));
    }

    @Test
    public void albumsOfATypeOpenTheirStickerPage() {
        ThemeListActivity albums = Jobs.start(ThemeListActivity.class, new Intent().putExtra("atype", "past"));
        RecyclerView list = (RecyclerView) albums.findViewById(R.id.theme_list);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("素材专辑", ((CollapsingToolbarLayout) albums.findViewById(R.id.collapsing_toolbar_layout)).getTitle().toString());
        assertEquals("形状贴纸", ((TextView) row(list, 0).findViewById(R.id.album_title)).getText().toString());
        row(list, 0).performClick();
        // Clicking an album row is followed into ThemeActivity, whose header counts its items with
        // the material wording rather than the template wording.
        ThemeActivity page = Jobs.follow(albums, ThemeActivity.class);
        RecyclerView items = (RecyclerView) page.findViewById(R.id.theme_list);
        Jobs.waitFor(() -> items.getAdapter().getItemCount() == 3);
        assertEquals("3个素材", ((TextView) page.findViewById(R.id.theme_count)).getText().toString());
    }

    @Test
    public void usingATemplateLoggedOutOpensLogin() {
        ThemeActivityNew page = Jobs.start(ThemeActivityNew.class, album("a1", "mould"));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.theme_list);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 3);
        row(list, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.use_template).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Login is started, but the template dialog is expected to stay open.
        Jobs.started(page, LoginActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownAlbumLeavesHeaderEmptyAndAsksNoList() {
        int from = StubServer.state().log.size();
        ThemeActivityNew page = Jobs.start(ThemeActivityNew.class, album("a404", "mould"));
        Jobs.waitFor(() -> sent(from, "res/album/details.do"));
        // Once the details request has been seen, a short settle gives its response time to be
        // handled, and gives any follow-up list request time to be sent, before the negative
        // checks below.
        Jobs.settle(300);
        assertEquals("", ((TextView) page.findViewById(R.id.theme_count)).getText().toString());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.theme_list)).getAdapter().getItemCount());
        assertFalse(sent(from, "res/album/res_list.do"));
    }

    private static boolean sent(int from, String suffix) {
        // The log is locked while it is scanned because the stub may append to it while the app
        // runs; subList from the snapshot index up to the current size covers only the requests
        // made since that snapshot.
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                if (r.path.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }
}
