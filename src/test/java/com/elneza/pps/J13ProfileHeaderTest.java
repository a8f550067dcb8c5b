/*
 * Exercises the home tab's profile header under Robolectric against the stub server. A helper
 * first registers a member through third-party login and gives that member one praised work, so
 * the server has a name and a like count to report. Each test then sets up the local account, or
 * leaves it unset, and starts HomeTabActivity. It polls until the asynchronous server reply
 * reaches the header, or checks which activity a tap starts. StubServer.state() keeps the last
 * request sent to each endpoint, which lets the tests check the fields the app sent.
 */
package com.elneza.pps;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrovex.library.common.utils.SPUtils;
import com.evrovex.library.usercenter.activity.LoginActivity;
import com.evrovex.library.usercenter.activity.UserInfoActivity;
import com.evrovex.library.usercenter.network.RetrofitHelper;
import com.evrovex.library.usercenter.network.entity.LoginEntity;
import com.evrovex.pps.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J13 Profile header: the local account first, then UserApi.queryUser; settings, login and user info. */
@RunWith(RobolectricTestRunner.class)
public class J13ProfileHeaderTest {

    /**
     * Builds a new account each time because tcode is a random UUID. It uploads one template and
     * praises it, then returns the new userId. The single praise is what later makes the header
     * read one like.
     */
    private static String newMemberWithAPraisedWork(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("tfr", "qq");
        map.put("tcode", UUID.randomUUID().toString());
        map.put("uname", name);
        LoginEntity entity = RetrofitHelper.getUserApi().thirdLogin(map).toBlocking().first();
        Map<String, String> praise = new HashMap<>();
        praise.put("mouldid", com.evrovex.pps.network.RetrofitHelper.getPPSServiceApi().uploadTemplate("作品",
                "http://res.appserver.example/pic/tpl_t1.png", "1:1", "{}", "", "", "1").toBlocking().first().mid);
        com.evrovex.pps.network.RetrofitHelper.getTemplateApi().praise(praise).toBlocking().first();
        return entity.mem.userId;
    }

    /**
     * The cast assumes the id belongs to a TextView. Any other view type throws
     * ClassCastException.
     */
    private static String text(HomeTabActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLocalAccountThenTheServersAndOpensUserInfoAndSettings() {
        // The server-side name differs from the local one, so the test can tell which source the
        // header is showing.
        String id = newMemberWithAPraisedWork("服务器名");
        Jobs.login(id, "本地名");
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        // The login layout is already hidden because a local account exists, even before the
        // server has answered.
        assertEquals(View.GONE, home.findViewById(R.id.mLoginLayoutRL).getVisibility());
        // The query runs asynchronously, so the test polls until the name changes from the local
        // value to the server's.
        Jobs.waitFor(() -> text(home, R.id.mUserNameTV).equals("服务器名"));
        // The app sends the member id in the field "qyu".
        assertEquals(id, StubServer.state().last("query_user.do").fields.get("qyu"));
        assertEquals("1个喜欢", text(home, R.id.mUserApproveCountTV));
        // The server's name is also written back to SPUtils under "user_name".
        assertEquals("服务器名", SPUtils.getString("user_name", ""));

        home.findViewById(R.id.v_head).performClick();
        Jobs.started(home, UserInfoActivity.class);
        home.findViewById(R.id.iv_setting).performClick();
        Jobs.started(home, SettingActivity.class);
    }

    @Test
    public void refusedQueryKeepsTheLocalValuesAndShowsTheMessage() {
        // A random id that was never registered, so the stub refuses the query with "unknown
        // user".
        Jobs.login("u-nobody-" + UUID.randomUUID(), "本地名");
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        Jobs.waitFor(() -> ShadowToast.showedToast("unknown user"));
        // After the refusal the header keeps the locally saved name.
        assertEquals("本地名", text(home, R.id.mUserNameTV));
    }

    @Test
    public void loggedOutShowsTheLoginLayoutAndTheHeadOpensLogin() {
        // No Jobs.login call is made first, so the header starts in its logged-out state.
        HomeTabActivity home = Jobs.start(HomeTabActivity.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.mLoginLayoutRL).getVisibility());
        assertEquals("", text(home, R.id.mUserNameTV));
        home.findViewById(R.id.mUserHeadIV).performClick();
        Jobs.started(home, LoginActivity.class);
        // Both the avatar and the login button must start LoginActivity.
        home.findViewById(R.id.login_btn).performClick();
        Jobs.started(home, LoginActivity.class);
    }
}
