/*
 * Hash-partitions ("bins") the previous step's output into a number of buckets on the requested
 * hash columns. One split does the partitioning and every split waits for the result. The bucket
 * count comes from the request, or else from a size-based forecast. The designated handler split
 * writes the buckets once, and the others wait on a shared success marker. The column separator is
 * a comma unless a connection supplies its own.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.LogFileEnum;
import com.alibaba.dt.wuliang.core.request.BucketRequest;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BucketExecutor extends FunctionExecutor {
  private static final Logger LOG = LoggerFactory.getLogger(BucketExecutor.class);
  private static final Logger FORWARD_LOG = LoggerFactory.getLogger(LogFileEnum.FORWARD_LOGGER.getName());

  @Override
  public boolean execute(TaskRequest taskRequest) throws WuliangException {
    BucketRequest bucketRequest = (BucketRequest) taskRequest;
    return bucket(bucketRequest);
  }

  private boolean bucket(BucketRequest taskRequest) throws WuliangException {
    Long start = System.currentTimeMillis();
    SubTaskContext subTaskContext = taskRequest.getSubTaskContext();
    String jobPath = jobPath(subTaskContext);
    // 上一级预处理的路径
    String inputPath = String.format("%s/%s", jobPath, taskRequest.getStep() - 1);
    List<String> inputFiles = fsTool.list(inputPath);
    // 当前路径的输出路径
    String outputPath = taskOutputPath(subTaskContext,false, taskRequest.getStep());
    LOG.info(
        "inputPath {} inputFiles {} outputPath {}",
        inputPath,
        inputFiles,
        outputPath);
    // A null bucket count falls back to fsTool.forecastSplitCount over the input directory, using
    // this task's split count as the core size and MEM_PER_FILE_SIZE as the per-file budget.
    Integer splitCount = taskRequest.getBucketsNum();
    InputSplit inputSplit = subTaskContext.getInputSplit();
    if (splitCount == null) {
      Integer coreSize = inputSplit.getSplitCount();
      splitCount = fsTool.forecastSplitCount(
              inputPath,
              coreSize,
              MEM_PER_FILE_SIZE);
    }

    Integer splitId = inputSplit.getSplitId();
    // The hash directory and its success marker are derived from the output path, so every split
    // computes the same marker location without coordination.
    String hashParentDir = fsTool.getHashBasePath(Arrays.asList(outputPath));
    String successPath = fsTool.getHashSuccessFile(hashParentDir);
    LOG.info("splitId {} successPath {} splitCount {}", splitId, successPath, splitCount);
    FORWARD_LOG.info("splitId: {}, binning count: {}", splitId, splitCount);
    // Only the DEFAULT_HANDLER_ID split writes buckets, and only when neither the output directory
    // nor the marker exists yet, so a rerun or a second caller does not partition again.
    if (DEFAULT_HANDLER_ID.equals(splitId)
        && !fsTool.dirExist(outputPath)
        && !fsTool.fileExist(successPath)) {
      String splitter = ",";
      if (taskRequest.getUseConnection()) {
        Connection connection = taskRequest.getConnection();
        // The connection's splitter is used only when connections are enabled and the splitter is
        // non-empty; otherwise the comma default stays.
        if (StringUtils.isNotEmpty(connection.getSplitter())) {
          splitter = connection.getSplitter();
        }
      }
      fsTool.hashSplitFile(
          inputFiles,
          outputPath,
          splitCount,
          taskRequest.getHashColumnList(),
          splitter,
          true,
          hashParentDir);
    }
    // Every split, including the writer, polls every WAIT_INTERVAL milliseconds until the success
    // marker appears, and only then counts binning as done.
    boolean hashSplitSuccess = fsTool.fileExist(successPath);
    while (!hashSplitSuccess) {
      try {
        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
      } catch (InterruptedException e) {
        // An interrupt while waiting is turned into a WuliangException, so a killed task fails
        // instead of continuing.
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
      }
      hashSplitSuccess = fsTool.fileExist(successPath);
    }

    LOG.info(
        "BINNING costs {} minutes",
            (System.currentTimeMillis() - start) / 60000.0);
    FORWARD_LOG.info(
            "BINNING costs {} minutes",
            (System.currentTimeMillis() - start) / 60000.0);
    return true;
  }

}
