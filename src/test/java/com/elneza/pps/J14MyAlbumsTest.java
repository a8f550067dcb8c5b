/*
 * Covers the album screens: the list in SpecialFragment, AddSpecialActivity, and
 * SpecialDetailActivity with its works, more-menu and "+" popup. Setup mostly goes through the
 * real Retrofit APIs with blocking calls under a fresh member, so the data exists on the stub
 * before any screen opens. Results are checked in two places: on screen, by searching view trees
 * and dialogs, and on the server, by reading StubServer.state() directly. The detail list holds
 * two items besides the works, so helpers shift counts and positions by that amount. Dialog and
 * popup helpers always act on the most recently shown one, so the order of clicks matters.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.activity.AddSpecialActivity;
import com.evrovex.pps.activity.PublishThemeActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.SpecialDetailActivity;
import com.evrovex.pps.fragment.MyFamilyFragment;
import com.evrovex.pps.fragment.SpecialFragment;
import com.evrovex.pps.network.RetrofitHelper;
import com.evrovex.pps.network.entity.SpecialEntity;
import com.evrovex.pps.widget.SelectTemplateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 My albums: SpecialFragment's list, adding, opening, editing and deleting an album, its works and "+". */
@RunWith(RobolectricTestRunner.class)
public class J14MyAlbumsTest {


    /**
     * Fetches the current session's albums synchronously with an empty parameter map.
     */
    private static List<SpecialEntity.SetListBean> albums() {
        return RetrofitHelper.getSpecialApi().getSpecialList(new HashMap<>()).toBlocking().first().setList;
    }

    /**
     * Adds an album, then finds it by name in a fresh list. If names repeat, the first match is
     * returned. If none matches, it throws AssertionError with the name. isPublic is sent as
     * setattr, and the first test shows that choosing private sends "0".
     */
    private static SpecialEntity.SetListBean addAlbum(String name, String isPublic) {
        Map<String, String> map = new HashMap<>();
        map.put("setname", name);
        map.put("setattr", isPublic);
        RetrofitHelper.getSpecialApi().addSpecial(map).toBlocking().first();
        for (SpecialEntity.SetListBean bean : albums()) {
            if (bean.setname.equals(name)) {
                return bean;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Every work gets rate "1:1" and content {"data":[]}, which the editor test later expects to
     * find in the PuzzleActivity intent.
     */
    private static void addWork(String setid) {
        RetrofitHelper.getPPSServiceApi().uploadTemplate("作品", "http://res.appserver.example/pic/tpl_t1.png", "1:1",
                "{\"data\":[]}", "", setid, "1").toBlocking().first();
    }

    /**
     * Counts the stub's works whose setid matches, holding the state's monitor as the other state
     * reads in these tests do. For example, 2 works in A and 1 in B gives 1 for B.
     */
    private static int worksIn(String setid) {
        State st = StubServer.state();
        synchronized (st) {
            int n = 0;
            for (State.Work w : st.works) {
                n += w.setid.equals(setid) ? 1 : 0;
            }
            return n;
        }
    }

    /**
     * Depth-first, in child order: returns the first TextView whose text equals the argument
     * exactly, or null if there is none.
     */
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

    /**
     * The album is handed over as the serializable "special_bean" extra, the same key that the
     * list click puts in its intent.
     */
    private SpecialDetailActivity openAlbum(SpecialEntity.SetListBean bean) {
        return Jobs.start(SpecialDetailActivity.class, new Intent().putExtra("special_bean", bean));
    }

    /**
     * The adapter holds two items that are not works. For example, 3 works means getItemCount() is
     * 5. The short settle after matching gives the list time to lay out, so view holders exist for
     * the clicks that follow.
     */
    private static RecyclerView works(SpecialDetailActivity detail, int count) {
        RecyclerView rv = (RecyclerView) detail.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> rv.getAdapter().getItemCount() - 2 == count);
        Jobs.settle(50);
        return rv;
    }

    /**
     * Work n sits at adapter position n + 1 because of the leading extra item, so work 0 is at
     * position 1. The assertion confirms the click opened the work's action dialog before it is
     * returned.
     */
    private static Dialog openWork(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position + 1).itemView.findViewById(R.id.root_layout).performClick();
        Jobs.settle(50);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelectTemplateDialog);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Always clicks tv_confirm in the latest dialog, so a confirmation dialog must be the newest
     * one when this is called.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    /**
     * Looks the id up in the application's most recent popup window. The ids are reused across
     * menus: in the more-menu, take_photo means edit and choose_album means delete.
     */
    private static View popup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void listAddsAPrivateAlbumAndOpensIt() {
        // Jobs.newMember(null) signs in a fresh member with no name given.
        Jobs.newMember(null);
        String name = "专辑" + UUID.randomUUID().toString().substring(0, 6);
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        // Keeps the last MyFamilyFragment found among the home fragments, then the last
        // SpecialFragment among its children. Either stays null if it is not there.
        Fragment family = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            family = f instanceof MyFamilyFragment ? f : family;
        }
        View list = null;
        for (Fragment f : family.getChildFragmentManager().getFragments()) {
            list = f instanceof SpecialFragment ? f.getView() : list;
        }
        // An effectively final copy so the view can be used inside the lambdas.
        View specials = list;
        // The default album appearing means the first load has finished.
        Jobs.waitFor(() -> withText(specials, "默认专辑") != null);

        specials.findViewById(R.id.iv_plus).performClick();
        // Jobs.started returns the intent that was fired, and Jobs.start then actually creates the
        // activity from it.
        AddSpecialActivity add = Jobs.start(AddSpecialActivity.class, Jobs.started(home, AddSpecialActivity.class));
        ((EditText) add.findViewById(R.id.et_special_name)).setText(name);
        ((RadioGroup) add.findViewById(R.id.rg_special_visible)).check(R.id.rb_special_private);
        add.findViewById(R.id.tv_title_bar_right).performClick();
        Jobs.waitFor(add::isFinishing);
        // Choosing the private radio button is sent as setattr "0".
        assertEquals("0", StubServer.state().last("mouldset/add.do").fields.get("setattr"));

        Jobs.waitFor(() -> withText(specials, name) != null);
        View row = withText(specials, name);
        // Climbs from the matching text to the nearest ancestor that has a click listener, which
        // is the album row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent intent = Jobs.started(home, SpecialDetailActivity.class);
        SpecialEntity.SetListBean bean = (SpecialEntity.SetListBean) intent.getSerializableExtra("special_bean");
        assertEquals(name, bean.setname);
        SpecialDetailActivity detail = Jobs.start(SpecialDetailActivity.class, intent);
        assertEquals(name, ((TextView) detail.findViewById(R.id.tv_special_name)).getText().toString());
    }

