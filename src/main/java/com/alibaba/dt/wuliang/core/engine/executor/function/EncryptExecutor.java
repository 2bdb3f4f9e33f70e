/*
 * Runs an encryption sub-task in one of two modes, chosen by whether the request carries a data
 * source connection. With a connection, execute builds an EncryptLoadRequest and
 * innerConnectionLoad splits the record range of the input split across worker threads. Each
 * thread runs a Common2LocalLoadExecutor that writes a numbered output file, and the load counts
 * as successful only if the per-thread counts add up to the expected total. Without a connection,
 * the files of the input set are narrowed to this split, grouped, and handed to
 * InnerEncryptExecutor tasks that each write one numbered output file. cleanWorkDir also removes
 * the init directory that connection mode writes to.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.common.enums.SubTaskType;
import com.alibaba.dt.wuliang.core.common.FileEncryptDto;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InnerEncryptExecutor;
import com.alibaba.dt.wuliang.core.loader.executor.LoadContext;
import com.alibaba.dt.wuliang.core.loader.executor.callable.Common2LocalLoadExecutor;
import com.alibaba.dt.wuliang.core.request.EncryptLoadRequest;
import com.alibaba.dt.wuliang.core.request.EncryptRequest;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.reader.RecordReader;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加密任务执行类
 *
 */
