package com.alibaba.dt.wuliang.api.proxy.lscc;

import com.alibaba.dt.wuliang.api.dto.online.BaseOnlineRequest;
import com.alibaba.dt.wuliang.api.dto.online.BaseOnlineResponse;
import com.alibaba.dt.wuliang.common.RCode;
import com.alibaba.dt.wuliang.common.WuliangException;

/**
 * 在线联邦计算代理接口
 * 用于对外提供在线联邦计算服务
 */
public interface LsccOnlineProxy {

    /**
     * 通用的在线请求处理接口
     * Client侧调用该方法，发起在线计算请求
     * Server侧调用该方法，处理在线计算请求
     */
    RCode<BaseOnlineResponse> doRequest(BaseOnlineRequest request) throws WuliangException;
}
