/*
 * A mutable bag of state shared by compiler stages for one query. It holds operator id counters,
 * warnings, debug messages, cancellation, VPC ENI status and VPC config, per-table and per-cluster
 * read sizes, sink column ids, the task resource manager and registered materializations. Getters
 * return the live collections, so callers change them in place. The plain constructor leaves the
 * cancellation flag and the resource manager null, while createDefault sets harmless defaults for
 * both. Nothing here is synchronized.
 */
package com.aliyun.odps.compiler.meta;

import com.aliyun.odps.compiler.TaskResourceManager;
import com.aliyun.odps.compiler.exception.OdpsJobCancelledException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.plan.RelOptMaterialization;

/**
 * 用于多处传递的上下文信息集合
 */
public class QueryContext {
  private Map<String, Integer> opIdCounter;

  /**
   * Stays null until set or until the first addQueryCompileWarning, so the getter can return null.
   */
  private List<String> queryCompileWarnings;

  private List<String> debugMessage = new ArrayList<>();

  private String flightingInfo;

  private CancellationFlag cancelationFlag;

  private VpcEniStatus vpcEniStatus;

  private Map<String, Map<String, TableInputDetail>> cluster2DataSize;

  /**
   * Project, user and employee id start as empty strings, not null.
   */
  private String project = "";
  private String user = "";
  private String empId = "";

  private Map<String, List<String>> tableSinkColumnIds;

  private TaskResourceManager taskResourceManager;

  private Map<String, String> vpcConfig;

  private List<RelOptMaterialization> materializations = new ArrayList<>();

  /**
   * Only these four maps are created. Warnings, flighting info, cancellation flag, ENI status and
   * resource manager stay null until set.
   */
  public QueryContext() {
    opIdCounter = new HashMap<>();
    cluster2DataSize = new HashMap<>();
    tableSinkColumnIds = new HashMap<>();
    vpcConfig = new HashMap<>();
  }

  public static QueryContext createDefault() {
    QueryContext qc = new QueryContext();
    qc.setCancelationFlag(CancellationFlag.DEFAULT);
    qc.setTaskResourceManager(TaskResourceManager.DUMMY);
    return qc;
  }

  public Map<String, Integer> getOpIdCounter() {
    return opIdCounter;
  }

  public List<String> getQueryCompileWarnings() {
    return queryCompileWarnings;
  }

  public void setQueryCompileWarnings(List<String> queryCompileWarnings) {
    this.queryCompileWarnings = queryCompileWarnings;
  }

  /**
   * The list is created on first use, so adding works even if no list was ever set.
   */
  public void addQueryCompileWarning(String message) {
    if (queryCompileWarnings == null) {
      queryCompileWarnings = new ArrayList<>();
    }
    queryCompileWarnings.add(message);
  }

  public String getFlightingInfo() { return flightingInfo; }

  public void setFlightingInfo(String flightingInfo) { this.flightingInfo = flightingInfo; }

  public void setCancelationFlag(CancellationFlag cancelationFlag) {
    this.cancelationFlag = cancelationFlag;
  }

  /**
   * Calling this before a flag is set throws a RuntimeException. Set one, or build the context
   * with createDefault, which installs a flag that is never cancelled.
   */
  public boolean isCancelled() {
    if (cancelationFlag == null) {
      throw new RuntimeException("Please set cancelation flag first");
    }
    return cancelationFlag.isCancelled();
  }

  /**
   * Turns a cancelled state into OdpsJobCancelledException so that long-running steps can stop by
   * calling this.
   */
  public void checkCanelledAndThrow() {
    if (isCancelled()) {
      throw new OdpsJobCancelledException();
    }
  }

  public Map<String, String> getVpcConfig() {
    return vpcConfig;
  }

  public void setVpcEniStatus(VpcEniStatus vpcEniStatus) {
    this.vpcEniStatus = vpcEniStatus;
  }

  /**
   * With no status set, the DEFAULT lookup is used, which answers false for every region and VPC.
   */
  public boolean getVpcEniStatus(String regionId, String vpcId) {
    if (this.vpcEniStatus == null) {
      return VpcEniStatus.DEFAULT.hasEniConfig(regionId, vpcId);
    }
    return this.vpcEniStatus.hasEniConfig(regionId, vpcId);
  }

  public interface VpcEniStatus {
    boolean hasEniConfig(String regionId, String vpcId);
    VpcEniStatus DEFAULT = (regionId, vpcId) -> false;
  }

  public interface CancellationFlag {
    boolean isCancelled();
    CancellationFlag DEFAULT = () -> false;
  }

  public Map<String, Map<String, TableInputDetail>> getCluster2DataSize() {
    return cluster2DataSize;
  }

  /**
   * Nothing is recorded when size or cluster is null. Otherwise reads add up per table and
   * cluster. For example, ("t","c",100,true) followed by ("t","c",50,true) leaves a partition
   * count of 2 and an input size of 150.
   */
  public void putClusterDataReadSize(String tableKey, String cluster, Long size, boolean isPartition) {
    if (size == null || cluster == null) {
      return;
    }
    Map<String, TableInputDetail> current = cluster2DataSize.get(tableKey);
    // The partition flag becomes a count of 1 or 0, so merged entries count how many partition
    // reads were added.
    TableInputDetail value = new TableInputDetail(isPartition ? 1 : 0, size);
    if (current == null) {
      current = new HashMap<>();
      current.put(cluster, value);
      cluster2DataSize.put(tableKey, current);
      return;
    }

    TableInputDetail t = current.get(cluster);
    if (t == null) {
      current.put(cluster, value);
      return;
    } else {
      t.merge(value);
      return;
    }
  }

  /**
   * A mutable running total of the partitions and bytes read for one table on one cluster.
   */
  public static class TableInputDetail {
    int partitionCount;
    long inputSize;

    public TableInputDetail(int partitionCount, long inputSize) {
      this.partitionCount = partitionCount;
      this.inputSize = inputSize;
    }

    /**
     * Adds the other totals into this object in place, with no overflow check.
     */
    public void merge(TableInputDetail other) {
      this.partitionCount += other.partitionCount;
      this.inputSize += other.inputSize;
    }

    public int getPartitionCount() {
      return partitionCount;
    }

    public long getInputSize() {
      return inputSize;
    }
  }

  public void setProject(String project) {
    this.project = project;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setEmpId(String id) {
    this.empId = id;
  }

  public String getProject() {
    return project;
  }

  public String getUser() {
    return user;
  }

  public String getEmpId() {
    return empId;
  }

  public Map<String, List<String>> getTableSinkColumnIds() {
    return tableSinkColumnIds;
  }

  public TaskResourceManager getTaskResourceManager() {
    return taskResourceManager;
  }

  public void setTaskResourceManager(TaskResourceManager taskResourceManager) {
    this.taskResourceManager = taskResourceManager;
  }

  /**
   * The debug list is created when the field is initialised, so adding never meets a null list.
   */
  public void addDebugMessage(String msg) {
    this.debugMessage.add(msg);
  }

  public List<String> getDebugMessage() {
    return this.debugMessage;
  }

  /**
   * Materializations are appended in arrival order, and duplicates are kept.
   */
  public void registerMaterialization(RelOptMaterialization materialization) {
    this.materializations.add(materialization);
  }

  public List<RelOptMaterialization> getMaterializations() {
    return materializations;
  }
}
