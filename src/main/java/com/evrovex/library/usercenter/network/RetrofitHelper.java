/*
 * Builds the UserApi service for the user server's base URL through the shared helper's createApi.
 */
package com.evrovex.library.usercenter.network;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.library.usercenter.Constants;

public class RetrofitHelper extends BaseRetrofitHelper {

    public static UserApi getUserApi() {
        return createApi(UserApi.class, Constants.USER_BASE_URL);
    }
}
