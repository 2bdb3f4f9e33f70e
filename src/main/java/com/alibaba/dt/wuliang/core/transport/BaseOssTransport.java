/*
 * Moves table rows between a local reader and an OSS bucket in both directions, using a marker
 * object beside the data as the handoff signal. Upload reads the input through inputRead, splits
 * it into parallel workers that write objects under a job path, then writes a success marker
 * holding the JSON row count and split info. Download polls for that marker, fetching batches of
 * objects that are already ready while it waits, and may compare the downloaded count with the
 * marker's count. Subclasses supply column types, local URI creation and the per-file download,
 * which this class only rejects. The inherited runtime config drives batch sizes and positions,
 * and the isKilled flag set by terminate stops the polling loop.
 */
package com.alibaba.dt.wuliang.core.transport;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.Connection;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.OssTransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.ProxyInfo;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.common.util.GsonUtil;
import com.alibaba.dt.wuliang.common.util.NameUtil;
import com.alibaba.dt.wuliang.core.split.input.InputRead;
import com.alibaba.dt.wuliang.core.split.input.InputReadFactory;
import com.alibaba.dt.wuliang.core.split.record.Record;
import com.alibaba.dt.wuliang.core.tool.external.OssTool;
import com.alibaba.dt.wuliang.core.transport.executor.OdpsUpload2OssExecutor;
import com.alibaba.dt.wuliang.core.util.MultiThreadExecutor;
import com.aliyun.odps.PartitionSpec;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class BaseOssTransport extends BaseTransport {
  private static final Logger LOG = LoggerFactory.getLogger(BaseOssTransport.class);

  /**
   * Serializes OssTransportEntity into the success marker on upload and parses it back in
   * checkSuccessFileNum and download.
   */
  protected Gson gson = GsonUtil.getGson();

  /**
   * While null, handlerUploadLine writes raw values joined by DEFAULT_DELIMITER; once set, the
   * hook rewrites each value and supplies the splitter.
   */
  protected PreUploadHook preUploadHook = null;

  /**
   * Shared by handlerUploadLine and buildHeader, so headers and rows use the same separator when
   * no hook is set.
   */
  protected static final String DEFAULT_DELIMITER = ",";

  /**
   * 下载时每3s做一次检查
   */
  protected static Integer DEFAULT_DOWNLOAD_WAIT_INTERVAL = 3000;

  /**
   * Volatile so that a terminate call from another thread is seen by the wait loop in
   * checkAndDownLoad, the only place that reads it.
   */
  protected volatile boolean isKilled = false;

  protected OssTransportConfig transportConfig;

  /**
   * Every OSS call in this class goes through this tool; the engine-config constructor can leave
   * it unassigned.
   */
  protected OssTool transportTool;

  protected InputRead inputRead;

  /**
   * When true, download re-reads the marker and fails unless the downloaded count equals its
   * count; nothing in this class sets it true.
   */
  protected boolean checkDownLoadCount = false;

  protected static final Long DEFAULT_START_POSITION = 0L;

  protected Boolean needFormatPath;

  /**
   * Thread name given to MultiThreadExecutor for the upload workers.
   */
  private static final String UPLOAD_NAME = "upload_to_oss_worker";


  /**
   * Builds the reader from the connection before checking the config type, so the factory runs
   * even for a config that is then rejected; the security token, when present, selects the
   * five-argument OssTool constructor.
   */
  public BaseOssTransport(TransportConfig transportConfig, Connection connection) throws WuliangException {
    this.inputRead = InputReadFactory.create(connection);
    if (!(transportConfig instanceof OssTransportConfig)) {
      throw new UnsupportedOperationException("TransportConfig 必须要求是Oss类型");
    }
    this.transportConfig = (OssTransportConfig) transportConfig;
    this.needFormatPath = this.transportConfig.getNeedFormatPath();
    ProxyInfo proxyInfo = this.transportConfig.getProxyInfo();
    if (this.transportConfig.getSecurityToken() != null) {
      this.transportTool = new OssTool(this.transportConfig.getEndpoint(),
          this.transportConfig.getAccessKeyId(), this.transportConfig.getAccessKeySecret(),
          this.transportConfig.getSecurityToken(), proxyInfo);
    } else {
      this.transportTool = new OssTool(this.transportConfig.getEndpoint(),
          this.transportConfig.getAccessKeyId(), this.transportConfig.getAccessKeySecret(), proxyInfo);
    }
  }

  /**
   * Same as the connection constructor, except that a missing access key id logs a warning and
   * returns early with transportTool still null, so such an instance cannot do OSS work.
   */
  public BaseOssTransport(TransportConfig transportConfig, EngineConfig engineConfig) throws WuliangException {
    this.inputRead = InputReadFactory.create(engineConfig);
    if (!(transportConfig instanceof OssTransportConfig)) {
      throw new UnsupportedOperationException("TransportConfig 必须要求是Oss类型");
    }
    this.transportConfig = (OssTransportConfig) transportConfig;
    this.needFormatPath = this.transportConfig.getNeedFormatPath();
    if (this.transportConfig.getAccessKeyId() == null) {
      LOG.warn("skip build transport");
      return;
    }
    ProxyInfo proxyInfo = this.transportConfig.getProxyInfo();
    if (this.transportConfig.getSecurityToken() != null) {
      this.transportTool = new OssTool(this.transportConfig.getEndpoint(),
          this.transportConfig.getAccessKeyId(), this.transportConfig.getAccessKeySecret(),
          this.transportConfig.getSecurityToken(), proxyInfo);
    } else {
      this.transportTool = new OssTool(this.transportConfig.getEndpoint(),
          this.transportConfig.getAccessKeyId(), this.transportConfig.getAccessKeySecret(), proxyInfo);
    }
  }

  @Override
  public void setUploadPreHook(PreUploadHook preUploadHook) {
    // The hook must be non-null, because its class name is read for the log before it is stored.
    LOG.info("Add pre hook type {}", preUploadHook.getClass().getName());
    this.preUploadHook = preUploadHook;
  }

  /**
   * Validates both locations, then uploads by transfer unless the config explicitly sets
   * isTransfer to false; the direct path throws here unless a subclass overrides it. The marker
   * records the count plus split info: an ignored split is recorded as one split named "0", and
   * otherwise the input's split count is kept.
   */
  @Override
  public Long upload(SubTaskContext subTaskContext, SetLocation localLocation,
                     SetLocation remoteLocation) throws WuliangException, IOException {
    checkValid(localLocation);
    checkValid(remoteLocation);
    // 根据配置来选择直传还是中转
    boolean isTransfer = true;
    if (this.transportConfig.getIsTransfer() != null) {
      isTransfer = this.transportConfig.getIsTransfer();
    }
    this.currentStep = findSendStep(subTaskContext, remoteLocation);
    this.taskName = subTaskContext.getTaskName();
    LOG.info("start upload,isTransfer {}", isTransfer);
    Long result = isTransfer ? transferUpload(subTaskContext, localLocation, remoteLocation)
        : directUpload(subTaskContext, localLocation, remoteLocation);
    OssTransportEntity ossTransportEntity = new OssTransportEntity();
    ossTransportEntity.setCount(result);
    InputSplit inputSplit = subTaskContext.getInputSplit();
    if (inputSplit.isIgnoreSplit()) {
      ossTransportEntity.setUploadSplit(Arrays.asList("0"));
      ossTransportEntity.setSplitCount(1);
    } else {
      ossTransportEntity.setSplitCount(inputSplit.getSplitCount());
    }
    // Zero rows still produce a marker with count 0, so the downloading side returns at once
    // instead of waiting.
    if (result >= 0) {
      markSuccessFile(this.transportConfig.getBucket(),
          ossFilePath(subTaskContext, true), this.gson.toJson(ossTransportEntity));
    }
    return result;
  }

  /**
   * Always fails here, so upload with isTransfer false works only in a subclass that overrides
   * this.
   */
  public Long directUpload(SubTaskContext subTaskContext,
                           SetLocation localLocation,
                           SetLocation remoteLocation) throws WuliangException, IOException {
    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "暂时不支持直传");
  }

  public abstract void createUri(SetLocation remoteLocation) throws WuliangException;

  /**
   * Prepares the local target through createUri, then downloads through checkAndDownLoad; a
   * negative count is a failure, and the optional check compares against the marker at the
   * download-side path.
   */
  @Override
  public boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation,
                          SetLocation localLocation) throws WuliangException {
    checkValid(localLocation);
    checkValid(remoteLocation);
    createUri(localLocation);
    this.currentStep = findSendStep(subTaskContext, localLocation);
    this.taskName = subTaskContext.getTaskName();
    Long outputCount = checkAndDownLoad(subTaskContext, remoteLocation, localLocation);
    if (outputCount < 0) {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR , "下载数据失败");
    }
    if (checkDownLoadCount) {
      // ossFilePath with false builds the path from the input set URI and the local prefix, the
      // same path checkAndDownLoad polled.
      String oFilePath = ossFilePath(subTaskContext, false);
      String oBucketName = this.transportConfig.getBucket();
      String content = getSuccessFile(oBucketName, oFilePath);
      OssTransportEntity ossTransportEntity = gson.fromJson(content, OssTransportEntity.class);
      if (outputCount == null || !outputCount.equals(ossTransportEntity.getCount())) {
        LOG.info("Expect output count {} but {} ,exit", ossTransportEntity.getCount(), outputCount);
        throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "下载数据信息校验失败，下载任务异常");
      }
    }
    return true;
  }

  /**
   * Branches on the marker state. A count of 0 means nothing to fetch, and a positive count lists
   * every object and downloads them from the start position. A result of -1 means the marker is
   * missing or unreadable, which starts a polling loop that downloads full batches as they become
   * ready until the marker appears.
   */
  public Long checkAndDownLoad(SubTaskContext subTaskContext, SetLocation remoteLocation,
                                 SetLocation localLocation) throws WuliangException {
    checkValid(localLocation);
    checkValid(remoteLocation);
    String oBucketName = this.transportConfig.getBucket();
    String oFilePath = ossFilePath(subTaskContext, false);
    LOG.info("oss success file check begin: bucket={}, filePath={}", oBucketName,
        oFilePath);
    // Budget for marker-check exceptions: 3 becomes 2, 1, 0 without stopping, and the fourth
    // failure makes it -1 and aborts.
    Integer exceptionMaxTime = 3;
    List<String> alreadyDownLoadFile = new ArrayList<>();
    long fileNeedDownload = checkSuccessFileNum(oBucketName, oFilePath);
    // Each batch starts at the current blockId, which then advances by the batch's file count;
    // with start 0 and a first batch of 4 files, the next batch starts at 4.
    Long blockId = transportRunTimeConfig.getStartPosition();
    if (fileNeedDownload == 0) {
      return 0L; // 上传端记录数为0，无需下载
    } else if (fileNeedDownload > 0) {
      List<String> objects = transportTool.listObject(oBucketName, oFilePath);
      return asyncDownLoad(subTaskContext, remoteLocation, localLocation, objects, blockId);
    } else {
      LOG.info("File doesn't exist!!");
      // 成功标志文件出现前，分批下载已就绪的文件
      Long total = 0L;
      while (fileNeedDownload < 0) {
        if (isKilled) {
          LOG.warn("Task terminated while waiting for remote file: bucket={}, filePath={}", oBucketName, oFilePath);
          throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Download terminated, exit job!");
        }
        // listReadyPath returns nothing until a full batch of large-enough objects exists, so a
        // partial set waits for the final pass below.
        List<String> readyPath = listReadyPath(oBucketName, oFilePath, alreadyDownLoadFile);
        if (!CollectionUtils.isEmpty(readyPath)) {
          Long stepDownLoad = asyncDownLoad(subTaskContext, remoteLocation, localLocation, readyPath, blockId);
          // A negative batch result aborts the whole download, and the files are not added to the
          // downloaded list.
          if (stepDownLoad < 0) {
            LOG.error("Error down load file with paths {} bucket {}", readyPath, oBucketName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"Down load error for file :" + readyPath);
          }
          total += stepDownLoad;
          alreadyDownLoadFile.addAll(readyPath);
          blockId = blockId + readyPath.size();
        } else {
          try {
            // Nothing ready, so the loop sleeps 3000 ms before checking the marker again.
            TimeUnit.MILLISECONDS.sleep(DEFAULT_DOWNLOAD_WAIT_INTERVAL);
          } catch (InterruptedException e) {
            LOG.error("wait for remote file: bucket={}, filePath={}, exist={}",
                oBucketName, oFilePath, fileNeedDownload);
            Thread.currentThread().interrupt();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Download interrupted, exit job!");
          }
        }
        try {
          // checkSuccessFileNum reports a missing or unparseable marker as -1 rather than
          // throwing, so only errors escaping it use up the budget.
          fileNeedDownload = checkSuccessFileNum(oBucketName, oFilePath);
        } catch (Exception e) {
          exceptionMaxTime--;
        }
        if (exceptionMaxTime < 0) {
          LOG.warn("Left {} time, stop job!", exceptionMaxTime);
          throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Error check oss file, exit job!");
        }
      }
      // Once the marker exists, everything under the path not fetched in earlier batches is
      // downloaded in one last call, continuing from the advanced blockId, and added to the batch
      // totals.
      List<String> allFiles = transportTool.listObject(oBucketName, oFilePath);
      List<String> lastFiles =
          allFiles.stream().filter(elem -> !alreadyDownLoadFile.contains(elem)).collect(Collectors.toList());
      LOG.info("Final download all {}", lastFiles);
      Long rest = asyncDownLoad(subTaskContext, remoteLocation, localLocation, lastFiles, blockId);
      return total + rest;
    }
  }

  /**
   * Fails here; a subclass must override it to download the listed objects, returning the row
   * count or a negative value on failure, which the callers check.
   */
  public Long asyncDownLoad(SubTaskContext subTaskContext, SetLocation remoteLocation,
                             SetLocation localLocation, List<String> object, Long blockId) throws WuliangException {
    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,"暂时不支持直传");
  }

  /**
   * Only logs the location; subclasses may override it.
   */
  public void initSetLocation(SetLocation localLocation) throws WuliangException {
    LOG.info("Init local path {}", localLocation);
    return;
  }

  /**
   * Collects up to maxTransportCount objects not already downloaded whose size has reached
   * perOssMaxLength; an object whose size lookup throws is skipped. Fewer than a full batch
   * returns an empty list; for example, with a batch size of 4 and 3 qualifying objects, nothing
   * is returned yet.
   */
  private List<String> listReadyPath(String bucketName, String oFilePath, List<String> excludeObjects) {
    List<String> objects = transportTool.listObject(bucketName, oFilePath);
    if (CollectionUtils.isEmpty(objects)) {
      return Collections.EMPTY_LIST;
    }
    List<String> finalObjects = new ArrayList<>();
    for (String object : objects) {
      if (excludeObjects != null && excludeObjects.contains(object)) {
        continue;
      }
      if (finalObjects.size() >= transportRunTimeConfig.getMaxTransportCount()) {
        return finalObjects;
      }
      try {
        Long objectSize = transportTool.getObjectSize(bucketName, object);
        // compareTo <= 0 means the threshold is at most the object size: with a threshold of 100,
        // a 100-byte object is ready and a 99-byte one is not.
        if (transportRunTimeConfig.getPerOssMaxLength().compareTo(objectSize) <= 0) {
          finalObjects.add(object);
        }
      } catch (Exception e) {
        LOG.error("Error get bucket {} object {} size", bucketName, object);
      }
    }
    if (finalObjects.size() < transportRunTimeConfig.getMaxTransportCount()) {
      LOG.info("Current download size is {} , lower than {}  wait for next check!",
          finalObjects.size(), transportRunTimeConfig.getMaxTransportCount());
      return Collections.EMPTY_LIST;
    } else {
      LOG.info("Get ready object list {}", finalObjects);
      return finalObjects;
    }
  }

  @Override
  public void terminate() {
    // Only sets the flag, which checkAndDownLoad checks at the top of each wait iteration; work
    // already running is not interrupted.
    isKilled = true;
  }

  @Override
  public boolean makeSuccessFile(String content) {
    String bucketName = this.transportConfig.getBucket();
    String path = this.transportConfig.getPath();
    String successObject = path + OssTool.SUCCESS_FILE;
    this.transportTool.appendObject(bucketName, successObject, content.getBytes(),
          this.transportRunTimeConfig.getStartPosition());
    LOG.info("Make success file {} with content {}", successObject, content);
    return true;
  }


  /**
   * Appends one row's columns in order. Partition keys take their value from the partition spec,
   * and other columns use a getter chosen by JDBC type, with strings for VARCHAR, CHAR and any
   * unlisted type. Every non-partition column needs a type entry, since a switch on a null enum
   * throws NullPointerException.
   */
  protected void handlerUploadLine(Record record, List<String> columns, Map<String, JDBCType> columnType,
                                   PartitionSpec partitionSpec, StringBuilder dataString) throws WuliangException {
    for (int i = 0; i < columns.size(); i++) {
      String key=columns.get(i);
      JDBCType odpsType = columnType.get(key);
      Object value;
      if (partitionSpec != null && partitionSpec.keys().contains(key)) {
        value = partitionSpec.get(key);
      } else {
        switch (odpsType) {
          case BIGINT:
            Long temp = record.getLong(key);
            value = temp;
            break;
          case FLOAT:
          case DOUBLE:
            value = record.getDouble(key);
            break;
          case DECIMAL:
            value = record.getBigDecimal(key);
            break;
          case TIME:
          case DATE:
            value = record.getDateTime(key);
            break;
          case VARCHAR:
          case CHAR:
          default:
            value = record.getString(key);
            break;
        }
      }

      // A null value is appended as the text "null"; for columns a,b with values 1 and x and no
      // hook, the row becomes "1,x" with no line terminator.
      if (this.preUploadHook == null) {
        dataString.append(value);
      } else {
        dataString.append(this.preUploadHook.handler(key, value));
      }
      if (i < columns.size() - 1) {
        if (this.preUploadHook == null) {
          dataString.append(DEFAULT_DELIMITER);
        } else {
          dataString.append(this.preUploadHook.getSplitter());
        }
      }
    }
  }

  /**
   * Names an object as prefix, timestamp tail plus a two-digit thread id, then the table. For
   * millis text "1234567890123" with pathLength 8, the tail is "90123"; thread 3 gives "9012303",
   * so the path is oFilePath + "9012303/" + outputTable.
   */
  protected String buildFullPath(String oFilePath, Integer threadId, String outputTable) {
    String pathFormat = "%s%s/%s";
    String threadIdStr = String.valueOf(threadId);
    if (threadId < 10) {
      threadIdStr = "0" + threadIdStr;
    }
    Long current = System.currentTimeMillis();
    StringBuffer stringBuffer = new StringBuffer(current.toString());
    String uploadPath = stringBuffer.substring(this.transportRunTimeConfig.getPathLength());
    String fullPath = String.format(pathFormat, oFilePath, uploadPath + threadIdStr,
       outputTable
    );
    return fullPath;
  }

  /**
   * Uploads to a caller-given path and writes no success marker, unlike the context-based upload.
   */
  @Override
  public Long upload(String filePath, SetLocation localLocation,
                     SetLocation remoteLocation) throws WuliangException {
    if (filePath == null) {
      throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "必须要指定上传路径");
    }
    return transferUpload(filePath, localLocation, remoteLocation);
  }

  /**
   * Any failure, including a WuliangException with its own error code, is replaced by a
   * TASK_EXECUTE_ERROR_FOR exception.
   */
  protected Long transferUpload(SubTaskContext subTaskContext, SetLocation localLocation, SetLocation remoteLocation
                                ) throws WuliangException {
    try {
      String oFilePath = ossFilePath(subTaskContext, true);
      return transferUpload(oFilePath, localLocation, remoteLocation);
    } catch (Exception e) {
      LOG.error("Error upload data for context {} local {} remote {} error {}", subTaskContext, localLocation,
          remoteLocation, e);
      throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "上传数据到中转通道失败");
    }
  }

  /**
   * Upload uses the output set URI with the remote prefix, and download uses the input set URI
   * with the local prefix; NameUtil joins each with the job and instance ids.
   */
  protected String ossFilePath(SubTaskContext subTaskContext, boolean upLoad) {
    String path = upLoad ? subTaskContext.getOutputSet().getUri() : subTaskContext.getInputSet().getUri();
    String preFix = ossPathPrefix(transportConfig, upLoad);
    return NameUtil.ossFilePath(preFix, subTaskContext.getSdfJobId(),
        subTaskContext.getInstanceId(), path);
  }

  /**
   * 参数oFilePath可能是任务的路径，也可能是直接指定的路径
   * @param oFilePath oss路径
   * @param localLocation
   * @param remoteLocation
   * @return
   * @throws WuliangException
   */
  protected Long transferUpload(String oFilePath, SetLocation localLocation, SetLocation remoteLocation
                                ) throws WuliangException {
    String inputTable = localLocation.getUri();
    String inputPartitionSpec = localLocation.getPartitionSpec();
    // The table and partition are opened on the reader before the row count and splits are taken
    // from it.
    inputRead.initReadTable(inputTable, inputPartitionSpec);
    List<AttrInfo> attrInfos = localLocation.getAttrInfos();
    List<String> columns = attrInfos.stream().map(AttrInfo::getAttrName)
        .collect(Collectors.toList());
    Map<String, JDBCType> columnTypes = getJdbcType(inputTable, columns);
    Long inputCount = inputRead.getRecordCount();
    // The minimum is checked before zero, so with a minimum of 1 an empty input fails; the zero
    // branch is reached only when the minimum is 0 or less.
    if (inputCount < transportRunTimeConfig.getMinTransportCount()) {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "上传数据量太少，任务失败");
    } else if (inputCount == 0) {
      LOG.warn("Input table {} partition {} record count {}", inputTable, inputPartitionSpec, inputCount);
      return 0L;
    } else if (transferUpload(oFilePath, columnTypes, localLocation, remoteLocation)) {
      // Returns a fresh count from the reader, not inputCount.
      return inputRead.getRecordCount();
    } else {
      throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR, "上传数据异常");
    }
  }

  protected abstract Map<String, JDBCType> getJdbcType(String tableName,
                                                       List<String> columns) throws WuliangException;

  /**
   * Worker count is rows divided by commitSize, at least 1 and at most maxTransportCount, then
   * lowered to the number of splits produced. For example, 25000 rows with commitSize 10000 give 2
   * workers, and 500 rows give 1. Each split gets its own executor, and all run on a pool of that
   * many threads.
   */
  protected boolean transferUpload(String oFilePath, Map<String, JDBCType> columnType,
                                   SetLocation localLocation, SetLocation remoteLocation) throws WuliangException {
    String inputTable = localLocation.getUri();
    String oBucketName = this.transportConfig.getBucket();
    String outputTable = remoteLocation.getUri();
    List<AttrInfo> attrInfos = localLocation.getAttrInfos();
    List<String> columns = attrInfos.stream().map(AttrInfo::getAttrName)
        .collect(Collectors.toList());
    String partitionSpecStr = localLocation.getPartitionSpec();
    Long count;
    // With a partition spec, only that partition's rows are counted.
    if (StringUtils.isNotEmpty(partitionSpecStr)) {
      count = inputRead.getRecordCount(inputTable, partitionSpecStr);
    } else {
      count = inputRead.getRecordCount();
    }
    // An empty input creates no objects and still reports success.
    if (count == 0) {
      LOG.warn("Error create upload count = 0");
      return true;
    }
    Long split = count / transportRunTimeConfig.getCommitSize();
    int consumerCount;
    if (split < 1) {
      split = 1L;
    }
    if (split >= transportRunTimeConfig.getMaxTransportCount()) {
      consumerCount = transportRunTimeConfig.getMaxTransportCount();
    } else {
      consumerCount = split.intValue();
    }
    InputSplit[] inputSplits = inputRead.createInputSplit(consumerCount);
    if (inputSplits.length < consumerCount) {
      consumerCount = inputSplits.length;
    }

    LOG.info("Create consumer count {} to upload", consumerCount);
    try {
      List<OdpsUpload2OssExecutor> odpsUpload2OssExecutors = new ArrayList<>();
      for (InputSplit inputSplit : inputSplits) {
        LOG.info("start load data from {} to {}", inputSplit.getOffset(), inputSplit
            .getCount());
        PartitionSpec partitionSpec = StringUtils.isNotEmpty(partitionSpecStr) ? new PartitionSpec(
            partitionSpecStr) : null;
        OdpsUpload2OssExecutor odpsUpload2OssExecutor = new OdpsUpload2OssExecutor(inputSplit, inputRead,
            this.transportConfig, this.transportRunTimeConfig, oFilePath, outputTable,
            columnType, columns, partitionSpec, oBucketName, transportTool);
        odpsUpload2OssExecutor.setTaskCallBackService(this.taskCallBackService);
        odpsUpload2OssExecutors.add(odpsUpload2OssExecutor);
      }

      MultiThreadExecutor multiThreadExecutor = new MultiThreadExecutor(consumerCount,
          odpsUpload2OssExecutors, UPLOAD_NAME);
      // Per-worker results are only logged; any worker exception reaching here becomes a
      // TASK_EXECUTE_ERROR_FOR failure.
      List<Long> result = multiThreadExecutor.execute();
      LOG.info("All data {} is uploaded, start to make success file", result);
      return true;
    } catch (Exception e) {
      LOG.error("load data from odps to oss exception", e);
      throw new WuliangException(ErrorCode.TASK_EXECUTE_ERROR_FOR, "ODPS数据加载到OSS异常");
    }
  }

  /**
   * True selects the remote prefix and false the local one; ossFilePath passes its upload flag
   * here.
   */
  protected String ossPathPrefix(TransportConfig transportConfig, boolean remotePath) {
    return remotePath ? transportConfig.getRemotePrefix() : transportConfig.getLocalPrefix();
  }

  /**
   * Joins column names with the default delimiter and ends with a newline, so [a, b] gives
   * "a,b\n".
   */
  private String buildHeader(List<String> columns) {
    StringBuilder tableSchema = new StringBuilder();
    boolean isNotFirst = false;
    for (String elem : columns) {
      if (isNotFirst) {
        tableSchema.append(DEFAULT_DELIMITER);
      }
      isNotFirst = true;
      tableSchema.append(elem);
    }
    tableSchema.append("\n");
    return tableSchema.toString();
  }

  protected void markSuccessFile(String bucketName, String filePath, String content) {
    LOG.info("Make success file {} content {}", filePath, content);
    // putObject replaces any marker already at this path.
    this.transportTool.putObject(bucketName, filePath + OssTool.SUCCESS_FILE, content.getBytes());
  }

  /**
   * Returns -1 when the marker is absent, empty or unparseable; otherwise it returns the count,
   * with values at or below 0 clamped to 0, so -3 gives 0. A marker without a count fails unboxing
   * inside the try and also yields -1.
   */
  public long checkSuccessFileNum(String bucketName, String filePath) throws WuliangException {
    boolean fileExist = this.transportTool.checkObject(bucketName, filePath + OssTool.SUCCESS_FILE);
    if (fileExist) {
      String content = getSuccessFile(bucketName, filePath);
      if (content != null) {
        LOG.info("Get oss success file {}", content);
        OssTransportEntity ossTransportEntity;
        try {
          ossTransportEntity = gson.fromJson(content, OssTransportEntity.class);
          return ossTransportEntity.getCount() <= 0? 0 : ossTransportEntity.getCount();
        } catch (Exception e) {
          LOG.error("Parse success content {} from {} {}", content, bucketName, filePath);
          return -1L;
        }
      } else {
        LOG.info("Get oss success file {}  {} null", bucketName, filePath);
      }
    }
    return -1L;
  }

  protected String getSuccessFile(String bucketName, String filePath) {
    // The marker suffix is added first, so the read always targets the marker object.
    filePath += OssTool.SUCCESS_FILE;
    if (bucketName == null || filePath == null) {
      return null;
    }
    try {
      InputStream inputStream = this.transportTool.getObject(bucketName, filePath);
      if (inputStream == null) {
        LOG.info("Bucket {} file {} is null", bucketName, filePath);
        return null;
      }
      // Only the first line is read, so the marker JSON must fit on one line; a missing stream or
      // any exception gives null.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
        String line = reader.readLine();
        return line;
      }
    } catch (Exception e) {
      e.printStackTrace();
      LOG.error("Read oss content failed {}", e);
      return null;
    }
  }

  /**
   * True when the failure marker object exists under the path.
   */
  protected boolean checkFailureFile(String bucketName, String filePath) throws WuliangException {
    return this.transportTool.checkObject(bucketName, filePath + OssTool.FAILURE_FILE);
  }

  /**
   * Rejects a null location or an empty URI with UnsupportedOperationException before any OSS or
   * reader work.
   */
  protected void checkValid(SetLocation setLocation) {
    if (setLocation == null) {
      LOG.error("SetLocation: {} can not be null!", setLocation);
      throw new UnsupportedOperationException("SetLocation必须要求非空");
    }
    String tableName = setLocation.getUri();
    if (StringUtils.isEmpty(tableName)) {
      LOG.error("SetLocation: {} uri can not be null!", setLocation);
      throw new UnsupportedOperationException("SetLocation.uri必须要求非空");
    }
  }

  /**
   * Uses the explicit mapping name, falls back to the first attribute's name, and throws when
   * neither yields a name.
   */
  protected String assembleMappingName(SetLocation setLocation) {
    String mappingName = setLocation.getMappingName();
    if (mappingName == null) {
      List<AttrInfo> attrInfos = setLocation.getAttrInfos();
      if (CollectionUtils.isNotEmpty(attrInfos)) {
        mappingName = attrInfos.get(0).getAttrName();
      }
    }
    if (mappingName == null) {
      LOG.error("mapping column name is null, exit");
      throw new UnsupportedOperationException("mappingName必须要求非空");
    }
    return mappingName;
  }

}
