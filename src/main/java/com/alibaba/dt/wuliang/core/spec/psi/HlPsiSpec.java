/*
 * Adds a single message bit length setting to BaseSpec, which defaults to 128 until a caller sets
 * another value, null included.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;

public class HlPsiSpec extends BaseSpec implements Serializable {
    private Integer messageBitLength = 128;

    public Integer getMessageBitLength() {
        return messageBitLength;
    }

    public void setMessageBitLength(Integer messageBitLength) {
        this.messageBitLength = messageBitLength;
    }
}
