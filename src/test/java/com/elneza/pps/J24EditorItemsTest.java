/*
 * Opens the editor on template t1 before every test and works its items through real touch events,
 * bottom-tab clicks and faked activity results. It then reads back what the finish button sends to
 * the stub server. save clicks finish and returns the new work's data JSON, and item picks one
 * element of its "data" array by id. keyOf links a local picture to the upload key the stub server
 * stored for it by comparing file bytes, which is why picture gives every file its own colour.
 * Board indexes assume t1's four children, with an added item landing at index 4.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;

import com.evrovex.pps.activity.ChooseImgActivity;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.PhotoCutActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.utils.Constants;
import com.evrovex.pps.widget.CustomDragImageView;
import com.evrovex.pps.widget.CustomDragTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 Editor items: stickers, texts and photos added, moved, mirrored, scaled, deleted, styled, replaced and cut out. */
@RunWith(RobolectricTestRunner.class)
public class J24EditorItemsTest {
    /**
     * Reopened for every test in setUp; board is the editor's root_view holding the template
     * items.
     */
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
    public void stickerTappedInItsCategoryIsAddedToTheBoard() {
        CustomDragImageView sticker = addSticker();
        assertEquals("sticker", sticker.getViewType());
        assertTrue(sticker.getSticker());
        assertEquals("http://res.appserver.example/pic/st_yellow_triangle.png", sticker.getImagePath());
    }

    @Test
    public void touchesMoveMirrorScaleAndDeleteAnItem() {
        CustomDragImageView sticker = addSticker();
        Jobs.waitFor(() -> sticker.getHeight() > 0);
        // corner is half the width of the sticker's second child, the offset of the corner handles
        // from the sticker's edges.
        int w = sticker.getWidth(), h = sticker.getHeight(), corner = sticker.getChildAt(1).getWidth() / 2;
        float x = sticker.getImageX();
        // A 29-pixel horizontal drag from the centre must raise imageX by 0.1, within 0.01.
        drag(sticker, w / 2f, h / 2f, w / 2f + 29, h / 2f);
        assertEquals(x + 0.1f, sticker.getImageX(), 0.01f);
        // Tapping the top-right handle mirrors the sticker, reported as fan status "1".
        drag(sticker, w - corner, corner, w - corner, corner);
        assertEquals("1", sticker.getFanStatus());
        // Dragging the bottom-right handle outward and down must both scale above 1 and rotate.
        drag(sticker, w - corner, h - corner, w + 20, h + 60);
        assertTrue(sticker.getImageScale() > 1);
        assertNotEquals(0f, sticker.getImageDegree(), 0.1f);
        // Tapping the top-left handle deletes the sticker, which leaves t1's four children.
        drag(sticker, corner, corner, corner, corner);
        assertEquals(4, board.getChildCount());
    }

