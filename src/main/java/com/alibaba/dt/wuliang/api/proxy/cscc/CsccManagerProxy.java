/*
 * Declares the setup and lookup calls for the cross-domain component: initialisation, an info
 * query, and creating or replacing a download public key.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.system.CsccInfoRequest;
import com.alibaba.dt.wuliang.api.dto.system.CsccInfoResponse;
import com.alibaba.dt.wuliang.api.dto.system.CsccInitRequest;
import com.alibaba.dt.wuliang.api.dto.system.CsccInitResponse;
import com.alibaba.dt.wuliang.api.dto.system.PubKeyInitRequest;
import com.alibaba.dt.wuliang.common.RCode;
import com.alibaba.dt.wuliang.common.WuliangException;

public interface CsccManagerProxy {
    /**
     * Declares no checked exception, unlike getCsccInfo.
     */
    RCode<CsccInitResponse> init(CsccInitRequest request);

    /**
     * 获取csccDO的相关信息
     */
    RCode<CsccInfoResponse> getCsccInfo(CsccInfoRequest request) throws WuliangException;

    /**
     * One call covers both first creation and replacement of the key.
     */
    RCode<Boolean> initOrUpdateDownloadPubKey(PubKeyInitRequest request);
}
