/*
 * Adds paging to the common request. When the caller sets nothing, it asks for page 1 with 10
 * items.
 */
package com.alibaba.dt.wuliang.common;

import com.alibaba.dt.wuliang.common.session.AliyunCommonRequest;

import lombok.Data;

/**
 * 带分页的请求
 */
@Data
public class AliyunPaginatorCommonRequest extends AliyunCommonRequest {
    private Integer currentPage = 1;
    private Integer pageSize = 10;
}
