package swipeback.app;

import com.evrovex.library.common.base.RxBaseActivity;

/**
 * Base of the app's secondary screens: an RxBaseActivity (layout, init, subscriptions, paging fields).
 */
public abstract class SwipeBaseActivity extends RxBaseActivity {
}
