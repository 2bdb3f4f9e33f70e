/*
 * Holds two proxy endpoints, each with its own type and IP: one with a schedule port and one with
 * a transport port.
 */
package com.alibaba.dt.wuliang.common.entity;

import com.alibaba.dt.wuliang.common.enums.ProxyTypeEnum;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class CsccProxy {
    private ProxyTypeEnum proxyType;
    private String proxyIp;
    private String schedulePort;
    private ProxyTypeEnum transportProxyType;
    private String transportProxyIp;
    private String transportPort;
}