    @Test
    public void textTakesTypedTextBoldColourShadowSizeAndFontIntoTheSavedTemplate() throws Exception {
        // Tab 3 adds a text item at board index 4 and shows its edit panel.
        tab(R.id.bottom_indicator, 3);
        CustomDragTextView text = (CustomDragTextView) board.getChildAt(4);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.text_edit_layout).getVisibility());
        ((EditText) editor.findViewById(R.id.text_edit)).setText("春天");
        // confirm applies the typed text before the styling buttons are used.
        editor.findViewById(R.id.confirm).performClick();
        editor.findViewById(R.id.bold_img).performClick();
        editor.findViewById(R.id.diary_text_color).performClick();
        // Runs the main looper so the colour lists lay out rows to click.
        idle(400);
        ((RecyclerView) editor.findViewById(R.id.text_color_recyclerview)).getChildAt(1).findViewById(R.id.color).performClick();
        ((RecyclerView) editor.findViewById(R.id.shadow_color_recyclerview)).getChildAt(1).performClick();
        // The second text and shadow colours were picked above, expected later as diary_text2 and
        // text_shadow1.
        View bigger = editor.findViewById(R.id.diary_text_addsize);
        // A press with the looper run between down and up; the saved size must then be 25.
        touch(bigger, MotionEvent.ACTION_DOWN, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        touch(bigger, MotionEvent.ACTION_UP, 1, 1);
        editor.findViewById(R.id.diary_text_font).performClick();
        GridView fonts = (GridView) editor.findViewById(R.id.font_gridview);
        // Two fonts are listed. The second is clicked once to download it and, once done, again to
        // apply it.
        Jobs.waitFor(() -> fonts.getAdapter().getCount() == 2);
        idle(100);
        fonts.getChildAt(1).findViewById(R.id.pic).performClick();
        // idle inside the condition advances the main looper on every check so download callbacks
        // can run. The download view losing its background marks completion.
        Jobs.waitFor(() -> {
            idle(20);
            return fonts.getChildAt(1).findViewById(R.id.download).getBackground() == null;
        });
        fonts.getChildAt(1).findViewById(R.id.pic).performClick();
        assertEquals("PPSRound", text.getFontType());

        // The text view's id is the key of its element in the saved "data" array.
        JSONObject saved = item(save(), text.getId());
        assertEquals("春天", saved.getString("text"));
        assertTrue(saved.getBoolean("isBold"));
        assertEquals(editor.getResources().getColor(R.color.diary_text2), saved.getInt("fontColor"));
        assertEquals(editor.getResources().getColor(R.color.text_shadow1), saved.getInt("shadowColor"));
        assertEquals(25, saved.getInt("fontSize"));
        assertEquals("PPSRound", saved.getString("fontType"));
    }

    @Test
    public void pickedPhotoIsUploadedAndSavedWithItsAlpha() throws Exception {
        String picked = picture("added.png");
        tab(R.id.bottom_indicator, 0);
        // Tab 0 starts ChooseImgActivity for a result; the picked path comes back in the "img"
        // extra.
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChooseImgActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(chooser.intent, 0, new Intent().putExtra("img", picked));
        CustomDragImageView photo = (CustomDragImageView) board.getChildAt(4);
        assertEquals(picked, photo.getImagePath());
        // Needs the picture's bytes stored by the stub server and a laid-out photo, whose size
        // places the tap below.
        Jobs.waitFor(() -> keyOf(picked) != null && photo.getHeight() > 0);
        // Clicking the empty board clears selection, so the next tap selects the photo and shows
        // the alpha panel.
        editor.findViewById(R.id.root_board).performClick();
        drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, photo.getWidth() / 2f, photo.getHeight() / 2f);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.alpha_detail_layout).getVisibility());
        ((SeekBar) editor.findViewById(R.id.alpha_seekbar)).setProgress(40);
        Jobs.nextSecond();

        JSONObject saved = item(save(), photo.getId());
        // The saved image is LEKU_REFERER plus the upload key, not the local path.
        assertEquals(Constants.LEKU_REFERER + keyOf(picked), saved.getString("image"));
        assertEquals(0.4, saved.getDouble("alpha"), 0.001);
    }

    @Test
    public void replacedPhotoIsSavedUnderItsOwnItem() throws Exception {
        String picked = picture("replacement.png");
        CustomDragImageView photo = (CustomDragImageView) board.getChildAt(1);
        // The first tap selects t1's first photo; a second tap on the selected photo opens the
        // chooser to replace it.
        drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, photo.getWidth() / 2f, photo.getHeight() / 2f);
        drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, photo.getWidth() / 2f, photo.getHeight() / 2f);
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChooseImgActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(editor).receiveResult(chooser.intent, 0, new Intent().putExtra("img", picked));
        assertEquals(picked, photo.getImagePath());
        Jobs.waitFor(() -> keyOf(picked) != null);
        // Counted after the replacement upload, so saving must add exactly one more qiniu request.
        int uploads = uploadRequests();
        Jobs.nextSecond();

        JSONArray data = save().getJSONArray("data");
        assertEquals(uploads + 1, uploadRequests());
        // Item 101 takes the replacement's key while item 102 keeps its template URL.
        assertEquals(Constants.LEKU_REFERER + keyOf(picked), item(data, 101).getString("image"));
        assertEquals("http://res.appserver.example/pic/photo_orange.png", item(data, 102).getString("image"));
    }

    @Test
    public void freeAndShapeCutOutsReplaceTheSelectedPhoto() throws Exception {
        String cut = picture("cut.png"), shaped = picture("shaped.png");
        CustomDragImageView photo = (CustomDragImageView) board.getChildAt(1);
        drag(photo, photo.getWidth() / 2f, photo.getHeight() / 2f, photo.getWidth() / 2f, photo.getHeight() / 2f);
        // Free cut starts ImageFreeCutActivity with the selected photo's URL in "pic" and type 4.
        editor.findViewById(R.id.free_layout).performClick();
        ShadowActivity.IntentForResult free = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ImageFreeCutActivity.class.getName(), free.intent.getComponent().getClassName());
        assertEquals("http://res.appserver.example/pic/photo_blue.png", free.intent.getStringExtra("pic"));
        assertEquals(4, free.intent.getIntExtra("type", 0));
        shadowOf(editor).receiveResult(free.intent, 0, new Intent().putExtra("img", cut));
        // The cut result replaces the photo: the old view leaves the board and the new one sits at
        // index 3.
        assertEquals(-1, board.indexOfChild(photo));
        CustomDragImageView cutPhoto = (CustomDragImageView) board.getChildAt(3);
        assertEquals(cut, cutPhoto.getImagePath());

        editor.findViewById(R.id.shape_layout).performClick();
        ShadowActivity.IntentForResult shape = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(PhotoCutActivity.class.getName(), shape.intent.getComponent().getClassName());
        // Shape cut starts from the already cut image, and its result again replaces the current
        // view.
        assertEquals(cut, shape.intent.getStringExtra("pic"));
        shadowOf(editor).receiveResult(shape.intent, 0, new Intent().putExtra("img", shaped).putExtra("shape", "heart"));
        assertEquals(-1, board.indexOfChild(cutPhoto));
        assertEquals(shaped, ((CustomDragImageView) board.getChildAt(3)).getImagePath());
    }

    /**
     * Tab 2 loads two sticker categories and a list of two stickers. Tapping the second adds it at
     * board index 4.
     */
    private CustomDragImageView addSticker() {
        tab(R.id.bottom_indicator, 2);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.sticker_scrollIndicatorView)).getChildAt(0);
        Jobs.waitFor(() -> tabs.getChildCount() == 2);
        RecyclerView list = find(editor.findViewById(R.id.sticker_viewPager), RecyclerView.class);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Lets the list lay out its rows before getChildAt is used.
        idle(100);
        list.getChildAt(1).findViewById(R.id.root_layout).performClick();
        Jobs.waitFor(() -> board.getChildCount() == 5);
        return (CustomDragImageView) board.getChildAt(4);
    }

    private JSONObject save() throws Exception {
        // The count before clicking finish is the index the new work takes in the stored list.
        int before = StubServer.state().works.size();
        editor.findViewById(R.id.finish).performClick();
        Jobs.waitFor(() -> StubServer.state().works.size() > before);
        return new JSONObject(StubServer.state().works.get(before).data);
    }

    private static JSONObject item(JSONObject content, int id) throws Exception {
        return item(content.getJSONArray("data"), id);
    }

    /**
     * Linear search that fails with the whole array in the message when no element has the id.
     */
    private static JSONObject item(JSONArray data, int id) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getInt("id") == id) {
                return data.getJSONObject(i);
            }
        }
        throw new AssertionError("no item " + id + " in " + data);
    }

    /**
     * Returns the key whose stored bytes equal the file's, or null while nothing matches yet. The
     * state is locked while uploads are walked, and read errors become assertion failures.
     */
    private static String keyOf(String path) {
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            synchronized (StubServer.state()) {
                for (Map.Entry<String, byte[]> e : StubServer.state().uploads.entrySet()) {
                    if (Arrays.equals(bytes, e.getValue())) {
                        return e.getKey();
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts logged requests to hosts ending in qiniu.com while holding the log's lock.
     */
    private static int uploadRequests() {
        int n = 0;
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log) {
                n += r.host.endsWith("qiniu.com") ? 1 : 0;
            }
        }
        return n;
    }

    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // The fill colour comes from the name's hash, OR-ed with 0xFF000000 to make it opaque.
            // Different names give different bytes, which keyOf needs to tell uploads apart.
            bitmap.eraseColor(name.hashCode() | 0xFF000000);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Down, one move to the end point, then up; equal start and end points make a tap.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * x and y are view-local. The event is built at the screen position so getRawX and getRawY
     * give screen coordinates, then offset back so getX and getY are relative to the view.
     */
    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
        e.offsetLocation(-at[0], -at[1]);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms, running tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the i-th tab in the indicator's first child, then calls Jobs.settle(50) before the
     * panel is used.
     */
    private void tab(int indicator, int i) {
        ((ViewGroup) ((ViewGroup) editor.findViewById(indicator)).getChildAt(0)).getChildAt(i).performClick();
        Jobs.settle(50);
    }

    /**
     * Depth-first search returning the first view of the class, the root included, or null.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}