    @Test
    public void aWorkOpensInTheEditorMovesToAnotherAlbumAndIsDeleted() {
        Jobs.newMember(null);
        // The first album of a new member is the default album. A second, public album is added as
        // the move target.
        SpecialEntity.SetListBean home = albums().get(0);
        SpecialEntity.SetListBean other = addAlbum("另一个", "1");
        addWork(home.setid);
        addWork(home.setid);
        addWork(home.setid);
        SpecialDetailActivity detail = openAlbum(home);
        // All three works are in the first album, so the list must show exactly 3.
        RecyclerView rv = works(detail, 3);

        openWork(rv, 0).findViewById(R.id.tv_edit).performClick();
        // The edit action starts the editor asynchronously, so the test waits for an intent to be
        // queued.
        Jobs.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent edit = Jobs.started(detail, PuzzleActivity.class);
        assertEquals("1:1", edit.getStringExtra("rate"));
        assertEquals("{\"data\":[]}", edit.getStringExtra("content"));
        assertEquals(home.setid, ((SpecialEntity.SetListBean) edit.getSerializableExtra("special_bean")).setid);

        // Choosing "move" closes the work dialog and opens a picker. Its first tv_name is the
        // other album, which confirm() then selects.
        openWork(rv, 0).findViewById(R.id.tv_shift).performClick();
        Jobs.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof SelectTemplateDialog));
        assertEquals("另一个", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
        confirm();
        works(detail, 2);
        // After the move the detail list drops to 2, and the stub holds 1 work in the other album.
        assertEquals(1, worksIn(other.setid));

        openWork(rv, 0).findViewById(R.id.tv_delete).performClick();
        confirm();
        // 3 works, minus 1 moved and 1 deleted, leaves 1 in the first album.
        works(detail, 1);
        assertEquals(1, worksIn(home.setid));
    }

    @Test
    public void detailLoadsTheNextPageAtTheEnd() {
        Jobs.newMember(null);
        SpecialEntity.SetListBean album = albums().get(0);
        // Eleven works with a page size of ten. Only 10 show at first, and scrolling to the last
        // adapter item triggers the load of page 2, which adds the 11th.
        for (int i = 0; i < 11; i++) {
            addWork(album.setid);
        }
        RecyclerView rv = works(openAlbum(album), 10);
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // The RecyclerView's context is the detail activity itself.
        works((SpecialDetailActivity) rv.getContext(), 11);
        assertEquals("2", StubServer.state().last("mouldset/mould.do").fields.get("page"));
    }

    @Test
    public void moreMenuEditsThenDeletesTheAlbum() {
        Jobs.newMember(null);
        SpecialEntity.SetListBean album = addAlbum("旧名", "1");
        SpecialDetailActivity detail = openAlbum(album);
        detail.findViewById(R.id.iv_more).performClick();
        popup(R.id.take_photo).performClick();
        AddSpecialActivity edit = Jobs.start(AddSpecialActivity.class, Jobs.started(detail, AddSpecialActivity.class));
        ((EditText) edit.findViewById(R.id.et_special_name)).setText("新名");
        edit.findViewById(R.id.tv_title_bar_right).performClick();
        // After editing, the open detail screen updates its title without being restarted.
        Jobs.waitFor(() -> "新名".equals(((TextView) detail.findViewById(R.id.tv_special_name)).getText().toString()));
        assertEquals("新名", StubServer.state().album(album.setid).setname);

        detail.findViewById(R.id.iv_more).performClick();
        popup(R.id.choose_album).performClick();
        confirm();
        // Deleting an album finishes its detail screen, and the stub no longer has it.
        Jobs.waitFor(detail::isFinishing);
        assertNull(StubServer.state().album(album.setid));
    }

    @Test
    public void defaultAlbumIsNotDeletedAndARefusedDeleteKeepsTheScreen() {
        Jobs.newMember(null);
        List<SpecialEntity.SetListBean> all = albums();
        SpecialDetailActivity detail = openAlbum(all.get(0));
        detail.findViewById(R.id.iv_more).performClick();
        // For the default album, delete is refused on the device with a toast and no confirm
        // dialog, so the album stays on the server.
        popup(R.id.choose_album).performClick();
        assertEquals("默认专辑不可删除", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.state().album(all.get(0).setid) != null);

        // The album is deleted on the server first, so the screen opened from the old bean is
        // stale. The server's refusal shows "unknown album" and the screen stays open.
        SpecialEntity.SetListBean gone = addAlbum("已删除", "1");
        Map<String, String> map = new HashMap<>();
        map.put("setid", gone.setid);
        RetrofitHelper.getSpecialApi().deleteSpecial(map).toBlocking().first();
        SpecialDetailActivity stale = openAlbum(gone);
        stale.findViewById(R.id.iv_more).performClick();
        popup(R.id.choose_album).performClick();
        confirm();
        Jobs.waitFor(() -> ShadowToast.showedToast("unknown album"));
        assertFalse(stale.isFinishing());
    }

    @Test
    public void plusOpensTheEditorForTheAlbumOrQuickPublish() {
        Jobs.newMember(null);
        SpecialEntity.SetListBean album = albums().get(0);
        SpecialDetailActivity detail = openAlbum(album);
        detail.findViewById(R.id.iv_add).performClick();
        // The "+" icon hides while its popup is showing.
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add).getVisibility());
        popup(R.id.add_1p1).performClick();
        Intent intent = Jobs.started(detail, PuzzleActivity.class);
        assertEquals("1:1", intent.getStringExtra("rate"));
        assertEquals(album.setid, ((SpecialEntity.SetListBean) intent.getSerializableExtra("special_bean")).setid);
        detail.findViewById(R.id.iv_add).performClick();
        // Quick publish passes the album under the extra "special", not "special_bean".
        popup(R.id.add_kuaisu).performClick();
        assertEquals(album.setid, ((SpecialEntity.SetListBean) Jobs.started(detail, PublishThemeActivity.class)
                .getSerializableExtra("special")).setid);

        // For a private album (setattr "0") the quick-publish entry is hidden.
        SpecialDetailActivity hidden = openAlbum(addAlbum("私密", "0"));
        hidden.findViewById(R.id.iv_add).performClick();
        assertEquals(View.GONE, popup(R.id.add_kuaisu).getVisibility());
    }

    @Test
    public void loggedOutPlusAsksForLoginAndAnEmptyNameIsNotSent() {
        // Clearing the stub session makes the app logged out.
        StubServer.state().session = null;
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        home.findViewById(R.id.iv_plus).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(home, LoginActivity.class);

        // With an empty name, the activity shows a toast and stays open, and no request is made.
        AddSpecialActivity add = Jobs.start(AddSpecialActivity.class, new Intent());
        add.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals("请输入专辑名称", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
