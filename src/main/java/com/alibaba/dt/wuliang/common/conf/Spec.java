/*
 * Declares what a spec exposes: image id and version, crypto suite, an online flag and a setter
 * for the message count.
 */
package com.alibaba.dt.wuliang.common.conf;

import com.alibaba.dt.wuliang.common.enums.CryptoSuitEnum;

public interface Spec {
    void setMsgCount(Long count);

    String getImageId();

    String getImageVersion();

    CryptoSuitEnum getCryptoSuitEnum();


    /**
     * @return 是否在线
     */
    boolean online();

}
