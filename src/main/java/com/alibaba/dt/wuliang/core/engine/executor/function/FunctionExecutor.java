/*
 * Base for step executors: subclasses implement execute, and this class supplies the shared path
 * layout for each sub-task's files. The job root comes from K8sConfig, built from engineTmpPath,
 * the job id and the instance id. Output lands at jobPath/step/taskName/outputSetUri, and the
 * step, init and set directories are shorter forms of the same prefix. The path methods read
 * engineTmpPath and fsTool from instance fields, so both must be set before any of them is called;
 * fsTool also performs every file creation, existence check and delete here. Lombok @Data
 * generates accessors for the instance fields, and task results go back through the optional
 * callback service.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.DebugLevel;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.engine.executor.callable.LocalOperator;
import com.alibaba.dt.wuliang.core.loader.Loader;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.schedule.LocalScheduleTool;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.Setter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Function 处理器，功能特性由实现提供
  * 此处只传递该Function执行中所需要的变量的路径信息等，细节可以在额外包装中实现
 * TaskRequest 描述了task信息：input path: 结果输出路径
 */
@Data
public abstract class FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(FunctionExecutor.class);
    protected EngineConfig engineConfig;
    /**
     * Format strings that match the layout built below: four segments for
     * jobPath/step/taskName/uri, three for the task directory, and two for a step or search
     * directory.
     */
    public final static String TASK_PATH_FORMAT = "%s/%s/%s/%s";
    public final static String TASK_DIR_FORMAT = "%s/%s/%s";
    protected final static String TASK_SEARCH_DIR_FORMAT = "%s/%s";

    /**
     * 需要提供日志跟踪能力
     * @param taskRequest 任务请求
     * @return 执行是否成功
     * @throws WuliangException 执行失败时抛出
     */
    public abstract boolean execute(TaskRequest taskRequest) throws WuliangException;

    /**
     * Deletes the task's step directory jobPath/step/taskName, the same directory taskOutputDir
     * builds; it returns true whenever fsTool.delete returns without throwing.
     */
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        String jobPath = jobPath(taskRequest.getSubTaskContext());
        String taskSplitOutputDir = String.format("%s/%s/%s", jobPath, taskRequest.getStep(),
                subTaskContext.getTaskName());
        LOG.info("taskSplitOutputDir {} ", taskSplitOutputDir);
        fsTool.delete(taskSplitOutputDir);
        return true;
    }

    /**
     * Reads the level from subTaskRuntimeConfig on each call, so that config must be set before
     * this is called.
     */
    public DebugLevel getDebugLevel() {
        return subTaskRuntimeConfig.getDebugLevel();
    }

    protected static final Integer WAIT_INTERVAL = 10 * 1000;

    public static String STEP_FORMAT = "%s/%s";
    protected static final String PSI_CACHE_PATH = "cache";

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes; the long literal makes the last multiplication run in
     * long arithmetic.
     */
    protected static final Long MEM_PER_FILE_SIZE = 100 * 1024 * 1024L;
    protected static final String NAME_SPLITTER = "_";
    protected static final String JOIN_EXECUTOR_NAME = "join_task";
    protected static final Integer DEFAULT_HANDLER_ID = 0;

    /**
     * Get task jobPath
     * @param subTaskContext 子任务上下文
     * @return job 输出根路径
     */
    public String jobPath(SubTaskContext subTaskContext) {
        // Every path method below starts from this root, so a change to engineTmpPath or to the
        // ids moves all of a job's files together.
        return K8sConfig.getJobOutputPath(engineTmpPath, subTaskContext.getSdfJobId(), subTaskContext.getInstanceId());
    }

    /**
     * Builds jobPath/<fsTool init dir>/taskName/outputSetUri; step is only checked for null and
     * does not appear in the path.
     */
    public String initPath(SubTaskContext subTaskContext, Integer step) throws WuliangException {
        if (step == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unknown step {}", step);
        }
        String jobPath = jobPath(subTaskContext);
        String taskOutputPath = String.format("%s/%s/%s/%s", jobPath, fsTool.getInitPath(), subTaskContext.getTaskName(),
                subTaskContext.getOutputSet().getUri());
        // Only the parent directory is created, and only when the path is missing; a creation
        // error is logged and the path is still returned, so a caller can receive a path whose
        // directory does not exist.
        if (!fsTool.fileExist(taskOutputPath)) {
            try {
                fsTool.createParentDir(taskOutputPath);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Create task init path {} error!", taskOutputPath);
            }
        }
        return taskOutputPath;
    }

    /**
     * Takes the step from the suffix after the last underscore in the set URI: "set_3" gives
     * jobPath/3, while "result" or "a_b" fails the integer parse and falls back to jobPath/init.
     */
    public String generateSetPath(String jobPath, SetLocation setLocation) {
        String inputUri = setLocation.getUri();
        String[] names = inputUri.split(NAME_SPLITTER);
        try {
            Integer step = Integer.valueOf(names[names.length - 1]);
            return String.format("%s/%s", jobPath, step);
        } catch (Exception e) {
            return String.format("%s/%s", jobPath, "init");
        }
    }

    /**
     * Returns jobPath/init in both branches, whatever the set location holds.
     */
    public String generateInitSetPath(String jobPath, SetLocation setLocation) {
        setLocation.getUri();
        try {
            String initStep = "init";
            return String.format("%s/%s", jobPath, initStep);
        } catch (Exception e) {
            return String.format("%s/%s", jobPath, "init");
        }
    }

    /**
     * Same layout as the parsing overload, but the step segment is given directly, e.g. step "2"
     * gives jobPath/2.
     */
    public String generateSetPath(String jobPath, String step) {
        String setDir = String.format("%s/%s", jobPath, step);
        return setDir;
    }

    //output 路径为 jobPath/step/TaskName/输出集uri，createFile 为 true 时创建该文件
    public String taskOutputPath(SubTaskContext subTaskContext, boolean createFile, Integer step) throws WuliangException {
        // A null step is rejected first so that no path with a literal "null" segment is built by
        // String.format.
        if (step == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unknown step {}", step);
        }
        String jobPath = jobPath(subTaskContext);
        String taskOutputPath = String.format("%s/%s/%s/%s", jobPath, step, subTaskContext.getTaskName(),
                subTaskContext.getOutputSet().getUri());
        if (createFile) {
            try {
                // Any failure from createFile, whatever its type, is rethrown as a
                // WuliangException that names the path.
                fsTool.createFile(taskOutputPath);
            } catch (Exception e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create local output file {} error !", taskOutputPath);
            }
        }
        return taskOutputPath;
    }

    /**
     * Like taskOutputPath but stops at the task directory jobPath/step/taskName; when createFile
     * is true, that directory path is what gets passed to fsTool.createFile.
     */
    public String taskOutputDir(SubTaskContext subTaskContext, boolean createFile, Integer step) throws WuliangException {
        if (step == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unknown step {}", step);
        }
        String jobPath = jobPath(subTaskContext);
        String taskOutputPath = String.format("%s/%s/%s", jobPath, step, subTaskContext.getTaskName());
        if (createFile) {
            try {
                fsTool.createFile(taskOutputPath);
            } catch (Exception e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create local output file {} error !", taskOutputPath);
            }
        }
        return taskOutputPath;
    }

    /**
     * Variant for a task other than the context's own, with the URI taken from locationMap by
     * step; the map must hold that step, otherwise get returns null and getUri throws
     * NullPointerException.
     */
    public String taskOutputPath(SubTaskContext subTaskContext, Map<Integer, SetLocation> locationMap, int step, String taskName, boolean createFile) throws WuliangException {
        String jobPath = jobPath(subTaskContext);
        String stepUri = locationMap.get(step).getUri();
        String taskOutputPath = String.format("%s/%s/%s/%s", jobPath, step, taskName, stepUri);
        if (createFile) {
            try {
                fsTool.createFile(taskOutputPath);
            } catch (Exception e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create local output file {} error !", taskOutputPath);
            }
        }
        return taskOutputPath;
    }

    /**
     * Joins with exactly one separator: ("a", "b") and ("a/", "b") both give "a/b", and a blank
     * path returns name alone.
     */
    protected static String formatPath(String path, String name) {
        return StringUtils.isBlank(path) ? name : (path.lastIndexOf("/") == path.length() - 1 ?
                path + name : path + "/" + name);
    }

    /**
     * Step-level directory jobPath/step, which holds the task directories of that step.
     */
    public String stepOutputPath( SubTaskContext subTaskContext, Integer step) throws WuliangException {
        if (step == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Unknown step {}", step);
        }
        String jobPath = jobPath(subTaskContext);
        return String.format(STEP_FORMAT, jobPath, step);
    }

    /**
     * Shortcut that always creates the output file, so it throws WuliangException when creation
     * fails.
     */
    public String taskOutputPath(SubTaskContext subTaskContext, Integer step) throws WuliangException {
        return taskOutputPath(subTaskContext, true, step);
    }

    /**
     * Reporting is best-effort: nothing is sent when no callback service is set, or when result or
     * tips is null.
     */
    protected void updateTaskStatus(String taskName, Integer step, Integer result, String tips) {
        if (this.taskCallBackService == null) {
            return;
        }
        if (result != null && tips != null) {
            this.taskCallBackService.updateTaskAttemptResult(taskName, step, result, tips);
        }
    }

    /**
     * Root of all job paths; jobPath reads it on each call.
     */
    protected String engineTmpPath;
    protected Loader outputLoader = null;
    /**
     * File-system access for the create, existence and delete steps; it must be set before those
     * methods run.
     */
    protected FsTool fsTool;
    protected LocalOperator localOperator;
    protected LocalScheduleTool localScheduleTool;
    @Setter
    protected Map<String, String> outputMappingKey = new HashMap<>();
    /**
     * Optional; when null, updateTaskStatus does nothing.
     */
    protected TaskCallBackService taskCallBackService;
    protected Connection outputConnection;
    /**
     * Source of the level returned by getDebugLevel.
     */
    protected SubTaskRuntimeConfig subTaskRuntimeConfig;

    public FunctionExecutor() {

    }
}
