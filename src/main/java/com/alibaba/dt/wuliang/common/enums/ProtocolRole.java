package com.alibaba.dt.wuliang.common.enums;

/**
 * 协议中的角色
 */
public enum ProtocolRole {
    RECEIVER,
    SENDER
}
