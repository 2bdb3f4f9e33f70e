/*
 * One page of results of any type, with its page number, page size and the overall total.
 */
package com.alibaba.dt.wuliang.common;

import java.util.List;

import lombok.Data;

/**
 * 分页结果
 */
@Data
public class PaginatedResult<T> {
    private List<T> data;
    private Integer currentPage;
    private Integer pageSize;
    private Long total;
}
