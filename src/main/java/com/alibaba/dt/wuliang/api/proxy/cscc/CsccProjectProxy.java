/*
 * Declares a paged fetch of project names, with the request carrying the query and a
 * PaginatedResult returned inside an RCode.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.project.manage.ListProjectNamesRequest;
import com.alibaba.dt.wuliang.api.dto.project.manage.ProjectNameDto;
import com.alibaba.dt.wuliang.common.PaginatedResult;
import com.alibaba.dt.wuliang.common.RCode;

public interface CsccProjectProxy {

    /**
     * 拉取项目列表
     */
    RCode<PaginatedResult<ProjectNameDto>> listNames(ListProjectNamesRequest request);
}
