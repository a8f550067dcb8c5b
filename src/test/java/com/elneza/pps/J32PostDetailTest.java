/*
 * Exercises the post detail page with posts that the test seeds into the stub state, passing the
 * same kind of bean the lobby list passes. post adds a post and n comments under the state lock
 * and returns a matching DynamicListBean; open starts the page with that bean and is_comment set
 * to false. Rows are read through row, which scrolls first so a holder exists, and commented and
 * sent check the stub's comments and request log after each action. The tests cover praising and
 * commenting, loading comments ten at a time until a short page, and the refusals for empty text
 * and a logged-out user.
 */
package com.elneza.pps;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.pps.R;
import com.evrovex.pps.activity.TrendsDetailActivity;
import com.evrovex.pps.network.entity.LobbyCareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J32 Post detail: TrendsDetailActivity comments pages, praise, add a comment. */
@RunWith(RobolectricTestRunner.class)
public class J32PostDetailTest {

    /** A new post of u1002 in theme th3 with n comments, as the bean LobbyCareFragment passes for it. */
    private static LobbyCareEntity.DynamicListBean post(int n) {
        State st = StubServer.state();
        State.Post p = new State.Post();
        // nanoTime makes each post id unique, so comments and praises left by earlier tests never
        // match this post.
        p.did = "d-j32-" + System.nanoTime();
        p.themeid = "th3";
        p.userId = "u1002";
        p.content = "post " + p.did;
        p.img = "http://res.appserver.example/pic/photo_blue.png";
        p.addtime = System.currentTimeMillis();
        synchronized (st) {
            st.posts.add(p);
            for (int i = 0; i < n; i++) {
                State.Comment c = new State.Comment();
                c.cid = p.did + "-c" + i;
                c.did = p.did;
                c.userId = "u1002";
                c.type = "theme";
                c.content = "comment " + i;
                // Each comment is one millisecond later than the one before, giving the comments a
                // strict order by addtime.
                c.addtime = p.addtime + i;
                st.comments.add(c);
            }
        }
        LobbyCareEntity.DynamicListBean bean = new LobbyCareEntity.DynamicListBean();
        bean.dynamicid = p.did;
        bean.themeid = p.themeid;
        bean.themename = "美食";
        bean.userid = p.userId;
        bean.username = "小蓝";
        bean.content = p.content;
        bean.img = p.img;
        bean.addtime = p.addtime;
        // comnum has to equal n because the page shows it as the comment count; the first test
        // expects it to go from 1 to 2.
        bean.comnum = n;
        return bean;
    }

    private static TrendsDetailActivity open(LobbyCareEntity.DynamicListBean bean) {
        return Jobs.start(TrendsDetailActivity.class, new Intent().putExtra("trends_bean", bean).putExtra("is_comment", false));
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes layout bind the target row; a position off screen would otherwise
        // never get a holder.
        list.scrollToPosition(position);
        Jobs.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean commented(String did, String content) {
        synchronized (StubServer.state()) {
            for (State.Comment c : StubServer.state().comments) {
                if (c.did.equals(did) && c.content.equals(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sent(int from, String suffix) {
        synchronized (StubServer.state().log) {
            for (State.Request r : StubServer.state().log.subList(from, StubServer.state().log.size())) {
                if (r.path.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void showsCommentsPraisesAndAddsAComment() {
        Jobs.login("u1001", "小橙");
        LobbyCareEntity.DynamicListBean bean = post(1);
        TrendsDetailActivity page = open(bean);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mRecyclerView);
        // The list holds three items plus one per loaded comment: the post head is at position 1,
        // comments start at 2, and there is one item before the head and one after the comments.
        // For one comment that is 1 + 3 = 4 items.
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 4);
        View head = row(list, 1);
        assertEquals(bean.content, text(head, R.id.tv_content));
        assertEquals("comment 0", text(row(list, 2), R.id.tv_content));

        head.findViewById(R.id.iv_praise).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("点赞成功"));
        assertTrue(StubServer.state().praises.contains(new State.Link("u1001", "dynamic", bean.dynamicid)));
        // The praise count shown in the head rises from zero to 1 after the server accepts.
        assertEquals("1", text(head, R.id.tv_praise_count));

        ((EditText) page.findViewById(R.id.et_content)).setText("  好看的拼图 ");
        page.findViewById(R.id.rl_complete).performClick();
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertTrue(commented(bean.dynamicid, "好看的拼图"));
        // The new comment takes position 2, ahead of the older one, and the head's comment count
        // goes from the bean's 1 to 2.
        assertEquals("好看的拼图", text(row(list, 2), R.id.tv_content));
        assertEquals("2", text(head, R.id.tv_comment_count));
        assertEquals("", text(page.getWindow().getDecorView(), R.id.et_content));
    }

    @Test
    public void commentsComeInPagesUntilAShortPage() {
        // Twelve comments with pages of ten: the first load gives 10 + 3 = 13 items, and the
        // request asked for a count of 10.
        TrendsDetailActivity page = open(post(12));
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mRecyclerView);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("10", StubServer.state().last("community/comm_list.do").fields.get("count"));
        // Scrolling near the end loads page 2, which returns the remaining 2, giving 15 items.
        list.smoothScrollToPosition(12);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("2", StubServer.state().last("community/comm_list.do").fields.get("page"));
        // Page 2 returned fewer rows than the count of 10, so scrolling to the end must send no
        // further request, and the last item (position 14) reads that there is no more.
        int asked = StubServer.state().log.size();
        list.smoothScrollToPosition(14);
        Jobs.settle(300);
        assertEquals("没有更多了", ((TextView) ((ViewGroup) row(list, 14)).getChildAt(0)).getText().toString());
        assertFalse(sent(asked, "comm_list.do"));
    }

    @Test
    public void emptyCommentIsKeptAndLoggedOutPraiseAndCommentAreRefused() {
        // The stub session is cleared before opening, so the whole test runs logged out.
        StubServer.state().session = null;
        LobbyCareEntity.DynamicListBean bean = post(0);
        TrendsDetailActivity page = open(bean);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.mRecyclerView);
        View head = row(list, 1);
        int asked = StubServer.state().log.size();
        // With the box empty, the page refuses with a toast and sends no add_comm request.
        page.findViewById(R.id.rl_complete).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        Jobs.settle(100);
        assertFalse(sent(asked, "add_comm.do"));

        head.findViewById(R.id.iv_praise).performClick();
        // The praise is shown as 1 at once and goes back to 0 once the server refuses the
        // logged-out user.
        assertEquals("1", text(head, R.id.tv_praise_count));
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertEquals("0", text(head, R.id.tv_praise_count));

        // Reset so the wait below can match only a toast from the comment attempt, not the one
        // left by the praise.
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.et_content)).setText("匿名评论");
        page.findViewById(R.id.rl_complete).performClick();
        Jobs.waitFor(() -> ShadowToast.showedToast("请先登录"));
        assertFalse(commented(bean.dynamicid, "匿名评论"));
        // Three items, the count for zero comments, shows the refused comment was not added to the
        // list either.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
