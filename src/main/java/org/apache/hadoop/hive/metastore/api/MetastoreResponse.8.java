package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

/**
 * Holds one response object per metastore operation, each in its own public field; a field counts
 * as set exactly when it is non-null, so no separate flag exists to drift out of step with the
 * value.
 */
public class MetastoreResponse  implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable   {
   /**
    * Public and nullable like every field below; null means this operation's response is absent,
    * and code may assign it directly without the setters.
    */
   public GetPartitionNamesPSResponse getPartitionNamesPS; 

   public AlterTableResponse alterTable;

   public CreateTableMetaResponse createTableMeta;
   public GetProjectClustersResponse getProjectClusters;
   public GetClusterMetaInfoResponse getClusterMetaInfo;
   public DropTableMetaResponse dropTableMeta;
   public CreatePartitionMetaResponse createPartitionMeta;
   public DropPartitionMetaResponse dropPartitionMeta;
   public CreateClusterPathResponse createClusterPath;
   public GenObjectLocationResponse genObjectLocation;
   public ClusterVersionWithLocationResponse clusterVersionWithLocation;
   public GetClusterVersionResponse getClusterVersion;
   public UpdateVersion4TableResponse updateVersion4Table;

   public GenBackupDirResponse genBackupDir;

    public GetPartitionsWithStatResponse getPartitionsWithStat;
    public RenamePartitionMetaResponse renamePartitionMeta;
   public CreateShardResponse createShard;
   public DeleteShardResponse deleteShard;

    public AlterTableOwnerResponse alterTableOwner;
    public UpdateTableExtendedColResponse updateTableExtendedCol;
    public GetTableExtendedColResponse getTableExtendedCol;

   public CreateResourceResponse createResource;
    public DeleteResourceResponse deleteResource;
    public UpdateResourceResponse updateResource;
    public ListResourcesResponse listResources;
    public ListResourcesWithTokenResponse listResourcesWithToken;
    public EnrollUfInResourceResponse enrollUfInResource;
    public CancelEnrollUfInResourceResponse cancelEnrollUfInResource;
    public GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath;

   public CreateFunctionResponse createFunction;
    public DeleteFunctionResponse deleteFunction;
    public ListFunctionsResponse listFunctions;

    public GetTableLocation4WriteResponse getTableLocation4Write;
   public GetTableByIdResponse getTableById;
   public UpdateTableClusterMetaResponse updateTableClusterMeta;
    public GetPartitionsByIdResponse getPartitionsById;
    public UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta;

  /**
   * Passing true changes nothing, because being set is read from the field being non-null; only
   * false has an effect, and it clears the stored response.
   */
  public void setGetPartitionNamesPSIsSet(boolean value) {
    if (!value) {
      this.getPartitionNamesPS = null;
    }
  }

  public AlterTableResponse getAlterTable() {
    return this.alterTable;
  }

  /**
   * Returns this so that calls can be chained; passing null has the same effect as
   * unsetAlterTable.
   */
  public MetastoreResponse setAlterTable(AlterTableResponse alterTable) {
    this.alterTable = alterTable;
    return this;
  }

  /**
   * Clearing to null is the whole of unsetting; isSetAlterTable turns false at once.
   */
  public void unsetAlterTable() {
    this.alterTable = null;
  }

  /** Returns true if field alterTable is set (has been assigned a value) and false otherwise */
  public boolean isSetAlterTable() {
    return this.alterTable != null;
  }

  /**
   * A true argument is ignored, since there is no flag to raise; a field becomes set only when a
   * non-null AlterTableResponse is assigned.
   */
  public void setAlterTableIsSet(boolean value) {
    if (!value) {
      this.alterTable = null;
    }
  }

