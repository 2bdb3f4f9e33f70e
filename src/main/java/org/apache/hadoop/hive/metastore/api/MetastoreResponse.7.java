package org.apache.hadoop.hive.metastore.api;
import java.io.Serializable;

import org.apache.thrift.TBase;

// Holds the response fields and their accessor methods (get, set, unset and isSet) for a group of
// metastore response types.
public class MetastoreResponse implements TBase<MetastoreResponse, MetastoreResponse._Fields>, Serializable, Cloneable {
    /**
     * Each field is a separate optional member; nothing in this class clears the others when one
     * is set, so several fields may be set at once and readers must check each one they need.
     */
    public GetTableStatsResponse getTableStats;
    public UpdateTableColumnStatisticsResponse updateTableColumnStats;
    public GetPartitionsWithTokenResponse getPartitionsWithToken;
    public GetPartitionsColumnStatsResponse getPartitionsColumnStats;
    public UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats;
    public CheckTableVersionResponse checkTableVersion;
    public CheckPartitionVersionResponse checkPartitionVersion;
    public GetClusterMetaFilePathResponse getClusterMetaFilePath;
    public GetProjectSQLSettingResponse getProjectSQLSetting;
    public GetPartitionResponse getPartition;
    public GetPartitionByNameResponse getPartitionByName;
    public GetPartitionLocationResponse getPartitionLocation;
    public GetTableLocationResponse getTableLocation;
    public GetTableParameterMetaResponse getTableParameterMeta;
    public GetPartitionParameterMetaResponse getPartitionParameterMeta;
    public ProjectResponse project;
    public GetLatestVersionResponse getLatestVersion;
    public GetLatestVersionWithClustersResponse getLatestVersionWithClusters;
    public GetUpdateList4TableResponse getUpdateList4Table;
    public UpdateStatValueResponse updateStatValue;
    public GetPartitionsResponse getPartitions;
    public CheckPartitionsVersionResponse checkPartitionsVersion;
    public GetPartitionsPSResponse getPartitionsPS;
    public GetPartitionsByRangeResponse getPartitionsByRange;
    public GetPartitionsByFilterResponse getPartitionsByFilter;
    public ValidatePartitionValuesResponse validatePartitionValus;
    public UpdateTableMetaResponse updateTableMeta;
    public GetShardLocationResponse getShardLocation;
    public UpdatePartitionMetaResponse updatePartitionMeta;
    public CreateVersion4TableResponse createVersion4Table;
    public GetPartitions4ReadResponse getPartitions4Read;
    public GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName;
    public PartitionNameToSpecResponse partitionNameToSpec;
    public GetPartitionNamesPSResponse getPartitionNamesPS;

    /**
     * Stores the reference as given, without copying, so later changes to the passed object show
     * through this response; passing null has the same effect as unsetGetTableStats.
     */
    public MetastoreResponse setGetTableStats(GetTableStatsResponse getTableStats) {
      this.getTableStats = getTableStats;
      return this;
    }

    public void unsetGetTableStats() {
      this.getTableStats = null;
    }

    /** Returns true if field getTableStats is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableStats() {
      return this.getTableStats != null;
    }

    /**
     * Only false has an effect: it clears the field. Passing true leaves the field as it was,
     * because presence comes from the field holding a value and no value is available here to
     * assign.
     */
    public void setGetTableStatsIsSet(boolean value) {
      if (!value) {
        this.getTableStats = null;
      }
    }

    /**
     * There is no getter for getTableStats here; callers read the public field directly.
     */
    public GetPartitionNamesPSResponse getGetPartitionNamesPS() {
      return this.getPartitionNamesPS;
    }

    /**
     * Stores the reference as given; a null argument leaves the field unset as far as
     * isSetGetPartitionNamesPS is concerned.
     */
    public MetastoreResponse setGetPartitionNamesPS(GetPartitionNamesPSResponse getPartitionNamesPS) {
      this.getPartitionNamesPS = getPartitionNamesPS;
      return this;
    }

