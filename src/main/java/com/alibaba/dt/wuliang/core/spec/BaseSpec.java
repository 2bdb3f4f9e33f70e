/*
 * Holds the settings shared by every spec subclass and answers the Spec interface from them, while
 * Lombok's @Data supplies the remaining getters and setters.
 */
package com.alibaba.dt.wuliang.core.spec;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;
import lombok.Data;

@Data
public abstract class BaseSpec implements Spec {

    /**
     * 是否已上线
     */
    protected boolean online = false;

    protected CryptoSuitEnum cryptoSuitEnum;

    protected Long msgCount;

    protected String imageId;

    protected String imageVersion;


    @Override
    public void setMsgCount(Long msgCount) {
        this.msgCount = msgCount;
    }

    @Override
    public CryptoSuitEnum getCryptoSuitEnum() {
        // A spec that never had a crypto suite set reports OPT rather than null.
        if (this.cryptoSuitEnum == null) {
            return CryptoSuitEnum.OPT;
        }
        return this.cryptoSuitEnum;
    }

    @Override
    public boolean online() {
        return this.online;
    }
}
