/*
 * Loads column statistics for one column or for several columns of a table or of a single
 * partition. Both load methods take the table from the MetaDataModel parent, or from its partition
 * when the table is unset. When the parent carries a StatRouter they ask it; otherwise they query
 * the MetaHiveClient, at table level without a partition and for that one partition otherwise.
 * Every lookup runs inside a profiling scope under the column-stat metric. In the client path,
 * columns with no statistics get EMPTY_COLUMN_METADATA, and failures are wrapped in MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.ColumnMetaData;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.client.meta.StatRouter;
import com.aliyun.odps.meta2.model.ColumnMetaDataModel;
import com.aliyun.odps.meta2.model.MetaDataModel;
import com.aliyun.odps.meta2.model.PartitionModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaMetaDataColumnLoader implements Loader<ColumnMetaData, MetaData> {

  /**
   * Used for the table and partition queries only when the parent has no StatRouter.
   */
  private MetaHiveClient client;
  private static final Log LOG = LogFactory.getLog(MetaMetaDataColumnLoader.class);

  @Inject
  public MetaMetaDataColumnLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * The parent must be a MetaDataModel, and when its table is null its partition must be a
   * PartitionModel; these casts and the table lookup run before the try block, so their errors are
   * not wrapped in MetaException.
   */
  @Override
  public ColumnMetaData load(MetaData parent, String id) throws MetaException {
    ColumnMetaData cmd = ColumnMetaDataModel.EMPTY_COLUMN_METADATA;
    MetaDataModel md = (MetaDataModel) parent;
    Table table = md.getTable();
    Partition partition = md.getPartition();
    if (table == null) {
      table = ((PartitionModel) partition).getTable();
    }
    String projectName = table.getProject();
    String tableName = table.getName();
    StatRouter statRouter = md.getStatRouter();
    // Try-with-resources closes the profiling scope on every exit, including the wrapping throw
    // below.
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_COLUMN_STAT, LOG)) {
      LOG.info(String.format("Try to load the column statistics(%s) of the table(%s.%s)",
                             id, projectName, tableName));
      if (statRouter != null) {
        // With a router, its answer is returned as is, without substituting the empty default.
        cmd = statRouter.getColumnMetaData(id);
      } else {
        List<ColumnMetaData> columnMetaDatas;
        if (partition == null) {
          // Only this one column is requested, so the first element of the list, if any, is taken
          // as its statistics.
          columnMetaDatas = client.getTableColumnStatistics(md.getTable(), ImmutableList.of(id));
        } else {
          // The client returns a map keyed by partition spec string; looking up this partition's
          // spec yields its list, or null when there is no entry, which leaves the empty default.
          columnMetaDatas = client.getPartitionsColumnStatistics(table,
                                                                 ImmutableList.of(md.getPartition()),
                                                                 ImmutableList.of(id))
              .get(partition.getPartSpecStr());
        }
        if (columnMetaDatas != null && columnMetaDatas.size() > 0) {
          cmd = columnMetaDatas.get(0);
        }
      }
    } catch (Exception e) {
      throw new MetaException(
          String.format("Failure to load the column statistics(%s) of the table(%s.%s)",
                        id, projectName, tableName), e);
    }
    return cmd;
  }

  /**
   * Results are keyed by column id in the order given. Example: ids [a, b, c] with the client
   * returning statistics for c and a gives {a: statsA, b: EMPTY, c: statsC}. Duplicate ids
   * collapse into one key.
   */
  @Override
  public Map<String, ColumnMetaData> load(MetaData parent, Iterable<String> ids)
      throws MetaException {
    Map<String, ColumnMetaData> retColumnMetaDatas = new LinkedHashMap<>();
    MetaDataModel md = (MetaDataModel) parent;
    Table table = md.getTable();
    Partition partition = md.getPartition();
    if (table == null) {
      table = ((PartitionModel) partition).getTable();
    }
    String projectName = table.getProject();
    String tableName = table.getName();
    StatRouter statRouter = md.getStatRouter();
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_COLUMN_STAT, LOG)) {
      LOG.info(String.format("Try to load the column statistics(%s) of the table(%s.%s)",
                             ids, projectName, tableName));
      // Router path: each id maps to whatever the router returns, with no empty substitution.
      if (statRouter != null) {
        for (String id : ids) {
          retColumnMetaDatas.put(id, statRouter.getColumnMetaData(id));
        }
        return retColumnMetaDatas;
      } else {
        // Copied once so the ids can be walked again for matching.
        List<String> columns = ImmutableList.copyOf(ids);
        List<ColumnMetaData> columnMetaDatas;
        if (partition == null) {
          columnMetaDatas = client.getTableColumnStatistics(md.getTable(), columns);
        } else {
          columnMetaDatas =
              client.getPartitionsColumnStatistics(table, ImmutableList.of(partition), columns)
                  .get(partition.getPartSpecStr());
        }
        if (columnMetaDatas != null && columnMetaDatas.size() > 0) {
          boolean found;
          // Matching is by exact column name, so the order of the client's results does not
          // matter; if a name appears twice in them, the first wins.
          for (String col : columns) {
            found = false;
            for (ColumnMetaData metaData : columnMetaDatas) {
              if (metaData.getColumnName().equals(col)) {
                found = true;
                retColumnMetaDatas.put(col, metaData);
                break;
              }
            }
            if (!found) {
              retColumnMetaDatas.put(col, ColumnMetaDataModel.EMPTY_COLUMN_METADATA);
            }
          }
          return retColumnMetaDatas;
        }

      }
    } catch (Exception e) {
      throw new MetaException(
          String.format("Failure to load the column statistics(%s) of the table(%s.%s)",
                        ids, projectName, tableName), e);
    }
    // Reached only when the client returned null or an empty list, so every id maps to
    // EMPTY_COLUMN_METADATA; this walks the original iterable a second time, not the copy.
    for (String id : ids) {
      retColumnMetaDatas.put(id, ColumnMetaDataModel.EMPTY_COLUMN_METADATA);
    }
    return retColumnMetaDatas;
  }
}
