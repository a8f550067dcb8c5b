/*
 * Status code and message, plus a list in commList. Each entry has string fields, a long addTime
 * and a boolean isSelect.
 */
package com.evrovex.library.usercenter.network.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class UserCommentEntity {

    public String busCode;
    public String busMsg;
    public List<DataBean> commList;

    @Keep
    public static class DataBean {
        public String reid;
        public String retp;
        public String rePic;
        public String content;
        public long addTime;
        public String cid;
        public String reTitle;
        public boolean isSelect;
        public String reAuthor;
    }
}
