/*
 * render and destroy have no body here; the SDK's view renders the ad and frees it.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Tencent GDT ad SDK's NativeExpressADView: the view of a loaded native express
 * ad. The stand-in never loads one, so there is no concrete view.
 */
public abstract class NativeExpressADView extends FrameLayout {
    protected NativeExpressADView(Context context) {
        super(context);
    }

    public abstract void render();

    public abstract void destroy();
}
