package org.apache.hadoop.hive.metastore.api;

/**
 * Thrift response wrapper. Each field is optional and may be null, so a reader must check for null
 * before use rather than assume any field is present. The class is serializable and cloneable
 * through the Thrift TBase contract, and the type parameter _Fields is the enum that identifies
 * each member for reading, writing and metadata lookup.
 */
@SuppressWarnings("all") public class MetastoreResponse implements org.apache.thrift.TBase<MetastoreResponse, MetastoreResponse._Fields>, java.io.Serializable, Cloneable {

  /**
   * Every response slot below is marked nullable: an unset field serializes as absent, not as an
   * empty struct, so null here means the server did not return that result.
   */
  @org.apache.thrift.annotation.Nullable public GetShardLocationResponse getShardLocation;
  @org.apache.thrift.annotation.Nullable public UpdatePartitionMetaResponse updatePartitionMeta;
  @org.apache.thrift.annotation.Nullable public CreateVersion4TableResponse createVersion4Table;
  @org.apache.thrift.annotation.Nullable public GetPartitions4ReadResponse getPartitions4Read;
  @org.apache.thrift.annotation.Nullable public GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName;
  @org.apache.thrift.annotation.Nullable public PartitionNameToSpecResponse partitionNameToSpec;
  @org.apache.thrift.annotation.Nullable public GetPartitionNamesPSResponse getPartitionNamesPS;
  @org.apache.thrift.annotation.Nullable public AlterTableResponse alterTable;
  @org.apache.thrift.annotation.Nullable public CreateTableMetaResponse createTableMeta;
  @org.apache.thrift.annotation.Nullable public GetProjectClustersResponse getProjectClusters;
  @org.apache.thrift.annotation.Nullable public GetClusterMetaInfoResponse getClusterMetaInfo;
  @org.apache.thrift.annotation.Nullable public DropTableMetaResponse dropTableMeta;
  @org.apache.thrift.annotation.Nullable public CreatePartitionMetaResponse createPartitionMeta;
  @org.apache.thrift.annotation.Nullable public DropPartitionMetaResponse dropPartitionMeta;
  @org.apache.thrift.annotation.Nullable public CreateClusterPathResponse createClusterPath;
  @org.apache.thrift.annotation.Nullable public GenObjectLocationResponse genObjectLocation;
  @org.apache.thrift.annotation.Nullable public ClusterVersionWithLocationResponse clusterVersionWithLocation;
  @org.apache.thrift.annotation.Nullable public GetClusterVersionResponse getClusterVersion;
  @org.apache.thrift.annotation.Nullable public UpdateVersion4TableResponse updateVersion4Table;
  @org.apache.thrift.annotation.Nullable public GenBackupDirResponse genBackupDir;
  @org.apache.thrift.annotation.Nullable public GetPartitionsWithStatResponse getPartitionsWithStat;
  @org.apache.thrift.annotation.Nullable public RenamePartitionMetaResponse renamePartitionMeta;
  @org.apache.thrift.annotation.Nullable public CreateShardResponse createShard;
  @org.apache.thrift.annotation.Nullable public DeleteShardResponse deleteShard;
  @org.apache.thrift.annotation.Nullable public AlterTableOwnerResponse alterTableOwner;
  @org.apache.thrift.annotation.Nullable public UpdateTableExtendedColResponse updateTableExtendedCol;
  @org.apache.thrift.annotation.Nullable public GetTableExtendedColResponse getTableExtendedCol;
  @org.apache.thrift.annotation.Nullable public CreateResourceResponse createResource;
  @org.apache.thrift.annotation.Nullable public DeleteResourceResponse deleteResource;
  @org.apache.thrift.annotation.Nullable public UpdateResourceResponse updateResource;
  @org.apache.thrift.annotation.Nullable public ListResourcesResponse listResources;
  @org.apache.thrift.annotation.Nullable public ListResourcesWithTokenResponse listResourcesWithToken;
  @org.apache.thrift.annotation.Nullable public EnrollUfInResourceResponse enrollUfInResource;
  @org.apache.thrift.annotation.Nullable public CancelEnrollUfInResourceResponse cancelEnrollUfInResource;
  @org.apache.thrift.annotation.Nullable public GetResourceInfoWithCompletePathResponse getResourceInfoWithCompletePath;
  @org.apache.thrift.annotation.Nullable public CreateFunctionResponse createFunction;
  @org.apache.thrift.annotation.Nullable public DeleteFunctionResponse deleteFunction;
  @org.apache.thrift.annotation.Nullable public ListFunctionsResponse listFunctions;
  @org.apache.thrift.annotation.Nullable public GetTableLocation4WriteResponse getTableLocation4Write;
  @org.apache.thrift.annotation.Nullable public GetTableByIdResponse getTableById;
  @org.apache.thrift.annotation.Nullable public UpdateTableClusterMetaResponse updateTableClusterMeta;
  @org.apache.thrift.annotation.Nullable public GetPartitionsByIdResponse getPartitionsById;
  @org.apache.thrift.annotation.Nullable public UpdatePartitionsClusterMetaResponse updatePartitionsClusterMeta;
  @org.apache.thrift.annotation.Nullable public GetCommitLogsResponse getCommitLogs;
  @org.apache.thrift.annotation.Nullable public UpdateCompactedVersionResponse updateCompactedVersion;
  @org.apache.thrift.annotation.Nullable public PatchTableidToTableListResponse patchTableidToTableList;
  @org.apache.thrift.annotation.Nullable public AppendCommitLogResponse appendCommitLog;
  @org.apache.thrift.annotation.Nullable public GetObjectCommitedFilesResponse getObjectCommitedFiles;
  @org.apache.thrift.annotation.Nullable public ObjectFormerNamesOpResponse objectFormerNamesOp;
  @org.apache.thrift.annotation.Nullable public AppendTableResponse appendTable;
  @org.apache.thrift.annotation.Nullable public AppendPartitionResponse appendPartition;
  @org.apache.thrift.annotation.Nullable public UpdateStatDefResponse updateStatDef;
  @org.apache.thrift.annotation.Nullable public MergePartitionsResponse mergePartitions;
  @org.apache.thrift.annotation.Nullable public UpdateMetadataFileResponse updateMetadataFile;
  @org.apache.thrift.annotation.Nullable public UpdateTableINFResponse updateTableINF;
  @org.apache.thrift.annotation.Nullable public BatchGetFunctionsInfoResponse batchGetFunctionsInfo;
  @org.apache.thrift.annotation.Nullable public IncrementalUpdateTableResponse incrementalUpdateTable;
  /**
   * Unlike its neighbours, this field keeps the Response suffix in its name. Code that builds
   * field names from response types must treat it as an exception.
   */
  @org.apache.thrift.annotation.Nullable public OpenTxnResponse openTxnResponse;
  @org.apache.thrift.annotation.Nullable public LoadExternalDataResponse loadExternalData;
  @org.apache.thrift.annotation.Nullable public ExternalDDLResponse externalDDL;
  @org.apache.thrift.annotation.Nullable public GetTablesByNamesResponse getTablesByNames;
  @org.apache.thrift.annotation.Nullable public UpgradeTableResponse upgradeTable;
  @org.apache.thrift.annotation.Nullable public BatchUpdatePartitionsMetaResponse batchUpdatePartitionsMeta;
  @org.apache.thrift.annotation.Nullable public UpdateTableSchemaVersionResponse updateTableSchemaVersion;
  @org.apache.thrift.annotation.Nullable public CreateClassificationResponse createClassification;
  @org.apache.thrift.annotation.Nullable public GetClassificationResponse getClassification;
  @org.apache.thrift.annotation.Nullable public UpdateClassificationResponse updateClassification;
  @org.apache.thrift.annotation.Nullable public DeleteClassificationResponse deleteClassification;
  @org.apache.thrift.annotation.Nullable public ListClassificationsResponse listClassifications;
  @org.apache.thrift.annotation.Nullable public CreateTagResponse createTag;
  @org.apache.thrift.annotation.Nullable public GetTagResponse getTag;
  @org.apache.thrift.annotation.Nullable public UpdateTagResponse updateTag;
  @org.apache.thrift.annotation.Nullable public DeleteTagResponse deleteTag;
  @org.apache.thrift.annotation.Nullable public ListTagsResponse listTags;
  @org.apache.thrift.annotation.Nullable public SetTagResponse setTag;
  @org.apache.thrift.annotation.Nullable public UnSetTagResponse unSetTag;
  @org.apache.thrift.annotation.Nullable public GetObjectTagsResponse getObjectTags;
  /**
   * The fields from here to the end of the list use shorter names than the operation-style fields
   * above. Any lookup by name has to use the exact field name and cannot derive it from the type.
   */
  @org.apache.thrift.annotation.Nullable public CatalogResponse catalog;
  @org.apache.thrift.annotation.Nullable public DatabaseResponse database;
  @org.apache.thrift.annotation.Nullable public NetworkLinkResponse networkLink;
  @org.apache.thrift.annotation.Nullable public MvIndexResponse mvIndex;
  @org.apache.thrift.annotation.Nullable public GetDroppedTableHistoriesResponse getDroppedTableHistories;
  @org.apache.thrift.annotation.Nullable public DeleteFunctionsResponse deleteFunctions;
  @org.apache.thrift.annotation.Nullable public DeleteResourcesResponse deleteResources;
  @org.apache.thrift.annotation.Nullable public GeneralObjectResponse generalObject;
  @org.apache.thrift.annotation.Nullable public GetTenantByProjectResponse getTenantByProject;
  /**
   * The field name differs from its type name, so mapping by type name will not find this field.
   */
  @org.apache.thrift.annotation.Nullable public ExternalDelegationTokenResponse delegationToken;
  /**
   * Metadata for each field, keyed by _Fields. Thrift's reflection and validation helpers read
   * this map, so every field needs an entry here. A field without an entry cannot be described to
   * those helpers.
   */
  public static final java.util.Map<_Fields, org.apache.thrift.meta_data.FieldMetaData> metaDataMap;
}
