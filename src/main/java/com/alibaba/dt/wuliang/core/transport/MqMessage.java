package com.alibaba.dt.wuliang.core.transport;

import lombok.Data;

/**
 * 消息队列中的一条消息: key 为文件名或结束标记, message 为正文
 */
@Data
public class MqMessage {
    private String key;
    private String message;
}
