/*
 * Writes the private ID intersection result for one subtask: each encrypted row of this split is
 * joined with the clear local data, and the output goes under a header. execute first points the
 * output set at the configured output connection, if there is one, then calls
 * privateIdInterSection. That method locates the clear (TMP_LOCAL_FINAL) and encrypted
 * (LOCAL_FINAL) sets among the location paths and splits the output mapping into local and remote
 * columns. It then loads the clear files into memory keyed by smpc_index_uid and streams this
 * split's encrypted files through fsTool.fileInterSection into the step output file.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @desc: 运行多方输出id intersection，输出本地数据与交集的结果
 */
public class PrivateIdIntersectionExecutor extends FunctionExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(PrivateIdIntersectionExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        SetLocation outputLocation =  subTaskContext.getOutputSet();

        // check if need to load config content
        if (outputConnection != null) {
            // outputConnection is an inherited field. When it is set, its table always replaces
            // the URI, while the namespace and partition replace the existing values only when
            // they are non-null.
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

        // The intersection runs after the output location has been updated. A false result ends
        // execute with false and nothing more is logged about the load.
        boolean interSectionResult = privateIdInterSection(taskRequest);
        if (!interSectionResult) {
            LOG.error("Error create intersection .....");
            return false;
        }

        try {
            LOG.info("Load result {} from engine to connection", outputLocation);
        } catch (Exception e) {
            LOG.warn("Error load intersection to origin cluster .... {}", e);
        }

        return true;
    }

    private boolean privateIdInterSection(TaskRequest taskRequest) throws WuliangException {
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        String outputFile = taskOutputPath(subTaskContext, taskRequest.getStep());

        // The output file is created before the inputs are located or checked, so it exists even
        // if a later step throws.
        fsTool.createFile(outputFile);

        // 收集输入路径 tmp_local_final => 初始数据存储的路径 local_final => 加密数据存储的路径
        String jobPath = jobPath(subTaskContext);
        SetLocation initSet  = null;
        SetLocation localSet = null;
        Map<Integer, SetLocation> locationMap = subTaskContext.getLocationPath();
        // Null entries and entries without a type are skipped. If several entries share a type,
        // the last one in the map's iteration order wins, and a type that never appears leaves its
        // variable null.
        for (SetLocation elem : locationMap.values()) {
            if (elem == null || elem.getSetType() == null) {
                continue;
            }
            switch (elem.getSetType()) {
                case TMP_LOCAL_FINAL:
                    initSet = elem;
                    break;

                case LOCAL_FINAL:
                    localSet = elem;
                    break;

                default:
                    // do nothing;
            }
        }

        List<String> outputColumns = Arrays.asList(subTaskContext.getClearSet().getMappingName().split(","));
        String initDir    = generateSetPath(jobPath, initSet);
        String encryptDir = generateSetPath(jobPath, localSet);

        List<String> initFiles    = fsTool.list(initDir);
        List<String> encryptFiles = fsTool.list(encryptDir);

        // Either directory listing as null or empty aborts the job before anything is loaded.
        if (CollectionUtils.isEmpty(initFiles) || CollectionUtils.isEmpty(encryptFiles)) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "input file or encrypt file is not only one, illegal!");
        }

        // 获取输出信息Map
        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();
        List<String> localKeys  = new ArrayList<>();
        List<String> memoryKeys = new ArrayList<>();

        // The header follows the rows that fileInterSection writes: the join key, then the columns
        // of the encrypted files, then the local columns.
        String mappingKey = "smpc_index_uid";

        StringBuilder outputHeader = new StringBuilder();
        StringBuilder localHeader = new StringBuilder();
        outputHeader.append(mappingKey);

        // The map's iteration order fixes both the header order and the order of the key lists.
        // For example, {a: remote, b: local, c: remote} gives the header "smpc_index_uid,a,c,b"
        // and memoryKeys [column of a, column of c]. The header uses the map keys, while the lists
        // hold getColumnName values.
        for (String key : outputInfoMap.keySet()) {
            if (outputInfoMap.get(key).getIsLocal()) {
                localHeader.append(",");
                localHeader.append(key);
                localKeys.add(outputInfoMap.get(key).getColumnName());
            } else {
                outputHeader.append(",");
                outputHeader.append(key);
                memoryKeys.add(outputInfoMap.get(key).getColumnName());
            }
        }

        // Every name already carries a leading comma, so the local part joins on without an added
        // separator and always follows all remote columns.
        outputHeader.append(localHeader);
        outputHeader.append("\n");

        LOG.info("Get header {}, local key {} remote key {}, column Map {}", outputHeader.toString(), localKeys,
                memoryKeys, outputInfoMap);

        List<String> initCodeColumns = new ArrayList<>();
        // The mapping key must come first so each loaded row starts with the join id, followed by
        // the local columns in localKeys order.
        initCodeColumns.add("smpc_index_uid");
        initCodeColumns.addAll(localKeys);

        // Initial (clear) files are loaded into memory keyed by the mapping column, carrying the
        // mapping column and then the local columns.
        Map<String, String> mmData = fsTool.loadFileIntoMemory(initFiles, mappingKey, initCodeColumns);
        // A null map is the only load failure detected here; an empty map passes through to the
        // join.
        if (mmData == null) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load data from file " + initFiles + " failed!");
        }

        // 分桶过滤数据
        InputSplit inputSplit = subTaskContext.getInputSplit();
        // All clear files are loaded whole, but only the encrypted files that getSplit assigns to
        // this input split are scanned.
        List<String> diskFiles = localScheduleTool.getSplit(inputSplit, encryptFiles);

        // memoryKeys is passed for both column-list parameters. The boolean returned here becomes
        // the success flag that execute checks.
        boolean filterResult = fsTool.fileInterSection(diskFiles, mmData, mappingKey, outputHeader.toString(),
                memoryKeys, memoryKeys, outputFile);

        return filterResult;
    }
}
