/*
 * Robolectric tests for the search screen, covering hot words from the stub server, search history
 * that survives across activity instances, and the template dialog a result opens. Searches are
 * started by clicking a hot word, typing and pressing Enter, or tapping a history row; each fills
 * the edit box, moves the word to the front of the history and fills the result list. Using a
 * template must close its dialog and open ChooseMultiImgActivity, while a template the server no
 * longer knows leaves the dialog open and starts nothing. Tests seed or change the stub state
 * under its lock, as in the other tests.
 */
package com.elneza.pps;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 Search: hot words, history kept and cleared, results → TemplateDialog → use. */
@RunWith(RobolectricTestRunner.class)
public class J36SearchTest {

    /**
     * Unlike the past-included list, the result list has no header, so position is used as is; the
     * list must also be visible, as it appears only once a search runs.
     */
    private static View result(SearchActivity search, int position) {
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_result_list);
        Jobs.waitFor(() -> list.getVisibility() == View.VISIBLE && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ListView history(SearchActivity search) {
        return (ListView) search.findViewById(R.id.search_history_list);
    }

    @Test
    public void hotWordFindsATemplateThatIsUsed() {
        Jobs.login("u1001", "小橙");
        SearchActivity search = Jobs.start(SearchActivity.class);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.search_flow_layout);
        // The stub serves two hot words; only the first carries the icon, and with no history yet
        // the history title is hidden.
        Jobs.waitFor(() -> hot.getChildCount() == 2);
        assertEquals("粉色", ((TextView) hot.getChildAt(0).findViewById(R.id.search_hot_text)).getText().toString());
        assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.search_hot_icon).getVisibility());
        assertEquals(View.GONE, hot.getChildAt(1).findViewById(R.id.search_hot_icon).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.history_title).getVisibility());

        hot.getChildAt(0).performClick();
        assertEquals("粉色", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
        // A hot word click both fills the edit box and records the word at history position 0
        // before any result is tapped.
        assertEquals("粉色", history(search).getAdapter().getItem(0));
        result(search, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("粉色双拼", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.delete_local).getVisibility());
        dialog.findViewById(R.id.use_template).performClick();
        Jobs.waitFor(() -> !dialog.isShowing());
        Intent use = Jobs.started(search, ChooseMultiImgActivity.class);
        assertEquals("1:1", use.getStringExtra("rate"));
        // The intent carries the template's rate and its content, checked only for the background
        // file name it must include.
        assertTrue(use.getStringExtra("content").contains("bg_pink.png"));
    }

    @Test
    public void historyIsKeptNewestFirstAndCleared() {
        // Built directly rather than through Jobs.start, so no user is logged in, and fully
        // destroyed so the next instance can only see history that was saved.
        ActivityController<SearchActivity> first = Robolectric.buildActivity(SearchActivity.class).setup();
        EditText edit = (EditText) first.get().findViewById(R.id.search_edit);
        for (String word : new String[]{"蓝色", "拼图"}) {
            edit.setText(word);
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        }
        first.pause().stop().destroy();

        SearchActivity second = Jobs.start(SearchActivity.class);
        ListView list = history(second);
        assertEquals(View.VISIBLE, second.findViewById(R.id.history_title).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: the last word entered comes first.
        assertEquals("拼图", list.getAdapter().getItem(0));
        assertEquals("蓝色", list.getAdapter().getItem(1));
        // Tapping the older word at index 1 moves it to the front and searches it again, filling
        // the results with the matching template.
        list.performItemClick(null, 1, 1);
        assertEquals("蓝色", list.getAdapter().getItem(0));
        assertEquals("蓝色单图", ((TextView) result(second, 0).findViewById(R.id.name)).getText().toString());

        second.findViewById(R.id.layout_clear_history).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, second.findViewById(R.id.history_title).getVisibility());
        // A fresh instance shows no history, so clearing removes the saved copy and not just the
        // list on screen.
        assertEquals(0, history(Jobs.start(SearchActivity.class)).getAdapter().getCount());
    }

    @Test
    public void refusedTemplateKeepsTheDialogOpen() {
        Jobs.login("u1002", "小蓝");
        // A unique desc doubles as mid and search text, so the search finds exactly this work.
        String desc = "j36-" + System.nanoTime();
        State.Work w = new State.Work();
        w.mid = desc;
        w.userId = "u1002";
        w.setid = "s201";
        w.desc = desc;
        w.img = "http://res.appserver.example/pic/tpl_t2.png";
        w.rate = "3:4";
        w.data = "{}";
        synchronized (StubServer.state()) {
            StubServer.state().works.add(w);
        }
        SearchActivity search = Jobs.start(SearchActivity.class);
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.setText(desc);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        result(search, 0).performClick();
        // The work is removed after the result is shown but before use is pressed, so the detail
        // request made by use fails.
        synchronized (StubServer.state()) {
            StubServer.state().works.remove(w);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.use_template).performClick();
        Dialog pending = ShadowDialog.getLatestDialog();
        // Pressing use shows a second dialog while the detail request runs; the wait is for that
        // one to close, not the template dialog.
        assertTrue(pending != dialog);
        Jobs.waitFor(() -> !pending.isShowing());
        // The last det.do request must name the removed work; after it fails the template dialog
        // stays up and no activity is started.
        assertEquals(desc, StubServer.state().last("res/mould/det.do").fields.get("mid"));
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
