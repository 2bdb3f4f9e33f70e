/*
 * Runs the join step of a set-intersection job on local files and picks one of three paths from
 * the request flags. The first joins the local and remote final sets. The second joins origin rows
 * with their encrypted set into a shared cache folder per output URI. The third joins job input
 * against that cache. Each path estimates a split count for both sides; at one split it joins this
 * split's share of files directly, otherwise the default split hash-buckets both sides into shared
 * folders with a success marker, every split polls for those markers, and each split then joins
 * its matched bucket pairs in parallel into numbered output files. cleanWorkDir does extra cleanup
 * only for the plain path, removing hash folders that never got both markers.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.PsiPreCacheConfig;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.core.engine.executor.callable.JoinCacheCallableExecutor;
import com.alibaba.dt.wuliang.core.engine.executor.callable.JoinCacheEarlyCallableExecutor;
import com.alibaba.dt.wuliang.core.engine.executor.callable.JoinCallableExecutor;
import com.alibaba.dt.wuliang.core.request.JoinRequest;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinExecutor extends FunctionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JoinExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        JoinRequest joinRequest = (JoinRequest) taskRequest;
        if (joinRequest.getProtocolType() != null && ProtocolType.ID2PARTNER_ENCID.equals(joinRequest.getProtocolType())) {
            return true;
        }
        if (joinRequest.getIsJoinForPsiPreCacheJob() != null && joinRequest.getIsJoinForPsiPreCacheJob()) {
            return joinForPsiPreCacheJob((JoinRequest) taskRequest);
        }
        if (joinRequest.getIsJoinForPsiJobWithCacheAtEarlyStep() != null && joinRequest.getIsJoinForPsiJobWithCacheAtEarlyStep()) {
            return joinForPsiJobInputWithPreCache((JoinRequest) taskRequest);
        }
        return join((JoinRequest) taskRequest);
    }

    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        super.cleanWorkDir(taskRequest);
        JoinRequest joinRequest = (JoinRequest) taskRequest;
        if (joinRequest.getProtocolType() != null && ProtocolType.ID2PARTNER_ENCID.equals(joinRequest.getProtocolType())) {
            return true;
        }
        if (joinRequest.getIsJoinForPsiPreCacheJob() != null && joinRequest.getIsJoinForPsiPreCacheJob()) {
            return true;
        }
        if (joinRequest.getIsJoinForPsiJobWithCacheAtEarlyStep() != null && joinRequest.getIsJoinForPsiJobWithCacheAtEarlyStep()) {
            return true;
        }
        return joinClean((JoinRequest) taskRequest);
    }

    /**
     * Joins the local and remote final sets for this split, with the output going to the task
     * output path for the request's step. It resolves both directories, forecasts a split count
     * and then chooses a direct file join or the hash join.
     */
    public boolean join(JoinRequest joinRequest) throws WuliangException {
        boolean fromRemote = joinRequest.getFromRemote();
        SubTaskContext subTaskContext = joinRequest.getSubTaskContext();
        SetLocation remoteSet = null, localSet = null;
        String jobPath = jobPath(subTaskContext);
        String outputFile = taskOutputPath(subTaskContext, false, joinRequest.getStep());
        InputSplit inputSplit = subTaskContext.getInputSplit();
        Integer coreSize = inputSplit.getSplitCount();
        int localSetIndex = 0;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Entries with a null set or set type are skipped. If several entries share a type, the
        // last one iterated wins. The key of the local entry is kept because the pre-cache layout
        // names the local folder by that key.
        for (Map.Entry<Integer, SetLocation> elem : locationMap.entrySet()) {
            if (elem == null || elem.getValue() == null || elem.getValue().getSetType() == null) {
                continue;
            }
            switch (elem.getValue().getSetType()) {
                case REMOTE_FINAL:
                    remoteSet = elem.getValue();
                    break;
                case TMP_LOCAL_FINAL:
                    localSet = elem.getValue();
                    localSetIndex = elem.getKey();
                    break;
                default:
                    break;
            }
        }
        boolean isPsiPreCache = joinRequest.getPsiPreCacheConfig().getIsUsePsiPreCache();
        String remoteDir = generateSetPath(jobPath, remoteSet);
        // With pre-cache on, the local side is read from the folder named by the map key. For
        // example, job path /w/job and key 2 give /w/job/2.
        String localDir = isPsiPreCache ? String.format("%s/%s", jobPath, localSetIndex) : generateSetPath(jobPath, localSet);
        LOG.info("Join localDir is {}", localDir);
        // Expects the map to hold a TMP_LOCAL_FINAL entry, since the mapping and index column
        // names used for both sides come only from the local set.
        String mappingName = localSet.getMappingName();
        String indexName = localSet.getIndexName();
        Integer remoteSplitSize = fsTool.forecastSplitCount(remoteDir, coreSize, MEM_PER_FILE_SIZE);
        Integer localSplitSize = fsTool.forecastSplitCount(localDir, coreSize, MEM_PER_FILE_SIZE);
        // The larger forecast is used because hashJoin splits both sides with this same count. For
        // example, local 1 and remote 4 give 4, so the hash path is taken.
        Integer maxSplitSize = Math.max(remoteSplitSize, localSplitSize);
        LOG.info("Forecast for split local {} {} remote {} {} max {} from remote {} ", localDir, localSplitSize, remoteDir, remoteSplitSize, maxSplitSize, fromRemote);
        List<String> localFiles = fsTool.list(localDir);
        List<String> remoteFiles = fsTool.list(remoteDir);
        // Both listings must be non-empty; otherwise the step fails instead of producing an empty
        // result.
        if (!CollectionUtils.isEmpty(localFiles) && !CollectionUtils.isEmpty(remoteFiles)) {
            List<String> fromFile = localFiles, filterFile = remoteFiles;
            // fromRemote decides which side is divided among the splits (fromFile) and which side
            // is read whole as the filter.
            if (fromRemote) {
                fromFile = remoteFiles;
                filterFile = localFiles;
            }

            //获取本方set保留的字段
            List<String> sendColumns = joinRequest.getSendColumns();
            // With at most one split, no hash folders are built. Each split joins its share of
            // fromFile, picked by getSplit, against all filter files on the mapping column. For
            // example, mapping m, index i and sendColumns [a, b] give the header "m,i,a,b".
            if (maxSplitSize <= 1) {
                fsTool.createFile(outputFile);
                //输出与hash节点一致 输出为 mapping,index
                String outputHeader = mappingName + "," + indexName;
                if (sendColumns == null || sendColumns.isEmpty()) {
                    LOG.info("sendColumns are empty");
                } else {
                    //输出为  mapping + index + 本方ProviderSet保留字段
                    outputHeader = outputHeader + "," + String.join(",", sendColumns);
                }
                outputHeader = outputHeader + "\n";
                LOG.info("outputHeader: {}", outputHeader);
                List<String> joinFiles = localScheduleTool.getSplit(inputSplit, fromFile);
                return fsTool.fileJoin(joinFiles, filterFile, mappingName, outputHeader, outputFile);
            }
            // The filter list goes first and the from list second; hashJoin calls these filterFile
            // and diskFiles.
            return this.hashJoin(filterFile, fromFile,
                    maxSplitSize, mappingName, indexName,
                    inputSplit, outputFile, isPsiPreCache, sendColumns);
        } else {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "input file or encrypt file is not only one, illegal!");
        }
    }

    /**
     * Only the default split cleans up. It repeats join's directory resolution so that it reaches
     * exactly the hash folders join derived from the same file lists.
     */
    public boolean joinClean(JoinRequest joinRequest) throws WuliangException {
        boolean fromRemote = joinRequest.getFromRemote();
        SubTaskContext subTaskContext = joinRequest.getSubTaskContext();
        InputSplit inputSplit = subTaskContext.getInputSplit();
        Integer splitId = inputSplit.getSplitId();
        if (!DEFAULT_HANDLER_ID.equals(splitId)) {
            return true;
        }
        SetLocation remoteSet = null, localSet = null;
        String jobPath = jobPath(subTaskContext);
        String outputFile = taskOutputPath(subTaskContext, false, joinRequest.getStep());
        Integer coreSize = inputSplit.getSplitCount();
        int localSetIndex = 0;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        for (Map.Entry<Integer, SetLocation> elem : locationMap.entrySet()) {
            if (elem == null || elem.getValue() == null || elem.getValue().getSetType() == null) {
                continue;
            }
            switch (elem.getValue().getSetType()) {
                case REMOTE_FINAL:
                    remoteSet = elem.getValue();
                    break;
                case TMP_LOCAL_FINAL:
                    localSet = elem.getValue();
                    localSetIndex = elem.getKey();
                    break;
                default:
                    break;
            }
        }
        boolean isPsiPreCache = joinRequest.getPsiPreCacheConfig().getIsUsePsiPreCache();
        String remoteDir = generateSetPath(jobPath, remoteSet);
        String localDir = isPsiPreCache ? String.format("%s/%s", jobPath, localSetIndex) : generateSetPath(jobPath, localSet);
        LOG.info("Join localDir is {}", localDir);
        String mappingName = localSet.getMappingName();
        String indexName = localSet.getIndexName();
        Integer remoteSplitSize = fsTool.forecastSplitCount(remoteDir, coreSize, MEM_PER_FILE_SIZE);
        Integer localSplitSize = fsTool.forecastSplitCount(localDir, coreSize, MEM_PER_FILE_SIZE);
        Integer maxSplitSize = Math.max(remoteSplitSize, localSplitSize);
        LOG.info("Forecast for split local {} {} remote {} {} max {} from remote {} ", localDir, localSplitSize, remoteDir, remoteSplitSize, maxSplitSize, fromRemote);
        List<String> localFiles = fsTool.list(localDir);
        List<String> remoteFiles = fsTool.list(remoteDir);
        if (!CollectionUtils.isEmpty(localFiles) && !CollectionUtils.isEmpty(remoteFiles)) {
            List<String> fromFile = localFiles, filterFile = remoteFiles;
            if (fromRemote) {
                fromFile = remoteFiles;
                filterFile = localFiles;
            }

            //获取本方set保留的字段
            List<String> sendColumns = joinRequest.getSendColumns();
            // A forecast of at most one means join never hashed anything, so there is nothing to
            // remove.
            if (maxSplitSize <= 1) {
                return true;
            }
            return this.hashJoinClean(filterFile, fromFile,
                    maxSplitSize, mappingName, indexName,
                    inputSplit, outputFile, isPsiPreCache, sendColumns);
        } else {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "input file or encrypt file is not only one, illegal!");
        }
    }

    /**
     * Derives both hash folders from the same lists that hashJoin used. The split count, column
     * names, output and sendColumns are only logged.
     */
    private boolean hashJoinClean(List<String> filterFile, List<String> diskFiles,
                                  Integer splitCount, String mappingName, String indexName,
                                  InputSplit inputSplit, String outputFile, boolean isPreCache,
                                  List<String> sendColumns) throws WuliangException {
        LOG.info("Start hash join with split count {} mappingName {} index {} \n filterFile {} \n diskFile {}",
                splitCount, mappingName, indexName, filterFile, diskFiles);
        String filterDir = fsTool.getHashBasePath(filterFile);
        String filterSuccess = fsTool.getHashSuccessFile(filterDir);
        String diskDir = fsTool.getHashBasePath(diskFiles);
        String diskSuccess = fsTool.getHashSuccessFile(diskDir);
        // Both folders are kept only when both markers exist. A folder left without its marker
        // would never be rebuilt by hashJoin, which builds only when the folder is absent, and its
        // marker would never appear, so every split would poll forever.
        boolean allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        if (!allHashSplitSuccess) {
            fsTool.delete(filterDir);
            fsTool.delete(diskDir);
            LOG.info("cleanFilterDir  {} cleanDiskDir {}", filterDir, diskDir);
        }
        return true;
    }

    /**
     * Joins origin rows (a TEMP set) with their encrypted counterparts (a LOCAL_FINAL set) and
     * writes the result into the cache folder for the output set's URI, so that a later job can
     * use it through joinForPsiJobInputWithPreCache.
     */
    private boolean joinForPsiPreCacheJob(JoinRequest joinRequest) throws WuliangException {
        SubTaskContext subTaskContext = joinRequest.getSubTaskContext();
        SetLocation originSet = null, cryptoSet = null;
        // The first TEMP set becomes the origin. A LOCAL_FINAL set replaces the crypto choice
        // until both are found, and then the scan stops.
        for (SetLocation location : subTaskContext.getLocationPath().values()) {
            if (originSet != null && cryptoSet != null) {
                break;
            }
            if (location == null) {
                continue;
            }
            if (SetType.TEMP.equals(location.getSetType()) && originSet == null) {
                originSet = location;
                continue;
            }
            if (SetType.LOCAL_FINAL.equals(location.getSetType())) {
                cryptoSet = location;
                continue;
            }
        }
        String jobPath = jobPath(subTaskContext);
        // Each split writes its own file, named by its task name, inside the folder for the URI
        // under cache/ below the local base path, so the splits of one job share that folder.
        String outputFile = formatPath(joinRequest.getPsiPreCacheConfig().getLocalBasePath(), "cache/" + subTaskContext.getOutputSet().getUri() + "/" + subTaskContext.getTaskName());
        LOG.info("Local engine joinForPsiPreCacheJob output file is {}", outputFile);
        String originDir = generateSetPath(jobPath, originSet);
        String cryptoDir = generateSetPath(jobPath, cryptoSet);
        LOG.info("Origin dir is {}", originDir);
        Integer cryptoSplitSize = fsTool.forecastSplitCount(cryptoDir, subTaskContext.getInputSplit().getSplitCount(), MEM_PER_FILE_SIZE);
        Integer originSplitSize = fsTool.forecastSplitCount(originDir, subTaskContext.getInputSplit().getSplitCount(), MEM_PER_FILE_SIZE);
        Integer maxSplitSize = Math.max(originSplitSize, cryptoSplitSize);
        List<String> originFiles = fsTool.list(originDir);
        List<String> cryptoFiles = fsTool.list(cryptoDir);
        if (!CollectionUtils.isEmpty(originFiles) && !CollectionUtils.isEmpty(cryptoFiles)) {
            // The output header is the output set's attribute names joined by commas, ending in a
            // newline.
            String outputHeader = StringUtils.join(subTaskContext.getOutputSet().getAttrNames(), ",") + "\n";
            // One split clears the cache folder for this URI of the files of earlier jobs and of the
            // hash folder a job reading the earlier cache left. The files of this job's splits,
            // named by task names that differ only after the last NAME_SPLITTER, are kept, as other
            // splits may already have written them.
            if (DEFAULT_HANDLER_ID.equals(subTaskContext.getInputSplit().getSplitId())) {
                String cacheFolder = formatPath(joinRequest.getPsiPreCacheConfig().getLocalBasePath(), "cache/" + subTaskContext.getOutputSet().getUri() + "/");
                // The prefix ends just after the last NAME_SPLITTER. If the task name has no
                // splitter, lastIndexOf gives -1, the prefix is empty, every file matches it, and
                // only the hash folder is deleted.
                String jobTaskPrefix = subTaskContext.getTaskName().substring(0, subTaskContext.getTaskName().lastIndexOf(NAME_SPLITTER) + 1);
                for (String cacheFile : fsTool.list(cacheFolder)) {
                    if (!fsTool.getFileName(cacheFile).startsWith(jobTaskPrefix)) {
                        fsTool.delete(cacheFile);
                    }
                }
                // This is the bucket folder that the early-cache hash join builds at
                // cacheDir/hash. Removing it makes the next reader re-bucket the freshly written
                // cache.
                fsTool.delete(cacheFolder + "hash");
            }
            if (maxSplitSize <= 1) {
                fsTool.createFile(outputFile);
                List<String> joinFiles = localScheduleTool.getSplit(subTaskContext.getInputSplit(), originFiles);
                // Only this split's share of origin files is joined, against all crypto files, on
                // the origin index column. The crypto mapping name is passed as the last argument.
                return fsTool.fileJoin(joinFiles, cryptoFiles, originSet.getIndexName(), outputHeader, "," , outputFile, cryptoSet.getMappingName());
            }
            // Origin is the big side and crypto the small side. Both are bucketed on the origin
            // index column, so the crypto files need that column too.
            return this.hashJoin(originFiles, cryptoFiles, originSet.getIndexName(), outputHeader,
                    "," , outputFile, cryptoSet.getMappingName(), subTaskContext.getInputSplit(), maxSplitSize);
        } else {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "origin file or crypto file is not only one, illegal!");
        }
    }

    /**
     * Joins this job's input with a cache built earlier, without computing the encryption again.
     * The output goes to the task output path for the request's step.
     */
    private boolean joinForPsiJobInputWithPreCache(JoinRequest joinRequest) throws WuliangException {
        SubTaskContext subTaskContext = joinRequest.getSubTaskContext();
        SetLocation originSet = subTaskContext.getInputSet();
        PsiPreCacheConfig psiPreCacheConfig = joinRequest.getPsiPreCacheConfig();
        String psiPreCacheDataName = psiPreCacheConfig.getPsiPreCacheDataName();
        String jobPath = jobPath(subTaskContext);
        String outputFile = taskOutputPath(subTaskContext, false, joinRequest.getStep());
        // The input is always read from folder 0 under the job path; the location map is not
        // consulted.
        String originDir = String.format("%s/%s", jobPath, 0);
        // Uses the same cache/<name> layout that joinForPsiPreCacheJob writes to, here named by
        // the configured data name.
        String cacheDir = formatPath(joinRequest.getPsiPreCacheConfig().getLocalBasePath(), "cache/" + psiPreCacheDataName);
        LOG.info("Cache dir is {}", cacheDir);
        Integer cacheSplitSize = fsTool.forecastSplitCount(cacheDir, subTaskContext.getInputSplit().getSplitCount(), MEM_PER_FILE_SIZE);
        Integer originSplitSize = fsTool.forecastSplitCount(originDir, subTaskContext.getInputSplit().getSplitCount(), MEM_PER_FILE_SIZE);
        Integer maxSplitSize = Math.max(originSplitSize, cacheSplitSize);
        List<String> originFiles = fsTool.list(originDir);
        List<String> cacheFiles = fsTool.list(cacheDir);
        String outputHeader = StringUtils.join(subTaskContext.getOutputSet().getAttrNames(), ",") + "\n";
        // The cache side is matched on its mapping_id column and the input on its set's mapping
        // name. The two listed cache columns are passed along to the join.
        String[] cacheColumns = new String[] {"smpc_index_uid", "mapping_id_ct"};
        if (maxSplitSize <= 1) {
            fsTool.createFile(outputFile);
            List<String> joinFiles = localScheduleTool.getSplit(subTaskContext.getInputSplit(), originFiles);
            // Here the cache is read whole and only this split's share of the input files is used.
            return fsTool.fileJoin(cacheFiles, joinFiles, "mapping_id", originSet.getMappingName(), outputHeader, cacheColumns, outputFile, ",");
        } else {
            // The cache is the big side. It is bucketed into cacheDir/hash, a folder shared by
            // every job reading this cache.
            return this.hashJoin(cacheFiles, originFiles, "mapping_id", originSet.getMappingName(), outputHeader, cacheColumns, outputFile, "," ,subTaskContext.getInputSplit(), maxSplitSize, cacheDir);
        }
    }

    /**
     * Hash join for the plain and pre-cache-local paths. Bucketing both sides into splitCount
     * files on the mapping column lets each split join only the bucket pairs assigned to it.
     */
    private boolean hashJoin(List<String> filterFile, List<String> diskFiles,
                             Integer splitCount, String mappingName, String indexName,
                             InputSplit inputSplit, String outputFile, boolean isPreCache,
                             List<String> sendColumns) throws WuliangException {
        LOG.info("Start hash join with split count {} mappingName {} index {} \n filterFile {} \n diskFile {}",
                splitCount, mappingName, indexName, filterFile, diskFiles);
        Integer splitId = inputSplit.getSplitId();
        String filterDir = fsTool.getHashBasePath(filterFile);
        String filterSuccess = fsTool.getHashSuccessFile(filterDir);
        List<String> hashFilterFiles = new ArrayList<String>();
        // Only the default split builds buckets, and only when neither the folder nor its marker
        // exists. A complete folder left by an earlier run is reused as it is.
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(filterDir) && !fsTool.fileExist(filterSuccess)) {
            hashFilterFiles = fsTool.hashSplitFile(filterFile, filterDir, splitCount, Arrays.asList(new String[]{mappingName}), ",");
        }
        String diskDir = fsTool.getHashBasePath(diskFiles);
        String diskSuccess = fsTool.getHashSuccessFile(diskDir);
        List<String> hashDiskFiles = new ArrayList<String>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(diskDir) && !fsTool.fileExist(diskSuccess)) {
            hashDiskFiles = fsTool.hashSplitFile(diskFiles, diskDir, splitCount, Arrays.asList(new String[]{mappingName}), ",");
        }
        boolean allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        // Every split, including the builder, polls every WAIT_INTERVAL ms until both markers
        // exist. An interrupt ends the task with an error.
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        }
        // Splits that did not build the buckets, and a builder whose call returned no list, take
        // the bucket files by listing the folders.
        if (hashFilterFiles.isEmpty()) {
            hashFilterFiles = fsTool.list(filterDir);
        }
        if (hashDiskFiles.isEmpty()) {
            hashDiskFiles = fsTool.list(diskDir);
        }
        LOG.info("hashdir ,filterSuccess {} diskSuccess {} outputfile {}", filterSuccess, diskSuccess, outputFile);
        // getHashSplit returns this split's pairs of bucket files. If it returns none, the method
        // reports success without creating any output file.
        Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit,
                hashFilterFiles, hashDiskFiles);
        if (scheduleFilter == null || scheduleFilter.isEmpty()) {
            LOG.warn("Get split file null {}");
            return true;
        }
        Integer total = scheduleFilter.size();
        String outputHeader;
        // The pre-cache layout writes index before mapping. The plain layout writes mapping, index
        // and then any sendColumns, matching the header of the direct join.
        if (isPreCache) {
            outputHeader = indexName + "," + mappingName + "\n";
        } else {
            //输出与hash节点一致 输出为 mapping,index
            outputHeader = mappingName + "," + indexName;
            if (sendColumns == null || sendColumns.isEmpty()) {
                LOG.info("sendColumns are empty");
            } else {
                //输出为  mapping + index + 本方ProviderSet保留字段
                outputHeader = outputHeader + "," + String.join(",", sendColumns);
            }
            outputHeader = outputHeader + "\n";
        }
        LOG.info("outputHeader: {}", outputHeader);
        List<JoinCallableExecutor> joinFunctionExecutors =
                new ArrayList<JoinCallableExecutor>(total);

        int i = 0;
        for (String mFile : scheduleFilter.keySet()) {
            // Each pair gets its own output file with a three-digit suffix starting at 001. For
            // example, the twelfth pair (i = 11) writes outputFile.012; past 999 the suffix grows
            // to four digits.
            String outputFileName = outputFile + "." +
                    String.format("%03d", i + 1);
            // Removes any file left by an earlier run before creating it again.
            fsTool.delete(outputFileName);
            fsTool.createFile(outputFileName);
            // The pair's key and value are passed in swapped order when pre-cache is on.
            JoinCallableExecutor joinFunctionExecutor = isPreCache ?
                        new JoinCallableExecutor(fsTool, scheduleFilter.get(mFile), mFile,
                                outputHeader, outputFileName, mappingName) :
                        new JoinCallableExecutor(fsTool, mFile, scheduleFilter.get(mFile),
                                outputHeader, outputFileName, mappingName);
            joinFunctionExecutor.setFsTool(fsTool);
            joinFunctionExecutors.add(joinFunctionExecutor);
            i++;
        }
        // The pool is sized to the number of pairs, so each pair has its own task. A single false
        // result fails the whole join, and files already written by the other pairs stay.
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<Boolean>(total, (List) joinFunctionExecutors, "join_task");
        List<Boolean> result = multiThreadExecutor.execute();
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }
        return true;
    }

    /**
     * Hash join for the pre-cache job, with origin files as the big side and crypto files as the
     * small side, keyed on one column name for both.
     */
    private boolean hashJoin(List<String> bigFiles, List<String> smallFiles, String mappingKey, String header, String split,
                             String outputFile, String mappingOutputSmall, InputSplit inputSplit, Integer splitCount) throws WuliangException {
        Integer splitId = inputSplit.getSplitId();
        String filterDir = fsTool.getHashBasePath(smallFiles);
        String filterSuccess = fsTool.getHashSuccessFile(filterDir);
        List<String> hashFilterFiles = new ArrayList<String>();
        // Uses the same build-once rule as the plain hash join: only the default split builds, and
        // only when no folder and no marker exist.
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(filterDir) && !fsTool.fileExist(filterSuccess)) {
            hashFilterFiles = fsTool.hashSplitFile(smallFiles, filterDir, splitCount, Arrays.asList(new String[]{mappingKey}), ",");
        }
        String diskDir = fsTool.getHashBasePath(bigFiles);
        String diskSuccess = fsTool.getHashSuccessFile(diskDir);
        List<String> hashDiskFiles = new ArrayList<String>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(diskDir) && !fsTool.fileExist(diskSuccess)) {
            hashDiskFiles = fsTool.hashSplitFile(bigFiles, diskDir, splitCount, Arrays.asList(new String[]{mappingKey}), ",");
        }
        boolean allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        }
        if (hashFilterFiles.isEmpty()) {
            hashFilterFiles = fsTool.list(filterDir);
        }
        if (hashDiskFiles.isEmpty()) {
            hashDiskFiles = fsTool.list(diskDir);
        }
        Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit,
                hashFilterFiles, hashDiskFiles);
        if (scheduleFilter == null || scheduleFilter.isEmpty()) {
            LOG.warn("Get split file null {}");
            return true;
        }
        Integer total = scheduleFilter.size();
        List<JoinCacheCallableExecutor> joinFunctionExecutors =
                new ArrayList<JoinCacheCallableExecutor>(total);

        int i = 0;
        for (String mFile : scheduleFilter.keySet()) {
            String outputFileName = outputFile + "." +
                    String.format("%03d", i + 1);
            // Unlike the plain hash join, an existing output file is not deleted first.
            fsTool.createFile(outputFileName);
            // Each callable gets the map key first and its paired file second, together with the
            // key column, header, separator and crypto mapping name.
            JoinCacheCallableExecutor joinFunctionExecutor = new JoinCacheCallableExecutor(fsTool,
                    mFile, scheduleFilter.get(mFile), mappingKey, header, split, outputFileName,
                    mappingOutputSmall);

            joinFunctionExecutor.setFsTool(fsTool);
            joinFunctionExecutors.add(joinFunctionExecutor);
            i++;
        }

        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<Boolean>(total, (List) joinFunctionExecutors, "join_task");
        List<Boolean> result = multiThreadExecutor.execute();
        for (Boolean thread : result) {
            if (!thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }
        return true;
    }

    /**
     * Hash join of cached rows (big side) with job input (small side). The cache buckets live in a
     * fixed folder inside the cache, which every split removes when done, so the next reader
     * buckets the cache again.
     */
    private boolean hashJoin(List<String> bigFiles, List<String> smallFiles, String cacheMappingKey, String joinMappingKey,
                             String outputHeader, String[] cacheColumns, String outputFile, String split,
                             InputSplit inputSplit, Integer splitCount, String cacheDir) throws WuliangException {
        Integer splitId = inputSplit.getSplitId();
        String filterDir = fsTool.getHashBasePath(smallFiles);
        String filterSuccess = fsTool.getHashSuccessFile(filterDir);
        List<String> hashFilterFiles = new ArrayList<String>();

        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(filterDir) && !fsTool.fileExist(filterSuccess)) {
            hashFilterFiles = fsTool.hashSplitFile(smallFiles, filterDir, splitCount, Arrays.asList(new String[]{joinMappingKey}), ",");
        }
        // The cache bucket folder is always cacheDir/hash, not a folder derived from the file
        // list. The pre-cache job also deletes this folder when it rewrites the cache.
        String diskDir = cacheDir + "/hash";
        String diskSuccess = cacheDir + "/hash/" + fsTool.getSuccessFile();
        LOG.info("Hash join disk dir is {}", diskDir);
        List<String> hashDiskFiles = new ArrayList<String>();
        if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(diskDir) && !fsTool.fileExist(diskSuccess)) {
            hashDiskFiles = fsTool.hashSplitFile(bigFiles, diskDir, splitCount, Arrays.asList(new String[]{cacheMappingKey}), ",", false, null);
        }
        boolean allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        while (!allHashSplitSuccess) {
            try {
                TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
            }
            allHashSplitSuccess = fsTool.fileExist(filterSuccess) && fsTool.fileExist(diskSuccess);
        }
        if (hashFilterFiles.isEmpty()) {
            hashFilterFiles = fsTool.list(filterDir);
        }
        if (hashDiskFiles.isEmpty()) {
            hashDiskFiles = fsTool.list(diskDir);
        }
        Map<String, String> scheduleFilter = localScheduleTool.getHashSplit(inputSplit,
                hashFilterFiles, hashDiskFiles);
        LOG.info("Psi join split success and start schedule files {}", scheduleFilter);
        // A split with no pairs still adds its own marker before returning, so the count that the
        // other splits wait for can reach the split total.
        if (scheduleFilter == null || scheduleFilter.isEmpty()) {
            LOG.warn("Get split file null {}");
            fsTool.createFile(diskDir + "/" + fsTool.getSuccessFile() + "-" + UUID.randomUUID().toString());
            return true;
        }
        Integer total = scheduleFilter.size();
        List<JoinCacheEarlyCallableExecutor> joinFunctionExecutors =
                new ArrayList<JoinCacheEarlyCallableExecutor>(total);
        int i = 0;
        for (String mFile : scheduleFilter.keySet()) {
            String outputFileName = outputFile + "." +
                    String.format("%03d", i + 1);
            fsTool.createFile(outputFileName);
            // The paired file is passed first and the map key second, the reverse of the order
            // used in the pre-cache join.
            JoinCacheEarlyCallableExecutor joinFunctionExecutor = new JoinCacheEarlyCallableExecutor(fsTool,
                    scheduleFilter.get(mFile), mFile, cacheMappingKey, joinMappingKey, outputHeader, cacheColumns, outputFileName,
                    split);
            joinFunctionExecutor.setFsTool(fsTool);
            joinFunctionExecutors.add(joinFunctionExecutor);
            i++;
        }
        MultiThreadExecutor<Boolean> multiThreadExecutor = new MultiThreadExecutor<Boolean>(total, (List) joinFunctionExecutors, "join_task");
        List<Boolean> result = multiThreadExecutor.execute();
        try {
            for (Boolean thread : result) {
                if (!thread) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
                }
            }
            // Each split adds one distinct marker, named with the success file name, a dash and a
            // random UUID, so markers from concurrent splits never share a name.
            fsTool.createFile(diskDir + "/" + fsTool.getSuccessFile() + "-" + UUID.randomUUID().toString());
            // wait until every split has a success marker in the shared hash dir, or the dir is gone
            do {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
            } while (fsTool.fileLikeCount(fsTool.getSuccessFile() + "-", diskDir) < inputSplit.getSplitCount() && fsTool.dirExist(diskDir));

        } finally {
            // The finally block removes the bucket folder even when a join fails. Once the folder
            // is gone, the other splits stop waiting because dirExist turns false. Whichever split
            // first sees the full count deletes the folder, and the rest find it gone.
            if (fsTool.dirExist(diskDir)) {
                fsTool.delete(diskDir);
            }
        }
        return true;
    }
}
