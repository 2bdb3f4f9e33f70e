/*
 * Runs sub-task steps against a filesystem from the engine config. execute records the step and
 * task name in thread-locals, clears this task's directory under the step, and for non-LOAD types
 * blocks until every split of the previous step has a success attempt. It then loads a
 * FunctionExecutor class by reflection from the sub-task type name and injects the engine's shared
 * FsTool, LocalOperator, schedule tool, output loader and mapping. The path helpers read the
 * thread-local step, so execute or setStep must run on the same thread before taskOutputPath or
 * initPath.
 */
package com.alibaba.dt.wuliang.core.engine.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.FsInitConfig;
import com.alibaba.dt.wuliang.common.entity.engine.LocalEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskRuntimeConfig;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.core.LoaderProxy;
import com.alibaba.dt.wuliang.core.common.K8sConfig;
import com.alibaba.dt.wuliang.core.engine.executor.callable.LocalOperator;
import com.alibaba.dt.wuliang.core.engine.executor.function.FunctionExecutor;
import com.alibaba.dt.wuliang.core.loader.Loader;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;
import com.alibaba.dt.wuliang.core.tool.schedule.LocalScheduleTool;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalEngine extends AbstractEngine {

    private static final Logger LOG = LoggerFactory.getLogger(LocalEngine.class);
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    private LocalEngineConfig localEngineConfig;
    /**
     * Four segments: job path, step number or init directory, task name, set URI.
     */
    public static final String TASK_PATH_FORMAT ="%s/%s/%s/%s";
    private static final String TASK_SEARCH_DIR_FORMAT ="%s/%s";
    /**
     * Joins a job path with a step number or the literal "init".
     */
    public static String STEP_FORMAT ="%s/%s";
    public static String TASK_FORMAT ="%s/%s/%s";
    /**
     * Base poll delay in milliseconds per split; waitLastStepOver multiplies it by the split
     * count, so 4 splits sleep 40 000 ms between checks.
     */
    private static final Integer WAIT_INTERVAL = 10000;
    private static final String NAME_SPLITTER = "_";

    private String engineTmpPath;

    private Loader outputLoader = null;
    private FsTool fsTool;
    private LocalOperator localOperator;
    private LocalScheduleTool localScheduleTool;
    /**
     * Starts as an empty map so executors receive a non-null mapping when the connection carries
     * none.
     */
    private Map<String, String> outputMappingKey = new HashMap<>();


    /**
     * Rejects any config that is not a LocalEngineConfig, then builds one FsTool and shares it
     * with the operator and schedule tool, so all of them work on the same filesystem.
     */
    public LocalEngine(EngineConfig engineConfig, SubTaskRuntimeConfig subTaskRuntimeConfig) {
        if(!(engineConfig instanceof LocalEngineConfig)){
            throw new UnsupportedOperationException("创建Local engine 失败");
        }

        this.localEngineConfig = (LocalEngineConfig)engineConfig;
        // The local base path serves as the executors' tmp path and as the root that jobPath
        // builds on.
        this.engineTmpPath = localEngineConfig.getLocalBasePath();
        this.subTaskRuntimeConfig = subTaskRuntimeConfig;

        FsInitConfig fsInitConfig = localEngineConfig.getFsInitConfig();
        this.fsTool = FsToolFactory.createFsTool(fsInitConfig);
        this.localOperator = new LocalOperator(fsTool);
        this.localScheduleTool =  new LocalScheduleTool(fsTool);
    }


    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {

        LOG.info("LocalEngine execute: taskRequest: {}", new Gson().toJson(taskRequest));
        this.createStepPath(taskRequest);

        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        LOG.info("subTaskContext in LocalEngine execute: {}", new Gson().toJson(subTaskContext));
        Integer currentStep = taskRequest.getStep();
        InputSplit inputSplit = subTaskContext.getInputSplit();
        Long ssJobId = subTaskContext.getSsJobId();
        SubTaskType subTaskType = taskRequest.getSubTaskType();

        // Thread-locals carry the step and task name to the path helpers on this thread without
        // passing them through every call.
        stepThreadLocal.set(currentStep);
        taskIdThreadLocal.set(subTaskContext.getTaskName());

        // LOAD and a null type skip the wait; every other type blocks on the previous step, e.g.
        // step 3 waits until step 2 has at least splitCount success attempts.
        if (subTaskType != null && !SubTaskType.LOAD.equals(subTaskType)) {
            waitLastStepOver(currentStep-1, ssJobId, inputSplit);
            LOG.info("Last step {} is down ,start execute step {} type {} ", currentStep-1, currentStep, taskRequest.getSubTaskType());
        }else {
            LOG.info("Subtask type {} skip wait", subTaskType);
        }

        // The executor class is resolved from the type name; a null result means no matching class
        // could be created.
        FunctionExecutor functionExecutor = createFunctionExecutor(taskRequest.getSubTaskType().getName());
        if (functionExecutor == null) {
            throw new UnsupportedOperationException("非法的task类型");
        }

        // The work directory is cleaned before execution so the step starts without leftovers from
        // an earlier attempt.
        functionExecutor.cleanWorkDir(taskRequest);
        return functionExecutor.execute(taskRequest);
    }

    /**
     * The job root is derived from the base path, the SDF job id and the instance id; every other
     * path in this class starts from it.
     */
    public String jobPath (SubTaskContext subTaskContext) {
        return  K8sConfig.getJobOutputPath(engineTmpPath, subTaskContext.getSdfJobId(), subTaskContext.getInstanceId());
    }

    public String initPath(SubTaskContext subTaskContext) throws WuliangException {

        // A step must be set on this thread, though the path itself uses the filesystem's init
        // directory rather than the step number.
        if(stepThreadLocal.get() == null){
            throw  new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Unknown step {}", stepThreadLocal.get());
        }

        String jobPath = jobPath(subTaskContext);
        //{jobPath}/{initPath}/{taskName}/{uri}
        String taskOutputPath = String.format(TASK_PATH_FORMAT, jobPath, fsTool.getInitPath(), subTaskContext.getTaskName(),
                subTaskContext.getOutputSet().getUri());
        // if not exist this file
        if (!fsTool.fileExist(taskOutputPath)) {
            // A failure to create the parent directory is only logged; the path is still returned.
            try {
                fsTool.createParentDir(taskOutputPath);
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Create task init path {} error!", taskOutputPath);
            }
        }

        return taskOutputPath;
    }

    //{jobPath}/{step}/{taskName}/{uri}
    public String taskOutputPath(SubTaskContext subTaskContext) throws WuliangException {
        return taskOutputPath(subTaskContext, true);
    }

    /**
     * With createFile true, the file is created at the computed path, and any failure becomes a
     * WuliangException carrying that path.
     */
    public String taskOutputPath(SubTaskContext subTaskContext, boolean createFile) throws WuliangException {

        if(stepThreadLocal.get() == null){
            throw  new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Unknown step {}", stepThreadLocal.get());
        }

        String jobPath = jobPath(subTaskContext);
        Integer step = stepThreadLocal.get();
        String taskOutputPath = String.format(TASK_PATH_FORMAT, jobPath, step, subTaskContext.getTaskName(),
                subTaskContext.getOutputSet().getUri());
        if (createFile) {
            try {
                fsTool.createFile(taskOutputPath);
            } catch (Exception e) {
                throw  new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Create local output file {} error !", taskOutputPath);
            }
        }
        return taskOutputPath;
    }


    /**
     * Takes the step and task name explicitly instead of from thread-locals; locationMap must hold
     * an entry for step, whose URI becomes the last segment.
     */
    public String taskOutputPath(SubTaskContext subTaskContext, Map<Integer, SetLocation> locationMap, int step, String taskName, boolean createFile) throws WuliangException{

        String jobPath = jobPath(subTaskContext);
        String stepUri = locationMap.get(step).getUri();
        String taskOutputPath = String.format(TASK_PATH_FORMAT, jobPath, step, taskName, stepUri);
        if (createFile) {
            try {
                fsTool.createFile(taskOutputPath);
            } catch (Exception e) {
                throw  new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Create local output file {} error !", taskOutputPath);
            }
        }
        return taskOutputPath;
    }

    /**
     * Parses the last underscore-separated token of the set URI as a step number: "set_out_3"
     * yields jobPath/3, while "set_raw" or a URI with no numeric tail falls back to jobPath/init.
     */
    public String generateSetPath(String jobPath, SetLocation setLocation) {
        String inputUri = setLocation.getUri();
        String[] names = inputUri.split(NAME_SPLITTER);
        try {
            Integer step = Integer.valueOf(names[names.length - 1]);
            return String.format(STEP_FORMAT, jobPath, step);
        } catch (Exception e) {
            return String.format(STEP_FORMAT, jobPath, "init");
        }
    }

    public String generateSetPath(String jobPath, String step) {
        String setDir = String.format(STEP_FORMAT, jobPath, step);
        return setDir;
    }


    /**
     * Creates the base directory and always returns false.
     */
    @Override
    public boolean init() throws WuliangException {
        fsTool.createDir(engineTmpPath);
        return false;
    }

    @Override
    public void killExternal(String instanceId) {

    }

    @Override
    public EngineConfig getEngineConfig() {
        return localEngineConfig;
    }


    /**
     * Polls the callback service for success attempts of lastStep, sleeping WAIT_INTERVAL times
     * splitCount between checks. There is no timeout: it returns only once the count reaches
     * splitCount, and an interrupt is turned into a WuliangException.
     */
    private boolean waitLastStepOver(Integer lastStep, Long ssJobId, InputSplit inputSplit) throws WuliangException{
        int splitCount = inputSplit.getSplitCount();
        // wait next available
        List<String> successTask = taskCallBackService.getSuccessAttempt(ssJobId, lastStep);
        while (successTask.size() < splitCount) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL * splitCount);
            } catch (InterruptedException e) {
                LOG.error("Wait for all task over: exist={}", successTask);
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Task wait error");
            }
            successTask = taskCallBackService.getSuccessAttempt(ssJobId, lastStep);
        }
        return true;
    }


    /**
     * Deletes only this task's directory under the step, leaving other tasks' outputs in the same
     * step intact, then makes sure the step directory exists.
     */
    public void createStepPath(TaskRequest taskRequest) throws WuliangException {

        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        Integer step = taskRequest.getStep();
        String jobPath = jobPath(subTaskContext);
        String taskStepPath = String.format(TASK_FORMAT, jobPath, step, subTaskContext.getTaskName());

        if (fsTool.dirExist(taskStepPath)){
            fsTool.delete(taskStepPath);
        }

        String stepPath = String.format(STEP_FORMAT, jobPath, step);
        LOG.info("try delete taskStepPath {} create taskPath {}", taskStepPath, stepPath);

        // create current step dir
        fsTool.createDir(stepPath);
    }

    /**
     * Lets callers outside execute set this thread's step before using the step-based path
     * helpers.
     */
    public void setStep(Integer step) {
        stepThreadLocal.set(step);
    }

    /**
     * The parent always stores the connection, but on null the earlier mapping and loader are kept
     * unchanged.
     */
    @Override
    public void setOutputConnection(Connection outputConnection) {
        super.setOutputConnection(outputConnection);
        if (outputConnection == null) {
            LOG.warn("output connection is null");
            return;
        }
        if (outputConnection.getOutputMappings() != null) {
            outputMappingKey = outputConnection.getOutputMappings();
        }

        if (outputConnection != null) {
            try {
                // If loader creation fails, only a warning is logged and outputLoader keeps its
                // previous value, possibly null.
                outputLoader = LoaderProxy.createInstance(outputConnection, localEngineConfig);
            } catch (Exception e) {
                LOG.warn("Create output loader error {} with {} {}", e, localEngineConfig, outputConnection);
            }
        }
    }

    /**
     * Builds "<FunctionExecutor package>.<subTask>Executor", e.g. "X" resolves to XExecutor in
     * that package. Any failure in lookup, instantiation or cast is logged and yields null, which
     * execute turns into UnsupportedOperationException.
     */
    public FunctionExecutor createFunctionExecutor(String subTask) {

        try {
            String packageName = FunctionExecutor.class.getPackage().getName();
            Class clz = Class.forName(packageName + "." + subTask + "Executor");
            // The executor class needs an accessible no-argument constructor for this reflective
            // creation.
            FunctionExecutor subTaskExecutor = (FunctionExecutor) clz.newInstance();
            subTaskExecutor.setEngineConfig(localEngineConfig);
            subTaskExecutor.setEngineTmpPath(engineTmpPath);
            subTaskExecutor.setSubTaskRuntimeConfig(subTaskRuntimeConfig);
            subTaskExecutor.setFsTool(fsTool);
            subTaskExecutor.setLocalOperator(localOperator);
            subTaskExecutor.setLocalScheduleTool(localScheduleTool);
            // The executor gets the connection, loader and mapping held at this moment, so
            // setOutputConnection must come before execute for them to take effect.
            subTaskExecutor.setOutputConnection(outputConnection);
            subTaskExecutor.setOutputLoader(outputLoader);
            subTaskExecutor.setOutputMappingKey(outputMappingKey);
            return subTaskExecutor;

        } catch (Exception e) {
            LOG.error("error", e);
            return null;
        }
    }
}
