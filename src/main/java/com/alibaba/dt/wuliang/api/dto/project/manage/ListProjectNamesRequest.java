/*
 * Adds a projectName field to the paged request it extends; the page defaults come from the
 * parent.
 */
package com.alibaba.dt.wuliang.api.dto.project.manage;

import com.alibaba.dt.wuliang.common.AliyunPaginatorCommonRequest;

import lombok.Data;

/**
 * 列出项目名称
 */
@Data
public class ListProjectNamesRequest extends AliyunPaginatorCommonRequest {
    private String projectName;
}
