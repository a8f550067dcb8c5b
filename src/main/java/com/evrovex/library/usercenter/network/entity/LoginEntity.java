/*
 * Login response: a status code, a message and the member record in mem, which ThirdLoginFragment
 * stores when busCode is "0".
 */
package com.evrovex.library.usercenter.network.entity;

import android.support.annotation.Keep;

@Keep
public class LoginEntity {

    public String busCode;
    public String busMsg;
    public DataBean mem;

    @Keep
    public static class DataBean {
        public String userId;
        public String userImg;
        public String memDes;
        public String sex;
        public String userName;
        public String userSign;
    }
}
