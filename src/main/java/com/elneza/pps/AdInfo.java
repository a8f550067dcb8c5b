/*
 * Plain holder for the ad slot id, the app id, a tag and the Context. ExitDialog fills one of
 * these before passing a feed ad to ttAdUtils.bindData. Each setter stores its value as given.
 */
package com.elneza.pps;

import android.content.Context;

public class AdInfo {
    String adv;
    String posId;
    String tag;
    Context mContext;

    public void setAdv(String adv) {
        this.adv = adv;
    }

    public String getAdv() {
        return adv;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public Context getmContext() {
        return mContext;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public String getPosId() {

        return posId;
    }
}
