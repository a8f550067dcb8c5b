/*
 * Sets up an activity's status bar so the layout draws beneath it. On API 21 and later the bar
 * gets a colour from a resource, on API 19 and 20 it only becomes translucent, and below 19
 * nothing changes.
 */
package swipeback;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Utils {

    /**
     * Lets the content run under the status bar and paints the bar in the given colour resource
     * (API 21+); on API 19-20 the bar is made translucent.
     */
    public static void setTranslucentStatus(Activity activity, int colorResId) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ORs the new flags into the current visibility, so flags already set on the decor
            // view stay on.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
