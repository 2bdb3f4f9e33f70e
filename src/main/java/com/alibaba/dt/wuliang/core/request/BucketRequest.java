/*
 * Task request for splitting data into a set number of buckets by hashing one or more columns,
 * optionally through a supplied data connection.
 */
package com.alibaba.dt.wuliang.core.request;

import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import java.util.List;

import lombok.Data;

@Data
public class BucketRequest extends TaskRequest {
    // 用来分桶的字段名称
    private String hashColumn;

    // 用来分桶的字段名称List, 顺序重要
    private List<String> hashColumnList;

    // 总共分多少桶
    private Integer bucketsNum;

    // 是否使用DATA_SOURCE_CONF
    private Boolean useConnection;
    // 数据连接DATA_SOURCE_CONF
    private Connection connection;
}
