/*
 * Computes an intersection for one split of a distributed task by joining a local final set and a
 * remote final set, then matching the result against an init set and writing CSV output.
 * interSection finds the step directories and picks one of two paths: an in-memory join for small
 * data, or a two-stage hash-partitioned join. In the hash path only the DEFAULT_HANDLER_ID split
 * partitions the shared inputs, and every split waits on success marker files, polled every
 * WAIT_INTERVAL ms. Stage one joins local and remote partitions into a tmp directory; once every
 * split's marker exists, stage two joins tmp with init partitions. cleanWorkDir deletes hash
 * directories that lack their markers.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InterSectionCallableExecutor;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InterSectionOutput;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InterSectionStep1JoinExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * fsTool, localScheduleTool, MEM_PER_FILE_SIZE, WAIT_INTERVAL, DEFAULT_HANDLER_ID,
 * outputConnection and the path helpers are not declared in this class and come from the
 * FunctionExecutor side.
 */
public class IntersectionExecutor extends FunctionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(IntersectionExecutor.class);
    /**
     * Pool names handed to MultiThreadExecutor for the stage-one and stage-two worker pools.
     */
    protected static final String INTERSECTION_STEP1_EXECUTOR_NAME = "intersection_step1";
    protected static final String INTERSECTION_STEP2_EXECUTOR_NAME = "intersection_step2";


    /**
     * Points the output set at the configured connection before running the intersection. Any
     * exception, including a WuliangException thrown by interSection, is logged and rethrown as
     * SS_RUN_JOB_ERROR_FOR, so callers only ever see that one code from this method.
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        try {
            SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
            SetLocation outputLocation = subTaskContext.getOutputSet();
            // With no connection, the output location keeps whatever the sub-task context already
            // holds; a null namespace or partition spec likewise leaves the existing field
            // unchanged.
            if (outputConnection != null) {
                String outputUri = outputConnection.getTable();
                outputLocation.setUri(outputUri);
                String project = outputConnection.getNameSpace();
                if (project != null) {
                    outputLocation.setProject(project);
                }
                String partitionSpec = outputConnection.getPartitionSpec();
                if (partitionSpec != null) {
                    outputLocation.setPartitionSpec(partitionSpec);
                }
            }
            boolean interSectionResult = interSection(taskRequest);
            if (!interSectionResult) {
                LOG.error("Error create intersection .....");
                return false;
            }
            LOG.info("Load result {} from engine to connection", outputLocation);
            return true;
        } catch (Exception e) {
            LOG.warn("Error load intersection to origin cluster .... ", e);
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Intersection error !");
        }
    }

    /**
     * The base cleanup runs first, but its result is not used: the returned value comes only from
     * interSectionClean.
     */
    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        super.cleanWorkDir(taskRequest);
        return interSectionClean(taskRequest);
    }

    /**
     * Resolves the init, remote-final and local-final directories of this job and forecasts how
     * many partitions the larger of the two final sets needs. It then runs either the direct join
     * or the hash-partitioned join for this split. On any normal exit it returns true; failures
     * surface as exceptions.
     */
    public boolean interSection(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();

        InputSplit inputSplit = subTaskContext.getInputSplit();
        String initStep = "init";
        Integer remoteStep = null;
        Integer localStep = null;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // When several entries share a set type, the one iterated last wins. Both REMOTE_FINAL and
        // LOCAL_FINAL steps must be present, because their step numbers are turned into directory
        // names below.
        for (Integer step : locationMap.keySet()) {
            SetLocation elem = locationMap.get(step);
            if (elem != null && elem.getSetType() != null) {
                switch (elem.getSetType()) {
                    case REMOTE_FINAL:
                        remoteStep = step;
                        break;
                    case LOCAL_FINAL:
                        localStep = step;
                        break;
                    default:
                        break;
                }
            }
        }

        String jobPath = jobPath(subTaskContext);
        String initDir = generateSetPath(jobPath, initStep);
        String remoteDir = generateSetPath(jobPath, remoteStep.toString());
        String localDir = generateSetPath(jobPath, localStep.toString());

        // The split count of the input serves as the target parallelism for both forecasts.
        Integer coreSize = inputSplit.getSplitCount();
        LOG.info("Start init {} remote {} local {}", initDir, remoteDir, localDir);
        Integer remoteSplitSize = fsTool.forecastSplitCount(remoteDir, coreSize, MEM_PER_FILE_SIZE);
        Integer localSplitSize = fsTool.forecastSplitCount(localDir, coreSize, MEM_PER_FILE_SIZE);
        // Example: remote forecasts 1 and local forecasts 6, so maxSplit is 6 and the hash path
        // uses 6 partitions; if both forecast 1, the in-memory join is used.
        Integer maxSplit = Math.max(remoteSplitSize, localSplitSize);
        LOG.info("Remote size {} local size {} max {}", remoteSplitSize, localSplitSize, maxSplit);

        List<String> initFiles = fsTool.list(initDir);
        List<String> localFiles = fsTool.list(localDir);
        List<String> remoteFiles = fsTool.list(remoteDir);
        String outputFile = taskOutputPath(subTaskContext, false, taskRequest.getStep());
        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();
        // The clear set's mapping name is split on commas, so "a,b" gives the id columns [a, b].
        List<String> psiId = Arrays.asList(subTaskContext.getClearSet().getMappingName().split(","));

        InterSectionOutput interSectionOutput = build(outputInfoMap, outputFile, psiId, remoteFiles);

        // The output file is created before the join, so it exists even when directIntersection
        // returns early on an empty in-memory join.
        if (maxSplit <= 1) {
            fsTool.createFile(outputFile);
            directIntersection(localFiles, initFiles, inputSplit, interSectionOutput);
        } else {
            // The list of stage-two outputs is only logged; it does not affect the returned value.
            List<String> outputFiles = hashSplitInterSection(localFiles, remoteFiles, maxSplit, initFiles, inputSplit, interSectionOutput, taskRequest.getStep());
            LOG.info("Final output files {}", outputFiles);
        }

        return true;
    }

    /**
     * Assembles the shared join context: the CSV header, the column groups, the fixed key names,
     * the psi id columns and the remote files. Both the run path and the clean path use it.
     */
    private InterSectionOutput build(Map<String, OutputInfo> outputInfoMap, String outputFile, List<String> psiId, List<String> remoteFiles) {
        LOG.info("outputInfoMap {} ", new Gson().toJson(outputInfoMap));
        String mappingKey = "smpc_index_uid";
        String joinKey = "mapping_id";
        StringBuilder outputHeader = new StringBuilder();
        List<String> localKeys = new ArrayList<String>();
        List<String> memoryKeys = new ArrayList<String>();

        outputHeader.append(joinKey);
        // Two passes put local columns ahead of non-local ones whatever the map order; within each
        // group the order follows outputInfoMap iteration. Example: a local column age and a
        // remote column score give "mapping_id,age,score\n", with localKeys [age] and memoryKeys
        // [score].
        for (String key : outputInfoMap.keySet()) {
            if (outputInfoMap.get(key).getIsLocal()) {
                outputHeader.append(",");
                String outKey = outputInfoMap.get(key).getColumnName();
                outputHeader.append(outKey);
                localKeys.add(outKey);
            }
        }
        for (String key : outputInfoMap.keySet()) {
            if (!outputInfoMap.get(key).getIsLocal()) {
                String outKey = outputInfoMap.get(key).getColumnName();
                outputHeader.append(",");
                outputHeader.append(outKey);
                memoryKeys.add(outKey);
            }
        }
        outputHeader.append("\n");
        String outPutHead = outputHeader.toString();
        InterSectionOutput interSectionOutput = new InterSectionOutput();
        interSectionOutput.setLocalKeys(localKeys);
        interSectionOutput.setMemoryKeys(memoryKeys);
        interSectionOutput.setOutPutHead(outPutHead);
        interSectionOutput.setOutputFile(outputFile);
        interSectionOutput.setMappingKey(mappingKey);
        interSectionOutput.setJoinKey(joinKey);
        interSectionOutput.setPsiId(psiId);
        interSectionOutput.setRemoteFiles(remoteFiles);
        LOG.info("Build intersection context {} ", new Gson().toJson(interSectionOutput));
        return interSectionOutput;
    }

    /**
     * Joins the local and remote files into an in-memory map keyed by the join column, carrying
     * the memory keys and appending smpc_index_uid. It then streams this split's share of the init
     * files against that map into the output file.
     */
    private void directIntersection(List<String> localFiles, List<String> initFiles, InputSplit inputSplit,
                                    InterSectionOutput interSectionOutput) throws WuliangException {
        List<String> remoteFiles = interSectionOutput.getRemoteFiles();
        List<String> localAppend = Arrays.asList("smpc_index_uid");
        Map<String, String> mmData = fsTool.joinFileIntoMemory(localFiles, remoteFiles,
                interSectionOutput.getMemoryKeys(), localAppend,
                interSectionOutput.getJoinKey());
        // An empty map ends the method with only a warning, so no rows are matched and no error is
        // raised.
        if (mmData.isEmpty()) {
            LOG.warn("mmData isEmpty. Tmp join failed!");
            return;
        }
        // getSplit picks the init files that belong to this split; splitFiles then breaks any file
        // larger than MEM_PER_FILE_SIZE into pieces before matching.
        List<String> diskFiles = localScheduleTool.getSplit(inputSplit, initFiles);
        List<String> localInitFile = splitFiles(diskFiles);
        boolean filterResult = fsTool.fileInterSection(localInitFile, mmData,
                interSectionOutput.getMappingKey(), interSectionOutput.getOutPutHead(),
                interSectionOutput.getPsiId(), interSectionOutput.getLocalKeys(), interSectionOutput.getOutputFile());
        if (!filterResult) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "File intersection error");
        }
    }

    /**
     * Stage one of the partitioned join. It partitions the local and remote files on the join key,
     * waits for both partitionings, and joins this split's partition pairs in parallel into the
     * shared tmp directory. It then waits for every split before repartitioning tmp and init for
     * stage two. Returns the stage-two output files, or an empty list when either input is empty.
     */
    private List<String> hashSplitInterSection(List<String> localFiles, List<String> remoteFiles,
                                               Integer splitCount,
                                               List<String> initFiles,
                                               InputSplit inputSplit,
                                               InterSectionOutput interSectionOutput,
                                               Integer step) throws WuliangException {
        LOG.info("Start intersection with split count {} in {} \n local {} \n remote {} \n init {}",
                splitCount, interSectionOutput, localFiles, remoteFiles, initFiles);
        if (CollectionUtils.isEmpty(localFiles) || CollectionUtils.isEmpty(remoteFiles)) {
            LOG.warn("localFiles {} or remoteFiles {} is empty,return", localFiles, remoteFiles);
            return new ArrayList<>();
        }

        Integer splitId = inputSplit.getSplitId();

        // local hash split
        String localDir = fsTool.getHashBasePath(localFiles);
        String localSuccess = fsTool.getHashSuccessFile(localDir);
        LOG.info("localDir: {}, localSuccess: {} step {}", localDir, localSuccess,step);
        List<String> hashLocalFiles = new ArrayList<>();
        // Only the handler split partitions, and only when neither the directory nor its success
        // marker exists, so a rerun after success reuses the existing partitions; the other splits
        // go straight to waiting.
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(localDir) && !fsTool.fileExist(localSuccess)) {
            hashLocalFiles = fsTool.hashSplitFile(localFiles, localDir, splitCount, Arrays.asList(interSectionOutput.getJoinKey()), ",");
        }
        LOG.info("hashLocalFiles: {}", hashLocalFiles);

        // remote hash split
        String remoteDir = fsTool.getHashBasePath(remoteFiles, step);
        String remoteSuccess = fsTool.getHashSuccessFile(remoteDir);
        LOG.info("remoteDir: {}, remoteSuccess: {}", remoteDir, remoteSuccess);
        List<String> hashRemoteFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(remoteDir) && !fsTool.fileExist(remoteSuccess)) {
            hashRemoteFiles = fsTool.hashSplitFile(remoteFiles, remoteDir, splitCount, Arrays.asList(interSectionOutput.getJoinKey()), ",");
        }
        LOG.info("hashRemoteFiles: {}", hashRemoteFiles);

        // wait until both hash splits are marked successful
        boolean allHashSplitSuccess = fsTool.fileExist(localSuccess) && fsTool.fileExist(remoteSuccess);
        while (!allHashSplitSuccess) {
            try {
                LOG.info("Still waiting. fsTool.fileExist(localSuccess): {}, fsTool.fileExist(remoteSuccess): {}",
                        fsTool.fileExist(localSuccess), fsTool.fileExist(remoteSuccess));
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(localSuccess) && fsTool.fileExist(remoteSuccess);
        }
        LOG.info("allHashSplitSuccess");

        // Splits that did not partition, and the handler on a rerun, read the partition files from
        // the directories.
        if (hashLocalFiles.isEmpty()) {
            hashLocalFiles = fsTool.list(localDir);
        }
        if (hashRemoteFiles.isEmpty()) {
            hashRemoteFiles = fsTool.list(remoteDir);
        }

        if (CollectionUtils.isEmpty(hashLocalFiles) || CollectionUtils.isEmpty(hashRemoteFiles)) {
            LOG.warn("hashLocalFiles {} or hashRemoteFiles {} is empty,return", hashLocalFiles, hashRemoteFiles);
            return new ArrayList<>();
        }

        String outputFile = interSectionOutput.getOutputFile();
        // Layout: tmp sits under the output file's grandparent directory, per-split markers go in
        // tmp/success, and this split's marker is the success file name with splitId appended,
        // e.g. split 3 gives <success name>3.
        String tmpDir = fsTool.getGrandParentDir(outputFile) + fsTool.getPathSplitter() + "tmp";
        String tmpSuccess = tmpDir + fsTool.getPathSplitter() + "success";
        String successFile = tmpSuccess + fsTool.getPathSplitter() + fsTool.getSuccessFile() + splitId;
        LOG.info("tmpSuccess {} successFile{}", tmpSuccess, successFile);
        // The per-split marker makes stage one repeatable: if this split already finished, its
        // join is skipped and it joins the wait below.
        if (!fsTool.fileExist(successFile)) {

            // Pairs this split's local partition files (keys) with remote partition files
            // (values); a null or empty pairing throws.
            Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit, hashLocalFiles, hashRemoteFiles);
            LOG.info("Split success and start schedule files {}", scheduleFilter);
            if (scheduleFilter == null || scheduleFilter.isEmpty()) {
                LOG.warn("Get split file null ");
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Intersection step 1 failed");
            }
            Integer total = scheduleFilter.size();
            String extendsKeys = "extend";
            // Stage-one rows carry the mapping key plus one extend column, and this header is
            // written to each tmp file.
            String outputHeader = interSectionOutput.getMappingKey() + "," + extendsKeys + "\n";
            List<InterSectionStep1JoinExecutor> interSectionStep1JoinExecutorList = new ArrayList<>(total);
            String tmpOutput = tmpDir + fsTool.getPathSplitter() + fsTool.getFileName(outputFile);
            int i = 1;
            for (String mFile : scheduleFilter.keySet()) {
                // Example: split 2, third pair writes <tmpDir>/<output name>_2.3; the split id
                // keeps splits from colliding in the shared tmp directory, and the
                // delete-then-create replaces leftovers from an aborted run.
                String outputFileName = tmpOutput + "_" + splitId + "." + i;
                LOG.info("outputFileName: {}", outputFileName);
                fsTool.delete(outputFileName);
                fsTool.createFile(outputFileName);
                InterSectionStep1JoinExecutor interSectionStep1JoinExecutor =
                        new InterSectionStep1JoinExecutor(fsTool, mFile, scheduleFilter.get(mFile),
                                interSectionOutput, outputFileName, outputHeader);
                interSectionStep1JoinExecutorList.add(interSectionStep1JoinExecutor);
                i++;
            }
            // One worker per partition pair. The marker is written only after execute returns, so
            // if execute throws, no marker is written and the join is redone on the next run.
            MultiThreadExecutor<String> multiThreadExecutor = new MultiThreadExecutor<>(
                    total, (List) interSectionStep1JoinExecutorList, INTERSECTION_STEP1_EXECUTOR_NAME
            );
            multiThreadExecutor.execute();
            fsTool.createFile(successFile);
        } else {
            LOG.info("successFile {} exist ,skip InterSectionStep1Join", successFile);
        }

        // wait until every split has finished step 1
        Integer tmpCount = fsTool.listChildFile(tmpSuccess).size();

        while (tmpCount < inputSplit.getSplitCount()) {
            LOG.info("Current split count {} target count {}", tmpCount, inputSplit.getSplitCount());
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            tmpCount = fsTool.listChildFile(tmpSuccess).size();
        }
        // make init and tmp file has roughly has same hash
        String initDir = fsTool.getGrandParentDir(initFiles.get(0));
        Integer tmpSplitSize = fsTool.forecastSplitCount(tmpDir, splitCount, MEM_PER_FILE_SIZE);
        Integer initSplitSize = fsTool.forecastSplitCount(initDir, splitCount, MEM_PER_FILE_SIZE);
        Integer maxSplit = Math.max(tmpSplitSize, initSplitSize);
        LOG.info("Intersection tmp dir {} count {} init dir {} count {} max {}", tmpDir, tmpSplitSize, initDir, initSplitSize, maxSplit);
        return interSectionStep2(tmpDir, maxSplit, initFiles, inputSplit, interSectionOutput);
    }

    /**
     * Files no larger than MEM_PER_FILE_SIZE pass through unchanged; larger ones are cut into size
     * / MEM_PER_FILE_SIZE pieces by integer division. Example: a limit of 100 and a size of 250
     * give 2 pieces, while a size of exactly 100 stays whole.
     */
    private List<String> splitFiles(List<String> files) throws WuliangException {
        List<String> readyPath = new ArrayList<>();
        for (String inputFile : files) {
            Long fileSize = fsTool.getFileSize(inputFile);
            if (MEM_PER_FILE_SIZE.compareTo(fileSize) < 0) {
                Long splitCount = fileSize / MEM_PER_FILE_SIZE;
                readyPath.addAll(fsTool.splitFile(inputFile, splitCount.intValue()));
            } else {
                readyPath.add(inputFile);
            }
        }
        return readyPath;
    }

    /**
     * Stage two: partitions the init files and the stage-one tmp files on the mapping key, waits
     * for both, and joins this split's partition pairs in parallel into numbered output files
     * carrying the final header.
     */
    private List<String> interSectionStep2(String tmpDir, Integer splitCount, List<String> initFiles,
                                           InputSplit inputSplit, InterSectionOutput interSectionOutput) throws WuliangException {
        Integer splitId = inputSplit.getSplitId();

        // split init hash
        String initDir = fsTool.getHashBasePath(initFiles);
        List<String> hashInitFiles = new ArrayList<>();
        String initSuccess = fsTool.getHashSuccessFile(initDir);
        LOG.info("initDir: {} initSuccess {} splitId {}", initDir, initSuccess, splitId);
        // Same handler-only rule as stage one. Init is partitioned on the mapping key, which is
        // the first column of the stage-one tmp header, so both sides use the same key column.
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(initDir) && !fsTool.fileExist(initSuccess)) {
            hashInitFiles = fsTool.hashSplitFile(initFiles, initDir, splitCount, Arrays.asList(interSectionOutput.getMappingKey()), ",");
        }

        // get tmp
        String tmpHashDir = fsTool.getHashBasePath(fsTool.getParentDir(tmpDir));
        String tmpSuccess = fsTool.getHashSuccessFile(tmpHashDir);

        LOG.info("hashInitFiles: {} tmpHashDir {} tmpSuccess {}", hashInitFiles, tmpHashDir, tmpSuccess);

        List<String> hashTmpFiles = new ArrayList<>();

        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(tmpHashDir) && !fsTool.fileExist(tmpSuccess)) {
            List<String> tmpFiles = fsTool.list(tmpDir);
            hashTmpFiles = fsTool.hashSplitFile(tmpFiles, tmpHashDir, splitCount, Arrays.asList(interSectionOutput.getMappingKey()), ",", false, null);
        }

        LOG.info("hashTmpFiles {} tmpSuccess {} initSuccess {}", hashTmpFiles, tmpSuccess, initSuccess);
        // Barrier on the tmp and init markers; unlike stage one, this loop logs nothing while
        // waiting.
        boolean allHashSplitSuccess = fsTool.fileExist(tmpSuccess) && fsTool.fileExist(initSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(tmpSuccess) && fsTool.fileExist(initSuccess);
        }
        // Splits that did not partition read the partition files back from the directories, as in
        // stage one.
        if (hashTmpFiles.isEmpty()) {
            hashTmpFiles = fsTool.list(tmpHashDir);
        }
        if (hashInitFiles.isEmpty()) {
            hashInitFiles = fsTool.list(initDir);
        }
        // Keys are tmp partitions and values are init partitions; note that the executor receives
        // the init file first and the tmp file second.
        Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit, hashTmpFiles, hashInitFiles);
        LOG.info("Split success and start schedule files {}", scheduleFilter);
        if (scheduleFilter == null || scheduleFilter.isEmpty()) {
            LOG.warn("Get split file null {} {} ", tmpSuccess, initSuccess);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Intersgection step 1 failed");
        }
        Integer total = scheduleFilter.size();

        String outputHeader = interSectionOutput.getOutPutHead();
        List<InterSectionCallableExecutor> interSectionStep1JoinExecutorList = new ArrayList<>(total);
        String outputFile = interSectionOutput.getOutputFile();
        LOG.info("intersection2outputFile {}", outputFile);
        int i = 0;
        for (String mFile : scheduleFilter.keySet()) {
            // Outputs are numbered with three digits from 001, e.g. <outputFile>.001 and
            // <outputFile>.002, and any existing file of that name is replaced.
            String outputFileName = outputFile + "." + String.format("%03d", i + 1);
            fsTool.delete(outputFileName);
            fsTool.createFile(outputFileName);
            InterSectionCallableExecutor interSectionFunctionExecutor =
                    new InterSectionCallableExecutor(fsTool, scheduleFilter.get(mFile), mFile,
                            interSectionOutput, outputFileName, outputHeader);
            interSectionFunctionExecutor.setFsTool(fsTool);
            interSectionStep1JoinExecutorList.add(interSectionFunctionExecutor);
            i++;
        }
        MultiThreadExecutor<String> multiThreadExecutor = new MultiThreadExecutor<>(
                total, (List) interSectionStep1JoinExecutorList, INTERSECTION_STEP2_EXECUTOR_NAME
        );
        // Returns whatever the worker pool collects from the stage-two executors.
        List<String> allFiles = multiThreadExecutor.execute();
        return allFiles;
    }

    /**
     * Only the handler split cleans, since only it partitions. Paths, forecasts and the join
     * context are recomputed exactly as in interSection, so cleanup targets the same directories
     * while the inputs are unchanged; when maxSplit is at most 1 no partition directories exist,
     * and it returns true at once.
     */
    public boolean interSectionClean(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();

        InputSplit inputSplit = subTaskContext.getInputSplit();
        Integer splitId = inputSplit.getSplitId();
        if (!DEFAULT_HANDLER_ID.equals(splitId)) {
            return true;
        }
        String initStep = "init";
        Integer remoteStep = null;
        Integer localStep = null;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        for (Integer step : locationMap.keySet()) {
            SetLocation elem = locationMap.get(step);
            if (elem != null && elem.getSetType() != null) {
                switch (elem.getSetType()) {
                    case REMOTE_FINAL:
                        remoteStep = step;
                        break;
                    case LOCAL_FINAL:
                        localStep = step;
                        break;
                    default:
                        break;
                }
            }
        }

        String jobPath = jobPath(subTaskContext);
        String initDir = generateSetPath(jobPath, initStep);
        String remoteDir = generateSetPath(jobPath, remoteStep.toString());
        String localDir = generateSetPath(jobPath, localStep.toString());

        Integer coreSize = inputSplit.getSplitCount();
        LOG.info("Start init {} remote {} local {}", initDir, remoteDir, localDir);
        Integer remoteSplitSize = fsTool.forecastSplitCount(remoteDir, coreSize, MEM_PER_FILE_SIZE);
        Integer localSplitSize = fsTool.forecastSplitCount(localDir, coreSize, MEM_PER_FILE_SIZE);
        Integer maxSplit = Math.max(remoteSplitSize, localSplitSize);
        LOG.info("Remote size {} local size {} max {}", remoteSplitSize, localSplitSize, maxSplit);

        List<String> initFiles = fsTool.list(initDir);
        List<String> localFiles = fsTool.list(localDir);
        List<String> remoteFiles = fsTool.list(remoteDir);
        String outputFile = taskOutputPath(subTaskContext, false, taskRequest.getStep());
        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();
        List<String> psiId = Arrays.asList(subTaskContext.getClearSet().getMappingName().split(","));

        InterSectionOutput interSectionOutput = build(outputInfoMap, outputFile, psiId, remoteFiles);


        if (maxSplit <= 1) {
            return true;
        } else {
            return hashSplitInterSectionClean(localFiles, remoteFiles, maxSplit, initFiles, inputSplit, interSectionOutput, taskRequest.getStep());
        }
    }


    /**
     * Partitioning starts only when the target directory is absent, so a directory left without
     * its marker would block re-partitioning on the next run. If either stage-one marker is
     * missing, both stage-one directories are deleted and stage two is not examined; an empty
     * input list returns true at once.
     */
    private Boolean hashSplitInterSectionClean(List<String> localFiles, List<String> remoteFiles,
                                               Integer splitCount,
                                               List<String> initFiles,
                                               InputSplit inputSplit,
                                               InterSectionOutput interSectionOutput,
                                               Integer step) throws WuliangException {
        LOG.info("Start intersection with split count {} in {} \n local {} \n remote {} \n init {}",
                splitCount, interSectionOutput, localFiles, remoteFiles, initFiles);
        if (CollectionUtils.isEmpty(localFiles) || CollectionUtils.isEmpty(remoteFiles)) {
            LOG.warn("localFiles {} or remoteFiles {} is empty,return", localFiles, remoteFiles);
            return true;
        }

        String localDir = fsTool.getHashBasePath(localFiles);
        String localSuccess = fsTool.getHashSuccessFile(localDir);
        String remoteDir = fsTool.getHashBasePath(remoteFiles, step);
        String remoteSuccess = fsTool.getHashSuccessFile(remoteDir);
        boolean allHashSplitSuccess = fsTool.fileExist(localSuccess) && fsTool.fileExist(remoteSuccess);
        // With both stage-one markers present, those partitions are kept for reuse and stage two
        // is checked instead.
        if (!allHashSplitSuccess) {
            fsTool.delete(remoteDir);
            fsTool.delete(localDir);
            LOG.info("cleanlocalDir {},cleanremoteDir {}", localDir, remoteDir);
            return true;
        } else {
            LOG.info("skip clean cleanlocalDir {},cleanremoteDir {}", localDir, remoteDir);
        }

        String outputFile = interSectionOutput.getOutputFile();
        // Same tmp path formula as in hashSplitInterSection, so the stage-two directories match
        // those used by the run.
        String tmpDir = fsTool.getGrandParentDir(outputFile) + fsTool.getPathSplitter() + "tmp";
        return interSectionStep2Clean(tmpDir, initFiles, inputSplit, interSectionOutput);
    }


    /**
     * Applies the same marker rule to the init and tmp partition directories, deleting both when
     * either marker is missing. The stage-one outputs under tmp and the per-split markers are left
     * in place, and the method returns true in every case.
     */
    private Boolean interSectionStep2Clean(String tmpDir, List<String> initFiles, InputSplit inputSplit,
                                           InterSectionOutput interSectionOutput) throws WuliangException {

        String initDir = fsTool.getHashBasePath(initFiles);
        String initSuccess = fsTool.getHashSuccessFile(initDir);
        String tmpHashDir = fsTool.getHashBasePath(fsTool.getParentDir(tmpDir));
        String tmpSuccess = fsTool.getHashSuccessFile(tmpHashDir);
        boolean allHashSplitSuccess = fsTool.fileExist(tmpSuccess) && fsTool.fileExist(initSuccess);
        if (!allHashSplitSuccess) {
            fsTool.delete(initDir);
            fsTool.delete(tmpHashDir);
            LOG.info("cleaninitDir {},cleantmpHashDir {}", initDir, tmpHashDir);
            LOG.info("interSectionCleanCheckInit&tmp");
        } else {
            LOG.info("skip clean cleaninitDir {},cleantmpHashDir {}", initDir, tmpHashDir);
            LOG.info("interSectionCleanSkipInit&tmp");

        }
        return true;
    }


}
