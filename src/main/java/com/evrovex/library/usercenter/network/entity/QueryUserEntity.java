/*
 * Status code, message and one member record. In that record the two counts are parsed as ints and
 * the flag as a boolean, not as strings.
 */
package com.evrovex.library.usercenter.network.entity;

import android.support.annotation.Keep;

/**
 * 查看他人主页的详细信息 Entity
 */

@Keep
public class QueryUserEntity {

    public String busCode;
    public String busMsg;
    public DataBean mem;

    @Keep
    public static class DataBean {
        public String userId;
        public String userName;
        public String userImg;
        public int careNum;
        public int praiseNum;
        public boolean isCare;
        public String userSign;
    }
}
