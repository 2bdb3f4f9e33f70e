/*
 * Writes a sub-task's results into the output table through outputLoader, optionally emptying the
 * table first. For overwrite requests, the split whose id equals DEFAULT_HANDLER_ID truncates the
 * table and then creates a marker file. Every split, that one included, polls for the marker
 * before loading, so no split writes before the table is emptied. The column mapping handed to the
 * loader is reduced from OutputInfo entries to output key and column name pairs.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.conf.OutputInfo;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.core.request.SaveRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveExecutor extends FunctionExecutor {
    private static final Logger LOG = LoggerFactory.getLogger(SaveExecutor.class);

    @Override
    public boolean execute(TaskRequest taskRequest) throws WuliangException {
        SaveRequest saveRequest = (SaveRequest) taskRequest;
        LOG.info("saveRequest {}", saveRequest);
        return save(saveRequest);
    }

    @Override
    public boolean cleanWorkDir(TaskRequest taskRequest) throws WuliangException {
        // The result of the base cleanup is ignored; this executor always reports success.
        super.cleanWorkDir(taskRequest);
        return true;
    }

    private boolean save(SaveRequest taskRequest) throws WuliangException{
        // outputConnection must be set before save runs; without it the step fails before any
        // truncate.
        if (null == outputConnection) {
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR,"获取输出表信息异常");
        }
        truncate(taskRequest);
        SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
        Map<String, OutputInfo> outputInfoMap = subTaskContext.getOutputMapping();
        Map<String, String> mappingKeys = new HashMap<>();
        // A null or empty output mapping yields an empty map, which is still passed to the loader.
        if (null != outputInfoMap && !outputInfoMap.isEmpty()) {
            for (String key : outputInfoMap.keySet()) {
                mappingKeys.put(key, outputInfoMap.get(key).getColumnName());
            }
        }
        return outputLoader.save(taskRequest.getSubTaskContext(), mappingKeys);
    }

    private void truncate(SaveRequest taskRequest) throws WuliangException{
        if(taskRequest.isOverwrite()) {
            String outputPath = taskOutputPath(taskRequest.getSubTaskContext(), false, taskRequest.getStep());
            // The marker location derives from the base path of the step's output path, so splits
            // of the same step resolve the same marker file.
            String basePath = fsTool.getBasePath(Arrays.asList(outputPath));
            String successFile = fsTool.getTruncateSuccessFile(basePath);
            if(DEFAULT_HANDLER_ID.equals(taskRequest.getSubTaskContext().getInputSplit().getSplitId())) {
                boolean truncateSuccess = fsTool.fileExist(successFile);
                // 删除已存在的成功标记文件后重新清空表
                if(truncateSuccess) {
                    fsTool.delete(successFile);
                }
                outputLoader.truncate(taskRequest.getSubTaskContext());
                fsTool.createFile(successFile);
                LOG.info("create successFile {}", successFile);
            }
            // 等待清空完成的标记文件出现
            boolean truncateSuccess = fsTool.fileExist(successFile);
            // Polls every WAIT_INTERVAL milliseconds with no upper bound until the handler split
            // creates the marker. An exception during sleep ends the wait with INTERNAL_ERROR_FOR.
            while(!truncateSuccess) {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (Exception e) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"任务被手动杀死");
                }
                truncateSuccess = fsTool.fileExist(successFile);
            }
        }
    }
}
