package com.alibaba.dt.wuliang.common.entity.transport;

import lombok.Data;

/**
 * 代理信息
 */
@Data
public class ProxyInfo {
    private String proxyIp;
    private Integer proxyPort;
    private String proxyUserName;
    private String proxyPassword;
}
