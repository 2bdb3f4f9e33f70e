/*
 * Names the two kinds of body a transport message carries.
 */
package com.alibaba.dt.wuliang.core.transport.entity;

/**
 * 传输消息正文的类型
 */
public enum MessageType {
    STRING,
    SUB_TASK
}
