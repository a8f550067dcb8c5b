/*
 * Robolectric tests of MainActivity's publish buttons. Each export runs in real time, so run()
 * keeps pumping the main looper by the wall-clock time that passed until a condition holds.
 * result() waits for the toast "message : success". On success the message is the output path,
 * which published() checks against a full progress bar before the file's leading bytes are
 * compared with its format's signature.
 */
package com.elneza.pps;

import android.os.Looper;
import android.widget.ProgressBar;

import com.evrovex.library.usercenter.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 MainActivity test screen: publish the container as still image, GIF and MP4, cancel, and its two links. */
@RunWith(RobolectricTestRunner.class)
public class J04PublishTestScreenTest {

    @Test
    public void stillImageIsSavedAsJpeg() throws IOException {
        MainActivity main = Jobs.start(MainActivity.class);
        main.findViewById(R.id.publish_img).performClick();
        File jpg = published(main);
        // A JPEG file starts with the start-of-image marker FF D8.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head(jpg, 2));
    }

    @Test
    public void gifIsRecordedAndMadeByFfmpeg() throws IOException {
        MainActivity main = Jobs.start(MainActivity.class);
        main.findViewById(R.id.publish_gif).performClick();
        File gif = published(main);
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals("GIF8", new String(head(gif, 4), "US-ASCII"));
    }

    @Test
    public void mp4IsRecordedAndMadeByFfmpeg() throws IOException {
        MainActivity main = Jobs.start(MainActivity.class);
        main.findViewById(R.id.publish_mp4).performClick();
        File mp4 = published(main);
        assertTrue(mp4.getName().endsWith(".mp4"));
        // An MP4 file opens with a box whose bytes 4 to 7 hold the type "ftyp"; the first four are
        // its size.
        assertEquals("ftyp", new String(head(mp4, 8), "US-ASCII").substring(4));
    }

    @Test
    public void cancelStopsTheRecording() {
        MainActivity main = Jobs.start(MainActivity.class);
        ProgressBar bar = (ProgressBar) main.findViewById(R.id.progressbar);
        main.findViewById(R.id.publish_mp4).performClick();
        // Cancel is pressed only once progress shows the recording has started.
        run(() -> bar.getProgress() > 0);
        main.findViewById(R.id.cancel_btn).performClick();
        assertEquals("User Canceled : false", result());
        assertEquals(0, bar.getProgress());
        // Cancelling resets the bar and deletes the temp directory under getFilesDir().
        assertFalse(new File(main.getFilesDir(), "temp").exists());
    }

    @Test
    public void buttonsOpenHomeAndLogin() {
        MainActivity main = Jobs.start(MainActivity.class);
        main.findViewById(R.id.home_btn).performClick();
        Jobs.started(main, HomeTabActivity.class);
        main.findViewById(R.id.login_btn).performClick();
        Jobs.started(main, LoginActivity.class);
    }

    /** Waits for the result toast; the run must have succeeded with a full bar and a file. */
    private static File published(MainActivity main) {
        String toast = result();
        assertTrue(toast, toast.endsWith(" : true"));
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressbar)).getProgress());
        // Strips the success suffix to leave the path, e.g. "/data/a.gif : true" gives
        // "/data/a.gif".
        File file = new File(toast.substring(0, toast.length() - " : true".length()));
        assertTrue(file.length() > 0);
        return file;
    }

    /** The publish result toast: "message : success". */
    private static String result() {
        // String.valueOf turns a missing toast into "null", which never matches, so the loop keeps
        // waiting.
        run(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(" : "));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper with its clock following real time (the recorder's frame timer) until the condition holds. */
    private static void run(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            long t = System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Advancing by the measured sleep keeps the looper clock in step with real time, so
            // the frame timer fires at the pace the background work actually runs; the 60-second
            // deadline bounds the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - t));
        }
    }

    private static byte[] head(File f, int n) throws IOException {
        byte[] b = new byte[n];
        try (FileInputStream in = new FileInputStream(f)) {
            // A single read must fill all n bytes; a shorter file fails the assertion.
            assertEquals(n, in.read(b));
        }
        return b;
    }
}