    /**
     * Unlike the other fields, getPartitionNamesPS has no setGetPartitionNamesPSIsSet(boolean);
     * unsetGetPartitionNamesPS() is the only way to clear it through a method.
     */
    public void unsetGetPartitionNamesPS() {
      this.getPartitionNamesPS = null;
    }

    /** Returns true if field getPartitionNamesPS is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionNamesPS() {
      return this.getPartitionNamesPS != null;
    }

    public UpdateTableColumnStatisticsResponse getUpdateTableColumnStats() {
      return this.updateTableColumnStats;
    }

    /**
     * Same pattern as the other setters: the reference is stored as is, null counts as unset, and
     * this is returned for chaining.
     */
    public MetastoreResponse setUpdateTableColumnStats(UpdateTableColumnStatisticsResponse updateTableColumnStats) {
      this.updateTableColumnStats = updateTableColumnStats;
      return this;
    }

    public void unsetUpdateTableColumnStats() {
      this.updateTableColumnStats = null;
    }

    /** Returns true if field updateTableColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateTableColumnStats() {
      return this.updateTableColumnStats != null;
    }

    /**
     * Passing true does nothing; set a value through setUpdateTableColumnStats to make the field
     * present.
     */
    public void setUpdateTableColumnStatsIsSet(boolean value) {
      if (!value) {
        this.updateTableColumnStats = null;
      }
    }

    public GetPartitionsWithTokenResponse getGetPartitionsWithToken() {
      return this.getPartitionsWithToken;
    }

    public MetastoreResponse setGetPartitionsWithToken(GetPartitionsWithTokenResponse getPartitionsWithToken) {
      this.getPartitionsWithToken = getPartitionsWithToken;
      return this;
    }

    public void unsetGetPartitionsWithToken() {
      this.getPartitionsWithToken = null;
    }

    /** Returns true if field getPartitionsWithToken is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsWithToken() {
      return this.getPartitionsWithToken != null;
    }

    /**
     * Passing true does nothing; only false clears the field.
     */
    public void setGetPartitionsWithTokenIsSet(boolean value) {
      if (!value) {
        this.getPartitionsWithToken = null;
      }
    }

    public GetPartitionsColumnStatsResponse getGetPartitionsColumnStats() {
      return this.getPartitionsColumnStats;
    }

    public MetastoreResponse setGetPartitionsColumnStats(GetPartitionsColumnStatsResponse getPartitionsColumnStats) {
      this.getPartitionsColumnStats = getPartitionsColumnStats;
      return this;
    }

    public void unsetGetPartitionsColumnStats() {
      this.getPartitionsColumnStats = null;
    }

    /** Returns true if field getPartitionsColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsColumnStats() {
      return this.getPartitionsColumnStats != null;
    }

    public void setGetPartitionsColumnStatsIsSet(boolean value) {
      if (!value) {
        this.getPartitionsColumnStats = null;
      }
    }

    public UpdatePartitionColumnStatisticsResponse getUpdatePartitionColumnStats() {
      return this.updatePartitionColumnStats;
    }

    public MetastoreResponse setUpdatePartitionColumnStats(UpdatePartitionColumnStatisticsResponse updatePartitionColumnStats) {
      this.updatePartitionColumnStats = updatePartitionColumnStats;
      return this;
    }

    public void unsetUpdatePartitionColumnStats() {
      this.updatePartitionColumnStats = null;
    }

    /** Returns true if field updatePartitionColumnStats is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdatePartitionColumnStats() {
      return this.updatePartitionColumnStats != null;
    }

    public void setUpdatePartitionColumnStatsIsSet(boolean value) {
      if (!value) {
        this.updatePartitionColumnStats = null;
      }
    }

    public CheckTableVersionResponse getCheckTableVersion() {
      return this.checkTableVersion;
    }

    /**
     * Stores the reference as given; null leaves isSetCheckTableVersion false.
     */
    public MetastoreResponse setCheckTableVersion(CheckTableVersionResponse checkTableVersion) {
      this.checkTableVersion = checkTableVersion;
      return this;
    }

