/*
 * An event passing one ThemeDynamicEntity.DataBean to its receivers; the constructor stores the
 * given reference in the public field.
 */
package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.ThemeDynamicEntity;

/**
 * A comment was added to a theme post; bean is the post with its new counts.
 */
public class ThemeCommentSuccessEvent {
    public ThemeDynamicEntity.DataBean bean;

    public ThemeCommentSuccessEvent(ThemeDynamicEntity.DataBean bean) {
        this.bean = bean;
    }
}
