/*
 * Fills Robolectric's media store with small generated pictures and drives the single and multi
 * picture pickers and the background cut screen. picture() writes each file through the
 * ContentResolver into Pictures/<dir> and sets its modified time. cell() finds a picture's grid
 * cell by path across the ImageFragment pages. Results are checked through the ShadowActivity
 * result code and intent, the intents the picker starts, toasts, and the custom background table.
 * Read and write storage permissions are granted before every test.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.BgCutActivity;
import com.evrovex.pps.activity.ChooseImgActivity;
import com.evrovex.pps.activity.ChooseMultiImgActivity;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.db.CustomBgTable;
import com.evrovex.pps.db.DatabaseBusiness;
import com.evrovex.pps.fragment.ImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 Pick pictures: one picture by folder and tab, several up to the template's photo slots, a custom background. */
@RunWith(RobolectricTestRunner.class)
public class J22PickPicturesTest {

    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void onePictureFromAnotherFolderComesBackCompressed() throws Exception {
        // Creates three pictures with ages 1 to 3: a1 and a2 in folder j22a, and b1 in j22b.
        File a1 = picture("j22a/a1.jpg", 1), a2 = picture("j22a/a2.gif", 2), b1 = picture("j22b/b1.png", 3);
        ChooseImgActivity pick = Jobs.start(ChooseImgActivity.class);
        Jobs.waitFor(() -> cell(pick, a1) != null);
        // The picker opens on j22a with the tab indicator visible. After switching to j22b through
        // the folder list, the indicator is hidden.
        assertEquals("j22a", text(pick, R.id.choose_file));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.scrollIndicatorView).getVisibility());

        pick.findViewById(R.id.choose_file).performClick();
        ListView folders = (ListView) pick.findViewById(R.id.listview);
        assertEquals(2, folders.getAdapter().getCount());
        // Selects position 1 of the two-entry folder list, which is j22b.
        folders.performItemClick(null, 1, 1);
        assertEquals("j22b", text(pick, R.id.choose_file));
        Jobs.waitFor(() -> cell(pick, b1) != null);
        assertEquals(View.GONE, pick.findViewById(R.id.scrollIndicatorView).getVisibility());

        // Tapping a picture finishes the picker with result code 0. The original path comes back
        // as "src", and a separate png copy comes back as "img". The copy is still 40 pixels wide,
        // the width picture() gave it.
        cell(pick, b1).performClick();
        Jobs.waitFor(pick::isFinishing);
        ShadowActivity shadow = shadowOf(pick);
        assertEquals(0, shadow.getResultCode());
        assertEquals(b1.getPath(), shadow.getResultIntent().getStringExtra("src"));
        String img = shadow.getResultIntent().getStringExtra("img");
        assertNotEquals(b1.getPath(), img);
        assertTrue(img.endsWith(".png"));
        assertEquals(40, BitmapFactory.decodeFile(img).getWidth());
    }

    @Test
    public void picturesNamedInCapitalsAreOfferedByBothPickers() throws Exception {
        // The extension is upper case. Both pickers must still list the picture.
        File d1 = picture("j22d/D1.JPG", 1);
        ChooseImgActivity one = Jobs.start(ChooseImgActivity.class);
        Jobs.waitFor(() -> cell(one, d1) != null);
        String content = StubServer.state().find("templates", "mid", "t3").get("content").toString();
        ChooseMultiImgActivity several = Jobs.start(ChooseMultiImgActivity.class,
                new Intent().putExtra("rate", "4:3").putExtra("content", content));
        Jobs.waitFor(() -> cell(several, d1) != null);
    }

    @Test
    public void severalPicturesStopAtTheSlotsAndDeletesFollowTheStrip() throws Exception {
        File c1 = picture("c/c1.jpg", 1), c2 = picture("c/c2.jpg", 2), c3 = picture("c/c3.jpg", 3), c4 = picture("c/c4.jpg", 4);
        String content = StubServer.state().find("templates", "mid", "t3").get("content").toString();
        ChooseMultiImgActivity pick = Jobs.start(ChooseMultiImgActivity.class,
                new Intent().putExtra("rate", "4:3").putExtra("content", content));
        // Template t3's content caps the multi picker at three pictures. The fourth tap is refused
        // with the limit toast, and the counter stays at 3.
        assertEquals("最多选择3张", text(pick, R.id.maxnum));
        for (File f : Arrays.asList(c1, c2, c3, c4)) {
            Jobs.waitFor(() -> cell(pick, f) != null);
            cell(pick, f).performClick();
            Jobs.settle(50);
        }
        assertEquals("已达到可选图片的上限", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(pick, R.id.num_index));

        RecyclerView strip = (RecyclerView) pick.findViewById(R.id.recyclerview);
        // The strip holds c1, c2, c3. Deleting position 0 leaves c2, c3, and deleting position 1
        // then leaves only c2, which is the single path the editor receives.
        delete(strip, 0);
        delete(strip, 1);
        assertEquals("1", text(pick, R.id.num_index));
        assertEquals(1, strip.getAdapter().getItemCount());

        pick.findViewById(R.id.next).performClick();
        Intent editor = Jobs.started(pick, PuzzleActivity.class);
        assertEquals(Arrays.asList(c2.getPath()), editor.getStringArrayListExtra("pic"));
        assertEquals("4:3", editor.getStringExtra("rate"));
        assertEquals(content, editor.getStringExtra("content"));
    }

    @Test
    public void nothingPickedWithoutATemplateGoesNowhere() throws Exception {
        // Without template content the cap is six. Next with nothing picked shows a toast and
        // starts no activity.
        ChooseMultiImgActivity pick = Jobs.start(ChooseMultiImgActivity.class);
        assertEquals("最多选择6张", text(pick, R.id.maxnum));
        pick.findViewById(R.id.next).performClick();
        assertEquals("您还没有选择图片", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(pick).getNextStartedActivity());
    }

    @Test
    public void aCustomBackgroundIsCutAndKeptForItsRate() throws Exception {
        Jobs.login("u1001", "小橙");
        File e1 = picture("e/e1.jpg", 1);
        Jobs.start(PuzzleActivity.class, new Intent().putExtra("rate", "3:4"));
        ChooseImgActivity pick = Jobs.start(ChooseImgActivity.class, new Intent().putExtra("type", 2).putExtra("rate", "3:4"));
        Jobs.waitFor(() -> cell(pick, e1) != null);
        // In type 2 a tap does not finish the picker. Instead it starts BgCutActivity for a
        // result, passing the picture's path as "pic".
        cell(pick, e1).performClick();
        ShadowActivity.IntentForResult cut = shadowOf(pick).getNextStartedActivityForResult();
        assertEquals(BgCutActivity.class.getName(), cut.intent.getComponent().getClassName());
        assertEquals(e1.getPath(), cut.intent.getStringExtra("pic"));

        BgCutActivity bgCut = Jobs.start(BgCutActivity.class, cut.intent);
        Jobs.settle(50);
        bgCut.findViewById(R.id.finish).performClick();
        // Finishing the cut returns code 8 with the path of the saved background, which must
        // decode as a non-empty image.
        assertEquals(8, shadowOf(bgCut).getResultCode());
        String bg = shadowOf(bgCut).getResultIntent().getStringExtra("pic");
        assertTrue(BitmapFactory.decodeFile(bg).getWidth() > 0);

        // Feeding the cut result back into the picker makes it finish with the same code and path.
        // It also stores exactly one CustomBgTable row for rate 3:4, holding that image and the
        // signed-in user's id.
        shadowOf(pick).receiveResult(cut.intent, 8, shadowOf(bgCut).getResultIntent());
        assertEquals(8, shadowOf(pick).getResultCode());
        assertEquals(bg, shadowOf(pick).getResultIntent().getStringExtra("pic"));
        List<String> kept = new ArrayList<>();
        for (CustomBgTable t : DatabaseBusiness.getCustomBgList("3:4")) {
            kept.add(t.img + "|" + t.userid);
        }
        assertEquals(Arrays.asList(bg + "|u1001"), kept);
    }

    /** A picture saved into the media store (as a camera or gallery app does), in folder "Pictures/<dir>". */
    private static File picture(String name, int age) throws Exception {
        // The MIME type comes from the extension, compared case-sensitively. Anything not ending
        // in .gif or .png, including "D1.JPG", is treated as jpeg.
        String type = name.endsWith(".gif") ? "gif" : name.endsWith(".png") ? "png" : "jpeg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, new File(name).getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + new File(name).getParent());
        // A larger age gives a later modified value, so higher-numbered pictures count as newer.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, age);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The red channel is 20 times the age so each picture differs; age 3 gives rgb(60, 100,
        // 200).
        bitmap.eraseColor(Color.rgb(20 * age, 100, 200));
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (type.equals("gif")) {
                // Bitmap.compress has no GIF format, so gifs are written with ImageIO from a blank
                // image of the same 40 by 30 size.
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "gif", out);
            } else {
                bitmap.compress(type.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The DATA column gives the file path the store assigned. Its modified time is then set to
        // a base value plus age seconds; for example, age 2 gives 1700000002000.
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File f = new File(row.getString(0));
            f.setLastModified(1700000000000L + age * 1000L);
            return f;
        }
    }

    /** The grid cell showing the picture, on the picker's page that lists it. */
    private static View cell(FragmentActivity pick, File picture) {
        for (Fragment f : pick.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageFragment && f.getView() != null) {
                GridView grid = (GridView) f.getView();
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // Only the grid's laid-out children are checked. Child i shows adapter
                    // position getFirstVisiblePosition() + i, and its item is compared with the
                    // path. The method returns the cell's first child, or null if the picture is
                    // not on screen yet, which is why callers wait on it.
                    if (picture.getPath().equals(grid.getItemAtPosition(grid.getFirstVisiblePosition() + i))) {
                        return ((ViewGroup) grid.getChildAt(i)).getChildAt(0);
                    }
                }
            }
        }
        return null;
    }

    private static void delete(RecyclerView strip, int position) {
        // Waits until the strip row exists and its delete button is visible, then clicks it and
        // lets the strip settle before the next step.
        Jobs.waitFor(() -> strip.findViewHolderForAdapterPosition(position) != null
                && strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delete).performClick();
        Jobs.settle(50);
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
