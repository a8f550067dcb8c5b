package swipeback.app;

import android.view.MotionEvent;

import com.evrovex.library.common.base.RxBaseActivity;
import com.evrovex.library.common.utils.DensityUtil;

/**
 * RxBaseActivity that also closes on a swipe to the right started at the screen's left edge.
 */
public abstract class SwipeBaseActivity extends RxBaseActivity {
    private float mDownX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX() < DensityUtil.dip2px(this, 20) ? ev.getX() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mDownX >= 0
                && ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 3f) {
            mDownX = -1;
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
