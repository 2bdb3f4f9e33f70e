package com.alibaba.dt.wuliang.common.entity.transport;

import com.alibaba.dt.wuliang.common.enums.TransportType;

import lombok.Data;

/**
 * 数据中转区配置基类; type 决定具体子类
 */
@Data
public class TransportConfig {
    /**
     * 中转区类型
     */
    private TransportType type;
    /**
     * 中转区标识
     */
    private String transportId;
    /**
     * gRPC 传输服务地址
     */
    private String serverHost;
    /**
     * gRPC 传输服务端口
     */
    private String serverPort;
    /**
     * 对方数据路径前缀
     */
    private String remotePrefix;
    /**
     * 本方数据路径前缀
     */
    private String localPrefix;
    /**
     * 代理信息
     */
    private ProxyInfo proxyInfo;
    /**
     * 是否经中转区转发
     */
    private Boolean isTransfer;
}
