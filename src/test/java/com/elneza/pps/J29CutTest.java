/*
 * Exercises three image screens with a 300 by 200 JPEG written to the files dir before each test.
 * PhotoCutActivity returns the photo cut to a chosen shape. ImageFreeCutActivity lets a
 * finger-drawn outline cut, smear or erase, with undo and redo, and then saves a PNG and opens
 * StartCreationActivity. NewFeatureActivity picks a gallery image for the free cut-out. The start
 * helper waits until the cut view holds its drawable, and draw sends one down, three moves and one
 * up around a rectangle in view coordinates.
 */
package com.elneza.pps;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.pps.R;
import com.evrovex.pps.activity.ImageFreeCutActivity;
import com.evrovex.pps.activity.NewFeatureActivity;
import com.evrovex.pps.activity.PhotoCutActivity;
import com.evrovex.pps.activity.StartCreationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 Shape cut (PhotoCutActivity), free cut-out (ImageFreeCutActivity) and the NewFeatureActivity intro. */
@RunWith(RobolectricTestRunner.class)
public class J29CutTest {

    /**
     * Recreated before each test, and every screen here opens this photo.
     */
    private File mPic;

    @Before
    public void aPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(mPic)) {
            // The width of 300 is what the intro test checks after the gallery round trip.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void aShapeCutSavesThePhotoInTheChosenShape() {
        // Starts on shape02, and the shape tapped later replaces it in the result.
        PhotoCutActivity cut = Jobs.start(PhotoCutActivity.class, new Intent().putExtra("pic", mPic.getPath()).putExtra("shape", "shape02"));
        Jobs.waitFor(() -> cut.findViewById(R.id.imageCutView).getVisibility() == View.VISIBLE);
        RecyclerView shapes = (RecyclerView) cut.findViewById(R.id.cut_gridview);
        // Adapter position 4 corresponds to shape04 in the result extra.
        shapes.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.pic).performClick();
        cut.findViewById(R.id.next).performClick();

        ShadowActivity shadow = shadowOf(cut);
        // The result code is 0, and the result intent carries the shape and the path of a PNG.
        assertEquals(0, shadow.getResultCode());
        assertEquals("shape04", shadow.getResultIntent().getStringExtra("shape"));
        String img = shadow.getResultIntent().getStringExtra("img");
        assertTrue(img.endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(img).getWidth() > 0);
    }

    @Test
    public void aFreeCutOutUndoesRedoesResetsAndSavesAPngForANewWork() {
        ImageFreeCutActivity cut = start();
        View undo = cut.findViewById(R.id.iv_revert), redo = cut.findViewById(R.id.iv_restore);
        // Undo is off until a stroke exists; one stroke turns it on, undo moves the stroke to
        // redo, and redo moves it back.
        assertFalse(undo.isEnabled());
        draw(cut, 60, 60, 160, 160);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // Smear and rubber strokes also enter the history, and ll_origin_pic clears both undo and
        // redo.
        cut.findViewById(R.id.ll_smear_pic).performClick();
        draw(cut, 70, 70, 90, 90);
        cut.findViewById(R.id.ll_rubber_pic).performClick();
        draw(cut, 80, 80, 100, 100);
        undo.performClick();
        assertTrue(redo.isEnabled());
        cut.findViewById(R.id.ll_origin_pic).performClick();
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        cut.findViewById(R.id.ll_cutout_pic).performClick();
        // The final cut-out square spans 60 to 160, that is 100 units, so the saved PNG's width
        // may lie between 90 and 110.
        draw(cut, 60, 60, 160, 160);
        cut.findViewById(R.id.save).performClick();
        Intent next = Jobs.started(cut, StartCreationActivity.class);
        // StartCreationActivity receives type 3 and the PNG path as img, and the cut-out screen
        // finishes.
        assertEquals(3, next.getIntExtra("type", 0));
        String png = next.getStringExtra("img");
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertTrue(saved.getWidth() >= 90 && saved.getWidth() <= 110);
        assertTrue(cut.isFinishing());
    }

    @Test
    public void savingWithNothingCutOutStaysOnTheScreen() {
        ImageFreeCutActivity cut = start();
        // With no stroke, save shows the nothing-to-save toast and neither starts a screen nor
        // finishes.
        cut.findViewById(R.id.save).performClick();
        assertEquals("没有要保存的区域", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedActivity());
        assertFalse(cut.isFinishing());
    }

    @Test
    public void aCutOutDrawnBesideThePictureSavesNothing() {
        ImageFreeCutActivity cut = start();
        draw(cut, 10, 2, 60, 12); // above the picture, which fills the width and not the height
        // The outline lies outside the picture, so there is nothing to save and save refuses in
        // the same way.
        cut.findViewById(R.id.save).performClick();
        assertEquals("没有要保存的区域", ShadowToast.getTextOfLatestToast());
        assertFalse(cut.isFinishing());
    }

    @Test
    public void theIntroHandsAGalleryPictureToTheFreeCutOut() throws Exception {
        Jobs.login("u1001", "小橙");
        NewFeatureActivity intro = Jobs.start(NewFeatureActivity.class);
        intro.findViewById(R.id.tv_exp).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(intro).getNextStartedActivityForResult();
        // When logged in, tv_exp opens the system picker for images.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        ContentResolver resolver = intro.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A gallery entry is inserted into the media store and filled with the test photo, so the
        // intro can read it by content URI.
        Uri picked = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(picked)) {
            BitmapFactory.decodeFile(mPic.getPath()).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // -1 is RESULT_OK; the intro then starts the free cut-out with a decodable file path as
        // pic.
        shadowOf(intro).receiveResult(gallery.intent, -1, new Intent().setData(picked));
        String pic = Jobs.started(intro, ImageFreeCutActivity.class).getStringExtra("pic");
        assertEquals(300, BitmapFactory.decodeFile(pic).getWidth());
    }

    @Test
    public void theIntroAsksASignedOutUserToLogIn() {
        // No login here, so tv_exp shows the log-in toast and starts LoginActivity.
        NewFeatureActivity intro = Jobs.start(NewFeatureActivity.class);
        intro.findViewById(R.id.tv_exp).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Jobs.started(intro, LoginActivity.class);
    }

    private ImageFreeCutActivity start() {
        ImageFreeCutActivity cut = Jobs.start(ImageFreeCutActivity.class, new Intent().putExtra("pic", mPic.getPath()));
        // Strokes are sent only after the picture is showing and the view has settled.
        Jobs.waitFor(() -> ((ImageView) cut.findViewById(R.id.imageCutView)).getDrawable() != null);
        Jobs.settle(50);
        return cut;
    }

    /** A finger drawn round the rectangle, starting at its top-left corner. */
    private static void draw(ImageFreeCutActivity cut, float l, float t, float r, float b) {
        View view = cut.findViewById(R.id.imageCutView);
        // All events share one down time and step 20 ms apart in event time.
        long down = SystemClock.uptimeMillis();
        // Corners in the order top-left, top-right, bottom-right, bottom-left; the last point sits
        // one unit below the start, so it differs from the first.
        float[][] points = {{l, t}, {r, t}, {r, b}, {l, b}, {l, t + 1}};
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last UP and the three between are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(e);
            // Each obtained event is recycled after it has been dispatched.
            e.recycle();
        }
        Jobs.settle(20);
    }
}
