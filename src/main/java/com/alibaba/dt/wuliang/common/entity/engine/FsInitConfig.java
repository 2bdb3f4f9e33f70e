/*
 * File system type plus the ip and port of its service.
 */
package com.alibaba.dt.wuliang.common.entity.engine;

import com.alibaba.dt.wuliang.common.enums.FsType;

import lombok.Data;

/**
 * 文件系统初始化配置: 本地文件系统, 或 S3/MinIO 服务地址
 */
@Data
public class FsInitConfig {
    private FsType fsType;
    private String ip;
    private Integer port;
}
