package com.alibaba.dt.wuliang.common.entity.task;

import java.util.List;

/**
 * 任务状态回调服务
 */
public interface TaskCallBackService {
    /**
     * 更新任务步骤进度
     */
    void updateTaskProgress(String taskName, Integer step, Double progress);

    /**
     * 更新任务步骤执行结果
     */
    void updateTaskAttemptResult(String taskName, Integer step, Integer result, String tips);

    /**
     * 更新任务步骤对应的外部实例ID
     */
    void updateTaskAttemptInstanceId(String taskName, Integer step, String instanceId);

    /**
     * 获取某作业某步骤已成功的分片
     */
    List<String> getSuccessAttempt(Long ssJobId, Integer step);
}
