/*
 * Event that carries the whole updated post, not just its id or a single count.
 */
package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.LobbyCareEntity;

/**
 * A comment was added to a post; bean is the post with its new counts.
 */
public class CommentSuccessEvent {
    public LobbyCareEntity.DynamicListBean bean;

    public CommentSuccessEvent(LobbyCareEntity.DynamicListBean bean) {
        this.bean = bean;
    }
}