  public CreateTableMetaResponse getCreateTableMeta() {
    return this.createTableMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateTableMeta(CreateTableMetaResponse createTableMeta) {
    this.createTableMeta = createTableMeta;
    return this;
  }

  public void unsetCreateTableMeta() {
    this.createTableMeta = null;
  }

  /** Returns true if field createTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateTableMeta() {
    return this.createTableMeta != null;
  }

  /**
   * Only false has an effect and clears the field; true leaves a null field still unset.
   */
  public void setCreateTableMetaIsSet(boolean value) {
    if (!value) {
      this.createTableMeta = null;
    }
  }

  public GetProjectClustersResponse getGetProjectClusters() {
    return this.getProjectClusters;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetProjectClusters(GetProjectClustersResponse getProjectClusters) {
    this.getProjectClusters = getProjectClusters;
    return this;
  }

  public void unsetGetProjectClusters() {
    this.getProjectClusters = null;
  }

  /** Returns true if field getProjectClusters is set (has been assigned a value) and false otherwise */
  public boolean isSetGetProjectClusters() {
    return this.getProjectClusters != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetProjectClustersIsSet(boolean value) {
    if (!value) {
      this.getProjectClusters = null;
    }
  }

  public GetClusterMetaInfoResponse getGetClusterMetaInfo() {
    return this.getClusterMetaInfo;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetClusterMetaInfo(GetClusterMetaInfoResponse getClusterMetaInfo) {
    this.getClusterMetaInfo = getClusterMetaInfo;
    return this;
  }

  public void unsetGetClusterMetaInfo() {
    this.getClusterMetaInfo = null;
  }

  /** Returns true if field getClusterMetaInfo is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClusterMetaInfo() {
    return this.getClusterMetaInfo != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetClusterMetaInfoIsSet(boolean value) {
    if (!value) {
      this.getClusterMetaInfo = null;
    }
  }

  public DropTableMetaResponse getDropTableMeta() {
    return this.dropTableMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDropTableMeta(DropTableMetaResponse dropTableMeta) {
    this.dropTableMeta = dropTableMeta;
    return this;
  }

  public void unsetDropTableMeta() {
    this.dropTableMeta = null;
  }

  /** Returns true if field dropTableMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetDropTableMeta() {
    return this.dropTableMeta != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDropTableMetaIsSet(boolean value) {
    if (!value) {
      this.dropTableMeta = null;
    }
  }

  public CreatePartitionMetaResponse getCreatePartitionMeta() {
    return this.createPartitionMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreatePartitionMeta(CreatePartitionMetaResponse createPartitionMeta) {
    this.createPartitionMeta = createPartitionMeta;
    return this;
  }

  public void unsetCreatePartitionMeta() {
    this.createPartitionMeta = null;
  }

  /** Returns true if field createPartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetCreatePartitionMeta() {
    return this.createPartitionMeta != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreatePartitionMetaIsSet(boolean value) {
    if (!value) {
      this.createPartitionMeta = null;
    }
  }

  public DropPartitionMetaResponse getDropPartitionMeta() {
    return this.dropPartitionMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDropPartitionMeta(DropPartitionMetaResponse dropPartitionMeta) {
    this.dropPartitionMeta = dropPartitionMeta;
    return this;
  }

  public void unsetDropPartitionMeta() {
    this.dropPartitionMeta = null;
  }

  /** Returns true if field dropPartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetDropPartitionMeta() {
    return this.dropPartitionMeta != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDropPartitionMetaIsSet(boolean value) {
    if (!value) {
      this.dropPartitionMeta = null;
    }
  }

  public CreateClusterPathResponse getCreateClusterPath() {
    return this.createClusterPath;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateClusterPath(CreateClusterPathResponse createClusterPath) {
    this.createClusterPath = createClusterPath;
    return this;
  }

  public void unsetCreateClusterPath() {
    this.createClusterPath = null;
  }

  /** Returns true if field createClusterPath is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateClusterPath() {
    return this.createClusterPath != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateClusterPathIsSet(boolean value) {
    if (!value) {
      this.createClusterPath = null;
    }
  }

  public GenObjectLocationResponse getGenObjectLocation() {
    return this.genObjectLocation;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGenObjectLocation(GenObjectLocationResponse genObjectLocation) {
    this.genObjectLocation = genObjectLocation;
    return this;
  }

  public void unsetGenObjectLocation() {
    this.genObjectLocation = null;
  }

  /** Returns true if field genObjectLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetGenObjectLocation() {
    return this.genObjectLocation != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGenObjectLocationIsSet(boolean value) {
    if (!value) {
      this.genObjectLocation = null;
    }
  }

  public ClusterVersionWithLocationResponse getClusterVersionWithLocation() {
    return this.clusterVersionWithLocation;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setClusterVersionWithLocation(ClusterVersionWithLocationResponse clusterVersionWithLocation) {
    this.clusterVersionWithLocation = clusterVersionWithLocation;
    return this;
  }

  public void unsetClusterVersionWithLocation() {
    this.clusterVersionWithLocation = null;
  }

  /** Returns true if field clusterVersionWithLocation is set (has been assigned a value) and false otherwise */
  public boolean isSetClusterVersionWithLocation() {
    return this.clusterVersionWithLocation != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setClusterVersionWithLocationIsSet(boolean value) {
    if (!value) {
      this.clusterVersionWithLocation = null;
    }
  }

  public GetClusterVersionResponse getGetClusterVersion() {
    return this.getClusterVersion;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetClusterVersion(GetClusterVersionResponse getClusterVersion) {
    this.getClusterVersion = getClusterVersion;
    return this;
  }

  public void unsetGetClusterVersion() {
    this.getClusterVersion = null;
  }

  /** Returns true if field getClusterVersion is set (has been assigned a value) and false otherwise */
  public boolean isSetGetClusterVersion() {
    return this.getClusterVersion != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetClusterVersionIsSet(boolean value) {
    if (!value) {
      this.getClusterVersion = null;
    }
  }

  public UpdateVersion4TableResponse getUpdateVersion4Table() {
    return this.updateVersion4Table;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateVersion4Table(UpdateVersion4TableResponse updateVersion4Table) {
    this.updateVersion4Table = updateVersion4Table;
    return this;
  }

  public void unsetUpdateVersion4Table() {
    this.updateVersion4Table = null;
  }

  /** Returns true if field updateVersion4Table is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateVersion4Table() {
    return this.updateVersion4Table != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateVersion4TableIsSet(boolean value) {
    if (!value) {
      this.updateVersion4Table = null;
    }
  }

  public GenBackupDirResponse getGenBackupDir() {
    return this.genBackupDir;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGenBackupDir(GenBackupDirResponse genBackupDir) {
    this.genBackupDir = genBackupDir;
    return this;
  }

  public void unsetGenBackupDir() {
    this.genBackupDir = null;
  }

  /** Returns true if field genBackupDir is set (has been assigned a value) and false otherwise */
  public boolean isSetGenBackupDir() {
    return this.genBackupDir != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGenBackupDirIsSet(boolean value) {
    if (!value) {
      this.genBackupDir = null;
    }
  }

  public GetPartitionsWithStatResponse getGetPartitionsWithStat() {
    return this.getPartitionsWithStat;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetPartitionsWithStat(GetPartitionsWithStatResponse getPartitionsWithStat) {
    this.getPartitionsWithStat = getPartitionsWithStat;
    return this;
  }

  public void unsetGetPartitionsWithStat() {
    this.getPartitionsWithStat = null;
  }

  /** Returns true if field getPartitionsWithStat is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionsWithStat() {
    return this.getPartitionsWithStat != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetPartitionsWithStatIsSet(boolean value) {
    if (!value) {
      this.getPartitionsWithStat = null;
    }
  }

  public RenamePartitionMetaResponse getRenamePartitionMeta() {
    return this.renamePartitionMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setRenamePartitionMeta(RenamePartitionMetaResponse renamePartitionMeta) {
    this.renamePartitionMeta = renamePartitionMeta;
    return this;
  }

  public void unsetRenamePartitionMeta() {
    this.renamePartitionMeta = null;
  }

  /** Returns true if field renamePartitionMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetRenamePartitionMeta() {
    return this.renamePartitionMeta != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setRenamePartitionMetaIsSet(boolean value) {
    if (!value) {
      this.renamePartitionMeta = null;
    }
  }

  public CreateShardResponse getCreateShard() {
    return this.createShard;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateShard(CreateShardResponse createShard) {
    this.createShard = createShard;
    return this;
  }

  public void unsetCreateShard() {
    this.createShard = null;
  }

  /** Returns true if field createShard is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateShard() {
    return this.createShard != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateShardIsSet(boolean value) {
    if (!value) {
      this.createShard = null;
    }
  }

  public DeleteShardResponse getDeleteShard() {
    return this.deleteShard;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteShard(DeleteShardResponse deleteShard) {
    this.deleteShard = deleteShard;
    return this;
  }

  public void unsetDeleteShard() {
    this.deleteShard = null;
  }

  /** Returns true if field deleteShard is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteShard() {
    return this.deleteShard != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteShardIsSet(boolean value) {
    if (!value) {
      this.deleteShard = null;
    }
  }

  public AlterTableOwnerResponse getAlterTableOwner() {
    return this.alterTableOwner;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setAlterTableOwner(AlterTableOwnerResponse alterTableOwner) {
    this.alterTableOwner = alterTableOwner;
    return this;
  }

  public void unsetAlterTableOwner() {
    this.alterTableOwner = null;
  }

  /** Returns true if field alterTableOwner is set (has been assigned a value) and false otherwise */
  public boolean isSetAlterTableOwner() {
    return this.alterTableOwner != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setAlterTableOwnerIsSet(boolean value) {
    if (!value) {
      this.alterTableOwner = null;
    }
  }

  public UpdateTableExtendedColResponse getUpdateTableExtendedCol() {
    return this.updateTableExtendedCol;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateTableExtendedCol(UpdateTableExtendedColResponse updateTableExtendedCol) {
    this.updateTableExtendedCol = updateTableExtendedCol;
    return this;
  }

  public void unsetUpdateTableExtendedCol() {
    this.updateTableExtendedCol = null;
  }

  /** Returns true if field updateTableExtendedCol is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableExtendedCol() {
    return this.updateTableExtendedCol != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateTableExtendedColIsSet(boolean value) {
    if (!value) {
      this.updateTableExtendedCol = null;
    }
  }

  public GetTableExtendedColResponse getGetTableExtendedCol() {
    return this.getTableExtendedCol;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableExtendedCol(GetTableExtendedColResponse getTableExtendedCol) {
    this.getTableExtendedCol = getTableExtendedCol;
    return this;
  }

  public void unsetGetTableExtendedCol() {
    this.getTableExtendedCol = null;
  }

  /** Returns true if field getTableExtendedCol is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableExtendedCol() {
    return this.getTableExtendedCol != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableExtendedColIsSet(boolean value) {
    if (!value) {
      this.getTableExtendedCol = null;
    }
  }

  public CreateResourceResponse getCreateResource() {
    return this.createResource;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateResource(CreateResourceResponse createResource) {
    this.createResource = createResource;
    return this;
  }

  public void unsetCreateResource() {
    this.createResource = null;
  }

  /** Returns true if field createResource is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateResource() {
    return this.createResource != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateResourceIsSet(boolean value) {
    if (!value) {
      this.createResource = null;
    }
  }

  public DeleteResourceResponse getDeleteResource() {
    return this.deleteResource;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteResource(DeleteResourceResponse deleteResource) {
    this.deleteResource = deleteResource;
    return this;
  }

  public void unsetDeleteResource() {
    this.deleteResource = null;
  }

  /** Returns true if field deleteResource is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteResource() {
    return this.deleteResource != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteResourceIsSet(boolean value) {
    if (!value) {
      this.deleteResource = null;
    }
  }

  public UpdateResourceResponse getUpdateResource() {
    return this.updateResource;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateResource(UpdateResourceResponse updateResource) {
    this.updateResource = updateResource;
    return this;
  }

  public void unsetUpdateResource() {
    this.updateResource = null;
  }

  /** Returns true if field updateResource is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateResource() {
    return this.updateResource != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateResourceIsSet(boolean value) {
    if (!value) {
      this.updateResource = null;
    }
  }

  public ListResourcesResponse getListResources() {
    return this.listResources;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListResources(ListResourcesResponse listResources) {
    this.listResources = listResources;
    return this;
  }

  public void unsetListResources() {
    this.listResources = null;
  }

  /** Returns true if field listResources is set (has been assigned a value) and false otherwise */
  public boolean isSetListResources() {
    return this.listResources != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListResourcesIsSet(boolean value) {
    if (!value) {
      this.listResources = null;
    }
  }

  public ListResourcesWithTokenResponse getListResourcesWithToken() {
    return this.listResourcesWithToken;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListResourcesWithToken(ListResourcesWithTokenResponse listResourcesWithToken) {
    this.listResourcesWithToken = listResourcesWithToken;
    return this;
  }

  public void unsetListResourcesWithToken() {
    this.listResourcesWithToken = null;
  }

  /** Returns true if field listResourcesWithToken is set (has been assigned a value) and false otherwise */
  public boolean isSetListResourcesWithToken() {
    return this.listResourcesWithToken != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListResourcesWithTokenIsSet(boolean value) {
    if (!value) {
      this.listResourcesWithToken = null;
    }
  }

  public EnrollUfInResourceResponse getEnrollUfInResource() {
    return this.enrollUfInResource;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setEnrollUfInResource(EnrollUfInResourceResponse enrollUfInResource) {
    this.enrollUfInResource = enrollUfInResource;
    return this;
  }

  public void unsetEnrollUfInResource() {
    this.enrollUfInResource = null;
  }

  /** Returns true if field enrollUfInResource is set (has been assigned a value) and false otherwise */
  public boolean isSetEnrollUfInResource() {
    return this.enrollUfInResource != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setEnrollUfInResourceIsSet(boolean value) {
    if (!value) {
      this.enrollUfInResource = null;
    }
  }

  public CancelEnrollUfInResourceResponse getCancelEnrollUfInResource() {
    return this.cancelEnrollUfInResource;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCancelEnrollUfInResource(CancelEnrollUfInResourceResponse cancelEnrollUfInResource) {
    this.cancelEnrollUfInResource = cancelEnrollUfInResource;
    return this;
  }

  public void unsetCancelEnrollUfInResource() {
    this.cancelEnrollUfInResource = null;
  }

  /** Returns true if field cancelEnrollUfInResource is set (has been assigned a value) and false otherwise */
  public boolean isSetCancelEnrollUfInResource() {
    return this.cancelEnrollUfInResource != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCancelEnrollUfInResourceIsSet(boolean value) {
    if (!value) {
      this.cancelEnrollUfInResource = null;
    }
  }

  public GetResourceInfoWithCompletePathResponse getGetResourceInfoWithCompletePath() {
    return this.getResourceInfoWithCompletePath;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetResourceInfoWithCompletePath(GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath) {
    this.getResourceInfoWithCompletePath = getResourceInfoWithCompletePath;
    return this;
  }

  public void unsetGetResourceInfoWithCompletePath() {
    this.getResourceInfoWithCompletePath = null;
  }

  /** Returns true if field getResourceInfoWithCompletePath is set (has been assigned a value) and false otherwise */
  public boolean isSetGetResourceInfoWithCompletePath() {
    return this.getResourceInfoWithCompletePath != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetResourceInfoWithCompletePathIsSet(boolean value) {
    if (!value) {
      this.getResourceInfoWithCompletePath = null;
    }
  }

  public CreateFunctionResponse getCreateFunction() {
    return this.createFunction;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setCreateFunction(CreateFunctionResponse createFunction) {
    this.createFunction = createFunction;
    return this;
  }

  public void unsetCreateFunction() {
    this.createFunction = null;
  }

  /** Returns true if field createFunction is set (has been assigned a value) and false otherwise */
  public boolean isSetCreateFunction() {
    return this.createFunction != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setCreateFunctionIsSet(boolean value) {
    if (!value) {
      this.createFunction = null;
    }
  }

  public DeleteFunctionResponse getDeleteFunction() {
    return this.deleteFunction;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setDeleteFunction(DeleteFunctionResponse deleteFunction) {
    this.deleteFunction = deleteFunction;
    return this;
  }

  public void unsetDeleteFunction() {
    this.deleteFunction = null;
  }

  /** Returns true if field deleteFunction is set (has been assigned a value) and false otherwise */
  public boolean isSetDeleteFunction() {
    return this.deleteFunction != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setDeleteFunctionIsSet(boolean value) {
    if (!value) {
      this.deleteFunction = null;
    }
  }

  public ListFunctionsResponse getListFunctions() {
    return this.listFunctions;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setListFunctions(ListFunctionsResponse listFunctions) {
    this.listFunctions = listFunctions;
    return this;
  }

  public void unsetListFunctions() {
    this.listFunctions = null;
  }

  /** Returns true if field listFunctions is set (has been assigned a value) and false otherwise */
  public boolean isSetListFunctions() {
    return this.listFunctions != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setListFunctionsIsSet(boolean value) {
    if (!value) {
      this.listFunctions = null;
    }
  }

  public GetTableLocation4WriteResponse getGetTableLocation4Write() {
    return this.getTableLocation4Write;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableLocation4Write(GetTableLocation4WriteResponse getTableLocation4Write) {
    this.getTableLocation4Write = getTableLocation4Write;
    return this;
  }

  public void unsetGetTableLocation4Write() {
    this.getTableLocation4Write = null;
  }

  /** Returns true if field getTableLocation4Write is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableLocation4Write() {
    return this.getTableLocation4Write != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableLocation4WriteIsSet(boolean value) {
    if (!value) {
      this.getTableLocation4Write = null;
    }
  }

  public GetTableByIdResponse getGetTableById() {
    return this.getTableById;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetTableById(GetTableByIdResponse getTableById) {
    this.getTableById = getTableById;
    return this;
  }

  public void unsetGetTableById() {
    this.getTableById = null;
  }

  /** Returns true if field getTableById is set (has been assigned a value) and false otherwise */
  public boolean isSetGetTableById() {
    return this.getTableById != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetTableByIdIsSet(boolean value) {
    if (!value) {
      this.getTableById = null;
    }
  }

  public UpdateTableClusterMetaResponse getUpdateTableClusterMeta() {
    return this.updateTableClusterMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdateTableClusterMeta(UpdateTableClusterMetaResponse updateTableClusterMeta) {
    this.updateTableClusterMeta = updateTableClusterMeta;
    return this;
  }

  public void unsetUpdateTableClusterMeta() {
    this.updateTableClusterMeta = null;
  }

  /** Returns true if field updateTableClusterMeta is set (has been assigned a value) and false otherwise */
  public boolean isSetUpdateTableClusterMeta() {
    return this.updateTableClusterMeta != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setUpdateTableClusterMetaIsSet(boolean value) {
    if (!value) {
      this.updateTableClusterMeta = null;
    }
  }

  public GetPartitionsByIdResponse getGetPartitionsById() {
    return this.getPartitionsById;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setGetPartitionsById(GetPartitionsByIdResponse getPartitionsById) {
    this.getPartitionsById = getPartitionsById;
    return this;
  }

  public void unsetGetPartitionsById() {
    this.getPartitionsById = null;
  }

  /** Returns true if field getPartitionsById is set (has been assigned a value) and false otherwise */
  public boolean isSetGetPartitionsById() {
    return this.getPartitionsById != null;
  }

  /**
   * Only false clears the field; true cannot mark a null field as set.
   */
  public void setGetPartitionsByIdIsSet(boolean value) {
    if (!value) {
      this.getPartitionsById = null;
    }
  }

  public UpdatePartitionsClusterMetaResponse getUpdatePartitionsClusterMeta() {
    return this.updatePartitionsClusterMeta;
  }

  /**
   * Returns this for chaining; a null argument leaves the field unset.
   */
  public MetastoreResponse setUpdatePartitionsClusterMeta(UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta) {
    this.updatePartitionsClusterMeta = updatePartitionsClusterMeta;
    return this;
  }

  public void unsetUpdatePartitionsClusterMeta() {
    this.updatePartitionsClusterMeta = null;
  }
}
