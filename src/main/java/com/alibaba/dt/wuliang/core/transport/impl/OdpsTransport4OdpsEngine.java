/*
 * Moves data sets between a local ODPS project and a bucket project that serves as the transport
 * between parties, working at table-partition level rather than with files. The constructor builds
 * three tools: one for the local engine, one copy-task runner, and one that inspects and deletes
 * partitions in the bucket. Uploads count the local rows and push them into the bucket's
 * remote-prefix table. Downloads poll the bucket's local-prefix table until the expected partition
 * holds rows, then pull them, optionally through a "_temp" set. In both directions, directCopy
 * chooses between a direct set copy through the engine tool and an external copy task.
 */
package com.alibaba.dt.wuliang.core.transport.impl;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.engine.EngineConfig;
import com.alibaba.dt.wuliang.common.entity.engine.OdpsEngineConfig;
import com.alibaba.dt.wuliang.common.entity.task.AttrInfo;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskContext;
import com.alibaba.dt.wuliang.common.entity.transport.CopyTaskTransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.TransportConfig;
import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.alibaba.dt.wuliang.core.tool.external.CopyTaskTool;
import com.alibaba.dt.wuliang.core.tool.external.OdpsTool;
import com.alibaba.dt.wuliang.core.transport.BaseTransport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsTransport4OdpsEngine extends BaseTransport {

  private static final Logger LOG = LoggerFactory.getLogger(OdpsTransport4OdpsEngine.class);

  private OdpsEngineConfig odpsEngineConfig;
  private OdpsTool engineTool;
  private OdpsTool transportTool;
  private CopyTaskTool copyTaskTool;
  private CopyTaskTransportConfig copyTaskTransportConfig;
  private static final String EXPORT_KEY = "export ";
  private static final String IMPORT_KEY = "import ";
  private static final String COPY_CMD = "copy ";

  private Boolean directCopy = false;

  /**
   * Delay between polls of the bucket partition in download, in milliseconds (3 * 1000 = 3
   * seconds).
   */
  protected static Integer DEFAULT_DOWNLOAD_WAIT_INTERVAL = 3 * 1000;

  public OdpsTransport4OdpsEngine(TransportConfig transportConfig, EngineConfig engineConfig) {

    this.odpsEngineConfig = (OdpsEngineConfig) engineConfig;
    this.copyTaskTransportConfig = (CopyTaskTransportConfig) transportConfig;
    this.directCopy = copyTaskTransportConfig.getDirectCopy();

    engineTool = new OdpsTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(),
        odpsEngineConfig.getEndpoint(), odpsEngineConfig.getProject());

    copyTaskTool = new CopyTaskTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(),
        odpsEngineConfig.getEndpoint(), odpsEngineConfig.getProject());

    // In direct mode the bucket is reached through the engine's own endpoint. Otherwise the
    // transport config's endpoint is used, and the bucket name serves as the project for every
    // transportTool call.
    String transportEndpoint = copyTaskTransportConfig.getEndPoint();
    if (directCopy) {
      transportEndpoint = odpsEngineConfig.getEndpoint();
    }
    transportTool = new OdpsTool(odpsEngineConfig.getAccessId(), odpsEngineConfig.getAccessKey(),
        transportEndpoint, copyTaskTransportConfig.getBucket());
  }

  /**
   * Builds a human-readable copy command that copyTask only logs. The actual transfer goes through
   * copyTask's own parameters, which are picked the same way. The -t table and -p spec always come
   * from the input set, whichever direction is chosen.
   */
  private String copyCmd(boolean upLoad, SubTaskContext subTaskContext) {
    StringBuilder cmd = new StringBuilder();

    cmd.append(COPY_CMD);

    String remotePartition = "";
    String remoteTable = "";
    if (upLoad) {
      cmd.append(" -o ").append(" -d ");
      cmd.append(EXPORT_KEY);
      remoteTable = copyTaskTransportConfig.getRemotePrefix();
      remotePartition = subTaskContext.getOutputSet().getUri();
    } else {
      cmd.append(" -a ").append(" -d ");
      cmd.append(IMPORT_KEY);
      remoteTable = copyTaskTransportConfig.getLocalPrefix();
      remotePartition = subTaskContext.getInputSet().getUri();
    }
    cmd.append(" -url ");
    String remoteProject = copyTaskTransportConfig.getBucket();

    // The partition format is given the instance id first and the set uri second, so every
    // partition key here and in the other methods follows that argument order.
    cmd.append(remoteProject).append("/").append(remoteTable).append("/")
        .append(String.format(copyTaskTransportConfig.getPartitionKeyFormat(),
            subTaskContext.getInstanceId(), remotePartition));

    cmd.append(" -t ");
    SetLocation input = subTaskContext.getInputSet();
    String table = input.getUri();
    cmd.append(table);
    if (input.getPartitionSpec() != null) {
      cmd.append(" -p ").append(input.getPartitionSpec());
    }
    cmd.append(" -e ").append(copyTaskTransportConfig.getEndPoint()).append(";");

    return cmd.toString();
  }

  /**
   * Runs the external copy task in overwrite mode. Upload sends the input set's table into the
   * remote-prefix table under a partition named after the output set's uri. Download fills the
   * output set's table from the local-prefix table partition named after the input set's uri. The
   * partition spec passed is the input set's in both cases.
   */
  public boolean copyTask(boolean upLoad, SubTaskContext subTaskContext)
      throws WuliangException {

    LOG.info("Generate cmd {}", copyCmd(upLoad, subTaskContext));
    // upload 上传本地表到传输bucket, 需要根据instanceID和setid 生成目标partition
    // download 从传输bucket下载到目标表，需要根据instanceID和setid 生成目标partition
    SetLocation input = subTaskContext.getInputSet();
    String partition = input.getPartitionSpec();
    String remotePartition = "";
    String remoteTable = "";
    String localTable = "";
    String destProject = copyTaskTransportConfig.getBucket();

    if (upLoad) {
      remoteTable = copyTaskTransportConfig.getRemotePrefix();
      remotePartition = subTaskContext.getOutputSet().getUri();
      localTable = subTaskContext.getInputSet().getUri();

    } else {
      remoteTable = copyTaskTransportConfig.getLocalPrefix();
      remotePartition = subTaskContext.getInputSet().getUri();
      localTable = subTaskContext.getOutputSet().getUri();
    }
    // Unlike the direct-copy paths, the arguments here are not wrapped in single quotes.
    String remotePartitionStr = String.format(copyTaskTransportConfig.getPartitionKeyFormat(),
        subTaskContext.getInstanceId(), remotePartition);
    return copyTaskTool.runCopyTask(upLoad, localTable, partition,
        copyTaskTransportConfig.getEndPoint(), destProject, remoteTable, remotePartitionStr,
        "Overwrite", subTaskContext);
  }

  @Override
  public boolean makeSuccessFile(String content) {
    return false;
  }

  @Override
  public Long upload(String filePath, SetLocation localLocation, SetLocation remoteLocation)
      throws WuliangException {
    throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Unsupport type!");
  }

  @Override
  public Long upload(SubTaskContext subTaskContext, SetLocation localLocation,
      SetLocation remoteLocation) throws WuliangException {

    // TODO 检测local 表是否存在
    // TODO 将outputset 赋给inputSet, 返回localInputCount
    Long tableCount = engineTool.getTableCount(localLocation.getUri(), localLocation.getPartitionSpec());

    if (tableCount > 0 ) {
      if (directCopy) {
        String remotePartition = subTaskContext.getOutputSet().getUri();
        // Both format arguments are single-quoted for the engine's copySet. For example, instance
        // 42 and uri dt_smpc_0 become '42' and 'dt_smpc_0'.
        String remotePartitionStr = String.format(copyTaskTransportConfig.getPartitionKeyFormat(),
            "'" + subTaskContext.getInstanceId() + "'", "'" + remotePartition + "'" );
        // remoteLocation is rewritten in place to point at the bucket's remote-prefix table, so
        // callers see the changed location afterwards.
        remoteLocation.setPartitionSpec(remotePartitionStr);
        remoteLocation.setProject(copyTaskTransportConfig.getBucket());
        remoteLocation.setUri(copyTaskTransportConfig.getRemotePrefix());
        localLocation.setProject(odpsEngineConfig.getProject());
        List<String> allColumns = generateCopyTaskColumns(subTaskContext);
        engineTool.copySet(localLocation, remoteLocation, allColumns);
      } else {
        copyTask(true, subTaskContext);
      }

    }

    markSuccessFile();

    return tableCount;
  }

  /**
   * Returns false only when the set has exactly two attribute names and they are mapping_id and
   * smpc_index_uid. For example, [mapping_id, smpc_index_uid] gives false, [mapping_id,
   * mapping_id] gives true, and three names that include both also give true.
   */
  public boolean needLoadTmp(SetLocation setLocation) {
    LOG.info("Check need load to tmp {}", setLocation);
    List<String> names = setLocation.getAttrNames();

    if (names == null || names.size() != 2) {
      return true;
    }

    if (names.contains("mapping_id") && names.contains("smpc_index_uid")) {
      return false;
    }

    return true;
  }

  public void markSuccessFile() {}

  @Override
  public boolean download(SubTaskContext subTaskContext, SetLocation remoteLocation,
      SetLocation localLocation) throws WuliangException {

    engineTool.createSet(localLocation);
    boolean needLoadTmp = needLoadTmp(localLocation);
    // For this protocol the data always goes straight into the local set, even when its columns
    // differ from the two-column layout.
    if (ProtocolType.ID2PARTNER_ENCID.equals(subTaskContext.getProtocolType())) {
      needLoadTmp = false;
    }

    // The temp location object is built even when it is not used, because the directCopy branch
    // below picks between it and localLocation.
    String tmpTable = localLocation.getUri() + "_temp";
    SetLocation targetLocation = new SetLocation(tmpTable);

    if (needLoadTmp) {
      // create tmp set
      AttrInfo indexAttr = new AttrInfo();
      indexAttr.setAttrName("smpc_index_uid");
      indexAttr.setAttrType(AttrType.INDEX);
      targetLocation.addAttrInfo(indexAttr);

      AttrInfo outputAttr = new AttrInfo();
      outputAttr.setAttrName("mapping_id");
      outputAttr.setAttrType(AttrType.MAPPING);
      targetLocation.addAttrInfo(outputAttr);

      engineTool.createSet(targetLocation);

      targetLocation.setProject(odpsEngineConfig.getProject());
      localLocation.setProject(odpsEngineConfig.getProject());

      // Later steps reading the context's output set will see the temp set rather than the
      // caller's local set.
      subTaskContext.setOutputSet(targetLocation);

    }

    Long instanceId = subTaskContext.getInstanceId();
    String project = copyTaskTransportConfig.getBucket();
    String table = copyTaskTransportConfig.getLocalPrefix();
    // The polled partition is built from remoteLocation's uri before the directCopy branch
    // overwrites that uri with the local prefix.
    String part = remoteLocation.getUri();
    String partition = String.format(copyTaskTransportConfig.getPartitionKeyFormat(), instanceId, part);

    // check success from odps
    LOG.info("Start check project {} table {} partition {}", project, table, partition);
    Long count = checkSuccess(project, table, partition);
    // Polling waits until checkSuccess returns a positive count, which means the partition exists
    // and has at least one row. An interrupt is only logged, so the loop keeps waiting.
    while (count <= 0) {
      try {
        TimeUnit.MILLISECONDS.sleep(DEFAULT_DOWNLOAD_WAIT_INTERVAL);
      } catch (InterruptedException e) {
        LOG.error("wait for remote file:");
      }
      count = checkSuccess(project, table, partition);
    }

    if (count == 0) {
      LOG.warn("Need down load count 0");
      return true;
    }

    LOG.info("Start down load count {}", count);
    if (directCopy) {
      String remotePartition = subTaskContext.getInputSet().getUri();
      String remotePartitionStr = String.format(copyTaskTransportConfig.getPartitionKeyFormat(),
          "'" + subTaskContext.getInstanceId() + "'", "'" + remotePartition + "'" );
      remoteLocation.setPartitionSpec(remotePartitionStr);
      remoteLocation.setProject(copyTaskTransportConfig.getBucket());
      remoteLocation.setUri(copyTaskTransportConfig.getLocalPrefix());
      localLocation.setProject(odpsEngineConfig.getProject());
      List<String> allColumns = generateCopyTaskColumns(subTaskContext);
      // The engine copy fills the temp set when one was created, so the second copy below can
      // project it onto the local set's own columns.
      engineTool.copySet(remoteLocation, needLoadTmp ? targetLocation : localLocation, allColumns);
    } else {
      copyTask(false, subTaskContext);
    }

    if (needLoadTmp) {
      // copy tmp set to local set
      List<String> copyValues = localLocation.getAttrNames();
      // Copies only the columns named by the local set, taking them from the two-column temp set.
      engineTool.copySet(targetLocation, localLocation, copyValues);
    }

    try {
      // The total is only logged. The method returns false only if this count throws.
      Long totalDown = engineTool.getTableCount(localLocation.getUri(), null);
      LOG.info("Total down load {}", totalDown);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Always starts with smpc_index_uid and mapping_id. For ID2PARTNER_ENCID, the context's
   * symmetric-encryption columns are appended in their given order; for example, [c1] gives
   * [smpc_index_uid, mapping_id, c1].
   */
  private List<String> generateCopyTaskColumns(SubTaskContext subTaskContext) {

    List<String> allColumns = new ArrayList<>();
    allColumns.add("smpc_index_uid");
    allColumns.add("mapping_id");
    if (ProtocolType.ID2PARTNER_ENCID.equals(subTaskContext.getProtocolType())) {
      List<String> symmetricEncColumns = subTaskContext.getSymmetricEncColumns();
      if (symmetricEncColumns.size() > 0) {
        for (String currCol : symmetricEncColumns) {
          allColumns.add(currCol);
          LOG.info("Add copy task send col {}", currCol);
        }
      }
    }
    return allColumns;
  }

  /**
   * Returns -1 when the partition is missing or its count is negative, and otherwise the count,
   * which may be 0.
   */
  private Long checkSuccess(String project, String table, String partition) {
    if (!transportTool.partitionExist(project, table, partition)) {
      return -1L;
    } else {
      Long count = transportTool.getTableCount(project, table, partition);
      if (count < 0) {
        return -1L;
      } else {
        return count;
      }
    }

  }

  @Override
  public boolean clean(SubTaskContext subTaskContext) {
    Long instanceId = subTaskContext.getInstanceId();
    String tableName = copyTaskTransportConfig.getLocalPrefix();
    String project = copyTaskTransportConfig.getBucket();
    String partitionFormat = copyTaskTransportConfig.getPartitionKeyFormat();
    // Checks only the partitions for step keys dt_smpc_0 and dt_smpc_1 of this instance, and only
    // in the bucket's local-prefix table. A failed delete is logged and the loop goes on to the
    // next key.
    for (int i = 0; i < 2; i++) {
      String partitionKey = "dt_smpc_" + i;
      // The instance id is passed here as a string, while other callers pass the Long. A %s format
      // renders both the same way.
      String stepPartition = String.format(partitionFormat, instanceId.toString(), partitionKey);
      if (transportTool.partitionExist(project, tableName, stepPartition)) {
        LOG.info("Create job partition {} for table {} ", stepPartition, tableName);
        try {
          transportTool.deletePartition(project, tableName, stepPartition);
        } catch (Exception e) {
          e.printStackTrace();
          LOG.error("Clean for instance {} error {}", instanceId);
        }
      }
    }

    // The result is false whether or not any partition was deleted.
    return false;
  }

  @Override
  public void terminate() {
    // do nothing
  }

  @Override
  public void setUploadPreHook(PreUploadHook preHook) {
    throw new UnsupportedOperationException("暂时不支持");
  }

  public static final String version = "v1";
  public static final String algorithmId = "1";
  public static final String type = "1";

}
