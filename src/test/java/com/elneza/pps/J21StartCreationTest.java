/*
 * Checks that StartCreationActivity passes the chosen proportion to PuzzleActivity as "rate",
 * along with the caller's "type" and "campid" and an empty "from". It also checks that the screen
 * finishes after confirming. Each loop pass starts a fresh screen with the same extras.
 */
package com.elneza.pps;

import android.content.Intent;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.PuzzleActivity;
import com.evrovex.pps.activity.StartCreationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J21 Start creation: pick 1:1 / 4:3 / 3:4 / 9:16 and go on to the editor with that rate. */
@RunWith(RobolectricTestRunner.class)
public class J21StartCreationTest {

    @Test
    public void eachPickedRateOpensTheEditorWithItAndTheCallersExtras() {
        // Case 0 confirms without picking anything and expects 1:1 as the default. The other cases
        // tap 4:3 first and then their own button, so the last case shows that picking 1:1 after
        // another rate switches back to it.
        int[] buttons = {0, R.id.tv_proportion_4_3, R.id.tv_proportion_3_4, R.id.tv_proportion_9_16, R.id.tv_proportion_1_1};
        String[] rates = {"1:1", "4:3", "3:4", "9:16", "1:1"};
        for (int i = 0; i < buttons.length; i++) {
            Intent start = new Intent().putExtra("type", 1).putExtra("campid", "c1");
            StartCreationActivity screen = Jobs.start(StartCreationActivity.class, start);
            if (i > 0) {
                screen.findViewById(R.id.tv_proportion_4_3).performClick();
                screen.findViewById(buttons[i]).performClick();
            }
            screen.findViewById(R.id.tv_confirm).performClick();
            Intent editor = Jobs.started(screen, PuzzleActivity.class);
            assertEquals(rates[i], editor.getStringExtra("rate"));
            assertEquals("c1", editor.getStringExtra("campid"));
            assertEquals(1, editor.getIntExtra("type", 0));
            assertEquals("", editor.getStringExtra("from"));
            assertTrue(screen.isFinishing());
        }
    }
}
