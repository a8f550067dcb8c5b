/*
 * Album list of a user: each SetListBean is one album with its id, name, cover, work count and
 * like count.
 */
package com.evrovex.pps.network.entity;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * A user's albums.
 */
@Keep
public class SpecialEntity {

    public String busCode;
    public String busMsg;
    public List<SetListBean> setList;

    @Keep
    public static class SetListBean implements Serializable {
        public String setid;
        public String setname;
        public String coverimg;
        /**
         * ispublic and isdefault are strings here, not booleans, so they are compared as text.
         */
        public String ispublic;
        public String isdefault;
        public int mouldnum;
        public int praisenum;
    }
}
