/*
 * Settings for one load run, read by the load executors: file paths, starting index, expected row
 * count, column lists, index and mapping names, and the progress callback with its task and step.
 * Lombok @Data generates the accessors.
 */
package com.alibaba.dt.wuliang.core.loader.executor;

import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;

import java.util.List;

import lombok.Data;

@Data
public class LoadContext {

    private String outputPath;

    private String initPath;

    private Long start;

    private Long count;

    private List<String> idColumns;

    private List<String> appendColumns;

    private List<String> sendColumns;

    private List<String> symmetricEncColumns;

    private String indexName;

    private String mappingName;

    private TaskCallBackService taskCallBackService;

    private Integer currentStep;

    private String taskName;
}
