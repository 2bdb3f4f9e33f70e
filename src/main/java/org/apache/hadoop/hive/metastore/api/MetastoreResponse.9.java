package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Each field holds the reply for one kind of metastore call, and presence is tracked only by the
 * reference being non-null, so there is no separate bit vector to keep in step. Because the fields
 * are public, assigning one directly has the same effect as calling its setter. Several fields may
 * be non-null at once, since nothing here clears the others when one is set.
 */
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
  /**
   * A null value means this reply was not filled in. This holds for every field below.
   */
  public UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta;
  public GetCommitLogsResponse getCommitLogs;
  public UpdateCompactedVersionResponse updateCompactedVersion;
  public PatchTableidToTableListResponse patchTableidToTableList;
  public AppendCommitLogResponse appendCommitLog;
  public GetObjectCommitedFilesResponse getObjectCommitedFiles;
  public ObjectFormerNamesOpResponse objectFormerNamesOp;
  public AppendTableResponse appendTable;
  public AppendPartitionResponse appendPartition;
  public UpdateStatDefResponse updateStatDef;
  public MergePartitionsResponse mergePartitions;
  public UpdateMetadataFileResponse updateMetadataFile;
  public UpdateTableINFResponse updateTableINF;
  public BatchGetFunctionsInfoResponse batchGetFunctionsInfo;
  public IncrementalUpdateTableResponse incrementalUpdateTable;
  public OpenTxnResponse openTxnResponse;
  public LoadExternalDataResponse loadExternalData;
  public ExternalDDLResponse externalDDL;
  public GetTablesByNamesResponse getTablesByNames;
  public UpgradeTableResponse upgradeTable;
  public BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta;
  public UpdateTableSchemaVersionResponse updateTableSchemaVersion;
  public CreateClassificationResponse createClassification;
  public GetClassificationResponse getClassification;
  public UpdateClassificationResponse updateClassification;
  public DeleteClassificationResponse deleteClassification;
  public ListClassificationsResponse listClassifications;
  public CreateTagResponse createTag;
  public GetTagResponse getTag;
  public UpdateTagResponse updateTag;
  public DeleteTagResponse deleteTag;
  public ListTagsResponse listTags;
  public SetTagResponse setTag;
  public UnSetTagResponse unSetTag;
  public GetObjectTagsResponse getObjectTags;
  public CatalogResponse catalog;
  public DatabaseResponse database;
  public NetworkLinkResponse networkLink;
  public MvIndexResponse mvIndex;

  /**
   * Presence means non-null. There is no default value that could be mistaken for a set field.
   */
  public boolean isSetUpdatePartitionsClusterMeta() {
    return this.updatePartitionsClusterMeta != null;
  }

  /**
   * Passing true does nothing, because a reference field cannot be marked present without a value.
   * Only false has an effect, and it clears the field so it reads as unset.
   */
  public void setUpdatePartitionsClusterMetaIsSet(boolean value) {
    if (!value) {
      this.updatePartitionsClusterMeta = null;
    }
  }

  /**
   * This returns null when the field is unset, so callers should check isSetGetCommitLogs first.
   */
  public GetCommitLogsResponse getGetCommitLogs() {
    return this.getCommitLogs;
  }

  /**
   * Storing null here is the same as calling unsetGetCommitLogs. The setter returns this so
   * several fields can be set in one chained expression.
   */
  public MetastoreResponse setGetCommitLogs(GetCommitLogsResponse getCommitLogs) {
    this.getCommitLogs = getCommitLogs;
    return this;
  }

  public void unsetGetCommitLogs() {
    this.getCommitLogs = null;
  }

  /** Returns true if field getCommitLogs is set (has been assigned a value) and false otherwise */
  public boolean isSetGetCommitLogs() {
    return this.getCommitLogs != null;
  }

  /**
   * Only false changes anything here. It clears the field, while true leaves it as it was, whether
   * null or not.
   */
  public void setGetCommitLogsIsSet(boolean value) {
    if (!value) {
      this.getCommitLogs = null;
    }
  }

  public UpdateCompactedVersionResponse getUpdateCompactedVersion() {
    return this.updateCompactedVersion;
  }

  /**
   * Passing null leaves the field unset. The setter returns this so calls can be chained.
   */
  public MetastoreResponse setUpdateCompactedVersion(UpdateCompactedVersionResponse updateCompactedVersion) {
    this.updateCompactedVersion = updateCompactedVersion;
    return this;
  }

  public void unsetUpdateCompactedVersion() {
    this.updateCompactedVersion = null;
  }

  /** Returns true if field updateCompactedVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateCompactedVersion() {
    return this.updateCompactedVersion != null;
  }

  /**
   * Passing true has no effect and passing false clears the field. The same rule holds for every
   * setXIsSet method in this class.
   */
  public void setUpdateCompactedVersionIsSet(boolean value) {
    if (!value) {
      this.updateCompactedVersion = null;
    }
  }

  public PatchTableidToTableListResponse getPatchTableidToTableList() {
    return this.patchTableidToTableList;
  }

  public MetastoreResponse setPatchTableidToTableList(PatchTableidToTableListResponse patchTableidToTableList) {
    this.patchTableidToTableList = patchTableidToTableList;
    return this;
  }

  public void unsetPatchTableidToTableList() {
    this.patchTableidToTableList = null;
  }

  /** Returns true if field patchTableidToTableList is set (has been assigned a value) and false otherwise */
  public boolean isSetPatchTableidToTableList() {
    return this.patchTableidToTableList != null;
  }

  public void setPatchTableidToTableListIsSet(boolean value) {
    if (!value) {
      this.patchTableidToTableList = null;
    }
  }

  public AppendCommitLogResponse getAppendCommitLog() {
    return this.appendCommitLog;
  }

  public MetastoreResponse setAppendCommitLog(AppendCommitLogResponse appendCommitLog) {
    this.appendCommitLog = appendCommitLog;
    return this;
  }

  public void unsetAppendCommitLog() {
    this.appendCommitLog = null;
  }

  /** Returns true if field appendCommitLog is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendCommitLog() {
    return this.appendCommitLog != null;
  }

  public void setAppendCommitLogIsSet(boolean value) {
    if (!value) {
      this.appendCommitLog = null;
    }
  }

  /**
   * This returns null when no committed-files reply has been stored.
   */
  public GetObjectCommitedFilesResponse getGetObjectCommitedFiles() {
    return this.getObjectCommitedFiles;
  }

  public MetastoreResponse setGetObjectCommitedFiles(GetObjectCommitedFilesResponse getObjectCommitedFiles) {
    this.getObjectCommitedFiles = getObjectCommitedFiles;
    return this;
  }

  public void unsetGetObjectCommitedFiles() {
    this.getObjectCommitedFiles = null;
  }

  /** Returns true if field getObjectCommitedFiles is set (has been assigned a value) and false otherwise */
  public boolean isSetGetObjectCommitedFiles() {
    return this.getObjectCommitedFiles != null;
  }

  public void setGetObjectCommitedFilesIsSet(boolean value) {
    if (!value) {
      this.getObjectCommitedFiles = null;
    }
  }

  public ObjectFormerNamesOpResponse getObjectFormerNamesOp() {
    return this.objectFormerNamesOp;
  }

  public MetastoreResponse setObjectFormerNamesOp(ObjectFormerNamesOpResponse objectFormerNamesOp) {
    this.objectFormerNamesOp = objectFormerNamesOp;
    return this;
  }

  public void unsetObjectFormerNamesOp() {
    this.objectFormerNamesOp = null;
  }

  /** Returns true if field objectFormerNamesOp is set (has been assigned a value) and false otherwise */
  public boolean isSetObjectFormerNamesOp() {
    return this.objectFormerNamesOp != null;
  }

  public void setObjectFormerNamesOpIsSet(boolean value) {
    if (!value) {
      this.objectFormerNamesOp = null;
    }
  }

  public AppendTableResponse getAppendTable() {
    return this.appendTable;
  }

  public MetastoreResponse setAppendTable(AppendTableResponse appendTable) {
    this.appendTable = appendTable;
    return this;
  }

  public void unsetAppendTable() {
    this.appendTable = null;
  }

  /** Returns true if field appendTable is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendTable() {
    return this.appendTable != null;
  }

  public void setAppendTableIsSet(boolean value) {
    if (!value) {
      this.appendTable = null;
    }
  }

  public AppendPartitionResponse getAppendPartition() {
    return this.appendPartition;
  }

  public MetastoreResponse setAppendPartition(AppendPartitionResponse appendPartition) {
    this.appendPartition = appendPartition;
    return this;
  }

  public void unsetAppendPartition() {
    this.appendPartition = null;
  }

  /** Returns true if field appendPartition is set (has been assigned a value) and false otherwise */
  public boolean isSetAppendPartition() {
    return this.appendPartition != null;
  }

  public void setAppendPartitionIsSet(boolean value) {
    if (!value) {
      this.appendPartition = null;
    }
  }

  public UpdateStatDefResponse getUpdateStatDef() {
    return this.updateStatDef;
  }

  public MetastoreResponse setUpdateStatDef(UpdateStatDefResponse updateStatDef) {
    this.updateStatDef = updateStatDef;
    return this;
  }

  public void unsetUpdateStatDef() {
    this.updateStatDef = null;
  }

  /** Returns true if field updateStatDef is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateStatDef() {
    return this.updateStatDef != null;
  }

  public void setUpdateStatDefIsSet(boolean value) {
    if (!value) {
      this.updateStatDef = null;
    }
  }

  public MergePartitionsResponse getMergePartitions() {
    return this.mergePartitions;
  }

  public MetastoreResponse setMergePartitions(MergePartitionsResponse mergePartitions) {
    this.mergePartitions = mergePartitions;
    return this;
  }

  public void unsetMergePartitions() {
    this.mergePartitions = null;
  }

  /** Returns true if field mergePartitions is set (has been assigned a value) and false otherwise */
  public boolean isSetMergePartitions() {
    return this.mergePartitions != null;
  }

  public void setMergePartitionsIsSet(boolean value) {
    if (!value) {
      this.mergePartitions = null;
    }
  }

  public UpdateMetadataFileResponse getUpdateMetadataFile() {
    return this.updateMetadataFile;
  }

  public MetastoreResponse setUpdateMetadataFile(UpdateMetadataFileResponse updateMetadataFile) {
    this.updateMetadataFile = updateMetadataFile;
    return this;
  }

  public void unsetUpdateMetadataFile() {
    this.updateMetadataFile = null;
  }

  /** Returns true if field updateMetadataFile is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateMetadataFile() {
    return this.updateMetadataFile != null;
  }

  public void setUpdateMetadataFileIsSet(boolean value) {
    if (!value) {
      this.updateMetadataFile = null;
    }
  }

  public UpdateTableINFResponse getUpdateTableINF() {
    return this.updateTableINF;
  }

  public MetastoreResponse setUpdateTableINF(UpdateTableINFResponse updateTableINF) {
    this.updateTableINF = updateTableINF;
    return this;
  }

  public void unsetUpdateTableINF() {
    this.updateTableINF = null;
  }

  /** Returns true if field updateTableINF is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableINF() {
    return this.updateTableINF != null;
  }

  public void setUpdateTableINFIsSet(boolean value) {
    if (!value) {
      this.updateTableINF = null;
    }
  }

  public BatchGetFunctionsInfoResponse getBatchGetFunctionsInfo() {
    return this.batchGetFunctionsInfo;
  }

  public MetastoreResponse setBatchGetFunctionsInfo(BatchGetFunctionsInfoResponse batchGetFunctionsInfo) {
    this.batchGetFunctionsInfo = batchGetFunctionsInfo;
    return this;
  }

  public void unsetBatchGetFunctionsInfo() {
    this.batchGetFunctionsInfo = null;
  }

  /** Returns true if field batchGetFunctionsInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetBatchGetFunctionsInfo() {
    return this.batchGetFunctionsInfo != null;
  }

  public void setBatchGetFunctionsInfoIsSet(boolean value) {
    if (!value) {
      this.batchGetFunctionsInfo = null;
    }
  }

  public IncrementalUpdateTableResponse getIncrementalUpdateTable() {
    return this.incrementalUpdateTable;
  }

  public MetastoreResponse setIncrementalUpdateTable(IncrementalUpdateTableResponse incrementalUpdateTable) {
    this.incrementalUpdateTable = incrementalUpdateTable;
    return this;
  }

  public void unsetIncrementalUpdateTable() {
    this.incrementalUpdateTable = null;
  }

  /** Returns true if field incrementalUpdateTable is set (has been assigned a value) and false otherwise */
  public boolean isSetIncrementalUpdateTable() {
    return this.incrementalUpdateTable != null;
  }

  public void setIncrementalUpdateTableIsSet(boolean value) {
    if (!value) {
      this.incrementalUpdateTable = null;
    }
  }

  /**
   * This is the only getter whose name keeps the Response suffix, because the field itself is
   * named openTxnResponse. Callers must use getOpenTxnResponse, not getOpenTxn.
   */
  public OpenTxnResponse getOpenTxnResponse() {
    return this.openTxnResponse;
  }

  /**
   * Storing null here makes isSetOpenTxnResponse return false.
   */
  public MetastoreResponse setOpenTxnResponse(OpenTxnResponse openTxnResponse) {
    this.openTxnResponse = openTxnResponse;
    return this;
  }

  public void unsetOpenTxnResponse() {
    this.openTxnResponse = null;
  }

  /** Returns true if field openTxnResponse is set (has been assigned a value) and false otherwise */
  public boolean isSetOpenTxnResponse() {
    return this.openTxnResponse != null;
  }

  /**
   * Only false clears openTxnResponse, and true is ignored.
   */
  public void setOpenTxnResponseIsSet(boolean value) {
    if (!value) {
      this.openTxnResponse = null;
    }
  }

  public LoadExternalDataResponse getLoadExternalData() {
    return this.loadExternalData;
  }

  public MetastoreResponse setLoadExternalData(LoadExternalDataResponse loadExternalData) {
    this.loadExternalData = loadExternalData;
    return this;
  }

  public void unsetLoadExternalData() {
    this.loadExternalData = null;
  }

  /** Returns true if field loadExternalData is set (has been assigned a value) and false otherwise */
  public boolean isSetLoadExternalData() {
    return this.loadExternalData != null;
  }

  public void setLoadExternalDataIsSet(boolean value) {
    if (!value) {
      this.loadExternalData = null;
    }
  }

  public ExternalDDLResponse getExternalDDL() {
    return this.externalDDL;
  }

  public MetastoreResponse setExternalDDL(ExternalDDLResponse externalDDL) {
    this.externalDDL = externalDDL;
    return this;
  }

  public void unsetExternalDDL() {
    this.externalDDL = null;
  }

  /** Returns true if field externalDDL is set (has been assigned a value) and false otherwise */
  public boolean isSetExternalDDL() {
    return this.externalDDL != null;
  }

  public void setExternalDDLIsSet(boolean value) {
    if (!value) {
      this.externalDDL = null;
    }
  }

  /**
   * This returns null unless a value was set.
   */
  public GetTablesByNamesResponse getGetTablesByNames() {
    return this.getTablesByNames;
  }

  public MetastoreResponse setGetTablesByNames(GetTablesByNamesResponse getTablesByNames) {
    this.getTablesByNames = getTablesByNames;
    return this;
  }

  public void unsetGetTablesByNames() {
    this.getTablesByNames = null;
  }

  /** Returns true if field getTablesByNames is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTablesByNames() {
    return this.getTablesByNames != null;
  }

  public void setGetTablesByNamesIsSet(boolean value) {
    if (!value) {
      this.getTablesByNames = null;
    }
  }

  public UpgradeTableResponse getUpgradeTable() {
    return this.upgradeTable;
  }

  public MetastoreResponse setUpgradeTable(UpgradeTableResponse upgradeTable) {
    this.upgradeTable = upgradeTable;
    return this;
  }

  public void unsetUpgradeTable() {
    this.upgradeTable = null;
  }

  /** Returns true if field upgradeTable is set (has been assigned a value) and false otherwise */
  public boolean isSetUpgradeTable() {
    return this.upgradeTable != null;
  }

  public void setUpgradeTableIsSet(boolean value) {
    if (!value) {
      this.upgradeTable = null;
    }
  }

  public BatchUpdatePartitionsMetaResponse getBatchUpdatePartitionsMeta() {
    return this.batchUpdatePartitionsMeta;
  }

  /**
   * Passing null leaves batchUpdatePartitionsMeta unset. The setter returns this.
   */
  public MetastoreResponse setBatchUpdatePartitionsMeta(BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta) {
    this.batchUpdatePartitionsMeta = batchUpdatePartitionsMeta;
    return this;
  }

  public void unsetBatchUpdatePartitionsMeta() {
    this.batchUpdatePartitionsMeta = null;
  }

  /** Returns true if field batchUpdatePartitionsMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetBatchUpdatePartitionsMeta() {
    return this.batchUpdatePartitionsMeta != null;
  }

  public void setBatchUpdatePartitionsMetaIsSet(boolean value) {
    if (!value) {
      this.batchUpdatePartitionsMeta = null;
    }
  }

  public UpdateTableSchemaVersionResponse getUpdateTableSchemaVersion() {
    return this.updateTableSchemaVersion;
  }

  /**
   * Passing null leaves updateTableSchemaVersion unset. The setter returns this.
   */
  public MetastoreResponse setUpdateTableSchemaVersion(UpdateTableSchemaVersionResponse updateTableSchemaVersion) {
    this.updateTableSchemaVersion = updateTableSchemaVersion;
    return this;
  }

  public void unsetUpdateTableSchemaVersion() {
    this.updateTableSchemaVersion = null;
  }

  /** Returns true if field updateTableSchemaVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableSchemaVersion() {
    return this.updateTableSchemaVersion != null;
  }

  public void setUpdateTableSchemaVersionIsSet(boolean value) {
    if (!value) {
      this.updateTableSchemaVersion = null;
    }
  }

  public CreateClassificationResponse getCreateClassification() {
    return this.createClassification;
  }

  public MetastoreResponse setCreateClassification(CreateClassificationResponse createClassification) {
    this.createClassification = createClassification;
    return this;
  }

  public void unsetCreateClassification() {
    this.createClassification = null;
  }

  /** Returns true if field createClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateClassification() {
    return this.createClassification != null;
  }

  public void setCreateClassificationIsSet(boolean value) {
    if (!value) {
      this.createClassification = null;
    }
  }

  public GetClassificationResponse getGetClassification() {
    return this.getClassification;
  }

  public MetastoreResponse setGetClassification(GetClassificationResponse getClassification) {
    this.getClassification = getClassification;
    return this;
  }

  public void unsetGetClassification() {
    this.getClassification = null;
  }

  /** Returns true if field getClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClassification() {
    return this.getClassification != null;
  }

  public void setGetClassificationIsSet(boolean value) {
    if (!value) {
      this.getClassification = null;
    }
  }

  public UpdateClassificationResponse getUpdateClassification() {
    return this.updateClassification;
  }

  public MetastoreResponse setUpdateClassification(UpdateClassificationResponse updateClassification) {
    this.updateClassification = updateClassification;
    return this;
  }

  public void unsetUpdateClassification() {
    this.updateClassification = null;
  }

  /** Returns true if field updateClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateClassification() {
    return this.updateClassification != null;
  }

  public void setUpdateClassificationIsSet(boolean value) {
    if (!value) {
      this.updateClassification = null;
    }
  }

  public DeleteClassificationResponse getDeleteClassification() {
    return this.deleteClassification;
  }

  public MetastoreResponse setDeleteClassification(DeleteClassificationResponse deleteClassification) {
    this.deleteClassification = deleteClassification;
    return this;
  }

  public void unsetDeleteClassification() {
    this.deleteClassification = null;
  }

  /** Returns true if field deleteClassification is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteClassification() {
    return this.deleteClassification != null;
  }

  public void setDeleteClassificationIsSet(boolean value) {
    if (!value) {
      this.deleteClassification = null;
    }
  }

  public ListClassificationsResponse getListClassifications() {
    return this.listClassifications;
  }

  public MetastoreResponse setListClassifications(ListClassificationsResponse listClassifications) {
    this.listClassifications = listClassifications;
    return this;
  }

  public void unsetListClassifications() {
    this.listClassifications = null;
  }

  /** Returns true if field listClassifications is set (has been assigned a value) and false otherwise */
  public boolean isSetListClassifications() {
    return this.listClassifications != null;
  }

  public void setListClassificationsIsSet(boolean value) {
    if (!value) {
      this.listClassifications = null;
    }
  }

  public CreateTagResponse getCreateTag() {
    return this.createTag;
  }

  public MetastoreResponse setCreateTag(CreateTagResponse createTag) {
    this.createTag = createTag;
    return this;
  }

  public void unsetCreateTag() {
    this.createTag = null;
  }

  /** Returns true if field createTag is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateTag() {
    return this.createTag != null;
  }

  public void setCreateTagIsSet(boolean value) {
    if (!value) {
      this.createTag = null;
    }
  }

  public GetTagResponse getGetTag() {
    return this.getTag;
  }

  public MetastoreResponse setGetTag(GetTagResponse getTag) {
    this.getTag = getTag;
    return this;
  }

  public void unsetGetTag() {
    this.getTag = null;
  }

  /** Returns true if field getTag is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTag() {
    return this.getTag != null;
  }

  public void setGetTagIsSet(boolean value) {
    if (!value) {
      this.getTag = null;
    }
  }

  public UpdateTagResponse getUpdateTag() {
    return this.updateTag;
  }

  public MetastoreResponse setUpdateTag(UpdateTagResponse updateTag) {
    this.updateTag = updateTag;
    return this;
  }

  public void unsetUpdateTag() {
    this.updateTag = null;
  }

  /** Returns true if field updateTag is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTag() {
    return this.updateTag != null;
  }

  public void setUpdateTagIsSet(boolean value) {
    if (!value) {
      this.updateTag = null;
    }
  }

  public DeleteTagResponse getDeleteTag() {
    return this.deleteTag;
  }

  public MetastoreResponse setDeleteTag(DeleteTagResponse deleteTag) {
    this.deleteTag = deleteTag;
    return this;
  }

  public void unsetDeleteTag() {
    this.deleteTag = null;
  }

  /** Returns true if field deleteTag is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteTag() {
    return this.deleteTag != null;
  }

  public void setDeleteTagIsSet(boolean value) {
    if (!value) {
      this.deleteTag = null;
    }
  }

  public ListTagsResponse getListTags() {
    return this.listTags;
  }

  public MetastoreResponse setListTags(ListTagsResponse listTags) {
    this.listTags = listTags;
    return this;
  }

  public void unsetListTags() {
    this.listTags = null;
  }

  /** Returns true if field listTags is set (has been assigned a value) and false otherwise */
  public boolean isSetListTags() {
    return this.listTags != null;
  }

  public void setListTagsIsSet(boolean value) {
    if (!value) {
      this.listTags = null;
    }
  }

  public SetTagResponse getSetTag() {
    return this.setTag;
  }

  /**
   * Passing null here makes the field read as unset, the same as calling unsetSetTag.
   */
  public MetastoreResponse setSetTag(SetTagResponse setTag) {
    this.setTag = setTag;
    return this;
  }

  /**
   * This clears only setTag. The unSetTag field is left as it is.
   */
  public void unsetSetTag() {
    this.setTag = null;
  }

  /** Returns true if field setTag is set (has been assigned a value) and false otherwise */
  public boolean isSetSetTag() {
    return this.setTag != null;
  }

  public void setSetTagIsSet(boolean value) {
    if (!value) {
      this.setTag = null;
    }
  }

  /**
   * The field is named unSetTag, so its clearing method is unsetUnSetTag. That name differs from
   * setSetTag and unsetSetTag only in letter case, so check which one you mean before calling it.
   */
  public UnSetTagResponse getUnSetTag() {
    return this.unSetTag;
  }

  public MetastoreResponse setUnSetTag(UnSetTagResponse unSetTag) {
    this.unSetTag = unSetTag;
    return this;
  }

  /**
   * This clears the unSetTag field. It does not touch setTag.
   */
  public void unsetUnSetTag() {
    this.unSetTag = null;
  }

  /** Returns true if field unSetTag is set (has been assigned a value) and false otherwise */
  public boolean isSetUnSetTag() {
    return this.unSetTag != null;
  }

  public void setUnSetTagIsSet(boolean value) {
    if (!value) {
      this.unSetTag = null;
    }
  }

  public GetObjectTagsResponse getGetObjectTags() {
    return this.getObjectTags;
  }

  public MetastoreResponse setGetObjectTags(GetObjectTagsResponse getObjectTags) {
    this.getObjectTags = getObjectTags;
    return this;
  }

  public void unsetGetObjectTags() {
    this.getObjectTags = null;
  }

  /** Returns true if field getObjectTags is set (has been assigned a value) and false otherwise */
  public boolean isSetGetObjectTags() {
    return this.getObjectTags != null;
  }

  public void setGetObjectTagsIsSet(boolean value) {
    if (!value) {
      this.getObjectTags = null;
    }
  }

  /**
   * This returns null when unset. The same holds for every getter in this class.
   */
  public CatalogResponse getCatalog() {
    return this.catalog;
  }

  public MetastoreResponse setCatalog(CatalogResponse catalog) {
    this.catalog = catalog;
    return this;
  }

  public void unsetCatalog() {
    this.catalog = null;
  }

  /** Returns true if field catalog is set (has been assigned a value) and false otherwise */
  public boolean isSetCatalog() {
    return this.catalog != null;
  }

  /**
   * Only false has an effect, and it clears catalog.
   */
  public void setCatalogIsSet(boolean value) {
    if (!value) {
      this.catalog = null;
    }
  }

  public DatabaseResponse getDatabase() {
    return this.database;
  }

  public MetastoreResponse setDatabase(DatabaseResponse database) {
    this.database = database;
    return this;
  }

  public void unsetDatabase() {
    this.database = null;
  }

  /** Returns true if field database is set (has been assigned a value) and false otherwise */
  public boolean isSetDatabase() {
    return this.database != null;
  }

  /**
   * Only false has an effect, and it clears database.
   */
  public void setDatabaseIsSet(boolean value) {
    if (!value) {
      this.database = null;
    }
  }

  public NetworkLinkResponse getNetworkLink() {
    return this.networkLink;
  }

  public MetastoreResponse setNetworkLink(NetworkLinkResponse networkLink) {
    this.networkLink = networkLink;
    return this;
  }

  public void unsetNetworkLink() {
    this.networkLink = null;
  }

  /** Returns true if field networkLink is set (has been assigned a value) and false otherwise */
  public boolean isSetNetworkLink() {
    return this.networkLink != null;
  }

  /**
   * Only false has an effect, and it clears networkLink.
   */
  public void setNetworkLinkIsSet(boolean value) {
    if (!value) {
      this.networkLink = null;
    }
  }

  public MvIndexResponse getMvIndex() {
    return this.mvIndex;
  }

  /**
   * Passing null clears the field. The setter returns this for chaining.
   */
  public MetastoreResponse setMvIndex(MvIndexResponse mvIndex) {
    this.mvIndex = mvIndex;
    return this;
  }

  public void unsetMvIndex() {
    this.mvIndex = null;
  }

  /** Returns true if field mvIndex is set (has been assigned a value) and false otherwise */
  public boolean isSetMvIndex() {
    return this.mvIndex != null;
  }

  /**
   * Passing true does nothing and passing false clears mvIndex.
   */
  public void setMvIndexIsSet(boolean value) {
    if (!value) {
      this.mvIndex = null;
    }
  }

}
