package com.alibaba.dt.wuliang.core.spec.ot;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;

/**
 * OT spec that keeps every BaseSpec field except the message count.
 */
public class InkpOtSpec extends BaseSpec implements Serializable {
    /**
     * Overridden as a no-op, so the count stays at whatever BaseSpec defaults to.
     */
    @Override
    public void setMsgCount(Long msgCount) {
        // the message count is ignored for this spec
    }
}
