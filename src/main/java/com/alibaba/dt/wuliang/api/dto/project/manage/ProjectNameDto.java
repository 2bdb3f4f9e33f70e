/*
 * Pairs a project's id with its name; Lombok generates the accessors.
 */
package com.alibaba.dt.wuliang.api.dto.project.manage;

import lombok.Data;

/**
 * 项目名称
 */
@Data
public class ProjectNameDto {
    private Long projectId;
    private String projectName;
}
