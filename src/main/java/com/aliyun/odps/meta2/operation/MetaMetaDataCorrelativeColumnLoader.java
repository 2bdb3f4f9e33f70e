/*
 * Loads statistics for groups of correlated columns and keys each group by the name
 * MetaData.combineColumnNames builds from its columns. The flow mirrors the single-column loader:
 * the parent's StatRouter is used when present, otherwise the MetaHiveClient is queried at table
 * level or for the one partition. Failures are logged and not thrown. Any group left without a
 * result, after a failure or an empty client answer, maps to EMPTY_CORRELATIVE_COLUMN_METADATA.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.CorrelativeColumnMetaData;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.client.meta.StatRouter;
import com.aliyun.odps.meta2.model.CorrelativeColumnMetaDataModel;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaMetaDataCorrelativeColumnLoader
    implements Loader<CorrelativeColumnMetaData, MetaData> {

  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaMetaDataCorrelativeColumnLoader.class);

  @Inject
  public MetaMetaDataCorrelativeColumnLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * The parent must be a MetaDataModel with a table, or a PartitionModel partition supplying one.
   * Groups that combine to the same name share one key, and the later put wins. Exceptions inside
   * the try never escape this method.
   */
  @Override
  public Map<String, CorrelativeColumnMetaData> load(MetaData parent,
                                                     Predicate<CorrelativeColumnMetaData> predicate,
                                                     Iterable<Iterable<String>> correlativeCols) {
    Map<String, CorrelativeColumnMetaData> retColumnMetaDatas = new LinkedHashMap<>();
    MetaDataModel md = (MetaDataModel) parent;
    Table table = md.getTable();
    Partition partition = md.getPartition();
    if (table == null) {
      table = ((PartitionModel) partition).getTable();
    }
    String projectName = table.getProject();
    String tableName = table.getName();
    StatRouter statRouter = md.getStatRouter();
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_CORRELATIVE_COLUMN_STAT,
                                                   LOG)) {
      LOG.info(String.format(
          "Try to load the correlative column statistics(%s) of the table(%s.%s)",
          correlativeCols, projectName, tableName));
      if (statRouter != null) {
        String combineName;
        for (Iterable<String> correlativeCol : correlativeCols) {
          // The key is built from a list copy of the group, while the router receives the original
          // iterable.
          combineName = MetaData.combineColumnNames(ImmutableList.copyOf(correlativeCol));
          retColumnMetaDatas.put(combineName,
                                 statRouter.getCorrelativeColumnMetaData(correlativeCol));
        }
        return retColumnMetaDatas;
      } else {
        // Each group is copied to a list once, so it can be sent to the client and walked again
        // when results are matched.
        List<List<String>> correlativeNames = Lists.newArrayList();
        for (Iterable<String> name : correlativeCols) {
          correlativeNames.add(ImmutableList.copyOf(name));
        }
        List<CorrelativeColumnMetaData> correlativeColumnMetaDatas;
        if (partition == null) {
          correlativeColumnMetaDatas =
              client.getTableCorrelativeColumnStatistics(md.getTable(), correlativeNames);
        } else {
          // The result map is keyed by partition spec string; a missing entry gives null, which
          // falls through to the empty fill below.
          correlativeColumnMetaDatas =
              client.getPartitionsCorrelativeColumnStatistics(table, ImmutableList.of(partition),
                                                              correlativeNames)
                  .get(partition.getPartSpecStr());
        }
        // A result matches a requested group when its column names combine to the same string.
        // Example: requested [[a, b], [c, d]] with stats only for [c, d] gives {combine(a, b):
        // EMPTY, combine(c, d): stats}.
        if (correlativeColumnMetaDatas != null && correlativeColumnMetaDatas.size() > 0) {
          String combineName;
          for (List<String> correlativeCol : correlativeNames) {
            boolean found = false;
            combineName = MetaData.combineColumnNames(correlativeCol);
            for (CorrelativeColumnMetaData metaData : correlativeColumnMetaDatas) {
              String mdColCombineName =
                  MetaData.combineColumnNames(metaData.getColumnNames());
              if (Objects.equals(combineName, mdColCombineName)) {
                found = true;
                retColumnMetaDatas.put(combineName, metaData);
                break;
              }
            }
            if (!found) {
              retColumnMetaDatas
                  .put(combineName, CorrelativeColumnMetaDataModel.EMPTY_CORRELATIVE_COLUMN_METADATA);
            }
          }
          return retColumnMetaDatas;
        }

      }
    } catch (Exception e) {
      // The error is only logged, so execution continues to the empty fill below instead of
      // propagating.
      LOG.error(
          String.format("Failure to load the column statistics(%s) of the table(%s.%s)",
                        correlativeCols, projectName, tableName), e);
    }
    // Reached after a failure or an empty or null client result; every group key is set to the
    // empty default, overwriting any entries the router loop stored before an exception.
    String combineName;
    for (Iterable<String> correlativeCol : correlativeCols) {
      combineName = MetaData.combineColumnNames(ImmutableList.copyOf(correlativeCol));
      retColumnMetaDatas.put(combineName, CorrelativeColumnMetaDataModel.EMPTY_CORRELATIVE_COLUMN_METADATA);
    }
    return retColumnMetaDatas;
  }
}
