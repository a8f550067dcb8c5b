/*
 * Opens the editor on template t3 and drives the background panel, which shows three category
 * tabs, the custom one first. list waits for the RecyclerView whose adapter has the wanted class.
 * Rows are then clicked, and save reads "bg" from the work that finish sends to the stub server.
 * The custom tab is fed from CustomBgTable rows that the test writes through DatabaseBusiness
 * before the editor opens.
 */
package com.elneza.pps;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovex.pps.activity.ChooseImgActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.adapter.BgAdapter;
import com.evrovex.pps.adapter.CustomBgAdapter;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J25 Editor backgrounds: the server's categories and lists for the board's rate, the custom tab from the database, the choice saved as "bg". */
@RunWith(RobolectricTestRunner.class)
public class J25EditorBackgroundTest {
    private PuzzleActivity editor;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Jobs.login("u1001", "小橙");
    }

    @Test
    public void backgroundChosenInACategoryIsSavedAsTheTemplatesBg() throws Exception {
        editor = Jobs.openEditor("t3");
        ViewGroup tabs = bgTabs();
        assertEquals("纯色", ((TextView) tabs.getChildAt(1).findViewById(R.id.tag_name)).getText().toString());
        tabs.getChildAt(1).performClick();
        RecyclerView list = list(BgAdapter.class);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Choosing the first server category requests its list with rt "1:1", the board's rate.
        assertEquals("1:1", StubServer.state().last("res/bg/list.do").fields.get("rt"));
        idle(100);
        list.getChildAt(1).findViewById(R.id.root_layout).performClick();
        // A server background is saved as its URL.
        assertEquals("http://res.appserver.example/pic/bg_sky.png", save().getString("bg"));
    }

    @Test
    public void customTabListsThisRatesStoredBackgroundsDropsMissingFilesAndAddsThroughTheChooser() throws Exception {
        // gone is never written, so its row points at a missing file.
        String mine = picture("custom_bg.png"), gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png").getPath();
        DatabaseBusiness.addCustomBg(new CustomBgTable(mine, "1:1", "u1001"));
        DatabaseBusiness.addCustomBg(new CustomBgTable(gone, "1:1", "u1001"));
        // Stored for another rate, so it must not be listed for the 1:1 board.
        DatabaseBusiness.addCustomBg(new CustomBgTable(mine, "3:4", "u1001"));
        editor = Jobs.openEditor("t3");
        bgTabs();
        RecyclerView list = list(CustomBgAdapter.class);
        // Index 0 is the add entry and index 1 the one surviving 1:1 background. The row for the
        // missing file is also deleted from the database.
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, DatabaseBusiness.getCustomBgList("1:1").size());
        idle(100);
        list.getChildAt(0).findViewById(R.id.pic).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChooseImgActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // Adding a custom background opens the chooser with request code 8, type 2 and the board's
        // rate.
        assertEquals(8, chooser.requestCode);
        assertEquals(2, chooser.intent.getIntExtra("type", 0));
        assertEquals("1:1", chooser.intent.getStringExtra("rate"));
        list.getChildAt(1).findViewById(R.id.pic).performClick();
        // A custom background is saved as its local path.
        assertEquals(mine, save().getString("bg"));
    }

    /**
     * Bottom tab 1 opens the background panel; waits for the three category tabs.
     */
    private ViewGroup bgTabs() {
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.bottom_indicator)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.bg_layout).getVisibility());
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.bg_scrollIndicatorView)).getChildAt(0);
        Jobs.waitFor(() -> tabs.getChildCount() == 3);
        assertEquals("自定义", ((TextView) tabs.getChildAt(0).findViewById(R.id.tag_name)).getText().toString());
        return tabs;
    }

    private RecyclerView list(Class<?> adapter) {
        // One-element array so the lambda can hand the found view back out.
        RecyclerView[] found = new RecyclerView[1];
        Jobs.waitFor(() -> (found[0] = find(editor.findViewById(R.id.bg_viewPager), adapter)) != null);
        return found[0];
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is an instance of the class;
     * null while none exists.
     */
    private static RecyclerView find(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i), adapter);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    private JSONObject save() throws Exception {
        // The count before clicking finish is the index the new work takes.
        int before = StubServer.state().works.size();
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> StubServer.state().works.size() > before);
        return new JSONObject(StubServer.state().works.get(before).data);
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