    public void unsetCheckTableVersion() {
      this.checkTableVersion = null;
    }

    /** Returns true if field checkTableVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckTableVersion() {
      return this.checkTableVersion != null;
    }

    public void setCheckTableVersionIsSet(boolean value) {
      if (!value) {
        this.checkTableVersion = null;
      }
    }

    public CheckPartitionVersionResponse getCheckPartitionVersion() {
      return this.checkPartitionVersion;
    }

    public MetastoreResponse setCheckPartitionVersion(CheckPartitionVersionResponse checkPartitionVersion) {
      this.checkPartitionVersion = checkPartitionVersion;
      return this;
    }

    public void unsetCheckPartitionVersion() {
      this.checkPartitionVersion = null;
    }

    /** Returns true if field checkPartitionVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckPartitionVersion() {
      return this.checkPartitionVersion != null;
    }

    public void setCheckPartitionVersionIsSet(boolean value) {
      if (!value) {
        this.checkPartitionVersion = null;
      }
    }

    public GetClusterMetaFilePathResponse getGetClusterMetaFilePath() {
      return this.getClusterMetaFilePath;
    }

    public MetastoreResponse setGetClusterMetaFilePath(GetClusterMetaFilePathResponse getClusterMetaFilePath) {
      this.getClusterMetaFilePath = getClusterMetaFilePath;
      return this;
    }

    public void unsetGetClusterMetaFilePath() {
      this.getClusterMetaFilePath = null;
    }

    /** Returns true if field getClusterMetaFilePath is set (has been assigned a value) and false otherwise */
    public boolean isSetGetClusterMetaFilePath() {
      return this.getClusterMetaFilePath != null;
    }

    public void setGetClusterMetaFilePathIsSet(boolean value) {
      if (!value) {
        this.getClusterMetaFilePath = null;
      }
    }

    public GetProjectSQLSettingResponse getGetProjectSQLSetting() {
      return this.getProjectSQLSetting;
    }

    public MetastoreResponse setGetProjectSQLSetting(GetProjectSQLSettingResponse getProjectSQLSetting) {
      this.getProjectSQLSetting = getProjectSQLSetting;
      return this;
    }

    public void unsetGetProjectSQLSetting() {
      this.getProjectSQLSetting = null;
    }

    /** Returns true if field getProjectSQLSetting is set (has been assigned a value) and false otherwise */
    public boolean isSetGetProjectSQLSetting() {
      return this.getProjectSQLSetting != null;
    }

    public void setGetProjectSQLSettingIsSet(boolean value) {
      if (!value) {
        this.getProjectSQLSetting = null;
      }
    }

    public GetPartitionResponse getGetPartition() {
      return this.getPartition;
    }

    public MetastoreResponse setGetPartition(GetPartitionResponse getPartition) {
      this.getPartition = getPartition;
      return this;
    }

    public void unsetGetPartition() {
      this.getPartition = null;
    }

    /** Returns true if field getPartition is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartition() {
      return this.getPartition != null;
    }

    /**
     * Passing true does not create a value; the field stays null until setGetPartition is called
     * with one.
     */
    public void setGetPartitionIsSet(boolean value) {
      if (!value) {
        this.getPartition = null;
      }
    }

    public GetPartitionByNameResponse getGetPartitionByName() {
      return this.getPartitionByName;
    }

    public MetastoreResponse setGetPartitionByName(GetPartitionByNameResponse getPartitionByName) {
      this.getPartitionByName = getPartitionByName;
      return this;
    }

    public void unsetGetPartitionByName() {
      this.getPartitionByName = null;
    }

