/*
 * Base URLs for the main server and the user endpoints, both set to one address.
 */
package com.evrovex.library.usercenter;

public class Constants {

    //主服务器URL地址
    public static final String SERVER_BASE_URL = "http://api.example/";

    //用户相关
    public static final String USER_BASE_URL = "http://api.example/";
}
