package com.alibaba.dt.wuliang.common.entity.transport;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息队列中转区配置
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MqTransportConfig extends TransportConfig {
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String groupId;
    /**
     * 消息标签前缀
     */
    private String messageTag;
    /**
     * 本方接收的主题
     */
    private String myselfTopic;
    /**
     * 对方接收的主题
     */
    private String remoteTopic;
}