public class EncryptExecutor extends FunctionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(EncryptExecutor.class);
    /**
     * Logger named by LogFileEnum.FORWARD_LOGGER; several progress messages below go to both this
     * and the class logger.
     */
    private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

    /**
     * Thirty seconds in milliseconds: 1000 × 30 = 30000.
     */
    protected final Long KEEP_ALIVE_TIME = 1000L * 30L;

    /**
     * Task name given to every MultiThreadExecutor created in this class, in both modes.
     */
    protected static final String ENCRYPT_EXECUTOR_NAME = "encrypt_task";

    /**
     * 执行加密任务
     * 有连接时从数据源加载数据，否则对本地文件进行加密
     *
     * @param taskRequest 请求数据
     * @return 执行结果
     * @throws WuliangException
     */
    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        // 解析参数
        EncryptRequest encryptRequest = (EncryptRequest) taskRequest;
        SubTaskContext subTaskContext = encryptRequest.getSubTaskContext();
        InputSplit split = subTaskContext.getInputSplit();

        // The step number selects both the output path and the init path of this sub-task.
        Integer step = encryptRequest.getStep();
        String jobPath = jobPath(subTaskContext);
        // 输入集合所在的目录
        String stepPath = generateSetPath(jobPath, subTaskContext.getInputSet());

        // 需要进行加密的字段名称
        List<String> symmetricEncColumns = subTaskContext.getSymmetricEncColumns();
        // 加密方法
        String symmetricMethodName = encryptRequest.getSymmetricEncMethodName();
        // 加密所需的配置信息
        Spec spec = encryptRequest.getSpec();
        FileEncryptDto fileEncryptDto = new FileEncryptDto();
        fileEncryptDto.setSymmetricEncColumns(symmetricEncColumns);
        fileEncryptDto.setSymmetricMethodName(symmetricMethodName);
        fileEncryptDto.setSpec(spec);

        LOG.info("Get step path {} file encrypt dto {}", stepPath, fileEncryptDto);
        String outputFile = taskOutputPath(subTaskContext, false, step);

        // The input set directory is listed before the mode is chosen, so it is read even when the
        // connection path is taken.
        List<String> filePath = fsTool.list(stepPath);
        ProtocolType protocolType = encryptRequest.getProtocolType();
        String methodName = encryptRequest.getMethodName();
        // The logged boolean is true when the request has no connection.
        FORWARD_LOG.info("Start encrypt with connection ? ({})", (encryptRequest.getConnection() == null));

        // Connection mode copies the settings it needs into a separate load request, with the
        // sub-task type set to ENCRYPT_LOAD.
        if (encryptRequest.getConnection() != null) {
            EncryptLoadRequest encryptLoadRequest = new EncryptLoadRequest();
            encryptLoadRequest.setSubTaskContext(subTaskContext);
            encryptLoadRequest.setMethodName(methodName);
            encryptLoadRequest.setSpec(spec);
            encryptLoadRequest.setProtocolType(protocolType);
            encryptLoadRequest.setSubTaskType(SubTaskType.ENCRYPT_LOAD);
            encryptLoadRequest.setStep(step);
            // innerConnectionLoad later appends the symmetric encryption columns to the list
            // returned by getSendColumns on this load request.
            encryptLoadRequest.setSendColumns(encryptRequest.getSendColumns());

            LOG.info("encryptLoadRequest: {}", new Gson().toJson(encryptLoadRequest));
            return innerConnectionLoad(encryptRequest.getConnection(), encryptLoadRequest);
        } else {
            // localScheduleTool picks the share of the listed files that belongs to this input
            // split.
            List<String> handlerPath = localScheduleTool.getSplit(split, filePath);

            LOG.info("Start handler encrypt with step {} output {} \nstep path {} \ninput[{}]: {}  \nhandler[{}]: {}",
                    step, outputFile, stepPath, filePath.size(), filePath, handlerPath.size(), handlerPath);

            // The input split and task name are passed on so each encryptor can report progress.
            return innerFileEncrypt(handlerPath, outputFile, protocolType, methodName, spec, split, step, subTaskContext.getTaskName(), fileEncryptDto);
        }
    }

    /**
     * 清理任务
     *
     * @param taskRequest 请求数据
     * @return 删除结果
     */
    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        // The base class cleanup runs first, in both modes.
        super.cleanWorkDir(taskRequest);

        EncryptRequest encryptRequest = (EncryptRequest) taskRequest;
        if (encryptRequest.getConnection() != null) {
            // Load threads write their init files as initPath plus a ".NNN" suffix, so deleting
            // the parent directory of initPath removes every one of them.
            String initPath = initPath(taskRequest.getSubTaskContext(), taskRequest.getStep());
            File initFile = new File(initPath);
            File dir = initFile.getParentFile();
            LOG.info("initDir {}", dir);

            fsTool.delete(dir.getAbsolutePath());
        }

        return true;
    }

    /**
     * 从数据源连接读取数据并保存到本地文件
     *
     * @param connection         数据源连接
     * @param encryptLoadRequest 加载请求
     * @return 加载数量与总量是否一致
     * @throws WuliangException
     */
    protected boolean innerConnectionLoad(final Connection connection, EncryptLoadRequest encryptLoadRequest) throws WuliangException {
        SubTaskContext subTaskContext = encryptLoadRequest.getSubTaskContext();
        // 输出结果的Set
        SetLocation outputSet = subTaskContext.getOutputSet();
        String outputFileName = taskOutputPath(subTaskContext, false, encryptLoadRequest.getStep());
        String initOut = initPath(subTaskContext, encryptLoadRequest.getStep());

        String outputMapping = outputSet.getMappingName();
        String outputIndex = outputSet.getIndexName();

        // Columns are gathered in this order: output mapping name, the index name if present, the
        // id columns, then the extend columns.
        List<String> columns = new ArrayList<>(Arrays.asList(outputMapping));
        if (outputIndex != null) {
            columns.add(outputIndex);
        }

        // 获取原始数据输入的Set,用来获取数据输入方的信息
        SetLocation inputSet = subTaskContext.getClearSet();
        String inputMapping = inputSet.getMappingName();

        // 对称加密的字段列表
        List<String> symmetricEncColumns = subTaskContext.getSymmetricEncColumns();

        List<String> idColumns = new ArrayList<>();
        // A composite mapping name such as "uid,ts" gives the id columns ["uid", "ts"]; the parts
        // are not trimmed.
        if (inputMapping.contains(",")) {
            idColumns.addAll(Arrays.asList(inputMapping.split(",")));
        } else {
            idColumns.add(inputMapping);
        }

        LOG.info("idColumns: {}", idColumns);
        columns.addAll(idColumns);

        // Only attributes typed EXTEND are kept, and entries that are null or have no type are
        // skipped.
        List<String> extendColumns = inputSet.getAttrInfos().stream().filter(
                elem -> elem != null && elem.getAttrType() != null && AttrType.EXTEND.equals(elem.getAttrType())
        ).map(AttrInfo::getAttrName).collect(Collectors.toList());

        LOG.info("extendColumns: {}", extendColumns);

        // 设置扩展字段的查询条件
        if (!extendColumns.isEmpty()) {
            columns.addAll(extendColumns);
            // The connection is also told about the extend columns, so the reader it creates
            // returns them.
            connection.setAppendColumns(extendColumns);
        }

        List<String> sendColumns = encryptLoadRequest.getSendColumns();
        if (CollectionUtils.isNotEmpty(symmetricEncColumns)) {
            sendColumns.addAll(symmetricEncColumns);
        }

        // 获取输入分片数据
        InputSplit inputSplit = subTaskContext.getInputSplit();
        LOG.info("inputSplit: {}", new Gson().toJson(inputSplit));
        FORWARD_LOG.info("inputSplit: {}", new Gson().toJson(inputSplit));

        if (inputSplit == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "本地计算模式必须要有切片信息");
        }

        // The order key fixes a stable record order, so each thread's offset and count select
        // distinct records.
        String orderKey = inputSplit.getOrderKey();
        // 如果orderKey 不存在，则使用mappingName，假定第一个字段有序
        if (StringUtils.isEmpty(orderKey)) {
            if (inputMapping.contains(",")) {
                orderKey = Arrays.asList(inputMapping.split(",")).get(0);
            } else {
                orderKey = inputMapping;
            }
        }

        Long totalCount = inputSplit.getCount();

        // 获取数据总记录数
        InputRead inputRead = InputReadFactory.create(connection);

        // A split count of zero or less means the total is unknown, so the table and partition are
        // counted through the reader.
        if (totalCount <= 0) {
            Long count = inputRead.getRecordCount(connection.getTable(), connection.getPartitionSpec());
            LOG.info("count {} totalCount {} inputSet {}", count, totalCount, new Gson().toJson(encryptLoadRequest.getSubTaskContext().getInputSet()));
            totalCount = count;
        }

        Long start = inputSplit.getOffset();
        // A missing offset means the range starts at the first record.
        if (start == null) {
            start = 0L;
        }

        // The default is one thread, raised to the configured worker maximum when one is set.
        Integer threadNum = 1;
        if (subTaskRuntimeConfig.getMaxWorkerThread() != null) {
            threadNum = subTaskRuntimeConfig.getMaxWorkerThread();
        }

        // 获取配置的线程数
        if (subTaskRuntimeConfig != null) {
            int minThreadSize = subTaskRuntimeConfig.getMinThreadSize();

            // Every thread must get at least minThreadSize records. With totalCount 1000 and
            // minThreadSize 300, maxCount is 3, so a maximum of 8 workers becomes 3 threads.
            Long maxCount = totalCount / minThreadSize;
            if (threadNum > maxCount) {
                threadNum = maxCount.intValue();
            }

            // A thread limit carried by the split can lower the number further, but never raise
            // it.
            if (inputSplit.getThreadNum() != null && inputSplit.getThreadNum() < threadNum) {
                threadNum = inputSplit.getThreadNum();
            }

            LOG.info("get threadNum {} from maxWorkerThread {} totalCount {} maxCount {} minThreadSize {}",
                    threadNum, subTaskRuntimeConfig.getMaxWorkerThread(), totalCount, maxCount, minThreadSize);
        }

        // 避免出现线程数量错误问题
        if (threadNum < 1) {
            threadNum = 1;
        }

        LOG.info("Will start {} thread to run load task", threadNum);
        FORWARD_LOG.info("Will start {} thread to run load task", threadNum);

        try {
            AtomicLong total = new AtomicLong(0);

            // 计算每个线程接收的记录数
            long splitCount = 1L;
            if (totalCount != null) {
                // Integer division leaves a remainder, which goes to the last thread.
                splitCount = totalCount / threadNum;
            } else { // 总量未知时使用单线程下载
                threadNum = 1;
            }

            // 当前开始的偏移量
            long splitStart = start;

            List<Common2LocalLoadExecutor> common2LocalLoadExecutors = new ArrayList<>();
            // 为每个线程创建读取任务
            for (int i = 0; i < threadNum; i++) {
                // 获取每条线程的记录数
                Long readCount = splitCount;

                // 如果是最后一个线程，则要重新计算数量
                if (i == threadNum - 1) {
                    // The last thread takes everything up to start + totalCount. With 1000 records
                    // from offset 0 on 3 threads, splitCount is 333, threads 0 and 1 read at 0 and
                    // 333, and thread 2 reads 1000 + 0 − 666 = 334 records from 666.
                    readCount = totalCount + start - splitStart;
                }

                LOG.info("Start create record reader start {} count {} orderKey {} for thread {}", splitStart, readCount, orderKey, i);
                // 定制输入切片
                InputSplit split = new InputSplit();
                split.setCount(readCount);
                split.setOffset(splitStart);
                split.setOrderKey(orderKey);
                split.setIdx(inputSplit.getIdx());
                // If the split does not say whether to honour the start offset, reading starts
                // from it.
                split.setReadStartOffset(inputSplit.getReadStartOffset() == null ? true : inputSplit.getReadStartOffset());
                split.setThreadId(i);
                split.setThreadNum(threadNum);
                split.setSplitCount(inputSplit.getSplitCount());
                split.setSplitId(inputSplit.getSplitId());

                LoadContext loadContext = new LoadContext();
                loadContext.setAppendColumns(extendColumns);
                loadContext.setSendColumns(sendColumns);
                loadContext.setIdColumns(idColumns);
                loadContext.setIndexName(outputIndex);
                loadContext.setMappingName(outputMapping);
                loadContext.setCount(readCount);
                loadContext.setTaskCallBackService(taskCallBackService);
                loadContext.setTaskName(subTaskContext.getTaskName());
                loadContext.setCurrentStep(encryptLoadRequest.getStep());

                // 当前开始的偏移量
                loadContext.setStart(splitStart);
                // The start is recorded in the context before the offset moves on, so each
                // thread's range begins where the previous one ended.
                splitStart += readCount;

                RecordReader recordReader = null;
                // A thread with a zero count gets no record reader and receives null in its place.
                if (!readCount.equals(0L)) {
                    recordReader = inputRead.createRecordReader(split);
                }

                // Thread i writes to the output path plus a three-digit suffix starting at 1, so
                // thread 0 writes ".001".
                String outputFile = outputFileName + "." + String.format("%03d", i + 1);

                String initFile = initOut + "." + String.format("%03d", i + 1);

                loadContext.setOutputPath(outputFile);
                loadContext.setInitPath(initFile);

                // 创建输出文件
                fsTool.createFile(outputFile);

                LOG.info("loadContext: {}", new Gson().toJson(loadContext));
                FORWARD_LOG.info("loadContext: {}", new Gson().toJson(loadContext));
                Common2LocalLoadExecutor common2LocalLoadExecutor = new Common2LocalLoadExecutor(
                        encryptLoadRequest, fsTool, recordReader, loadContext, split);

                common2LocalLoadExecutors.add(common2LocalLoadExecutor);
            }

            MultiThreadExecutor<Long> multiThreadExecutor = new MultiThreadExecutor<>(
                    threadNum, (List) common2LocalLoadExecutors, ENCRYPT_EXECUTOR_NAME);

            // Each list element is the number of records one load thread wrote.
            List<Long> result = multiThreadExecutor.execute();

            try {
                // 汇总所有任务的执行结果数量
                for (Long thread : result) {
                    // A null count throws here and ends up wrapped as a WuliangException by the
                    // catch below.
                    total.addAndGet(thread);
                }

                LOG.info("All data is download with {} encryptCount {} totalCount {}", new Gson().toJson(threadNum), total.get(), totalCount);

                // 校验真实总量和下载总量是否一致
                if (!totalCount.equals(total.get())) {
                    return false;
                }
            } catch (Exception e) {
                LOG.info("Download error {}", e.getLocalizedMessage());
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,
                        "Error where download data :" + e.getLocalizedMessage());
            }

            LOG.info("Thread count is: " + threadNum);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            // Every failure in this block, including the WuliangException thrown by the inner
            // catch, is rethrown with this general message.
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Local engine load data error");
        } finally {
            // clear connection
            if (inputRead != null) {
                inputRead.close();
            }
        }
    }

    /**
     * 真正对文件进行加密的函数
     *
     * @param inputFile  输入文件列表
     * @param outputFile 输出文件前缀
     */
    public boolean innerFileEncrypt(List<String> inputFile, String outputFile,
                                    ProtocolType protocolType, String methodName,
                                    Spec spec, InputSplit inputSplit, Integer step, String taskName, FileEncryptDto fileEncryptDto) throws WuliangException {
        // An empty file list counts as success and creates no output files.
        if (CollectionUtils.isEmpty(inputFile)) {
            return true;
        }

        if (protocolType == null || methodName == null || spec == null) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Encrypt handler error");
        }

        // 使用线程池
        Integer coreSize = subTaskRuntimeConfig.getMaxWorkerThread();
        // The pool is never larger than the file count: 8 workers and 3 files give 3 threads.
        if (inputFile.size() < coreSize) {
            coreSize = inputFile.size();
        }

        // Files are grouped by thread id, and each id becomes the output suffix splitId + 1.
        Map<Integer, List<String>> split = localScheduleTool.split(coreSize, inputFile);

        // The number of groups is passed to each encryptor as its thread count and may differ from
        // coreSize.
        int threadCount = split.size();
        // With no input split, the encryptors are told there is a single process.
        int processCount = inputSplit == null ? 1 : inputSplit.getSplitCount();

        List<InnerEncryptExecutor> innerEncryptExecutors = new ArrayList<>(coreSize);
        for (Integer splitId : split.keySet()) {
            final List<String> splitFile = split.get(splitId);
            final String outputFileName = outputFile + "." + String.format("%03d", splitId + 1);

            fsTool.createFile(outputFileName);

            InnerEncryptExecutor innerEncryptExecutor = new InnerEncryptExecutor(fsTool, outputFileName, splitFile,
                    spec, protocolType, methodName, fileEncryptDto);

            innerEncryptExecutor.setFsTool(fsTool);
            innerEncryptExecutor.setTaskCallBackService(taskCallBackService);
            innerEncryptExecutor.setCurrentStep(step);
            innerEncryptExecutor.setTaskName(taskName);
            innerEncryptExecutor.setThreadCount(threadCount);
            innerEncryptExecutor.setProcessCount(processCount);

            innerEncryptExecutors.add(innerEncryptExecutor);
        }

        // The pool's core size and maximum size are both coreSize.
        MultiThreadExecutor<Boolean> multiThreadExecutor =
                new MultiThreadExecutor<>(coreSize, coreSize, (List) innerEncryptExecutors,
                        ENCRYPT_EXECUTOR_NAME);

        List<Boolean> result = multiThreadExecutor.execute();

        for (Boolean thread : result) {
            // 检查错误执行结果
            if (thread != null && !thread) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
            }
        }

        return true;
    }
}
