/*
 * Runs one task as its own process. It reads the task's config, creates and initializes the
 * engine, then turns each subtask into a request and executes it in the order the subtask tree's
 * map yields them. Every successful step leaves an empty marker file in an attempts directory.
 * AttemptFiles, which is also the engine's callback service, reads those markers, so split
 * processes of the same job can see who has finished a step. On failure the process writes
 * jobError, closes the engine and rethrows; lastStep holds the most recent completed step.
 */
package com.alibaba.dt.wuliang.region.service.impl.execute;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.engine.Engine;
import com.alibaba.dt.wuliang.common.entity.task.SubTask;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskInitConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskCallBackService;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.common.SrChildConfig;
import com.alibaba.dt.wuliang.core.tool.WuliangConfigUtils;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;
import com.alibaba.dt.wuliang.protocol.task.subtask.RequestSubTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每个任务的子进程入口: 读取任务目录下的 conf/wuliang.config, 用其中的引擎配置创建引擎, 按步骤执行子任务树.
 * 参数: 任务目录 (SrChildConfig.workDir, 即 .../sr-child/{job}/{task}).
 * 每步成功后在 {任务目录}/../attempts/{ssJobId}/{step}/ 下记下任务名; 同一作业的各分片据此等待上一步完成.
 */
public class SrChild {
    private static final Logger LOG = LoggerFactory.getLogger(SrChild.class);
    private static final String ATTEMPT_DIR = "attempts";

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            throw new IllegalArgumentException("usage: SrChild <task work dir>");
        }
        File workDir = new File(args[0]);
        // The cast selects the String overload of createFsTool for the null argument; this tool
        // then reads the config file.
        FsTool fsTool = FsToolFactory.createFsTool((String) null);
        // The config is read from {workDir}/{CONFIG_PATH}/{CONFIG_FILE}.
        SubTaskInitConfig config = WuliangConfigUtils.buildConfig(fsTool,
            new File(new File(workDir, SrChildConfig.CONFIG_PATH), SrChildConfig.CONFIG_FILE).getPath());

        Engine engine = EngineProxy.createInstance(config.getEngineConfig(), config.getSubTaskRuntimeConfig());
        // The attempts directory sits beside the task directories, so for .../sr-child/job1/task3
        // it is .../sr-child/job1/attempts and is shared by every task of job1.
        AttemptFiles attempts = new AttemptFiles(new File(workDir.getParentFile(), ATTEMPT_DIR));
        // The same object later writes the success markers, so its getSuccessAttempt sees what
        // this process records.
        engine.setTaskCallbackService(attempts);
        engine.init();
        engine.setOutputConnection(config.getOutputConnection());

        // Steps run in the iteration order of the tree's subtask map, copied into a list first.
        List<SubTask> subTasks = new ArrayList<>(config.getSubTaskTree().getSubTasks().values());
        for (SubTask subTask : subTasks) {
            // The context is filled before toTaskRequest copies it onto the request, because
            // recordSuccess later reads the task name from it.
            fillContext(subTask.getSubTaskContext(), config);
            TaskRequest request;
            try {
                // Every subtask must be a RequestSubTask; any other kind fails with
                // ClassCastException and takes the failure path below.
                request = ((RequestSubTask<?>) subTask).toTaskRequest(config.getSpecs());
                LOG.info("Run step {} {}", request.getStep(), request.getSubTaskType());
                // A false result becomes an exception, so it takes the same failure path as a
                // thrown error.
                if (!engine.execute(request)) {
                    throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Step " + request.getStep() + " failed");
                }
            } catch (Exception e) {
                // A WuliangException contributes its error message, any other exception its
                // toString text.
                String error = e instanceof WuliangException ? ((WuliangException) e).getErrorMsg() : String.valueOf(e);
                Files.write(new File(workDir, "jobError").toPath(), error.getBytes(StandardCharsets.UTF_8));
                // Closed here because the close after the loop is not reached when the exception
                // is rethrown.
                engine.close();
                throw e;
            }
            // Reached only after a successful execute, so a marker for a step exists only if this
            // task completed it.
            attempts.recordSuccess(config.getSsJobId(), request.getStep(), request.getSubTaskContext().getTaskName());
            // Overwritten on each step, so after a failure it names the last step that succeeded.
            Files.write(new File(workDir, "lastStep").toPath(), String.valueOf(request.getStep()).getBytes(StandardCharsets.UTF_8));
        }
        engine.close();
    }

    /**
     * 子任务上下文中未给出的作业信息取自作业配置
     */
    private static void fillContext(SubTaskContext context, SubTaskInitConfig config) {
        // Each field is filled only when null, so values given in the subtask's own context take
        // precedence over the job config.
        if (context.getTaskName() == null) {
            context.setTaskName(config.getTaskName());
        }
        if (context.getSdfJobId() == null) {
            context.setSdfJobId(config.getSdfJobId());
        }
        if (context.getSsJobId() == null) {
            context.setSsJobId(config.getSsJobId());
        }
        if (context.getInstanceId() == null) {
            context.setInstanceId(config.getInstanceId());
        }
        if (context.getInputSplit() == null) {
            context.setInputSplit(config.getInputSplit());
        }
        if (context.getLocationPath() == null) {
            context.setLocationPath(config.getSubTaskTree().getLocationPath());
        }
    }

    /**
     * 任务状态记录在本机目录中, 同一作业的各分片进程共用
     */
    static class AttemptFiles implements TaskCallBackService {
        private final File dir;

        AttemptFiles(File dir) {
            this.dir = dir;
        }

        void recordSuccess(Long ssJobId, Integer step, String taskName) throws IOException {
            // The marker path is {dir}/{ssJobId}/{step}/{taskName}; for ssJobId 42, step 3 and
            // task t1 it is attempts/42/3/t1.
            File stepDir = new File(new File(dir, String.valueOf(ssJobId)), String.valueOf(step));
            stepDir.mkdirs();
            // The file is empty; its name alone records the success, and writing it again for the
            // same task changes nothing.
            Files.write(new File(stepDir, taskName).toPath(), new byte[0]);
        }

        @Override
        public void updateTaskProgress(String taskName, Integer step, Double progress) {
            // Progress, results and instance ids are only logged, not persisted; only
            // recordSuccess writes anything.
            LOG.info("Task {} step {} progress {}", taskName, step, progress);
        }

        @Override
        public void updateTaskAttemptResult(String taskName, Integer step, Integer result, String tips) {
            LOG.info("Task {} step {} result {} {}", taskName, step, result, tips);
        }

        @Override
        public void updateTaskAttemptInstanceId(String taskName, Integer step, String instanceId) {
            LOG.info("Task {} step {} instance {}", taskName, step, instanceId);
        }

        @Override
        public List<String> getSuccessAttempt(Long ssJobId, Integer step) {
            // list returns null while no task has recorded this step yet, which becomes an empty
            // list; names come back in no guaranteed order.
            String[] names = new File(new File(dir, String.valueOf(ssJobId)), String.valueOf(step)).list();
            return names == null ? new ArrayList<>() : Arrays.asList(names);
        }
    }
}
