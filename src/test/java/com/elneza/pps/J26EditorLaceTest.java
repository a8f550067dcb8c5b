/*
 * Opens the editor on template t1 and drives the paint panel at bottom tab 4, whose pager items
 * are found by their pic id. Picking an item shows the size bar and sets the static
 * Constants.LACE_MODE. Strokes are then sent to lace_layout as touch sequences, paint_edittext
 * undoes, and lace_confirm ends drawing. save sends the work through finish, and the "laces" array
 * is read back.
 */
package com.elneza.pps;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26 Editor lace and tape: the paint lists, download, strokes drawn at the chosen size, undo, confirm, saved as "laces". */
@RunWith(RobolectricTestRunner.class)
public class J26EditorLaceTest {
    private PuzzleActivity editor;
    private ViewGroup board;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Jobs.login("u1001", "小橙");
        editor = Jobs.openEditor("t1");
        board = (ViewGroup) editor.findViewById(R.id.root_view);
    }

    @Test
    public void laceAndTapeStrokesAreDrawnUndoneConfirmedAndSaved() throws Exception {
        List<View> items = firstLace();
        assertTrue(Constants.LACE_MODE);
        ShadowToast.reset();
        // Undoing before any stroke only shows the toast.
        editor.findViewById(R.id.paint_edittext).performClick();
        assertEquals("已撤销该画笔的所有操作", ShadowToast.getTextOfLatestToast());
        ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(8);
        View pad = editor.findViewById(R.id.lace_layout);
        stroke(pad, 30, 60, 260, 60);

        editor.findViewById(R.id.lace_confirm).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.lace_size_layout).getVisibility());
        assertFalse(Constants.LACE_MODE);

        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.paint_indicator)).getChildAt(0)).getChildAt(1).performClick();
        // After switching to indicator tab 1, the second collected item is the tape.
        items.get(1).performClick();
        Jobs.waitFor(() -> editor.findViewById(R.id.lace_size_layout).getVisibility() == View.VISIBLE);
        stroke(pad, 30, 150, 260, 150);
        stroke(pad, 30, 220, 260, 220);
        // Each stroke adds one child: t1's four, then the lace at index 4, then two tapes make 7.
        // Undo removes the last tape.
        assertEquals(7, board.getChildCount());
        editor.findViewById(R.id.paint_edittext).performClick();
        assertEquals(6, board.getChildCount());
        editor.findViewById(R.id.lace_confirm).performClick();

        JSONArray laces = save().getJSONArray("laces");
        assertEquals(2, laces.length());
        JSONObject lace = laces.getJSONObject(0), tape = laces.getJSONObject(1);
        // Type 0 marks the lace and 2 the tape; the lace's z_index 4 equals its board index.
        assertEquals(0, lace.getInt("type"));
        assertEquals("http://res.appserver.example/zip/lace_red.zip", lace.getString("download"));
        assertEquals("[\"lr1.png\",\"lr2.png\"]", lace.getJSONArray("signs").toString());
        assertEquals(0.8, lace.getDouble("scale"), 0.001);
        assertTrue(lace.getJSONArray("points").length() > 1);
        assertEquals(2, tape.getInt("type"));
        assertEquals("http://res.appserver.example/zip/tape_blue.zip", tape.getString("download"));
        assertEquals(4, lace.getInt("z_index"));
    }

    @Test
    public void aLaceSizedWhereTheDecimalMarkIsACommaKeepsItsScale() throws Exception {
        Locale given = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the saved scale must still read as
        // 0.8. The given locale is restored in finally so later tests keep it.
        Locale.setDefault(Locale.GERMANY);
        try {
            firstLace();
            ((SeekBar) editor.findViewById(R.id.seekbar)).setProgress(8);
            stroke(editor.findViewById(R.id.lace_layout), 30, 60, 260, 60);
            editor.findViewById(R.id.lace_confirm).performClick();
            assertEquals(0.8, save().getJSONArray("laces").getJSONObject(0).getDouble("scale"), 0.001);
        } finally {
            Locale.setDefault(given);
        }
    }

    /** Opens the paint panel and its first lace; returns the panel's two items. */
    private List<View> firstLace() {
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(4).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.paint_layout).getVisibility());
        List<View> items = new ArrayList<>();
        // idle runs inside the condition so the pager loads between checks. The list is cleared
        // first so repeated checks do not count views twice.
        Jobs.waitFor(() -> {
            idle(50);
            items.clear();
            collect(editor.findViewById(R.id.paint_viewpager), items);
            return items.size() == 2;
        });
        items.get(0).performClick();
        // The size bar shows once the picked lace can be drawn.
        Jobs.waitFor(() -> editor.findViewById(R.id.lace_size_layout).getVisibility() == View.VISIBLE);
        return items;
    }

    /**
     * Down at x0, a move every 20 px before x1, then up at the end point. For example, 30 to 260
     * gives 11 moves, at 50 through 250.
     */
    private static void stroke(View pad, float x0, float y, float x1, float y1) {
        touch(pad, MotionEvent.ACTION_DOWN, x0, y);
        for (float x = x0 + 20; x < x1; x += 20) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(pad, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View v, int action, float x, float y) {
        // Coordinates are used as given for both raw and local position.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Collects every view with id pic, depth first in child order; index 0 is the lace and 1 the
     * tape.
     */
    private static void collect(View v, List<View> out) {
        if (v.getId() == R.id.pic) {
            out.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private JSONObject save() throws Exception {
        // The count before clicking finish is the index the new work takes.
        int before = StubServer.state().works.size();
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> StubServer.state().works.size() > before);
        return new JSONObject(StubServer.state().works.get(before).data);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