    /** Returns true if field getPartitionByName is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionByName() {
      return this.getPartitionByName != null;
    }

    public void setGetPartitionByNameIsSet(boolean value) {
      if (!value) {
        this.getPartitionByName = null;
      }
    }

    public GetPartitionLocationResponse getGetPartitionLocation() {
      return this.getPartitionLocation;
    }

    public MetastoreResponse setGetPartitionLocation(GetPartitionLocationResponse getPartitionLocation) {
      this.getPartitionLocation = getPartitionLocation;
      return this;
    }

    public void unsetGetPartitionLocation() {
      this.getPartitionLocation = null;
    }

    /** Returns true if field getPartitionLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionLocation() {
      return this.getPartitionLocation != null;
    }

    public void setGetPartitionLocationIsSet(boolean value) {
      if (!value) {
        this.getPartitionLocation = null;
      }
    }

    public GetTableLocationResponse getGetTableLocation() {
      return this.getTableLocation;
    }

    public MetastoreResponse setGetTableLocation(GetTableLocationResponse getTableLocation) {
      this.getTableLocation = getTableLocation;
      return this;
    }

    public void unsetGetTableLocation() {
      this.getTableLocation = null;
    }

    /** Returns true if field getTableLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableLocation() {
      return this.getTableLocation != null;
    }

    public void setGetTableLocationIsSet(boolean value) {
      if (!value) {
        this.getTableLocation = null;
      }
    }

    public GetTableParameterMetaResponse getGetTableParameterMeta() {
      return this.getTableParameterMeta;
    }

    public MetastoreResponse setGetTableParameterMeta(GetTableParameterMetaResponse getTableParameterMeta) {
      this.getTableParameterMeta = getTableParameterMeta;
      return this;
    }

    public void unsetGetTableParameterMeta() {
      this.getTableParameterMeta = null;
    }

    /** Returns true if field getTableParameterMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetGetTableParameterMeta() {
      return this.getTableParameterMeta != null;
    }

    public void setGetTableParameterMetaIsSet(boolean value) {
      if (!value) {
        this.getTableParameterMeta = null;
      }
    }

    public GetPartitionParameterMetaResponse getGetPartitionParameterMeta() {
      return this.getPartitionParameterMeta;
    }

    public MetastoreResponse setGetPartitionParameterMeta(GetPartitionParameterMetaResponse getPartitionParameterMeta) {
      this.getPartitionParameterMeta = getPartitionParameterMeta;
      return this;
    }

    public void unsetGetPartitionParameterMeta() {
      this.getPartitionParameterMeta = null;
    }

    /** Returns true if field getPartitionParameterMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionParameterMeta() {
      return this.getPartitionParameterMeta != null;
    }

    public void setGetPartitionParameterMetaIsSet(boolean value) {
      if (!value) {
        this.getPartitionParameterMeta = null;
      }
    }

    /**
     * The getter names getProject, getUpdateTableColumnStats, getUpdateStatValue and similar ones
     * drop the doubled "get" because their fields do not start with "get"; fields that do start
     * with "get" have getters named getGet....
     */
    public ProjectResponse getProject() {
      return this.project;
    }

    public MetastoreResponse setProject(ProjectResponse project) {
      this.project = project;
      return this;
    }

    public void unsetProject() {
      this.project = null;
    }

    /** Returns true if field project is set (has been assigned a value) and false otherwise */
    public boolean isSetProject() {
      return this.project != null;
    }

    /**
     * Only false has an effect; it sets project to null.
     */
    public void setProjectIsSet(boolean value) {
      if (!value) {
        this.project = null;
      }
    }

    public GetLatestVersionResponse getGetLatestVersion() {
      return this.getLatestVersion;
    }

    public MetastoreResponse setGetLatestVersion(GetLatestVersionResponse getLatestVersion) {
      this.getLatestVersion = getLatestVersion;
      return this;
    }

    public void unsetGetLatestVersion() {
      this.getLatestVersion = null;
    }

