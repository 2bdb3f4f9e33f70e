package com.alibaba.dt.wuliang.common.entity.transport;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 对象存储中转区配置
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OssTransportConfig extends TransportConfig {
    private String bucket;
    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * 上传路径是否按时间格式化
     */
    private Boolean needFormatPath;
    /**
     * 对象路径
     */
    private String path;
}
