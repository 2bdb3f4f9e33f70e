/*
 * Loads a data source's rows into local files for the local or Kubernetes engine, and writes
 * computed results back to the source. The constructor picks a LocalEngine and an FsTool from the
 * engine config. innerLoad splits the input slice into per-thread ranges, runs one
 * Common2LocalLoadExecutor per range and checks that the summed row counts match. save finds this
 * split's file under the output step, reshapes it with buildFile4FinalOut and hands it to the
 * subclass's writeLocalData2Datasource. Subclasses supply the namespace, the physical column
 * order, the null marker and the write-back.
 */
package com.alibaba.dt.wuliang.core.loader.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ColumnInfo;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.FsInitConfig;
import com.alibaba.dt.wuliang.common.entity.engine.K8SEngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.LocalEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.core.EngineProxy;
import com.alibaba.dt.wuliang.core.engine.impl.LocalEngine;
import com.alibaba.dt.wuliang.core.loader.executor.LoadContext;
import com.alibaba.dt.wuliang.core.loader.executor.callable.Common2LocalLoadExecutor;
import com.alibaba.dt.wuliang.core.request.LoadRequest;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsToolFactory;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLocalLoader extends BaseLoader {
    private static final Logger LOG = LoggerFactory.getLogger(BaseLocalLoader.class);

    protected LocalEngine localEngine;

    protected FsTool fsTool;
    protected static final String LOAD_THREAD_NAME = "conn_download_local";

    /**
     * A K8S config gets its own LocalEngine, built through EngineProxy from a new
     * LocalEngineConfig that carries the K8S file-system config. A local config reuses the
     * inherited engine. Both paths build fsTool from the same FsInitConfig. Any other config type
     * is rejected with UnsupportedOperationException.
     */
    public BaseLocalLoader(Connection connection, EngineConfig engineConfig) {
        super(connection, engineConfig);
        if (engineConfig instanceof LocalEngineConfig || engineConfig instanceof K8SEngineConfig) {
            FsInitConfig fsInitConfig = null;
            if (engineConfig instanceof K8SEngineConfig) {
                fsInitConfig = ((K8SEngineConfig) engineConfig).getFsInitConfig();
                K8SEngineConfig k8SEngineConfig = new K8SEngineConfig();
                LocalEngineConfig localEngineConfig = new LocalEngineConfig();
                localEngineConfig.setLocalBasePath(k8SEngineConfig.getLocalBasePath());
                localEngineConfig.setFsInitConfig(fsInitConfig);
                localEngine = (LocalEngine) EngineProxy.createInstance(localEngineConfig, this.subTaskRuntimeConfig);
            } else {
                fsInitConfig = ((LocalEngineConfig) engineConfig).getFsInitConfig();
                localEngine = (LocalEngine) engine;
            }
            fsTool = FsToolFactory.createFsTool(fsInitConfig);
        } else {
            throw new UnsupportedOperationException("EngineConfig  必须是local 或者k8s类型");
        }
    }

    public abstract String getDefaultNameSpace();


    /**
     * Lists the files in this task's folder under the output step, with the path formatted from
     * the job path, that step and the task name. Throws if no set in the location map is of OUTPUT
     * type.
     */
    protected List<String> getStepFiles(SubTaskContext subTaskContext) throws WuliangException {
        String jobPath = localEngine.jobPath(subTaskContext);
        Integer step = getOutputSectionStep(subTaskContext.getLocationPath());
        if (step == null) {
            LOG.error("Error get output set for {}", subTaskContext);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "get output set error !");
        }
        String taskOutputPath = String.format(LocalEngine.TASK_FORMAT, jobPath, step,
                subTaskContext.getTaskName());
        List<String> files = fsTool.list(taskOutputPath);
        LOG.info("Get step [{}] files {} for connection loader ", taskOutputPath, files);
        return files;
    }


    /**
     * Precondition: the task name has at least four '_'-separated parts, since the fourth part is
     * taken as the split name. For example, "a_b_c_7" gives "7".
     */
    protected List<String> getStepFiles4Save(SubTaskContext subTaskContext) throws WuliangException {
        String jobPath = localEngine.jobPath(subTaskContext);
        Integer step = getOutputSectionStep(subTaskContext.getLocationPath());
        if (step == null) {
            LOG.error("Error get output set for {}", subTaskContext);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "get output set error !");
        }
        String splitName = subTaskContext.getTaskName().split("_")[3];
        // The task name is left blank, so this lists the whole output-step folder and not one
        // task's folder.
        String taskOutputPath = String.format(LocalEngine.TASK_FORMAT, jobPath, step,
                "");
        LOG.info("taskOutputPath {}", taskOutputPath);
        List<String> files = fsTool.list(taskOutputPath);
        LOG.info("Get step [{}] files {} for connection loader ", taskOutputPath, files);
        List<String> retFiles = new ArrayList<>();
        // Returns on the first path containing "_<split>/", so the result holds at most one file.
        // With split "7", ".../x_7/part" matches and ".../x_17/part" does not.
        for (String file : files) {
            Boolean isMatchSplitName = file.contains("_" + splitName + "/");
            LOG.info("Current file: {} isMatchSplitName {} splitName {}", file, isMatchSplitName, splitName);
            if (isMatchSplitName) {
                LOG.info("getStepFiles4FlPredict: return file: `{}`", file);
                retFiles.add(file);
                return retFiles;
            }
        }
        return retFiles;
    }

    /**
     * Returns a copy in which every column name has a mapping key; keys already present are kept.
     * If interSectionKeys is null, a missing column maps to itself. If it is given, a missing
     * column maps to itself when listed, else to the first intersection key. Example: columns [id,
     * score], no mappings, intersection [uid] gives id→uid and score→uid.
     */
    protected Map<String, String> mergeMappingKey(List<String> columnNames,
                                                  Map<String, String> mappingKeys, List<String> interSectionKeys) {
        Map<String, String> retMappingKeys;
        if (mappingKeys == null) {
            retMappingKeys = new HashMap<>();
        } else {
            retMappingKeys = new HashMap<>(mappingKeys);
        }
        for (String columnName : columnNames) {
            if (!retMappingKeys.containsKey(columnName)) {
                if (interSectionKeys != null) {
                    if (interSectionKeys.contains(columnName)) {
                        retMappingKeys.put(columnName, columnName);
                    } else {
                        LOG.warn("Output key {} does not exist, default use mapping key {}", columnName,
                                interSectionKeys);
                        retMappingKeys.put(columnName, interSectionKeys.get(0));
                    }
                } else {
                    retMappingKeys.put(columnName, columnName);
                }
            }
        }
        return retMappingKeys;
    }

    /**
     * Returns the first step, in the map's key order, whose set is of OUTPUT type, or null if
     * there is none. Both callers turn null into a WuliangException.
     */
    private Integer getOutputSectionStep(Map<Integer, SetLocation> locationPath) {
        for (Integer step : locationPath.keySet()) {
            if (SetType.OUTPUT.equals(locationPath.get(step).getSetType())) {
                return step;
            }
        }
        return null;
    }

    @Override
    public boolean canAccess() {
        return true;
    }

    /**
     * Returns false for a null request, or when the rows read by all threads do not add up to the
     * expected total. Any other failure is rethrown as a WuliangException. The input reader is
     * closed on every path once it has been created.
     */
    @Override
    public boolean innerLoad(LoadRequest loadRequest) throws WuliangException {

        if (loadRequest == null) {
            LOG.error("Load request is null .....");
            return false;
        }
        Integer step = loadRequest.getStep();
        // The step is set on the engine before the paths are derived; each LoadContext below reads
        // the current step back from the engine's thread-local.
        localEngine.setStep(step);
        SubTaskContext subTaskContext = loadRequest.getSubTaskContext();
        SetLocation outputSet = subTaskContext.getOutputSet();
        String outputFileName = localEngine.taskOutputPath(subTaskContext, false);
        String initOut = localEngine.initPath(subTaskContext);
        String outputMapping = outputSet.getMappingName();
        String outputIndex = outputSet.getIndexName();
        List<String> columns = new ArrayList<>(Arrays.asList(outputMapping));
        if (outputIndex != null) {
            columns.add(outputIndex);
        }
        SetLocation inputSet = subTaskContext.getInputSet();
        String inputMapping = inputSet.getMappingName();
        List<String> idColumns = new ArrayList<>();
        // A comma-separated input mapping name gives several id columns, and the first of them is
        // the default order key.
        if (inputMapping.contains(",")) {
            idColumns.addAll(Arrays.asList(inputMapping.split(",")));
        } else {
            idColumns.add(inputMapping);
        }
        LOG.info("idColumns: {}", idColumns);
        columns.addAll(idColumns);
        // Only attributes typed EXTEND are appended; nulls and untyped entries are skipped. When
        // any exist, the connection is also told to append them.
        List<String> extendColumns = inputSet.getAttrInfos().stream().filter(elem -> elem != null && elem.getAttrType() != null && AttrType.EXTEND.equals(elem.getAttrType()))
                .map(AttrInfo::getAttrName).collect(Collectors.toList());
        if (!extendColumns.isEmpty()) {
            columns.addAll(extendColumns);
            connection.setAppendColumns(extendColumns);
        }
        InputSplit inputSplit = subTaskContext.getInputSplit();
        LOG.info("inputSplit {} ", new Gson().toJson(inputSplit));
        if (inputSplit == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "本地计算模式必须要有切片信息");
        }
        String orderKey = inputSplit.getOrderKey();
        if (StringUtils.isEmpty(orderKey)) {
            if (inputMapping.contains(",")) {
                orderKey = Arrays.asList(inputMapping.split(",")).get(0);
            } else {
                orderKey = inputMapping;
            }
        }
        Long totalCount = inputSplit.getCount();
        InputRead inputRead = null;
        inputRead = InputReadFactory.create(connection);
        // A count of zero or less in the slice means the count is unknown, so it is read from the
        // table and partition instead.
        if (totalCount <= 0) {
            Long count = inputRead.getRecordCount(connection.getTable(), connection.getPartitionSpec());
            LOG.info("count {} totalCount {} inputSet {}", count, totalCount, new Gson().toJson(subTaskContext.getInputSet()));
            totalCount = count;
        }
        Long start = inputSplit.getOffset();
        if (start == null) {
            start = 0L;
        }

        // The thread count starts at the configured maximum, or 1, and is capped at totalCount /
        // minThreadSize. It is then capped by the slice's own thread number and raised to at least
        // 1. Example: max 8, total 1000, min size 300 gives 3 threads.
        Integer threadNum = 1;
        if (subTaskRuntimeConfig.getMaxWorkerThread() != null) {
            threadNum = subTaskRuntimeConfig.getMaxWorkerThread();
        }
        if (subTaskRuntimeConfig != null) {
            int minSplitSize = subTaskRuntimeConfig.getMinThreadSize();
            Long maxCount = totalCount / minSplitSize;
            if (threadNum > maxCount) {
                threadNum = maxCount.intValue();
            }
            if (inputSplit.getThreadNum() != null && inputSplit.getThreadNum() < threadNum) {
                threadNum = inputSplit.getThreadNum();
            }
            LOG.info("get threadNum {} from maxWorkerThread {} totalCount {} maxCount {} minSplitSize {}",
                    threadNum, subTaskRuntimeConfig.getMaxWorkerThread(), totalCount, maxCount, minSplitSize);
        }
        if (threadNum < 1) {
            threadNum = 1;
        }
        LOG.info("Will start {} thread to run load task", threadNum);
        try {
            AtomicLong total = new AtomicLong(0L);
            long splitCount = 1L;
            if (totalCount != null) {
                splitCount = totalCount / threadNum;
            } else {
                threadNum = 1;
            }
            long splitStart = start;
            List<Common2LocalLoadExecutor> common2LocalLoadExecutors = new ArrayList<>();
            // Each thread gets totalCount / threadNum rows from a running offset; the last one
            // takes the remainder. With 1000 rows from offset 0 and 3 threads, the ranges are
            // 0+333, 333+333 and 666+334.
            for (int i = 0; i < threadNum; i++) {
                Long readCount = splitCount;
                if (i == threadNum - 1) {
                    readCount = totalCount + start - splitStart;
                }
                LOG.info("Start create record reader start {} count {} orderKey {} for thread {}", splitStart, readCount, orderKey, i);
                InputSplit split = new InputSplit();
                split.setCount(readCount);
                split.setOffset(splitStart);
                split.setOrderKey(orderKey);
                split.setIdx(inputSplit.getIdx());
                split.setReadStartOffset(inputSplit.getReadStartOffset() == null ? true : inputSplit.getReadStartOffset());
                split.setThreadId(i);
                split.setThreadNum(threadNum);
                split.setSplitCount(inputSplit.getSplitCount());
                split.setSplitId(inputSplit.getSplitId());
                LoadContext loadContext = new LoadContext();
                loadContext.setAppendColumns(extendColumns);
                loadContext.setIdColumns(idColumns);
                loadContext.setIndexName(outputIndex);
                loadContext.setMappingName(outputMapping);
                loadContext.setCount(readCount);
                loadContext.setTaskCallBackService(taskCallBackService);
                loadContext.setTaskName(localEngine.getTaskIdThreadLocal().get());
                loadContext.setCurrentStep(localEngine.getStepThreadLocal().get());
                loadContext.setStart(splitStart);
                splitStart += readCount;
                RecordReader recordReader = null;
                // A range of zero rows gets no reader, so its executor receives null.
                if (!readCount.equals(0L)) {
                    recordReader = inputRead.createRecordReader(split);
                }
                // Per-thread output and init files get a three-digit, 1-based suffix such as
                // ".001". The output file is created before its executor runs.
                String outputFile = outputFileName + "." + String.format("%03d", i + 1);
                String initFile = initOut + "." + String.format("%03d", i + 1);
                loadContext.setOutputPath(outputFile);
                loadContext.setInitPath(initFile);
                fsTool.createFile(outputFile);
                Common2LocalLoadExecutor common2LocalLoadExecutor = new Common2LocalLoadExecutor(loadRequest, fsTool, recordReader, loadContext, split);
                common2LocalLoadExecutors.add(common2LocalLoadExecutor);
            }
            MultiThreadExecutor<Long> multiThreadExecutor = new MultiThreadExecutor<>(threadNum, (List) common2LocalLoadExecutors, LOAD_THREAD_NAME);
            // Each executor returns the number of rows it loaded; their sum must equal totalCount
            // exactly for the load to count as complete.
            List<Long> result = multiThreadExecutor.execute();
            try {
                for (Long thread : result) {
                    total.addAndGet(thread);
                }
                LOG.info("All data is download with {} total {}", new Gson().toJson(threadNum), total.get());
                if (!totalCount.equals(total.get())) {
                    return false;
                }
            } catch (Exception e) {
                LOG.info("Download error {}", e.getLocalizedMessage());
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Error where download data :" + e.getLocalizedMessage());
            }
            LOG.info("Thread count is: " + threadNum);
            return true;
        } catch (Exception e) {
            LOG.error("error ", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Local engine load data error");
        } finally {
            inputRead.close();
        }
    }


    public abstract List<ColumnInfo> getPhysicalSortedColumns(Connection connection) throws WuliangException;


    /**
     * Returns an empty list when there are no files. Otherwise each file is split on the delimiter
     * and rearranged through fsTool.lineSplit, using the output mapping, the subclass's physical
     * column order and its null marker. Empty results are dropped, so the list can be shorter than
     * the input.
     */
    public List<String> buildFile4FinalOut(SubTaskContext subTaskContext, List<String> files, Map<String, String> outputMapping, String delimiter) throws WuliangException {
        List<String> file2FinalOutList = new ArrayList<>();
        if (CollectionUtils.isEmpty(files)) {
            LOG.warn("splitId {} write files is null", subTaskContext.getInputSplit().getSplitId());
            return file2FinalOutList;
        }
         /*
        重新组织write内部缓存的本地数据，利用delimiter切割列，然后整理成outputMapping的格式
         */
        List<ColumnInfo> physicalSortedColumns = getPhysicalSortedColumns(connection);
        LOG.info("files {} outputMapping {} physicalColumns {}", files, outputMapping, physicalSortedColumns);
        Map<String, String> outputFileMapping = new LinkedHashMap<>();
        String nullValue = getNullValue();
        for (int i = 0; i < files.size(); i++) {
            String file2FinalOut = fsTool.lineSplit(files.get(i), outputMapping, physicalSortedColumns, true, delimiter, nullValue);
            if (StringUtils.isEmpty(file2FinalOut)) {
                LOG.warn("file2FinalOut is empty");
            } else {
                file2FinalOutList.add(file2FinalOut);
            }
        }
        LOG.info("outputFileMapping {} file2FinalOutList {}", new Gson().toJson(outputFileMapping), file2FinalOutList);
        return file2FinalOutList;
    }

    @Override
    public boolean save(SubTaskContext subTaskContext, Map<String, String> outputMappings) throws WuliangException {
        try {
            LOG.info("subTaskContext {},outputMapping {}", new Gson().toJson(subTaskContext), new Gson().toJson(outputMappings));
            List<String> files = getStepFiles4Save(subTaskContext);
            LOG.info("getStepFiles4Save return: {}", new Gson().toJson(files));
            if (CollectionUtils.isEmpty(files)) {
                LOG.warn("splitId {} write files are empty", subTaskContext.getInputSplit().getSplitId());
                return true;
            }
            List<String> file2FinalOutList = buildFile4FinalOut(subTaskContext, files, outputMappings, this.getConnection().getSplitter());
            LOG.info("buildFile4FinalOut return: {}", new Gson().toJson(file2FinalOutList));
            if (CollectionUtils.isEmpty(file2FinalOutList)) {
                LOG.warn("file2FinalOutList is empty,return");
                return true;
            }
            boolean result = writeLocalData2Datasource(subTaskContext, file2FinalOutList);
            return result;
        } catch (Exception e) {
            LOG.error("save error ", e);
            throw new WuliangException(e);
        }
    }

    public abstract boolean writeLocalData2Datasource(SubTaskContext subTaskContext, List<String> file2FinalOutList) throws WuliangException;

    public abstract String getNullValue() throws WuliangException;

}