    /** Returns true if field getLatestVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersion() {
      return this.getLatestVersion != null;
    }

    public void setGetLatestVersionIsSet(boolean value) {
      if (!value) {
        this.getLatestVersion = null;
      }
    }

    public GetLatestVersionWithClustersResponse getGetLatestVersionWithClusters() {
      return this.getLatestVersionWithClusters;
    }

    public MetastoreResponse setGetLatestVersionWithClusters(GetLatestVersionWithClustersResponse getLatestVersionWithClusters) {
      this.getLatestVersionWithClusters = getLatestVersionWithClusters;
      return this;
    }

    public void unsetGetLatestVersionWithClusters() {
      this.getLatestVersionWithClusters = null;
    }

    /** Returns true if field getLatestVersionWithClusters is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersionWithClusters() {
      return this.getLatestVersionWithClusters != null;
    }

    public void setGetLatestVersionWithClustersIsSet(boolean value) {
      if (!value) {
        this.getLatestVersionWithClusters = null;
      }
    }

    public GetUpdateList4TableResponse getGetUpdateList4Table() {
      return this.getUpdateList4Table;
    }

    public MetastoreResponse setGetUpdateList4Table(GetUpdateList4TableResponse getUpdateList4Table) {
      this.getUpdateList4Table = getUpdateList4Table;
      return this;
    }

    public void unsetGetUpdateList4Table() {
      this.getUpdateList4Table = null;
    }

    /** Returns true if field getUpdateList4Table is set (has been assigned a value) and false otherwise */
    public boolean isSetGetUpdateList4Table() {
      return this.getUpdateList4Table != null;
    }

    public void setGetUpdateList4TableIsSet(boolean value) {
      if (!value) {
        this.getUpdateList4Table = null;
      }
    }

    public UpdateStatValueResponse getUpdateStatValue() {
      return this.updateStatValue;
    }

    public MetastoreResponse setUpdateStatValue(UpdateStatValueResponse updateStatValue) {
      this.updateStatValue = updateStatValue;
      return this;
    }

    public void unsetUpdateStatValue() {
      this.updateStatValue = null;
    }

    /** Returns true if field updateStatValue is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateStatValue() {
      return this.updateStatValue != null;
    }

    public void setUpdateStatValueIsSet(boolean value) {
      if (!value) {
        this.updateStatValue = null;
      }
    }

    public GetPartitionsResponse getGetPartitions() {
      return this.getPartitions;
    }

    public MetastoreResponse setGetPartitions(GetPartitionsResponse getPartitions) {
      this.getPartitions = getPartitions;
      return this;
    }

    public void unsetGetPartitions() {
      this.getPartitions = null;
    }

    /** Returns true if field getPartitions is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitions() {
      return this.getPartitions != null;
    }

    public void setGetPartitionsIsSet(boolean value) {
      if (!value) {
        this.getPartitions = null;
      }
    }

    public CheckPartitionsVersionResponse getCheckPartitionsVersion() {
      return this.checkPartitionsVersion;
    }

    public MetastoreResponse setCheckPartitionsVersion(CheckPartitionsVersionResponse checkPartitionsVersion) {
      this.checkPartitionsVersion = checkPartitionsVersion;
      return this;
    }

    public void unsetCheckPartitionsVersion() {
      this.checkPartitionsVersion = null;
    }

    /** Returns true if field checkPartitionsVersion is set (has been assigned a value) and false otherwise */
    public boolean isSetCheckPartitionsVersion() {
      return this.checkPartitionsVersion != null;
    }

    public void setCheckPartitionsVersionIsSet(boolean value) {
      if (!value) {
        this.checkPartitionsVersion = null;
      }
    }

    public GetPartitionsPSResponse getGetPartitionsPS() {
      return this.getPartitionsPS;
    }

    public MetastoreResponse setGetPartitionsPS(GetPartitionsPSResponse getPartitionsPS) {
      this.getPartitionsPS = getPartitionsPS;
      return this;
    }

    public void unsetGetPartitionsPS() {
      this.getPartitionsPS = null;
    }

