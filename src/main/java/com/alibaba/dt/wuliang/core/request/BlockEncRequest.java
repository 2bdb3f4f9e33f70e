package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

/**
 * 分块对称加密请求
 */
@Data
public class BlockEncRequest extends TaskRequest {
    /**
     * 待加密文件所在的步骤
     */
    private Integer encFileStep;
    /**
     * 加密模式
     */
    private Integer mode;
    /**
     * 密钥
     */
    private String key;
    /**
     * 初始向量, 为空时由密钥导出
     */
    private String iv;
}
