package com.alibaba.dt.wuliang.core.common;

/**
 * 容器与本地执行的目录约定: {base}/{sdfJobId}_{instanceId}/{step}/{taskName}
 */
public class K8sConfig {
    /**
     * 临时数据目录 (容器内为 /home/admin/temp; 在容器外运行时由系统属性 dt.tmp.data.dir 指定)
     */
    public static final String TMP_DATA_DIR = System.getProperty("dt.tmp.data.dir", "/home/admin/temp");
    /**
     * 容器内运行的用户
     */
    public static final Long DEFAULT_IMAGE_UID = 1000L;
    /**
     * S3/MinIO 服务默认端口
     */
    public static final Integer DEFAULT_S3_PORT = 9000;

    private static final String JOB_PATH_FORMAT = "%s/%s_%s";
    private static final String STEP_PATH_FORMAT = "%s/%s";
    private static final String TASK_STEP_PATH_FORMAT = "%s/%s/%s";

    public static String getJobOutputPath(String basePath, Long sdfJobId, Long instanceId) {
        return String.format(JOB_PATH_FORMAT, basePath, sdfJobId, instanceId);
    }

    public static String getStepPath(String jobPath, Integer step) {
        return String.format(STEP_PATH_FORMAT, jobPath, step);
    }

    public static String getTaskStepOutputPath(String jobPath, String step, String taskName) {
        return String.format(TASK_STEP_PATH_FORMAT, jobPath, step, taskName);
    }
}
