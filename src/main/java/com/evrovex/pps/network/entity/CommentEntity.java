/*
 * Each commList entry is one comment: the author's memcode, memname and memimg, a long addtime,
 * and an ispraise flag.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Comments of a post, one page.
 */
@Keep
public class CommentEntity {

    public String busCode;
    public String busMsg;
    public List<CommListBean> commList;

    @Keep
    public static class CommListBean {
        public String cid;
        public String content;
        public String memcode;
        public String memname;
        public String memimg;
        public long addtime;
        public boolean ispraise;
    }
}