    /** Returns true if field getPartitionsPS is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsPS() {
      return this.getPartitionsPS != null;
    }

    public void setGetPartitionsPSIsSet(boolean value) {
      if (!value) {
        this.getPartitionsPS = null;
      }
    }

    public GetPartitionsByRangeResponse getGetPartitionsByRange() {
      return this.getPartitionsByRange;
    }

    public MetastoreResponse setGetPartitionsByRange(GetPartitionsByRangeResponse getPartitionsByRange) {
      this.getPartitionsByRange = getPartitionsByRange;
      return this;
    }

    public void unsetGetPartitionsByRange() {
      this.getPartitionsByRange = null;
    }

    /** Returns true if field getPartitionsByRange is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsByRange() {
      return this.getPartitionsByRange != null;
    }

    public void setGetPartitionsByRangeIsSet(boolean value) {
      if (!value) {
        this.getPartitionsByRange = null;
      }
    }

    public GetPartitionsByFilterResponse getGetPartitionsByFilter() {
      return this.getPartitionsByFilter;
    }

    public MetastoreResponse setGetPartitionsByFilter(GetPartitionsByFilterResponse getPartitionsByFilter) {
      this.getPartitionsByFilter = getPartitionsByFilter;
      return this;
    }

    public void unsetGetPartitionsByFilter() {
      this.getPartitionsByFilter = null;
    }

    /** Returns true if field getPartitionsByFilter is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitionsByFilter() {
      return this.getPartitionsByFilter != null;
    }

    public void setGetPartitionsByFilterIsSet(boolean value) {
      if (!value) {
        this.getPartitionsByFilter = null;
      }
    }

    /**
     * The field and its methods use the name validatePartitionValus as it stands, while its type
     * is ValidatePartitionValuesResponse; renaming either would change the public method names
     * callers use.
     */
    public ValidatePartitionValuesResponse getValidatePartitionValus() {
      return this.validatePartitionValus;
    }

    public MetastoreResponse setValidatePartitionValus(ValidatePartitionValuesResponse validatePartitionValus) {
      this.validatePartitionValus = validatePartitionValus;
      return this;
    }

    public void unsetValidatePartitionValus() {
      this.validatePartitionValus = null;
    }

    /** Returns true if field validatePartitionValus is set (has been assigned a value) and false otherwise */
    public boolean isSetValidatePartitionValus() {
      return this.validatePartitionValus != null;
    }

    /**
     * Passing true does nothing; only false clears validatePartitionValus.
     */
    public void setValidatePartitionValusIsSet(boolean value) {
      if (!value) {
        this.validatePartitionValus = null;
      }
    }

    public UpdateTableMetaResponse getUpdateTableMeta() {
      return this.updateTableMeta;
    }

    public MetastoreResponse setUpdateTableMeta(UpdateTableMetaResponse updateTableMeta) {
      this.updateTableMeta = updateTableMeta;
      return this;
    }

    public void unsetUpdateTableMeta() {
      this.updateTableMeta = null;
    }

    /** Returns true if field updateTableMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdateTableMeta() {
      return this.updateTableMeta != null;
    }

    public void setUpdateTableMetaIsSet(boolean value) {
      if (!value) {
        this.updateTableMeta = null;
      }
    }

    public GetShardLocationResponse getGetShardLocation() {
      return this.getShardLocation;
    }

    public MetastoreResponse setGetShardLocation(GetShardLocationResponse getShardLocation) {
      this.getShardLocation = getShardLocation;
      return this;
    }

    public void unsetGetShardLocation() {
      this.getShardLocation = null;
    }

    /** Returns true if field getShardLocation is set (has been assigned a value) and false otherwise */
    public boolean isSetGetShardLocation() {
      return this.getShardLocation != null;
    }

    public void setGetShardLocationIsSet(boolean value) {
      if (!value) {
        this.getShardLocation = null;
      }
    }

    public UpdatePartitionMetaResponse getUpdatePartitionMeta() {
      return this.updatePartitionMeta;
    }

    public MetastoreResponse setUpdatePartitionMeta(UpdatePartitionMetaResponse updatePartitionMeta) {
      this.updatePartitionMeta = updatePartitionMeta;
      return this;
    }

