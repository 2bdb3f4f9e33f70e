/*
 * Computes a left-join difference between the first two input sets, left and right, keyed on their
 * mapping columns. It chooses a strategy by forecasting how many splits each side needs. When
 * either side is small, each split joins its share of left files directly against the right files.
 * Otherwise it runs a distributed hash join: the DEFAULT_HANDLER_ID split partitions both sides,
 * every split waits on success markers, and each split runs its assigned bucket pairs on up to
 * eight threads. Each split then drops a finish marker, and the handler split removes the hash and
 * marker directories after all splits report. Results can be encrypted through an EncryptInst.
 */
package com.alibaba.dt.wuliang.core.engine.executor.function;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.task.TaskRequest;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.core.common.EncryptInst;
import com.alibaba.dt.wuliang.core.common.OperatorNameMapping;
import com.alibaba.dt.wuliang.core.engine.executor.callable.InnerLeftDiffCallableExecutor;
import com.alibaba.dt.wuliang.core.request.DiffRequest;
import com.alibaba.dt.wuliang.core.util.EncryptFactory;
import com.alibaba.dt.wuliang.core.util.EncryptUtil;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiffExecutor extends FunctionExecutor {
  private static final Logger LOG = LoggerFactory.getLogger(DiffExecutor.class);
  private static final String COLUMN_SPLITTER = ",";
  /**
   * Upper bound on worker threads per split, e.g. 20 bucket pairs run on 8 threads and 3 pairs on
   * 3.
   */
  private static final int MAX_WORKER_COUNT = 8;
  /**
   * Name of the directory where each split drops its completion marker.
   */
  private static final String PID_ALL_TASK_FINISHED = "finished";
  private static final String LEFT_DIFF_EXECUTOR_NAME = "left_join_diff_task";

  @Override
  public boolean execute(TaskRequest taskRequest) throws WuliangException {
    DiffRequest diffRequest = (DiffRequest) taskRequest;
    return diff(diffRequest);
  }

  public boolean diff(DiffRequest diffRequest) throws WuliangException {
    SubTaskContext subTaskContext = diffRequest.getSubTaskContext();
    String outputFile = taskOutputPath(subTaskContext, false, diffRequest.getStep());
    InputSplit inputSplit = subTaskContext.getInputSplit();
    Integer splitCount = inputSplit.getSplitCount();
    // The input set list must hold at least two entries; index 0 is the left side and index 1 the
    // right.
    SetLocation leftSet = subTaskContext.getInputSetList().get(0);
    SetLocation rightSet = subTaskContext.getInputSetList().get(1);
    String jobPath = jobPath(subTaskContext);
    String leftPath = generateSetPath(jobPath, leftSet);
    String rightPath = generateSetPath(jobPath, rightSet);
    OperatorNameMapping nameMapping = new OperatorNameMapping();
    // Empty mapping or index names fall back to "mapping_id" and "smpc_index_uid" on each side
    // independently.
    nameMapping.setLeftMappingName(
            StringUtils.isEmpty(leftSet.getMappingName()) ? "mapping_id" : leftSet.getMappingName());
    nameMapping.setRightMappingName(
            StringUtils.isEmpty(rightSet.getMappingName()) ? "mapping_id" : rightSet.getMappingName());
    nameMapping.setLeftIndexName(
            StringUtils.isEmpty(leftSet.getIndexName()) ? "smpc_index_uid" : leftSet.getIndexName());
    nameMapping.setRightIndexName(
            StringUtils.isEmpty(rightSet.getIndexName()) ? "smpc_index_uid" : rightSet.getIndexName());

    LOG.info(
        "All args: leftPath is {}, rightPath is {}, splitCount is {}, outputPath is {}, ",
        leftPath,
        rightPath,
        splitCount,
        outputFile);
    try {
      // A core size of 0 gives a first estimate that depends only on data size, used to pick
      // between the direct and hashed strategies.
      Integer leftSplitSize =
          fsTool.forecastSplitCount(leftPath, 0, MEM_PER_FILE_SIZE);
      Integer rightSplitSize =
          fsTool.forecastSplitCount(
              rightPath, 0, MEM_PER_FILE_SIZE);
      List<String> leftFiles = fsTool.list(leftPath);
      List<String> rightFiles = fsTool.list(rightPath);
      // Only EXTEND attributes of the left set are carried into the join output.
      List<String> leftAttrList =
          leftSet.getAttrInfos().stream()
              .filter(item -> AttrType.EXTEND.equals(item.getAttrType()))
              .map(AttrInfo::getAttrName)
              .collect(Collectors.toList());

      // These stay null unless the request asks for encrypted results, in which case
      // EncryptFactory builds the encryptor from protocol, spec and method name.
      EncryptUtil encryptUtil = null;
      String methodName = null;
      EncryptInst encryptInst = null;
      if (diffRequest.getIsEncResult()) {
        encryptUtil = EncryptFactory.buildEncrypt(diffRequest.getProtocolType(),
                diffRequest.getSpec(),
                diffRequest.getMethodName());
        methodName = diffRequest.getMethodName();
        encryptInst = new EncryptInst(true, encryptUtil, methodName, null);
      }
      // When the right side fits in one split, each split takes its share of left files and joins
      // it against every right file, with the right side loaded.
      if (rightSplitSize <= 1) {
        List<String> leftSelectedFiles = localScheduleTool.getSplit(subTaskContext.getInputSplit(), leftFiles);
        return localOperator.fileLeftJoinDiff(
                inputSplit,
                leftSelectedFiles,
                rightFiles,
                outputFile,
                null, // isLeft
                nameMapping,
                leftAttrList,
                true, // loadRight
                diffRequest.getIsShuffle(),
                encryptInst);
      } else if (leftSplitSize <= 1 && rightSplitSize <= 2) {
        // A single-split left side with at most two right splits uses the same per-split left
        // share but passes loadRight false, so the left side is the loaded one.
        List<String> leftSelectedFiles = localScheduleTool.getSplit(subTaskContext.getInputSplit(), leftFiles);
        return localOperator.fileLeftJoinDiff(inputSplit,
                leftSelectedFiles,
                rightFiles, outputFile,
                null, // isLeft
                nameMapping,
                leftAttrList,
                false, // loadRight
                diffRequest.getIsShuffle(),
                encryptInst);
      } else {
        // For the hash path, the forecasts are recomputed with the real split count as core size
        // to size the buckets.
        leftSplitSize = fsTool.forecastSplitCount(leftPath, splitCount, MEM_PER_FILE_SIZE);
        rightSplitSize = fsTool.forecastSplitCount(rightPath, splitCount, MEM_PER_FILE_SIZE);
        boolean loadRight = true;
        Integer maxSplit = rightSplitSize;
        // The bigger side is streamed and the smaller one loaded, e.g. left 3 and right 7 gives 7
        // > 6, so loadRight is false with 3 buckets, while left 3 and right 5 keeps loadRight with
        // 5 buckets.
        if (rightSplitSize > 2 * leftSplitSize) {
          loadRight = false;
          maxSplit = leftSplitSize;
        }
        return hashLeftJoinDiff(
                leftFiles, rightFiles, outputFile,
                inputSplit, maxSplit, nameMapping,
                leftAttrList, loadRight,
                diffRequest.getIsShuffle(),
                encryptInst);
      }
    } catch (Exception e) {
      // Any exception, including the WuliangException from the hash join, is logged and turned
      // into a false result.
      LOG.error("Diff operator error", e);
      return false;
    }
  }

  /**
   * Runs the hashed left-join diff for one split: partition once, wait, join the assigned bucket
   * pairs in parallel, then signal completion and clean up.
   */
  public boolean hashLeftJoinDiff(
          List<String> leftFiles,
          List<String> rightFiles,
          String outputFile,
          InputSplit inputSplit,
          Integer maxSplit,
          OperatorNameMapping nameMapping,
          List<String> attrList,
          boolean loadRight,
          boolean isShuffle,
          EncryptInst encryptInst) throws WuliangException {
    LOG.info(
            "Start hash left join diff with split count {} mappingName {} index {} \n leftFile {} \n right {}",
            maxSplit,
            nameMapping.getLeftMappingName(),
            inputSplit.getSplitId(),
            leftFiles,
            rightFiles);
    Integer splitId = inputSplit.getSplitId();
    // The hash directory and success marker for each side are derived from its file list, so all
    // splits locate the same partitions.
    String leftDir = fsTool.getHashBasePath(leftFiles);
    String leftSuccess = fsTool.getHashSuccessFile(leftDir);
    List<String> hashLeftFiles = new ArrayList<>();
    // Only the handler split partitions, and only when the side was not already partitioned; other
    // splits keep an empty list and fill it from the directory after waiting.
    if (DEFAULT_HANDLER_ID.equals(splitId)
            && !fsTool.dirExist(leftDir)
            && !fsTool.fileExist(leftSuccess)) {

      hashLeftFiles =
              fsTool.hashSplitFile(
                      leftFiles,
                      leftDir,
                      maxSplit,
                      Arrays.asList(nameMapping.getLeftMappingName()),
                      COLUMN_SPLITTER);
    }
    String rightDir = fsTool.getHashBasePath(rightFiles);
    String rightSuccess = fsTool.getHashSuccessFile(rightDir);
    List<String> hashRightFiles = new ArrayList<>();
    if (DEFAULT_HANDLER_ID.equals(splitId)
            && !fsTool.dirExist(rightDir)
            && !fsTool.fileExist(rightSuccess)) {

      hashRightFiles =
              fsTool.hashSplitFile(
                      rightFiles,
                      rightDir,
                      maxSplit,
                      Arrays.asList(nameMapping.getRightMappingName()),
                      COLUMN_SPLITTER);
    }
    // All splits block until both sides' success markers exist, so no split reads half-written
    // buckets.
    boolean allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
    while (!allHashSplitSuccess) {
      try {
        TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
      } catch (InterruptedException e) {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
      }
      allHashSplitSuccess = fsTool.fileExist(leftSuccess) && fsTool.fileExist(rightSuccess);
    }
    // An empty list means this split did not partition, or partitioning returned nothing, so the
    // bucket files are read from the hash directory.
    if (hashLeftFiles.isEmpty()) {
      hashLeftFiles = fsTool.list(leftDir);
    }
    if (hashRightFiles.isEmpty()) {
      hashRightFiles = fsTool.list(rightDir);
    }

    // The scheduler maps left bucket files to their right counterparts for this split; null or
    // empty means this split has no pairs.
    Map<String, String> scheduledFiles = localScheduleTool.getHashSplit(inputSplit, hashLeftFiles, hashRightFiles);
    if (scheduledFiles == null || scheduledFiles.isEmpty()) {
      LOG.warn("Get split file null");
      scheduledFiles = Collections.emptyMap();
    }

    int total = scheduledFiles.size();
    int threadNum = Math.min(total, MAX_WORKER_COUNT);
    List<InnerLeftDiffCallableExecutor> leftDiffFunctionExecutors = new ArrayList<>(total);
    int i = 0;
    for (String mFile : scheduledFiles.keySet()) {
      // Output files get a three-digit suffix per pair, e.g. ".001" and ".002", in the map's key
      // iteration order.
      String outputFileName = outputFile + "." + String.format("%03d", (i + 1));
      fsTool.createFile(outputFileName);
      InnerLeftDiffCallableExecutor leftDiffFunctionExecutor =
              new InnerLeftDiffCallableExecutor(
                      fsTool,
                      mFile,
                      scheduledFiles.get(mFile),
                      outputFileName,
                      nameMapping,
                      attrList,
                      loadRight,
                      isShuffle,
                      encryptInst);
      leftDiffFunctionExecutors.add(leftDiffFunctionExecutor);
      i += 1;
    }
    List<Boolean> result = new ArrayList<>();
    // With no pairs the executor is skipped entirely, but the split still writes its finish marker
    // below.
    if (total > 0) {
      MultiThreadExecutor<Boolean> multiThreadExecutor =
              new MultiThreadExecutor<>(
                      threadNum, total, (List) leftDiffFunctionExecutors, LEFT_DIFF_EXECUTOR_NAME);
      result = multiThreadExecutor.execute();
    }
    // A single failed worker fails the whole split.
    for (Boolean thread : result) {
      if (!thread) {
        throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Join failed");
      }
    }
    String finishedPath =
            fsTool.getMidBasePath(Arrays.asList(outputFile), PID_ALL_TASK_FINISHED);
    String leftHashPath = fsTool.getHashBasePath(leftFiles);
    String rightHashPath = fsTool.getHashBasePath(rightFiles);
    // Each split writes its own marker, e.g. split 7 writes FINISHED_TASK_007 under the finished
    // directory.
    String finishedFile = finishedPath + "/" + String.format("FINISHED_TASK_%03d", splitId);
    fsTool.createFile(finishedFile);
    if (DEFAULT_HANDLER_ID.equals(splitId)) {
      // wait until every split has reported completion before removing the shared hash files
      boolean allFinished = fsTool.list(finishedPath).size() >= inputSplit.getSplitCount();
      while (!allFinished) {
        try {
          TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
        } catch (InterruptedException e) {
          throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
        }
        allFinished = fsTool.list(finishedPath).size() >= inputSplit.getSplitCount();
      }
      // Shared hash files are removed only by the handler and only after every split finished, so
      // no split loses its input mid-join.
      fsTool.delete(leftHashPath);
      fsTool.delete(rightHashPath);
      fsTool.delete(finishedPath);
    }
    return true;
  }

}
