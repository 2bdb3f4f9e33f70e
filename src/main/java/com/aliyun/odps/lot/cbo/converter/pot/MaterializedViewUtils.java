package com.aliyun.odps.lot.cbo.converter.pot;

import alsario.odps.KeyValuePropertyProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.compiler.meta.ObjectId;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSnapshotVersion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.meta2.util.MetaUtil;
import com.aliyun.odps.optimizer.FlagFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;

/**
 * The util to handle materialized view.
 */
public class MaterializedViewUtils {

  /**
   * Returns true only when every impact-result flag saved at mv creation equals the current value,
   * with an unset current flag taking its default; skipCheck bypasses the comparison.
   */
  public static boolean hasSameImpactResultProperties(
      Map<String, String> tableParameters, Properties props, boolean skipCheck) {
    if (skipCheck) {
      return true;
    }

    // if no property was saved with the mv, it has to be rerun
    String properties = tableParameters.getOrDefault("materialized_view_creation_flags", "");
    // A stored value of null passes getOrDefault, so both null and empty count as no saved flags.
    if (properties == null || properties.isEmpty()) {
      return false;
    }

    // Check each flag in ImpactResult against the saved value
    Map<String, String> savedProperties = new Gson().fromJson(properties,
        new TypeToken<Map<String, String>>() {
        }.getType());
    return FlagFactory.IMPACT_RESULT_INSTANCE.getTargetFlagsWithDefaultValue().entrySet()
        .stream().allMatch((e) -> {
          String key = e.getKey();
          String savedVal = savedProperties.get(key);
          // A flag missing from the saved map counts as a mismatch even if the current value is
          // the default.
          return savedVal != null && savedVal.equals(props.getProperty(key, e.getValue()));
        });
  }

  /**
   * Materialized views record the snapshot versions of the tables they used; plain tables record
   * their object id instead.
   */
  public static void addTableParametersForMvInfo(
      OdpsTable table, Tablescan.TableScan.Builder ts) {
    Table metaTable = table.getTableInternal();
    if (metaTable.isMaterializedView()) {
      // For mv, add used table version
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey(MetaUtil.USED_TABLE_IN_MV).setValue(
          new Gson().toJson(metaTable.getUsedTables(),
              new TypeToken<List<TableSnapshotVersion>>() {
              }.getType())));
    } else {
      // For table, add object id to TableScan
      ObjectId objectId = metaTable.getObjectId();
      ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
          .setKey(MetaUtil.OBJECT_ID)
          .setValue(new Gson().toJson(objectId)));

      // add txId for non-partitioned tables only
      if (!table.isPartitioned()) {
        String txId = metaTable.getTxId();
        ts.addParameters(KeyValuePropertyProtos.KeyValueProperty.newBuilder()
            .setKey(MetaUtil.TX_ID).setValue(txId));
      }
    }
  }

  /**
   * Adds the name, id and txId of a partition; isOutdatedMaterializedView later compares
   * partitions by these same three values.
   */
  public static void addPartitionParametersForMvInfo(
      Partition part, PartitionSpecProtos.PartitionSpec.Builder partSpecProto) {
    String partName = part.getPartSpecStr();
    partSpecProto.addProperties(
        PartitionSpecProtos.PartitionSpec.Properties.newBuilder()
            .setKey(MetaUtil.PARTITION_NAME).setValue(partName));
    String partId = part.getId();
    partSpecProto.addProperties(
        PartitionSpecProtos.PartitionSpec.Properties.newBuilder()
            .setKey(MetaUtil.PARTITION_ID).setValue(partId));
    String partTxId = part.getTxId();
    partSpecProto.addProperties(
        PartitionSpecProtos.PartitionSpec.Properties.newBuilder()
            .setKey(MetaUtil.TX_ID).setValue(partTxId));
  }

  /**
   * Get the table metas for mv, verify if the mv is latest.
   *
   * @param usedTable   used table in mv
   * @param table       the real table info
   * @param partitionList partition info
   * @return true if mv used table not match with current table meta
   */
  public static boolean isOutdatedMaterializedView(Map<ObjectId, TableSnapshotVersion> usedTable,
                                                   OdpsTable table,
                                                   List<Partition> partitionList) {
    Table metaTable = table.getTableInternal();
    ObjectId objectId = metaTable.getObjectId();
    TableSnapshotVersion savedTable = usedTable.get(objectId);
    // miss depend table or dep table is mv
    if (savedTable == null || metaTable.isMaterializedView()) {
      return true;
    }

    if (!table.isPartitioned()) {
      // saved partitions on a non-partitioned table or a changed txId mean outdated
      return (savedTable.getUsedPartitions() != null || !savedTable.getTxId()
          .equals(metaTable.getTxId()));
    } else {
      // A partitioned table with no saved partitions or no current partitions is treated as
      // outdated.
      if (savedTable.getUsedPartitions() == null || partitionList == null
          || partitionList.isEmpty()) {
        return true;
      }

      // Differing counts already prove a change, so the set comparison below is skipped.
      if (savedTable.getUsedPartitions().size() != partitionList.size()) {
        return true;
      }

      // Each partition is keyed as "name.id.txId", so a change in any one of the three makes the
      // key differ.
      Set<String> usedPartitions = savedTable.getUsedPartitions().stream().map(
          p -> p.getPartitionName() + "." + p.getPartitionId() + "." + p.getTxId())
          .collect(Collectors.toSet());

      Predicate<Partition> isUsedPartition = (p) ->
          !usedPartitions.contains(
              p.getPartSpecStr() + "." + p.getId() + "." + p.getTxId());
      // With equal counts, any current partition missing from the saved set means the view is
      // outdated.
      return partitionList.stream().anyMatch(isUsedPartition);
    }
  }

  /**
   * True when the plan is a sink writing straight from a scan of the same table, compared by full
   * name.
   */
  public static boolean isRewroteBySelfWithoutChange(RelNode root) {
    RelNode input = root.getInput(0);
    return root instanceof OdpsPhysicalTableSink && (input instanceof OdpsPhysicalTableScan)
        && ((OdpsRelOptTable) root.getTable()).getTable()
        .getFullName().equals(((OdpsRelOptTable) input.getTable()).getTable().getFullName());
  }
}
