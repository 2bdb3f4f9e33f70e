package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.engine.executor.callable.JoinPrecacheIntersectionCallableExecutor;
import com.alibaba.dt.wuliang.core.request.PsiWithPreCacheIntersectionRequest;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PsiWithPreCacheIntersectionExecutor extends FunctionExecutor {

    private static final Logger LOG =  LoggerFactory.getLogger(PsiWithPreCacheIntersectionExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        PsiWithPreCacheIntersectionRequest request = (PsiWithPreCacheIntersectionRequest) taskRequest;
        SubTaskContext subTaskContext = request.getSubTaskContext();
        SetLocation outputLocation = subTaskContext.getOutputSet();

        // check if need to load config content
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

        return psiWithPrecacheIntersection(request);
    }

    private boolean psiWithPrecacheIntersection(PsiWithPreCacheIntersectionRequest request) throws WuliangException {
        LOG.info("PsiWithPreCacheIntersectionRequest is {}", new Gson().toJson(request));
        Integer localStep = null;
        PsiPreCacheConfig psiPreCacheConfig = request.getPsiPreCacheConfig();

        SubTaskContext subTaskContext = request.getSubTaskContext();
        InputSplit inputSplit = subTaskContext.getInputSplit();
        // Only the default split truncates the output, so it happens once per job rather than per
        // split.
        if (DEFAULT_HANDLER_ID.equals(inputSplit.getSplitId())) {
            outputLoader.truncate(subTaskContext);
        }

        // 查找 local_final 阶段的步骤号及其映射列名
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        String localMappingKey = "";

        // The loop stops at the first LOCAL_FINAL step found; if none exists localStep stays null
        // and toString below throws.
        for (Integer step : locationMap.keySet()) {
            SetLocation elem = locationMap.get(step);
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case LOCAL_FINAL:
                    localStep = step;
                    localMappingKey = elem.getMappingName();
                    break;
                default:
                    // do nothing;
            }
            if (localStep != null) {
                break;
            }
        }

        // 本地输入数据的位置相关信息, 缓存文件的位置信息
        String cacheDir = formatPath(psiPreCacheConfig.getLocalBasePath(), "cache/" + psiPreCacheConfig.getPsiPreCacheDataName());
        LOG.info("PsiWithPrecacheIntersection cacheDir is {}", cacheDir);

        String jobPath = jobPath(subTaskContext);
        String localDir = generateSetPath(jobPath, localStep.toString());
        LOG.info("LocalDir is {}", localDir);

        Integer coreSize = inputSplit.getSplitCount();
        // 获取最大切分限制
        Integer cacheSplitSize = fsTool.forecastSplitCount(cacheDir, subTaskContext.getInputSplit().getSplitCount(),
                MEM_PER_FILE_SIZE);
        Integer localSplitSize = fsTool.forecastSplitCount(localDir, coreSize, MEM_PER_FILE_SIZE);
        // The larger forecast decides the path: if either side needs more than one split, both are
        // hash-partitioned.
        Integer maxSplit = Math.max(cacheSplitSize, localSplitSize);

        LOG.info("Cache size {} local size {} max {}", cacheSplitSize, localSplitSize, maxSplit);

        List<String> localFiles = fsTool.list(localDir);
        List<String> cacheFiles = fsTool.list(cacheDir);
        // Only empty listings are rejected; several files per directory are accepted despite the
        // message.
        if (CollectionUtils.isEmpty(localFiles) || CollectionUtils.isEmpty(cacheFiles)) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                    "local file or cache file is not only one, illegal!");
        }

        String outputFile = taskOutputPath(subTaskContext, false, request.getStep());
        String outputDir = stepOutputPath(subTaskContext, request.getStep());
        List<String> psiId = Arrays.asList(subTaskContext.getClearSet().getMappingName().split(","));

        LOG.info("PsiWithPrecacheIntersection output file path is {}", outputFile);

        String delSep = ",";
        // The output header holds only the first PSI id column.
        String outputHeader = psiId.get(0) + "\n";

        // 如果对应的数据均在一个Split之内，直接在内存内操作
        if (maxSplit <= 1) {
            fsTool.createFile(outputFile);
            List<String> joinFiles = localScheduleTool.getSplit(subTaskContext.getInputSplit(), cacheFiles);
            fsTool.fileJoinWithPrecacheIntersection(joinFiles, localFiles, "mapping_id_ct", localMappingKey, outputHeader,
                delSep, outputFile, "mapping_id");
        } else {
            hashJoinWithPrecacheIntersection(cacheFiles, localFiles, "mapping_id_ct", localMappingKey, outputHeader,
                delSep, outputFile, "mapping_id", subTaskContext.getInputSplit(), maxSplit, cacheDir);
        }

        return true;
    }

    private void hashJoinWithPrecacheIntersection(List<String> joinFiles, List<String> localFiles, String joinMappingKey,
                                    String localMappingKey, String header, String split,  String outputFile, String joinOutput,
                                   InputSplit inputSplit, Integer splitCount, String cacheDir) throws WuliangException {
        Integer splitId = inputSplit.getSplitId();
        String filterDir = fsTool.getHashBasePath(localFiles);
        String filterSuccess = fsTool.getHashSuccessFile(filterDir);

        // 由默认分片对本地数据分桶
        List<String> hashFilterFiles = new ArrayList<>();
        // Only the default split does the partitioning, and only when neither the directory nor
        // its success marker exists; other splits wait below.
        if (DEFAULT_HANDLER_ID.equals(splitId) && (!fsTool.dirExist(filterDir) && !fsTool.fileExist(filterSuccess))) {
            hashFilterFiles = fsTool.hashSplitFile(localFiles, filterDir, splitCount, Arrays.asList(localMappingKey), ",");
        }

        // 缓存数据分桶到 cache/hash 目录
        String diskDir = cacheDir + "/hash";
        String diskSuccess = cacheDir + "/hash/" + fsTool.getSuccessFile();
        List<String> hashDiskFiles = new ArrayList<>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && (!fsTool.dirExist(diskDir) && !fsTool.fileExist(diskSuccess))) {
            hashDiskFiles = fsTool.hashSplitFile(joinFiles, diskDir, splitCount, Arrays.asList(joinMappingKey), ",",
                    false, null);
        }

        // 等待分桶完毕
        boolean allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        }

        // Splits that did not partition, or got an empty result, list the partitioned files from
        // disk instead.
        if (hashFilterFiles.isEmpty()) {
            hashFilterFiles = fsTool.list(filterDir);
        }

        if (hashDiskFiles.isEmpty()) {
            hashDiskFiles = fsTool.list(diskDir);
        }

        Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit, hashFilterFiles, hashDiskFiles);
        LOG.info("Split success and start schedule files {}", scheduleFilter);

        // No bucket pair assigned to this split means there is nothing to join, and the cache hash
        // directory is left in place.
        if (scheduleFilter == null || scheduleFilter.isEmpty()) {
            LOG.warn("Get split file null {}");
            fsTool.createFile(diskDir + "/" + fsTool.getSuccessFile() + "-" + UUID.randomUUID().toString());
            return;
        }

        // multithread run join
        Integer total = scheduleFilter.size();
        List<JoinPrecacheIntersectionCallableExecutor> joinFunctionExecutors = new ArrayList<>(total);
        int i = 0;
        for (String mFile : scheduleFilter.keySet()) {
            // Part files are numbered from 001 in map key order, e.g. output.001, output.002.
            String outputFileName = outputFile + "." + String.format("%03d", i + 1);
            fsTool.createFile(outputFileName);

            JoinPrecacheIntersectionCallableExecutor joinFunctionExecutor = new JoinPrecacheIntersectionCallableExecutor(
                fsTool, scheduleFilter.get(mFile), mFile, joinMappingKey,
                localMappingKey, header, split, outputFileName, joinOutput);
            joinFunctionExecutor.setFsTool(fsTool);
            joinFunctionExecutors.add(joinFunctionExecutor);
            i++;
        }
        // One thread per assigned bucket pair; total equals the number of pairs.
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<>(total, (List) joinFunctionExecutors, "join_task");

        List<Boolean> result = multiThreadExecutor.execute();
        try {
            for (Boolean thread : result) {
                if (!thread) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
                }
            }

            // Each split leaves its own uniquely named success marker so the count below can track
            // finished splits.
            fsTool.createFile(diskDir + "/" + fsTool.getSuccessFile() + "-" + UUID.randomUUID().toString());

            do {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
            } while (fsTool.fileLikeCount(fsTool.getSuccessFile(), diskDir) < inputSplit.getSplitCount() + 1
                    && fsTool.dirExist(diskDir));
        } finally {
            // Cleanup also runs when a join fails, so the cache hash directory is rebuilt on the
            // next run.
            if (fsTool.dirExist(diskDir)) {
                fsTool.delete(diskDir);
            }
        }
    }
}
