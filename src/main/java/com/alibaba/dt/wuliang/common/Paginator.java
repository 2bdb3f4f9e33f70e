package com.alibaba.dt.wuliang.common;

import lombok.Data;

/**
 * 分页请求
 *
 * @param <T> 排序字段的类型
 */
@Data
public class Paginator<T> {
    /**
     * 当前页, 从1开始
     */
    private Integer currentPage = 1;
    /**
     * 每页条数
     */
    private Integer pageSize = 10;
    /**
     * 排序字段
     */
    private T orderBy;
}
