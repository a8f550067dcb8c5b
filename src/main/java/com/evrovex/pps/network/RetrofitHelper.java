/*
 * Hands out API service objects, each built by the inherited createApi from a service interface
 * class and a base URL. The getters are static and the class keeps no fields, so callers may use
 * them in any order. The nine services are split across three base URLs.
 */
package com.evrovex.pps.network;

import com.evrovex.library.common.network.BaseRetrofitHelper;
import com.evrovex.pps.network.api.CampaignService;
import com.evrovex.pps.network.api.CareService;
import com.evrovex.pps.network.api.CommentService;
import com.evrovex.pps.network.api.LekuAdService;
import com.evrovex.pps.network.api.PPSService;
import com.evrovex.pps.network.api.SearchService;
import com.evrovex.pps.network.api.SpecialService;
import com.evrovex.pps.network.api.TemplateService;
import com.evrovex.pps.network.api.ThemeService;

/**
 * Adds no state of its own, so whether repeated calls return a shared instance is decided by
 * createApi.
 */
public class RetrofitHelper extends BaseRetrofitHelper {

    /**
     * The first four getters repeat one base URL string, so moving that host means editing all
     * four.
     */
    public static PPSService getPPSServiceApi() {
        return createApi(PPSService.class, "http://pic.appserver.example/");
    }

    public static SearchService getSearchApi() {
        return createApi(SearchService.class, "http://pic.appserver.example/");
    }

    public static ThemeService getThemeApi() {
        return createApi(ThemeService.class, "http://pic.appserver.example/");
    }

    public static SpecialService getSpecialApi() {
        return createApi(SpecialService.class, "http://pic.appserver.example/");
    }

    /**
     * These four share a second base URL, separate from the one above.
     */
    public static CampaignService getCampaignApi() {
        return createApi(CampaignService.class, "http://community.appserver.example/");
    }

    public static CareService getCareApi() {
        return createApi(CareService.class, "http://community.appserver.example/");
    }

    public static TemplateService getTemplateApi() {
        return createApi(TemplateService.class, "http://community.appserver.example/");
    }

    public static CommentService getCommentApi() {
        return createApi(CommentService.class, "http://community.appserver.example/");
    }

    /**
     * Only this getter targets a numeric IP address rather than a host name.
     */
    public static LekuAdService getLekuAdService() {
        return createApi(LekuAdService.class, "http://203.0.113.12/");
    }
}