    public void unsetUpdatePartitionMeta() {
      this.updatePartitionMeta = null;
    }

    /** Returns true if field updatePartitionMeta is set (has been assigned a value) and false otherwise */
    public boolean isSetUpdatePartitionMeta() {
      return this.updatePartitionMeta != null;
    }

    public void setUpdatePartitionMetaIsSet(boolean value) {
      if (!value) {
        this.updatePartitionMeta = null;
      }
    }

    public CreateVersion4TableResponse getCreateVersion4Table() {
      return this.createVersion4Table;
    }

    public MetastoreResponse setCreateVersion4Table(CreateVersion4TableResponse createVersion4Table) {
      this.createVersion4Table = createVersion4Table;
      return this;
    }

    public void unsetCreateVersion4Table() {
      this.createVersion4Table = null;
    }

    /** Returns true if field createVersion4Table is set (has been assigned a value) and false otherwise */
    public boolean isSetCreateVersion4Table() {
      return this.createVersion4Table != null;
    }

    public void setCreateVersion4TableIsSet(boolean value) {
      if (!value) {
        this.createVersion4Table = null;
      }
    }

    public GetPartitions4ReadResponse getGetPartitions4Read() {
      return this.getPartitions4Read;
    }

    public MetastoreResponse setGetPartitions4Read(GetPartitions4ReadResponse getPartitions4Read) {
      this.getPartitions4Read = getPartitions4Read;
      return this;
    }

    public void unsetGetPartitions4Read() {
      this.getPartitions4Read = null;
    }

    /** Returns true if field getPartitions4Read is set (has been assigned a value) and false otherwise */
    public boolean isSetGetPartitions4Read() {
      return this.getPartitions4Read != null;
    }

    public void setGetPartitions4ReadIsSet(boolean value) {
      if (!value) {
        this.getPartitions4Read = null;
      }
    }

    /**
     * Returns null when the field is unset, so callers should check
     * isSetGetLatestVersionWithClustersByPartName first or handle null.
     */
    public GetLatestVersionWithClustersByPartNameResponse getGetLatestVersionWithClustersByPartName() {
      return this.getLatestVersionWithClustersByPartName;
    }

    public MetastoreResponse setGetLatestVersionWithClustersByPartName(GetLatestVersionWithClustersByPartNameResponse getLatestVersionWithClustersByPartName) {
      this.getLatestVersionWithClustersByPartName = getLatestVersionWithClustersByPartName;
      return this;
    }

    public void unsetGetLatestVersionWithClustersByPartName() {
      this.getLatestVersionWithClustersByPartName = null;
    }

    /** Returns true if field getLatestVersionWithClustersByPartName is set (has been assigned a value) and false otherwise */
    public boolean isSetGetLatestVersionWithClustersByPartName() {
      return this.getLatestVersionWithClustersByPartName != null;
    }

    /**
     * Only false has an effect; it sets the field to null.
     */
    public void setGetLatestVersionWithClustersByPartNameIsSet(boolean value) {
      if (!value) {
        this.getLatestVersionWithClustersByPartName = null;
      }
    }

    /**
     * This getter has no doubled "get" because its field is named partitionNameToSpec.
     */
    public PartitionNameToSpecResponse getPartitionNameToSpec() {
      return this.partitionNameToSpec;
    }

    public MetastoreResponse setPartitionNameToSpec(PartitionNameToSpecResponse partitionNameToSpec) {
      this.partitionNameToSpec = partitionNameToSpec;
      return this;
    }

    public void unsetPartitionNameToSpec() {
      this.partitionNameToSpec = null;
    }

    /** Returns true if field partitionNameToSpec is set (has been assigned a value) and false otherwise */
    public boolean isSetPartitionNameToSpec() {
      return this.partitionNameToSpec != null;
    }

    /**
     * Passing true leaves the field unchanged; only false clears it.
     */
    public void setPartitionNameToSpecIsSet(boolean value) {
      if (!value) {
        this.partitionNameToSpec = null;
      }
    }

}
