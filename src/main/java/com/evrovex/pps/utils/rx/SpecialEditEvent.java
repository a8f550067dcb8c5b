/*
 * Holds one SpecialEntity.SetListBean in a public field set by the constructor.
 */
package com.evrovex.pps.utils.rx;

import com.evrovex.pps.network.entity.SpecialEntity;

public class SpecialEditEvent {
    public SpecialEntity.SetListBean setBean;

    public SpecialEditEvent(SpecialEntity.SetListBean setBean) {
        this.setBean = setBean;
    }
}
