package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import lombok.Data;

/**
 * 排名请求
 */
@Data
public class RankRequest extends TaskRequest {
    /**
     * 排名的目标列
     */
    private String targetColumn;
    /**
     * 输入数据连接
     */
    private Connection connection;
}
