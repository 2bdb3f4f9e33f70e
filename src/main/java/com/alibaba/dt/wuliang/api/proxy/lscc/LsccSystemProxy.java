/*
 * Declares system-level calls that return plain values rather than RCode and report failure by
 * throwing WuliangException.
 */
package com.alibaba.dt.wuliang.api.proxy.lscc;

import com.alibaba.dt.wuliang.common.WuliangException;

/**
 * 系统相关的代理接口
 * 用于对系统级服务提供接口
 */
public interface LsccSystemProxy {

    /**
     * 更新安全证书接口
     * 用于更新联邦计算所使用的安全证书等安全信息
     */
    boolean updateSecurityKey(String securityKey) throws WuliangException;

    /**
     * The key is looked up by both job id and participant id.
     */
    String getLastSecretKey(Long jobId, Long participantId) throws WuliangException;
}
