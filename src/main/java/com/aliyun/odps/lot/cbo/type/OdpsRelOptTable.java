/*
 * Wraps a metadata-layer table as a Calcite RelOptTable for the cost-based optimizer. Each
 * instance carries a column projection, the qualified partitions, several predicate kinds, and the
 * distribution and collation traits it delivers. Almost every change goes through copy, create,
 * transform or merge methods that build a new instance; only setDynamicFilters and
 * setTableAllColumnPred change an existing one. Traits exist in three forms: the ones given at
 * construction, the "internal" ones derived lazily from cluster metadata in recomputeTraits, and
 * the "original" ones captured before leading constant keys are stripped. Row count, average row
 * size and size are estimated lazily from record numbers or file sizes of sampled partitions and
 * cached in fields that start at -1. Digest strings built from partitions, columns, clusters,
 * traits and predicates make up the qualified name that tells scans apart.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.Cluster;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.Partition;
import com.aliyun.odps.compiler.meta.PrimaryKeyConstraint;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.exec.ClusterUtils;
import com.aliyun.odps.lot.cbo.exec.ClusteredByDesc;
import com.aliyun.odps.lot.cbo.plan.OdpsColMetadata;
import com.aliyun.odps.lot.cbo.plan.OdpsCorrelativeColMetaData;
import com.aliyun.odps.lot.cbo.plan.OdpsStatsUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.OdpsRelOptPartition;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.TransactionDesc;
import com.aliyun.odps.lot.cbo.rel.logical.OdpsLogicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.DynamicFilterConsumer;
import com.aliyun.odps.lot.cbo.rel.odps.FieldNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.trait.AlignUtil;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelRangeDistribution;
import com.aliyun.odps.lot.cbo.trait.RelTraitSetUtil;
import com.aliyun.odps.lot.cbo.utils.Canonizer;
import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptAbstractTable;
import org.apache.calcite.plan.RelOptSchema;
import org.apache.calcite.plan.RelOptTable;
import org.apache.calcite.plan.RelTraitSet;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationTraitDef;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelDistributionTraitDef;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.mapping.Mappings;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OdpsRelOptTable extends RelOptAbstractTable {
  private static final Log LOG = LogFactory.getLog(OdpsRelOptTable.class);

  /**
   * Caps how many partition names go into getPartitionsDigest. getDigestOfColumn reuses the same
   * cap of ten for column names, and anything past the cap is summarized.
   */
  private static final int MAX_PARTITION_FOR_DIGEST = 10;
  private final OdpsRelContext context;
  /**
   * Positions in the table's full field list, in output order: output field i is table field
   * projects.get(i). The row type, the trait mapping and every predicate re-map depend on this
   * order.
   */
  private final List<Integer> projects;
  /**
   * Keyed by output position, not by table field index. transform moves the keys through its
   * old-to-new position map, and getRowType prunes the projected type with it.
   */
  private final Map<Integer, FieldNode> nestedColumnPaths;
  /**
   * Maps table field index to output position and is built from projects in the constructor.
   * recomputeTraits uses it to move table-level traits onto output columns, and canMerge inverts
   * it to compare traits on table indices.
   */
  private final Mappings.TargetMapping mapping;
  private final OdpsTable table;
  /**
   * A null list means no partition pruning has been recorded and estimators scan every table
   * partition. An empty list means nothing qualifies, so size and row-count estimates return 0.
   */
  private final List<RelOptPartition> qualifiedPartitions;
  private final ClusteredByDesc tableClusteredByInfo;
  // table sorted column predicate
  private final Map<Integer, RexNode> tableSortedColumnPred;
  /**
   * Not final because setTableAllColumnPred replaces it in place. Its bits join
   * getInternalProjects, and its text joins the qualified name.
   */
  private RexNode tableAllColumnPred;

  private final List<RexNode> partitionPreds;
  private final String id;
  /**
   * Turns strings into integer ids for compact digests, such as the hex tail of a truncated
   * partition list.
   */
  private final transient Canonizer<Integer> canonizer;
  private final transient RelDataTypeFactory typeFactory;
  /**
   * Cached projected row type. It is built once on first getRowType call and never invalidated,
   * which is safe only because projects and nestedColumnPaths are final.
   */
  private transient RelDataType projectType;
  /**
   * Internal traits are derived from cluster metadata and start null; a null value triggers
   * recomputeTraits in the getters.
   */
  private transient RelDistribution internalDistribution;
  private transient RelCollation internalCollation;
  /**
   * Copies of the internal traits taken before leading constant cluster keys are stripped, so
   * callers can still see the full key list.
   */
  private transient RelDistribution originalDistribution = null;
  private transient RelCollation originalCollation = null;
  /**
   * The traits this instance delivers, as given by the creator. Copies that do not pass them
   * default to ANY and EMPTY.
   */
  private transient RelDistribution distribution;
  private transient RelCollation collation;
  /**
   * Per-column-name statistics cache filled by getColStats. When it is empty, the next lookup also
   * prefetches all reference columns.
   */
  private transient Map<String, OdpsColMetadata> colMetadata = Maps.newHashMap();
  /**
   * Each of these three estimates uses -1 for "not yet computed". A computed value that is itself
   * negative is not cached, so the next call computes it again.
   */
  private double rowCount = -1;
  private double avgRowSize = -1;
  private double size = -1;

  /**
   * Inclusive pairs of source bucket ids, one per aligned range, set only by copyAligned.
   */
  private List<Pair<Integer, Integer>> alignedBucketRanges;

  /**
   * Not final: setDynamicFilters replaces it in place. Each entry adds its producer id and keys to
   * the qualified name.
   */
  private List<DynamicFilterConsumer.DynamicFilterData> dynamicFilters;

  // transaction desc
  private final TransactionDesc desc;

  public List<DynamicFilterConsumer.DynamicFilterData> getDynamicFilter() {
    return dynamicFilters;
  }

  /**
   * Delegates with no aligned bucket ranges, a fresh empty dynamic-filter list and no transaction
   * descriptor. Every copy built through this path therefore drops those three pieces.
   */
  private OdpsRelOptTable(
      OdpsRelContext context,
      RelOptSchema schema,
      OdpsTable table,
      List<Integer> projects,
      List<RelOptPartition> qualifiedPartitions,
      List<RexNode> partitionPreds,
      Map<Integer, RexNode> sortedColumnPred,
      RelDataTypeFactory typeFactory,
      String id,
      ClusteredByDesc clusteredByInfo,
      RelDistribution distribution,
      RelCollation collation,
      Map<Integer, FieldNode> nestedColumnPaths,
      RexNode tableAllColumnPred) {
    this(context, schema, table, projects, qualifiedPartitions, partitionPreds, sortedColumnPred,
        typeFactory, id, clusteredByInfo, distribution, collation, null,
        Lists.newArrayList(), null, nestedColumnPaths, tableAllColumnPred);
  }

  // todo: get rid of long parameter list.
  private OdpsRelOptTable(
      OdpsRelContext context,
      RelOptSchema schema,
      OdpsTable table,
      List<Integer> projects,
      List<RelOptPartition> qualifiedPartitions,
      List<RexNode> partitionPreds,
      Map<Integer, RexNode> sortedColumnPred,
      RelDataTypeFactory typeFactory,
      String id,
      ClusteredByDesc clusteredByInfo,
      RelDistribution distribution,
      RelCollation collation,
      List<Pair<Integer, Integer>> alignedBucketRanges,
      List<DynamicFilterConsumer.DynamicFilterData> df,
      TransactionDesc desc,
      Map<Integer, FieldNode> nestedColumnPaths,
      RexNode tableAllColumnPred) {
    // The base class receives the table's full, unprojected row type. The projection is applied
    // only in getRowType, and getTableRowType still returns the full type.
    super(schema, table.getNormalizedName(), table.getRowType(typeFactory));

    this.context = context;
    this.table = table;
    this.projects = projects;
    this.typeFactory = typeFactory;
    this.qualifiedPartitions = qualifiedPartitions;
    this.id = id;
    this.tableClusteredByInfo = clusteredByInfo;
    this.tableSortedColumnPred = sortedColumnPred;
    this.partitionPreds = partitionPreds;
    this.canonizer = context.getCanonizer();
    this.distribution = distribution;
    this.collation = collation;
    this.alignedBucketRanges = alignedBucketRanges;
    this.dynamicFilters = df;
    this.desc = desc;
    this.tableAllColumnPred = tableAllColumnPred;
    this.nestedColumnPaths = nestedColumnPaths;
    // Must run after this.table is assigned, because constructMapping reads table.fieldNames for
    // the mapping's source and target sizes.
    this.mapping = constructMapping(projects);
  }

  /**
   * Builds the inverse of projects. For example, projects [3, 0] on a 5-field table gives 3 -> 0
   * and 0 -> 1. Fields 1, 2 and 4 get no entry, so in2out::get returns null for them.
   */
  private Mappings.TargetMapping constructMapping(List<Integer> projects) {
    Map<Integer, Integer> in2out = Maps.newHashMap();
    for (int i = 0; i < projects.size(); ++i) {
      in2out.put(projects.get(i), i);
    }
    return Mappings.target(in2out::get, table.fieldNames.length, table.fieldNames.length);
  }

  /**
   * Convenience constructor that fills in the default delivered traits, OdpsRelDistributions.ANY
   * and OdpsRelCollations.EMPTY.
   */
  private OdpsRelOptTable(OdpsRelContext context, RelOptSchema schema, OdpsTable table,
                          List<Integer> projects,
                          List<RelOptPartition> qualifiedPartitions,
                          List<RexNode> partitionPreds, Map<Integer, RexNode> sortedColumnPred,
                          RelDataTypeFactory typeFactory,
                          String id,
                          ClusteredByDesc clusteredByInfo,
                          Map<Integer, FieldNode> nestedColumnPaths,
                          RexNode tableAllColumnPred) {
    this(context, schema, table, projects, qualifiedPartitions, partitionPreds, sortedColumnPred, typeFactory,
         id, clusteredByInfo, OdpsRelDistributions.ANY, OdpsRelCollations.EMPTY, nestedColumnPaths, tableAllColumnPred);
  }

  public List<RexNode> getPartitionPreds() {
    return partitionPreds;
  }

  /**
   * Partition columns are the last numPartitionColumns fields. With 5 columns of which 2 are
   * partitions, the start index is 3, so projects [0, 3, 4] yields [3, 4]. The result holds table
   * field indices in projection order.
   */
  public List<Integer> getPartitionProjects() {
    List<Integer> partProjects = Lists.newArrayList();
    int startIndexOfPartitionColumn = table.numColumns() - table.numPartitionColumns();
    for (Integer prj : projects) {
      if (prj >= startIndexOfPartitionColumn) {
        partProjects.add(prj);
      }
    }
    return partProjects;
  }

  public Map<Integer, RexNode> getTableSortedColumnPred() {
    return tableSortedColumnPred;
  }

  public RexNode getTableAllColumnPred() {
    return tableAllColumnPred;
  }

  /**
   * Concatenates the table-level map text with the non-null per-partition maps joined by commas.
   * There is no separator between the two parts, and an absent map adds nothing.
   */
  public String getDigestOfSortedColPredicate() {
    StringBuilder sb = new StringBuilder();
    if (tableSortedColumnPred != null) {
      sb.append(tableSortedColumnPred.toString());
    }
    if (qualifiedPartitions != null) {
      sb.append(qualifiedPartitions.stream().filter(p -> p.getSortedColumnPred() != null)
                    .map(p -> p.getSortedColumnPred().toString()).collect(Collectors.joining(",")));
    }

    return sb.toString();
  }

  /**
   * Maps each sort column name of the descriptor to its output position with the sort direction. A
   * sort column that is not projected gets index -1 from indexOf. A null descriptor or no sort
   * columns gives an empty list.
   */
  public List<ClusteredByDesc.KeyInfo> getSortedKeyInfo(StorageDescriptor sd) {
    List<ClusteredByDesc.KeyInfo> res = new ArrayList<>();
    if (sd == null || sd.getSortColumns() == null || sd.getSortColumns().isEmpty()) {
      return res;
    }
    for (Order order : sd.getSortColumns()) {
      int orgColIndex = getTable().getFieldNames().indexOf(order.getColumnName());
      int projectColIndex = getProjects().indexOf(orgColIndex);
      res.add(
          new ClusteredByDesc.KeyInfo(projectColIndex, order.getOrderType() == Order.OrderType.ASC));
    }
    return res;
  }

  /**
   * Same as getSortedKeyInfo but keeps table field indices. A null partition reads the table's own
   * storage descriptor instead of a partition's.
   */
  public List<ClusteredByDesc.KeyInfo> getOriginSortedKeyInfo(Partition partition) {
    List<ClusteredByDesc.KeyInfo> res = new ArrayList<>();
    StorageDescriptor sd;
    if (partition == null) {
      sd = table.getStorageDescriptor();
    } else {
      sd = partition.getStorageDescriptor();
    }

    if (sd == null || sd.getSortColumns() == null || sd.getSortColumns().isEmpty()) {
      return res;
    }
    for (Order order : sd.getSortColumns()) {
      int orgColIndex = getTable().getFieldNames().indexOf(order.getColumnName());
      res.add(
          new ClusteredByDesc.KeyInfo(orgColIndex, order.getOrderType() == Order.OrderType.ASC));
    }
    return res;
  }

  /**
   * Picks fields from the full row type in projects order, then prunes nested struct fields with
   * nestedColumnPaths. The result is cached in projectType, so both steps run once per instance.
   */
  public RelDataType getRowType() {

    if (projectType == null) {
      final RelDataTypeFactory.FieldInfoBuilder builder = typeFactory.builder();
      for (Integer i : projects) {
        builder.add(rowType.getFieldList().get(i));
      }
      projectType = builder.build();

      // Compress if the columns is nested column
      projectType = OdpsLogicalProject.applyNestedColumnPrune(typeFactory, projectType, nestedColumnPaths);
    }
    return projectType;
  }

  public Map<Integer, FieldNode> getNestedColumnPaths() {
    return nestedColumnPaths;
  }

  public RelDataType getTableRowType() {
    return rowType;
  }

  public String getDigestOfQualifiedPartition() {
    return getPartitionsDigest(true);
  }

  /**
   * Example: with 12 qualified partitions, it writes the first 10 names comma-joined, then "..."
   * and the hex of the canonized id of the whole list, then "(12) ". The int id is widened to
   * long, so a negative id prints as 16 hex digits. An empty list gives "(0) " and a null list
   * gives "".
   */
  public String getPartitionsDigest(boolean withPred) {
    if (qualifiedPartitions != null) {
      StringBuilder sb = new StringBuilder();
      int n = qualifiedPartitions.size() > MAX_PARTITION_FOR_DIGEST ? MAX_PARTITION_FOR_DIGEST
          : qualifiedPartitions.size();
      for (int i = 0; i < n; ++i) {
        RelOptPartition p = qualifiedPartitions.get(i);
        sb.append(withPred ? p.getQaulifiedName() : p.getQualifiedNameWithoutPred());
        if (i < n - 1) {
          sb.append(',');
        }
      }
      if (n < qualifiedPartitions.size()) {
        sb.append("...");
        long digest = canonizer.canonize(qualifiedPartitions.toString()).intValue();
        sb.append(Long.toHexString(digest));
      }
      sb.append('(').append(qualifiedPartitions.size()).append(") ");
      return sb.toString();
    }
    return "";
  }

  /**
   * Leaves out the sorted-column predicate, so canMerge can accept two scans whose clusters match
   * but whose range predicates differ.
   */
  public String getDigestOfClusterWithoutPred() {
    StringBuilder sb = new StringBuilder();
    if (tableClusteredByInfo != null) {
      sb.append(canonizer.canonize(tableClusteredByInfo.toString()));
    }
    return sb.toString();
  }

  /**
   * Canonized cluster info followed by the table-level sorted-column predicate in brackets. Either
   * part is left out when it is null.
   */
  public String getDigestOfCluster() {
    StringBuilder sb = new StringBuilder();
    if (tableClusteredByInfo != null) {
      sb.append(canonizer.canonize(tableClusteredByInfo.toString()));
    }
    if (tableSortedColumnPred != null) {
      sb.append("[").append(tableSortedColumnPred.toString()).append("]");
    }
    return sb.toString();
  }

  /**
   * Writes the predicates back to back inside one pair of brackets with no separator. The loop
   * reads partitionPreds directly, and its only caller checks for null first.
   */
  public String getDigestOfPartitionPreds() {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    for (RexNode node : partitionPreds) {
      sb.append(node.toString());
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Example: projects [0, 2] with names a and c gives "a,c(2) {0, 2}". Past ten projects only ten
   * names are written, followed by "..."; the bitset form loses projection order. An empty
   * projection gives "(0) ".
   */
  public String getDigestOfColumn() {
    StringBuilder sb = new StringBuilder();
    int n = (projects.size() > MAX_PARTITION_FOR_DIGEST) ? MAX_PARTITION_FOR_DIGEST :
        projects.size();
    for (int i = 0; i < n; i++) {
      sb.append(table.getFieldName(projects.get(i)));
      if (i < n - 1) {
        sb.append(",");
      }
    }
    if (n < projects.size()) {
      sb.append("...");
    }
    sb.append("(").append(projects.size()).append(") ");
    if (projects.size() > 0) {
      sb.append(ImmutableBitSet.of(projects));
    }
    return sb.toString();
  }

  /**
   * Writes entries in the map's own iteration order, so the output depends on the map type the
   * creator supplied.
   */
  public String getDigestOfNestedColumnPaths() {
    if (nestedColumnPaths == null || nestedColumnPaths.isEmpty()) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    int i = 0;
    for (Map.Entry<Integer, FieldNode> item : nestedColumnPaths.entrySet()) {
      // At most 4
      if (i > 3) {
        sb.append("...");
        break;
      }
      if (i > 0) {
        sb.append(",");
      }
      sb.append(item.toString());
      i++;
    }
    return sb.toString();
  }

  public String getDigestOfAllColPredicate() {
    if (this.tableAllColumnPred == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    sb.append(tableAllColumnPred.toString());
    sb.append("]");
    return sb.toString();
  }

  /**
   * Same trait suffix as getQualifiedName but without the partition, column, cluster, filter and
   * predicate parts. With no collation fields, a distribution still gets a "[]." prefix so its
   * place in the string matches the collated form.
   */
  public List<String> getQualifiedNameWithoutColumn() {
    ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
    builder.add(this.name);

    String traitString = "";
    RelCollation collation = this.getCollationList().get(0);
    if (!collation.getFieldCollations().isEmpty()) {
      traitString = collation.toString();
    }
    RelDistribution distribution = this.getDistribution();
    if (distribution.getType() != RelDistribution.Type.ANY) {
      if (Strings.isNullOrEmpty(traitString)) {
        traitString = "[]." + distribution.toString();
      } else {
        traitString = traitString + '.' + distribution.toString();
      }
    }
    if (!Strings.isNullOrEmpty(traitString)) {
      builder.add(traitString);
    }
    return builder.build();
  }

  /**
   * Builds the name parts in a fixed order: table name, partition digest, column digest, nested
   * paths, cluster digest, traits, dynamic filters, dynamic partition predicates, then the
   * all-column predicate. Two scans whose name lists differ in any of these are kept apart.
   */
  public List<String> getQualifiedName() {
    ImmutableList.Builder<String> builder = new ImmutableList.Builder<>();
    builder.add(this.name);
    String digestOfQualifiedPartition = getDigestOfQualifiedPartition();
    if (!digestOfQualifiedPartition.isEmpty()) {
      builder.add(digestOfQualifiedPartition);
    }

    builder.add(getDigestOfColumn());
    if (nestedColumnPaths != null && !nestedColumnPaths.isEmpty()) {
      builder.add(getDigestOfNestedColumnPaths());
    }

    String cluster = getDigestOfCluster();
    if (!cluster.isEmpty()) {
      builder.add(cluster);
    }

    String traitString = "";
    // Reads the delivered traits, not the internal ones. Two scans of the same partitions and
    // columns that deliver different traits therefore get different names.
    RelCollation collation = this.getCollationList().get(0);
    if (!collation.getFieldCollations().isEmpty()) {
      traitString = collation.toString();
    }
    RelDistribution distribution = this.getDistribution();
    if (distribution.getType() != RelDistribution.Type.ANY) {
      if (Strings.isNullOrEmpty(traitString)) {
        traitString = "[]." + distribution.toString();
      } else {
        traitString = traitString + '.' + distribution.toString();
      }
    }
    if (!Strings.isNullOrEmpty(traitString)) {
      builder.add(traitString);
    }

    if (this.dynamicFilters != null && !this.dynamicFilters.isEmpty()) {
      this.dynamicFilters.forEach(df -> {
        builder.add(df.getProducerId().toString());
        builder.add(df.getKeys().toString());
      });
    }
    // Partition predicates join the name only when they hold dynamic parameters; other partition
    // predicates add nothing here.
    if (this.partitionPreds != null && OdpsRelOptUtils.containsDynamicParam(partitionPreds)) {
      builder.add(getDigestOfPartitionPreds());
    }

    if (this.tableAllColumnPred != null) {
      builder.add(getDigestOfAllColPredicate());
    }

    return builder.build();
  }

  public List<RelOptPartition> getQualifiedPartitions() {
    return qualifiedPartitions;
  }

  /**
   * Returns the delivered trait given at construction. Use getInternalDistribution for the one
   * derived from cluster metadata.
   */
  @Override
  public RelDistribution getDistribution() {
    return distribution;
  }

  @Override
  public List<RelCollation> getCollationList() {
    return ImmutableList.of(collation);
  }

  /**
   * Computed on first use and reused afterward, since recomputeTraits returns at once once
   * internalDistribution is set.
   */
  public RelDistribution getInternalDistribution() {
    if (internalDistribution == null) {
      this.recomputeTraits();
    }

    return internalDistribution;
  }

  public List<RelCollation> getInternalCollationList() {
    if (internalCollation == null) {
      this.recomputeTraits();
    }

    return ImmutableList.of(internalCollation);
  }

  /**
   * recomputeTraits can return early without setting this field, for a partitioned table without
   * exactly one qualified partition. In that case this getter keeps returning null.
   */
  public RelDistribution getOriginalDistribution() {
    if (originalDistribution == null) {
      this.recomputeTraits();
    }

    return originalDistribution;
  }

  public List<RelCollation> getOriginalCollationList() {
    if (originalCollation == null) {
      this.recomputeTraits();
    }

    return ImmutableList.of(originalCollation);
  }

  /**
   * Unsorted files are looked for only when isINFVersion holds. Partitioned tables with no pruning
   * check every table partition's cluster; otherwise each qualified partition's own clustered-by
   * info is checked, falling back to the wrapped partition's descriptor. Non-partitioned tables
   * check the table descriptor. The first hit returns true.
   */
  public boolean hasUnsortedFile() {
    if (!isINFVersion()) {
      return false;
    }
    if (table.isPartitioned()) {
      if (qualifiedPartitions == null) {
        List<Partition> partitions = table.getPartitions();
        for (Partition p : partitions) {
          if (isClusterHasUnsortedFiles(ClusteredByDesc.create(p.getCluster(), false))) {
            return true;
          }
        }
      } else {
        for (RelOptPartition partition : qualifiedPartitions) {
          // Casts each qualified partition to OdpsRelOptPartition, so any other RelOptPartition
          // type here would throw ClassCastException.
          OdpsRelOptPartition p = (OdpsRelOptPartition) partition;
          ClusteredByDesc desc = partition.getClusteredBy();
          if (desc == null) {
            desc = p.getPartition().getClusteredByDesc();
          }
          if (isClusterHasUnsortedFiles(desc)) {
            return true;
          }
        }
      }
      return false;
    } else {
      return isClusterHasUnsortedFiles(table.getClusteredByDesc());
    }
  }

  /**
   * A null descriptor, a null file list or an empty one all count as having no unsorted files.
   */
  private boolean isClusterHasUnsortedFiles(ClusteredByDesc clusteredByDesc) {
    return clusteredByDesc != null && clusteredByDesc.getUnsortedFiles() != null
        && clusteredByDesc.getUnsortedFiles().size() > 0;
  }

  /**
   * True as soon as any in-scope storage descriptor has is_inf_version set to true, compared
   * without case. Partitioned tables with no pruning fetch all partitions again by their specs
   * before reading descriptors. A null table gives false.
   */
  public boolean isINFVersion() {
    if (table != null) {
      if (table.isPartitioned()) {
        if (qualifiedPartitions != null) {
          for (RelOptPartition partition : qualifiedPartitions) {
            if (partition != null && isINFVersion(partition.getSd())) {
              return true;
            }
          }
        } else {
          List<Partition> partitions = table.getPartitions();
          List<PartitionSpec> specs = partitions.stream().map(p -> p.getPartitionSpec())
              .collect(Collectors.toList());
          for (Partition partition : table.getPartitions(specs)) {
            if (partition != null && isINFVersion(partition.getStorageDescriptor())) {
              return true;
            }
          }
        }
      } else {
        if (isINFVersion(table.getStorageDescriptor())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * A missing descriptor, missing parameters or a missing key all count as false, through the
   * "false" default.
   */
  private boolean isINFVersion(StorageDescriptor sd) {
    if (sd == null || sd.getParameters() == null) {
      return false;
    }
    return sd.getParameters()
        .getOrDefault("is_inf_version", "false")
        .equalsIgnoreCase("true");
  }

  /**
   * Sets the internal traits to ANY and EMPTY before any early return. This way the null checks in
   * the getters see a value, and the derivation runs at most once per instance.
   */
  private void recomputeTraits() {
    if (this.internalDistribution != null) {
      assert (this.internalCollation != null);
      return;
    }
    internalDistribution = OdpsRelDistributions.ANY;
    internalCollation = OdpsRelCollations.EMPTY;
    RelTraitSet traitSet;
    // For a range-distributed unpartitioned table with cluster info, the table distribution is
    // rebuilt so it carries the bucket boundaries from that info.
    if (!table.isPartitioned()) {
      RelDistribution distribution = table.getDistribution();
      if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED
          && getTableClusteredByInfo() != null) {
        List<ClusteredByDesc.KeyRange> boundaries = computeBoundaryList(getTableClusteredByInfo());
        distribution = OdpsRelDistributions.range(distribution.getKeys(), boundaries);
      }

      traitSet = RelTraitSet.createEmpty()
          .plus(distribution)
          .plus(table.getCollation());
    } else {
      // Traits are taken from a partition only when exactly one qualified partition exists. With
      // none or several, the internal traits stay ANY and EMPTY and the original ones stay null.
      if (qualifiedPartitions == null || qualifiedPartitions.size() != 1) {
        return;
      }
      RelOptPartition partition = qualifiedPartitions.get(0);
      RelDistribution distribution = partition.getDistribution();
      if (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED
          && partition.getClusteredBy() != null) {
        List<ClusteredByDesc.KeyRange> boundaries = computeBoundaryList(partition.getClusteredBy());
        distribution = OdpsRelDistributions.range(distribution.getKeys(), boundaries);
      }
      traitSet = RelTraitSet.createEmpty()
          .plus(distribution)
          .plus(partition.getCollation());
    }
    // Both traits so far use table field indices; applying the mapping re-expresses them in output
    // positions before they are stored.
    traitSet = RelTraitSetUtil.apply(traitSet, mapping);
    internalDistribution = traitSet.getTrait(RelDistributionTraitDef.INSTANCE);
    internalCollation  = traitSet.getTrait(RelCollationTraitDef.INSTANCE);
    originalDistribution = internalDistribution;
    originalCollation = internalCollation;
    // Example: range keys (a, b, c) with sorted predicates a = 1 and b = 2 give leading constants
    // [1, 2]. The range collation and internal collation keep only c, and the boundary list has
    // the constant key values removed.
    List<Comparable> leadingConstClusterKeys = getLeadingConstClusterKeys();
    // For range distributed with range sorted table, we can ignore the leading continuous constant
    // sort keys.
    if (leadingConstClusterKeys != null && !leadingConstClusterKeys.isEmpty()) {
      // This cast holds because getLeadingConstClusterKeys returns a non-empty list only when
      // internalDistribution is RANGE_DISTRIBUTED.
      RelCollation relCollation = ((RelRangeDistribution) internalDistribution).getCollation();
      List<RelFieldCollation> fieldCollations = relCollation.getFieldCollations()
          .subList(leadingConstClusterKeys.size(), relCollation.getFieldCollations().size());
      RelCollation newRangeCollation = OdpsRelCollations.of(
          OdpsRelFieldCollation.convert(fieldCollations));
      List<ClusteredByDesc.KeyRange> newBoundaryList =
          AlignUtil.boundaryListStripeConstantKeys((RelRangeDistribution) internalDistribution, leadingConstClusterKeys);
      internalDistribution = OdpsRelDistributions.range(newRangeCollation, newBoundaryList, true);
      fieldCollations = internalCollation.getFieldCollations()
          .subList(leadingConstClusterKeys.size(), internalCollation.getFieldCollations().size());
      internalCollation = OdpsRelCollations.of(OdpsRelFieldCollation.convert(fieldCollations));
    }
  }

  // Collects the constants of the leading range cluster keys that are fixed by equality predicates.
  private List<Comparable> getLeadingConstClusterKeys() {
    // Returns an empty list unless the internal distribution is a range distribution and the
    // internal collation satisfies the range collation. The range filter comes from the table, or
    // from the only qualified partition when the table is partitioned.
    List<Comparable> leadingConstClusterKeys = new ArrayList<>();
    if (internalDistribution.getType() != RelDistribution.Type.RANGE_DISTRIBUTED) {
      return leadingConstClusterKeys;
    }
    RelRangeDistribution rangeDistribution = (RelRangeDistribution) internalDistribution;
    if (!internalCollation.satisfies(rangeDistribution.getCollation())) {
      return leadingConstClusterKeys;
    }
    Map<Integer, RexNode> rangeFilter = null;
    if (getTable().isPartitioned()) {
      // only a single qualified partition is considered.
      if (getQualifiedPartitions() != null && getQualifiedPartitions().size() == 1) {
        RelOptPartition partition = getQualifiedPartitions().get(0);
        rangeFilter = partition.getSortedColumnPred();
      }
    } else {
      rangeFilter = getTableSortedColumnPred();
    }
    if (rangeFilter != null) {
      int size = rangeDistribution.getKeys().size();
      // The last range cluster key predicate is reserved, we evaluate the predicate prefix only.
      for (int i = 0; i < size - 1; ++i) {
        int key = rangeDistribution.getKeys().get(i);
        RexNode rexNode = rangeFilter.get(key);
        if (rexNode != null && rexNode instanceof RexCall) {
          RexCall rexCall = (RexCall) rexNode;
          // Matches only the "column = literal" operand order; "literal = column" or any other
          // operator ends the prefix.
          if (rexCall.getKind() == SqlKind.EQUALS && rexCall.getOperands().get(0) instanceof RexInputRef
              && rexCall.getOperands().get(1) instanceof RexLiteral) {
            Comparable constant =
                (Comparable) OdpsRelOptUtils.getJavaLiteral(rexCall.getOperands().get(1));
            leadingConstClusterKeys.add(constant);
            continue;
          }
        }
        break;
      }
    }
    return leadingConstClusterKeys;
  }

  /**
   * Returns the bucket ranges in bucket order, or null when the descriptor has no buckets. The
   * assertion requires a range cluster, and each bucket is cast to BucketInfo.
   */
  private List<ClusteredByDesc.KeyRange> computeBoundaryList(ClusteredByDesc clusteredByDesc) {
    assert clusteredByDesc.getClusterType() == Cluster.ClusterType.RANGE;
    if (clusteredByDesc.getBuckets() == null) {
      return null;
    }
    List<ClusteredByDesc.KeyRange> boundaries = new ArrayList<>();
    for (Object bucket : clusteredByDesc.getBuckets()) {
      boundaries.add(((ClusteredByDesc.BucketInfo) bucket).getRange());
    }
    return boundaries;
  }

  /**
   * Converts one partition's cluster into traits in output positions. With no cluster or cluster
   * type NONE, it returns the table's traits when the flag is set and ANY/EMPTY otherwise. An
   * invalid cluster gives ANY/EMPTY. Any cluster key that is not projected turns the distribution
   * into ANY.
   */
  public Pair<RelDistribution, RelCollation> getTraitForOnePartition(Cluster cluster,
      boolean retTableDistributionIfNewPartition) {
    Pair<RelDistribution, RelCollation> pair = Pair.of(OdpsRelDistributions.ANY,
        OdpsRelCollations.EMPTY);
    if (cluster == null || cluster.getClusterType() == Cluster.ClusterType.NONE) {
      if (retTableDistributionIfNewPartition) {
        return Pair.of(table.getDistribution(), table.getCollation());
      }
      return pair;
    }

    if (!ClusterUtils.isValidCluster(cluster)) {
      return pair;
    }

    boolean allClusteredByKeysInProject = true;
    List<Integer> bucketKeys = new ArrayList<>();
    for (Cluster.Key key : cluster.getClusterKeys()) {
      Integer tmpColNum = this.projects.indexOf(key.getColumnIndex());
      if (tmpColNum == -1) {
        allClusteredByKeysInProject = false;
        break;
      }
      if (cluster.getClusterType() == Cluster.ClusterType.RANGE && !key.getAsc()) {
        // Descending range keys are stored as -position - 1, so position 2 descending becomes -3
        // and position 0 descending becomes -1. This keeps them distinct from every ascending
        // position, including 0.
        tmpColNum = -tmpColNum - 1;
      }
      bucketKeys.add(tmpColNum);
    }

    // Starts from the cluster result, so a cluster key that is not projected also leaves the
    // collation EMPTY even when every sort key is projected.
    boolean allSortedByKeysInProject = allClusteredByKeysInProject;
    List<OdpsRelFieldCollation> fieldCollations = new ArrayList<>();
    if (cluster.getSortKeys() != null) {
      for (final Cluster.Key key : cluster.getSortKeys()) {
        Integer orderCol = this.projects.indexOf(key.getColumnIndex());
        if (orderCol == -1) {
          allSortedByKeysInProject = false;
          break;
        }
        RelFieldCollation.Direction direction =
            key.getAsc() ? RelFieldCollation.Direction.ASCENDING
                : RelFieldCollation.Direction.DESCENDING;
        final OdpsRelFieldCollation fieldCollation = new OdpsRelFieldCollation(orderCol,
            direction);
        fieldCollations.add(fieldCollation);
      }
    }

    RelDistribution tmpDistribution = OdpsRelDistributions.ANY;
    RelCollation tmpCollation = OdpsRelCollations.EMPTY;
    if (allClusteredByKeysInProject) {
      if (cluster.getClusterType() == Cluster.ClusterType.RANGE) {
        ClusteredByDesc desc = ClusteredByDesc.create(cluster, false);
        // A null descriptor or one without buckets passes null boundaries to the range
        // distribution.
        List<ClusteredByDesc.KeyRange> boundaries = desc == null ? null : computeBoundaryList(desc);
        tmpDistribution = OdpsRelDistributions.range(bucketKeys, boundaries);
      } else if (cluster.getClusterType() == Cluster.ClusterType.HASH) {
        assert (!bucketKeys.isEmpty());
        tmpDistribution = OdpsRelDistributions.hash(bucketKeys, cluster.getNumberOfBuckets(), false,
                                                    cluster.getHasher());
      }
    }

    if (allSortedByKeysInProject) {
      if (!fieldCollations.isEmpty()) {
        tmpCollation = OdpsRelCollations.of(fieldCollations);
      }
    }
    return Pair.of(tmpDistribution, tmpCollation);
  }

  /**
   * Uses default delivered traits and no nested column paths; the first null in the call fills the
   * nestedColumnPaths slot.
   */
  public static RelOptTable create(OdpsRelContext context, RelOptSchema schema, OdpsTable table,
                                   List<Integer> projects,
                                   List<RelOptPartition> qualifiedPartitions,
                                   List<RexNode> partitionPreds,
                                   Map<Integer, RexNode> sortedColumnPredicates,
                                   RelDataTypeFactory typeFactory, String id,
                                   ClusteredByDesc clusteredByInfos, RexNode tableAllColumnPred) {
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions, partitionPreds,
                               sortedColumnPredicates, typeFactory, id, clusteredByInfos, null, tableAllColumnPred);
  }

  public static RelOptTable create(OdpsRelContext context, RelOptSchema schema, OdpsTable table,
                                   List<Integer> projects,
                                   List<RelOptPartition> qualifiedPartitions,
                                   List<RexNode> partitionPreds,
                                   Map<Integer, RexNode> sortedColumnPredicates,
                                   RelDataTypeFactory typeFactory, String id,
                                   ClusteredByDesc clusteredByInfos,
                                   RelDistribution distribution,
                                   RelCollation collation,
                                   RexNode tableAllColumnPred) {
    // Uses the given traits but no nested column paths, aligned ranges, dynamic filters or
    // transaction descriptor.
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions, partitionPreds,
                               sortedColumnPredicates, typeFactory, id, clusteredByInfos,
                               distribution, collation, null, tableAllColumnPred);
  }

  /**
   * Projects every column, except that column 0 is left out when hasRid is set. For example, 5
   * columns with a rid give projects [1, 2, 3, 4]. Partitions, predicates, cluster info and nested
   * paths are all null.
   */
  public static RelOptTable create(OdpsRelContext context, RelOptSchema schema, OdpsTable table,
                                   RelDataTypeFactory typeFactory,
                                   String opId) {
    // Project the not hidden columns.
    ImmutableBitSet projects =
        table.hasRid ? ImmutableBitSet.range(1, table.numColumns()) : ImmutableBitSet.range(
            table.numColumns());
    return new OdpsRelOptTable(context, schema, table, projects.toList(), null, null, null,
                               typeFactory, opId, null, null, null);
  }

  /**
   * Keeps the projection, the sorted-column predicates, the nested paths and the all-column
   * predicate, and replaces the partitions, partition predicates and cluster info. Delivered
   * traits reset to ANY/EMPTY, and aligned ranges, dynamic filters and transaction descriptor are
   * dropped.
   */
  public static OdpsRelOptTable create(OdpsRelOptTable table,
                                   List<RelOptPartition> qualifiedPartitions,
                                   List<RexNode> partitionPreds,
                                       ClusteredByDesc tableClusteredByInfos) {
    return new OdpsRelOptTable(table.context, table.schema, table.table, table.projects,
                           qualifiedPartitions, partitionPreds, table.tableSortedColumnPred,
                           table.typeFactory, table.id, tableClusteredByInfos, table.nestedColumnPaths, table.tableAllColumnPred);
  }

  /**
   * Like the static create above, but with the given delivered traits instead of defaults. Aligned
   * ranges, dynamic filters and transaction descriptor are still dropped.
   */
  public OdpsRelOptTable copy(List<RelOptPartition> qualifiedPartitions,
                                   List<RexNode> partitionPreds,
                                   ClusteredByDesc tableClusteredByInfos, RelDistribution distribution, RelCollation collation) {
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions, partitionPreds,
        tableSortedColumnPred, typeFactory, id, tableClusteredByInfos, distribution, collation, nestedColumnPaths, tableAllColumnPred);
  }

  /**
   * Swaps in new partitions and table-level sorted predicates, keeps the other table state, and
   * resets delivered traits to ANY/EMPTY.
   */
  public static OdpsRelOptTable create(OdpsRelOptTable table,
                                       List<RelOptPartition> partitions,
                                       Map<Integer, RexNode> tableSortedColumnPreds) {
    return new OdpsRelOptTable(table.context, table.schema, table.table, table.projects, partitions,
                               table.partitionPreds, tableSortedColumnPreds, table.typeFactory, table.id,
                               table.tableClusteredByInfo, table.nestedColumnPaths, table.tableAllColumnPred);
  }

  /**
   * Goes through the constructor that clears aligned ranges, dynamic filters and transaction
   * descriptor, so only the listed state and the new traits carry over.
   */
  public OdpsRelOptTable copy(RelDistribution distribution, RelCollation collation) {
    return new OdpsRelOptTable(context, schema, table, projects, getQualifiedPartitions(),
                               partitionPreds, getTableSortedColumnPred(), typeFactory, id,
                               tableClusteredByInfo, distribution, collation, nestedColumnPaths, tableAllColumnPred);
  }

  /**
   * Builds a copy whose range distribution lines up with a target, recording the inclusive source
   * bucket ids each target range covers. When the target has its own boundary list, each range is
   * looked up in the source buckets. Otherwise new boundaries are derived from the cluster so that
   * each range holds about the same number of rows. It returns null when a range cannot be placed
   * or no boundaries come back.
   */
  public OdpsRelOptTable copyAligned(RelDistribution distribution, RelCollation collation) {
    assert (distribution.getType() == RelDistribution.Type.RANGE_DISTRIBUTED);
    assert (getInternalDistribution().getType() == RelDistribution.Type.RANGE_DISTRIBUTED);
    RelRangeDistribution srcDist = (RelRangeDistribution) getInternalDistribution();
    RelRangeDistribution dstDist = (RelRangeDistribution) distribution;
    List<ClusteredByDesc.KeyRange> boundaryList = new ArrayList<>();
    List<Pair<Integer, Integer>> bucketRangeList = new ArrayList<>();

    Cluster cluster = null;
    long rowCount = 0, tableSize = 0;
    // Bucket size comes from the user split size in megabytes, with 256 used when the value is
    // negative. Multiplying by 1024 * 1024 turns 256 into 268435456 bytes.
    long bucketSize = context.getConfig().getUserSplitSize();
    if (bucketSize < 0) {
      bucketSize = Long.parseLong("256");
    }
    bucketSize *= 1024 * 1024;
    List<ClusteredByDesc.BucketInfo> buckets = null;
    double prunedRatio = 1.0;
    // For a partitioned table, at most one qualified partition is expected. With none, cluster and
    // buckets stay null and size and row count stay 0.
    if (table.isPartitioned()) {
      assert (qualifiedPartitions != null);
      if (qualifiedPartitions.size() > 0) {
        assert (qualifiedPartitions.size() == 1);
        RelOptPartition partition = qualifiedPartitions.get(0);
        Partition p = partition.getPartition().getInnerPartition();
        cluster = p.getCluster();
        // Prefers pruned clustered-by info and its pruned ratio. Otherwise it wraps all the raw
        // cluster buckets and keeps a ratio of 1.0.
        if (partition.getClusteredBy() != null) {
          buckets = partition.getClusteredBy().getBuckets();
          prunedRatio = partition.getClusteredBy().getPrunedRatio();
        } else if (cluster.getBuckets() != null) {
          buckets = cluster.getBuckets().stream()
              .map(b -> ClusteredByDesc.BucketInfo.create(b, false))
              .collect(Collectors.toList());
        }
        // Scales the stored size and record number by the pruned ratio and truncates to long. For
        // example, 1000 bytes at ratio 0.25 becomes 250.
        tableSize = (long) (p.getSize() * prunedRatio);
        rowCount = (long) (p.getMetaData().getRecordNumber() * prunedRatio);
      }
    } else {
      cluster = table.getCluster();
      if (getTableClusteredByInfo() != null) {
        buckets = getTableClusteredByInfo().getBuckets();
        prunedRatio = getTableClusteredByInfo().getPrunedRatio();
      } else if (cluster.getBuckets() != null) {
        buckets = cluster.getBuckets().stream()
            .map(b -> ClusteredByDesc.BucketInfo.create(b, false))
            .collect(Collectors.toList());
      }
      tableSize = (long) (table.getSize() * prunedRatio);
      rowCount = (long) (table.getTableInternal().getMetaData().getRecordNumber() * prunedRatio);
    }

    if (dstDist.getBoundaryList() != null) {
      // The copy drops dynamic filters, transaction descriptor and any old aligned ranges. The new
      // ranges are written straight into this fresh copy, which no one else has seen yet.
      OdpsRelOptTable table = copy(distribution, collation);
      if (dstDist.getBoundaryList().size() > 0) {
        List<ClusteredByDesc.KeyInfo> keyInfos = new ArrayList<>();
        // Key infos carry only each target key's sort direction; every column index is 0.
        dstDist.getOrders().forEach(b -> keyInfos.add(new ClusteredByDesc.KeyInfo(0, b)));
        for (ClusteredByDesc.KeyRange range : dstDist.getBoundaryList()) {
          int lowerBucketId = -1;
          int upperBucketId = -1;
          // EMPTY target ranges are skipped and add no pair, so the bucket range list can be
          // shorter than the boundary list. A non-empty range whose ends match no bucket makes the
          // whole alignment return null.
          if (range != ClusteredByDesc.KeyRange.EMPTY) {
            lowerBucketId = AlignUtil.findBucketIdByValue(buckets, range.getLower(), keyInfos);
            upperBucketId = AlignUtil.findBucketIdByValue(buckets, range.getUpper(), keyInfos);
          }
          if (lowerBucketId == -1 || upperBucketId == -1) {
            if (range != ClusteredByDesc.KeyRange.EMPTY) {
              LOG.error("Couldn't find range (" + range.toString() + ") from buckets (" + buckets.toString() + ")!");
              return null;
            }
          } else {
            if (lowerBucketId > upperBucketId) {
              throw new RuntimeException("Error: lowerBucketId (" + lowerBucketId + ") > upperBucketId (" + upperBucketId
                                             + "), should not happen.");
            }
            bucketRangeList.add(Pair.of(lowerBucketId, upperBucketId));
          }
        }
        table.alignedBucketRanges = bucketRangeList;
      }
      // An empty target boundary list returns the copy with alignedBucketRanges still null.
      return table;
    }

    int newKeySize = dstDist.getKeys().size();
    if (buckets != null && buckets.size() > 1) {
      assert (srcDist.getCollation().satisfies(dstDist.getCollation()));
      assert (getInternalCollationList().get(0).satisfies(collation));
      // compute aligned bucket boundaries from the original buckets
      int expectedBuckets = (int) Math.max(buckets.size(), tableSize / bucketSize);
      long tuplesPerBucket = rowCount / expectedBuckets;
      List<Integer> bucketIds = buckets.stream().map(b -> b.getIndexId()).collect(Collectors.toList());
      Cluster.BucketBoundaryList bucketBoundaryList =
          cluster.getAlignedBucketBoundary(newKeySize, tuplesPerBucket, bucketIds);
      if (bucketBoundaryList == null ||
          bucketBoundaryList.boundaryList == null ||
          bucketBoundaryList.boundaryList.isEmpty()) {
        return null;
      }
      int size = bucketBoundaryList.boundaryList.size();
      assert (size >= 2);
      // Each pair of neighbouring boundaries forms one range, so n boundaries give n - 1 ranges.
      // Every range includes its lower bound, and only the last one includes its upper bound.
      for (int i = 1; i < size; ++i) {
        Cluster.BucketBoundary lowerBound = bucketBoundaryList.boundaryList.get(i - 1);
        Cluster.BucketBoundary upperBound = bucketBoundaryList.boundaryList.get(i);
        bucketRangeList.add(Pair.of(lowerBound.bucketId, upperBound.bucketId));
        boundaryList.add(new ClusteredByDesc.KeyRange(Lists.newArrayList(lowerBound.boundaryValues),
                                                      Lists.newArrayList(upperBound.boundaryValues),
                                                      true, i == size - 1));
      }
    } else if (buckets != null) {
      // With zero or one bucket, the bucket's own range is reused, cut down to the first
      // newKeySize key values. The bucket id serves as both ends of its pair.
      assert (buckets.size() <= srcDist.getBoundaryList().size() && buckets.size() <= 1);
      // zero or 1 bucket, we can use the original boundaries
      for (ClusteredByDesc.BucketInfo bucketInfo : buckets) {
        ClusteredByDesc.KeyRange range = bucketInfo.getRange();
        ClusteredByDesc.KeyRange newRange = new ClusteredByDesc.KeyRange<>(
            Lists.newArrayList(range.getLower().subList(0, newKeySize)),
            Lists.newArrayList(range.getUpper().subList(0, newKeySize)),
            range.includeLower(), range.includeUpper());
        boundaryList.add(newRange);
        int bucketId = bucketInfo.getIndexId();
        bucketRangeList.add(Pair.of(bucketId, bucketId));
      }
    }

    // Null buckets leave both lists empty. The result keeps the target's collation and equivalents
    // along with the aligned ranges, dynamic filters and transaction descriptor of this instance.
    RelDistribution newDist = OdpsRelDistributions.range(dstDist.getCollation(), boundaryList, dstDist.getEquivalents());
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions, partitionPreds, tableSortedColumnPred,
                               typeFactory, id, tableClusteredByInfo, newDist, collation, bucketRangeList, dynamicFilters, desc, nestedColumnPaths, tableAllColumnPred);
  }

  public List<Pair<Integer, Integer>> getAlignedBucketRanges() {
    return alignedBucketRanges;
  }

  /**
   * The first call stores the estimate. getRowCountInternal never returns a negative value, so
   * later calls reuse it.
   */
  @Override public double getRowCount() {
    if (rowCount < 0) {
      rowCount = getRowCountInternal();
    }

    return rowCount;
  }

  /**
   * Non-partitioned tables infer the row count from the record number or the size. Partitioned
   * tables deduce it from the record numbers or the sizes of probed partitions.
   */
  private double getRowCountInternal() {
    // Memory tables skip the internal table, so t stays null and the row count comes from the
    // named cache entry when it has one. Everything else without an internal table falls back to a
    // fixed 2E09 rows.
    OdpsTable table = getTable();
    Table t = null;
    if (!table.isMemory()) {
      t = table.getTableInternal();
    }

    if (t == null) {
      if (table.isMemory()) {
        Cache cache = MetaManagerWrapper.getInstance().getOdps().getCaches().get(table.getName());
        if (cache != null && cache.getRowCount() != null) {
          return cache.getRowCount();
        }
      }
      return 2E09;
    }

    if (!table.isPartitioned()) {
      // Unpartitioned tables use inferRowCount scaled by the range pruning ratio and rounded up;
      // partitioned ones choose record-number or size deduction by config.
      return Math.ceil(inferRowCount(t, table) * OdpsStatsUtils.getRangePruningRatio(this, null));
    }

    if (context.getConfig().useRowCount()) {
      return deduceByRecordNumber(t);
    } else {
      return deduceBySize(t);
    }
  }

  /**
   * Collects every partition spec first so all partitions load in one batch before the second pass
   * reads record numbers. Null or negative record numbers are skipped rather than counted as zero.
   */
  public double getFullscanRowCount(Table t) {
    Iterator<Partition> it;
    it = t.getPartitions().iterator();
    List<PartitionSpec> partitionSpecList = Lists.newArrayList();
    while (it.hasNext()) {
      Partition partition = it.next();
      partitionSpecList.add(partition.getPartitionSpec());
    }
    // Load partitions batched
    batchLoadPartitions(partitionSpecList);

    it = t.getPartitions().iterator();
    double rowCount = 0D;
    while (it.hasNext()) {
      Partition partition = it.next();
      Long recordNumber = partition.getMetaData().getRecordNumber();
      if (recordNumber != null && recordNumber >= 0) {
        rowCount += partition.getMetaData().getRecordNumber();
      }
    }
    return rowCount;
  }

  /**
   * Null or empty qualified partitions give 0. Otherwise the partitions are batch-loaded and their
   * row counts summed.
   */
  public double getQualifiedPartitionsRowCount() {
    if (qualifiedPartitions == null || qualifiedPartitions.size() == 0) {
      return 0;
    }

    List<PartitionSpec> partitionSpecList = Lists.newArrayList();
    for (RelOptPartition relOptPartition : qualifiedPartitions) {
      partitionSpecList.add(relOptPartition.getPartitionSpec());
    }
    // Load partitions batched
    batchLoadPartitions(partitionSpecList);

    double rowCount = 0;
    for (RelOptPartition relOptPartition : qualifiedPartitions) {
      rowCount += relOptPartition.getPartition().getRowCount();
    }

    return rowCount;
  }

  private int getAllPartitionCount(Table t) {
    Iterator<Partition> it;
    it = t.getPartitions().iterator();
    int partitionCount = 0;
    while (it.hasNext()) {
      partitionCount++;
      it.next();
    }
    return partitionCount;
  }

  /**
   * With rowCountUseAllpartitions, the method returns exact sums over all partitions or over the
   * qualified ones. Otherwise an unpruned table with more partitions than the split number gives
   * 2E09 per partition, and an empty qualified list gives 0. Up to 8 scan partitions are sampled
   * through getPartitions4Deduce and batch-loaded.
   */
  private double deduceByRecordNumber(Table t) {
    boolean useAllPartitions = context.getConfig().rowCountUseAllpartitions();
    if (useAllPartitions) {
      if (qualifiedPartitions == null) {
        return getFullscanRowCount(t);
      } else {
        return getQualifiedPartitionsRowCount();
      }
    }

    int allPartitionCount = getAllPartitionCount(t);
    int accuratePartitionCount = context.getConfig().getTableScanSplitNum();
    if (qualifiedPartitions == null && allPartitionCount > accuratePartitionCount) {
      return 2E09 * allPartitionCount;
    }
    if (qualifiedPartitions != null && qualifiedPartitions.isEmpty()) {
      return 0;
    }

    List<RelOptPartition> scanPartitions = null;
    if (qualifiedPartitions != null) {
      scanPartitions = qualifiedPartitions;
    } else {
      scanPartitions = Lists.newArrayList();
      for (Partition p : t.getPartitions()) {
        scanPartitions.add(OdpsRelOptUtils.convertRelOptPartition(p, this));
      }
    }

    List<RelOptPartition> probePartitions = OdpsRelOptUtils.getPartitions4Deduce(scanPartitions, 8);
    batchLoadPartitions(
        probePartitions.stream().map(p -> p.getPartitionSpec()).collect(Collectors.toList()));

    // Offline tables and materialized views ask for partition sizes with the flag set to true;
    // other categories pass false.
    boolean getPanguByteNumber = table.getTableInternal().getCategory()
                                 == Table.Category.OFFLINE
                                 || table.getTableInternal().getCategory()
                                    == Table.Category.MATERIALIZED_VIEW;
    double totalProbeSize = 0;
    double totalValidSize = 0;
    double totalValidRowCount = 0;
    int validCount = 0;
    for (RelOptPartition p : probePartitions) {
      // Each probe's row count and size are scaled by that partition's own range pruning ratio.
      double rangePruningRatio = OdpsStatsUtils.getRangePruningRatio(this, ImmutableList.of(p));
      double rowCount = p.getPartition().getRowCount() * rangePruningRatio;
      double size = p.getPartition().getSize(getPanguByteNumber) * rangePruningRatio;
      if (rowCount > 0) {
        ++validCount;
        totalValidRowCount += rowCount;
        totalValidSize += size;
      }
      totalProbeSize += size;
    }

    // When no probe reports any rows, the estimate falls back to size-based deduction.
    if (validCount == 0) {
      return deduceBySize(t);
    }

    double totalProbeRowCount;
    if (validCount == probePartitions.size()) {
      totalProbeRowCount = totalValidRowCount;
    } else {
      if (totalValidSize == 0) {
        return 2E09 * scanPartitions.size();
      }
      // Probes without rows are given rows in proportion to size. Example: 60 MB of valid probes
      // holding 600 rows out of 80 MB probed gives 800 rows. A zero valid size returns 2E09 per
      // scan partition instead of dividing by zero.
      totalProbeRowCount = (totalProbeSize * totalValidRowCount / totalValidSize);
    }
    if (scanPartitions.size() > probePartitions.size()) {
      if (totalProbeRowCount == 0) {
        return 2E09 * scanPartitions.size();
      }
      // Extrapolates from the probes to all scan partitions. For example, 800 rows over 8 probes
      // with 20 scan partitions gives ceil(20 * 800 / 8) = 2000. A zero probe count here falls
      // back to 2E09 per scan partition.
      return Math.ceil(scanPartitions.size() * totalProbeRowCount / probePartitions.size());
    } else {
      return Math.ceil(totalProbeRowCount);
    }
  }

  /**
   * Counts ten times the stored size as the in-memory size. For example, 1000 bytes with a 50-byte
   * average row gives 200 rows, and a size of 0 gives 0 rows. With no usable size or row size, the
   * result is 2E09 per partition in scope.
   */
  private double deduceBySize(Table t) {
    double size = getSize();
    double avgRowSize = getAvgRowSize();
    if (size >= 0 && avgRowSize > 0) {
      double sizeInMemory = size * 10.0;
      return Math.ceil(sizeInMemory / avgRowSize);
    }

    double partitionCount = 0;
    if (qualifiedPartitions == null) {
      Iterator<Partition> it;
      it = t.getPartitions().iterator();
      while (it.hasNext()) {
        partitionCount += 1d;
        it.next();
      }
    } else {
      partitionCount = qualifiedPartitions.size();
    }
    return 2E09 * partitionCount;
  }

  public double getAvgRowSize() {
    if (avgRowSize < 0) {
      avgRowSize = getAvgRowSizeInternal();
    }
    return this.avgRowSize;
  }

  /**
   * Called for its loading side effect; the returned partitions are discarded.
   */
  public void batchLoadPartitions(List<PartitionSpec> partSpecs) {
    table.getPartitions(partSpecs);
  }

  /**
   * Reuses the table-level value first. Every successful path stores its result with
   * setAvgRowSize, so later instances over the same OdpsTable share it. The type-based default is
   * returned without being stored when record numbers are disabled.
   */
  private double getAvgRowSizeInternal() {
    // roughly calculate avg row size
    if (table.getAvgRowSize() >= 0) {
      return table.getAvgRowSize();
    }

    double defaultRowSize = OdpsStatsUtils.getDefaultRowSize(table.getDataTypes());
    if (!context.getConfig().useRowCount()) {
      return defaultRowSize;
    }

    Table t = table.getTableInternal();
    if (t == null) {
      table.setAvgRowSize(defaultRowSize);
      return defaultRowSize;
    }

    if (!table.isPartitioned()) {
      Long rowCount = t.getMetaData().getRecordNumber();
      if (rowCount != null && rowCount > 0) {
        double fileSize = table.getSize();
        double sizeInMemory = fileSize * 10.0;
        // Example: a 500-byte file counts as 5000 bytes in memory, so 100 records give an average
        // row of 50.
        double avgRowSize = Math.ceil(sizeInMemory / rowCount);
        table.setAvgRowSize(avgRowSize);
        return avgRowSize;
      }
    } else {
      // Use probe partitions as samples to get avgrowsize.
      List<RelOptPartition> probePartitions;
      // An empty qualified list returns 1.0 without storing it on the table. Qualified partitions
      // are all loaded and used as samples.
      if (qualifiedPartitions != null) {
        if (qualifiedPartitions.isEmpty()) {
          // Doesn't matter for empty tables.
          return 1.0;
        }
        // Load and use these partitions directly.
        probePartitions = getQualifiedPartitions();
        batchLoadPartitions(probePartitions.stream().map(p -> p.getPartitionSpec())
            .collect(Collectors.toList()));
      } else {
        // For an unpruned table, the first 8 partitions in listing order serve as samples.
        List<Partition> parts = Lists.newArrayList(t.getPartitions());
        if (parts.size() > 8) {
          parts = parts.subList(0, 8);
        }
        batchLoadPartitions(
            parts.stream().map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
        probePartitions = OdpsRelOptUtils.convertRelOptPartitions(this, parts);
      }

      boolean getPanguByteNumber = table.getTableInternal().getCategory()
                                   == Table.Category.OFFLINE
                                   || table.getTableInternal().getCategory()
                                      == Table.Category.MATERIALIZED_VIEW;
      // The first sample with a positive record number decides the average, so later samples are
      // not consulted.
      for (RelOptPartition p : probePartitions) {
        Partition part = p.getPartition().getInnerPartition();
        MetaData metaData = part.getMetaData();
        Long rowCount = -1L;
        if (metaData != null) {
          rowCount = metaData.getRecordNumber();
        }
        if (rowCount != null && rowCount > 0) {
          double fileSize = p.getPartition().getSize(getPanguByteNumber);
          double sizeInMemory = fileSize * 10.0;
          double avgRowSize = Math.ceil(sizeInMemory / rowCount);
          StringBuilder logInfo = new StringBuilder();
          logInfo.append("get the credibale avgRowSize for ")
              .append(t.getProject())
              .append(".")
              .append(t.getName())
              .append(" from partition ")
              .append(part.getPartSpecStr());
          LOG.info(logInfo.toString());
          table.setAvgRowSize(avgRowSize);
          return avgRowSize;
        }
      }
    }
    table.setAvgRowSize(defaultRowSize);
    return defaultRowSize;
  }

  /**
   * A null qualified list returns null, the same "all partitions" meaning the field has. Otherwise
   * the wrapped metadata partitions are returned in qualified order.
   */
  public List<Partition> getPartitions() {
    if (qualifiedPartitions == null) {
      return null;
    }
    List<Partition> ret = Lists.newArrayList();
    for (RelOptPartition p : qualifiedPartitions) {
      ret.add(p.getPartition().getInnerPartition());
    }
    return ret;
  }

  /**
   * Uses the table record number when row counts are enabled and the number is positive. Otherwise
   * it divides ten times the file size by the average row size, returning 2E09 when the size is
   * negative.
   */
  private double inferRowCount(Table t, OdpsTable table) throws MetaException {
    if (context.getConfig().useRowCount()) {
      Long recordNumber = t.getMetaData().getRecordNumber();
      if (recordNumber != null && recordNumber > 0) {
        return recordNumber.doubleValue();
      }
    }

    double fileSize = table.getSize();
    double sizeInMemory = fileSize * 10.0;
    double rowSize = getAvgRowSize();
    if (sizeInMemory >= 0) {
      return Math.ceil(sizeInMemory / rowSize);
    } else {
      return 2E09;
    }
  }

  /**
   * A -1 result means the size is unknown and is not cached, because the field check treats it as
   * "not computed"; each call then recomputes it.
   */
  public double getSize() {
    if (size < 0) {
      size = getSizeInternal();
    }
    return this.size;
  }

  /**
   * For partitioned tables, up to 8 scan partitions are sampled. Each size of at least 0 is
   * weighted by that partition's range pruning ratio and summed, then extrapolated by scan count
   * over valid count. An unpruned table with more partitions than the split number gives -1.
   */
  private double getSizeInternal() {
    // Memory tables report their size directly.
    if (table.isMemory()) {
      return table.getSize();
    }

    if (!table.isPartitioned()) {
      double tableSize = table.getSize();
      if (tableSize < 0) {
        return -1;
      } else {
        return tableSize * OdpsStatsUtils.getRangePruningRatio(this, null);
      }
    }

    int allPartitionCount = getAllPartitionCount(table.getTableInternal());
    int accuratePartitionCount = context.getConfig().getTableScanSplitNum();
    if (qualifiedPartitions == null && allPartitionCount > accuratePartitionCount) {
      return -1;
    }
    if (qualifiedPartitions != null && qualifiedPartitions.isEmpty()) {
      return 0;
    }

    List<RelOptPartition> scanPartitions = null;
    if (qualifiedPartitions == null) {
      scanPartitions = Lists.newArrayList();
      for (Partition p : table.getTableInternal().getPartitions()) {
        scanPartitions.add(OdpsRelOptUtils.convertRelOptPartition(p, this));
      }
    } else {
      scanPartitions = qualifiedPartitions;
    }

    List<RelOptPartition> partitions4deduced = OdpsRelOptUtils.getPartitions4Deduce(scanPartitions, 8);
    batchLoadPartitions(partitions4deduced.stream().map(p -> p.getPartitionSpec())
        .collect(Collectors.toList()));

    boolean getPanguByteNumber = table.getTableInternal().getCategory()
                                 == Table.Category.OFFLINE
                                 || table.getTableInternal().getCategory()
                                    == Table.Category.MATERIALIZED_VIEW;
    double totalSize = 0;
    int validPartCnt = 0;
    int zeroPartCnt = 0;
    for (RelOptPartition pt : partitions4deduced) {
      double partitionSize = pt.getPartition().getSize(getPanguByteNumber);
      if (partitionSize >= 0) {
        totalSize += partitionSize * OdpsStatsUtils.getRangePruningRatio(this, ImmutableList.of(pt));
        validPartCnt += 1;
        if (partitionSize == 0) {
          zeroPartCnt += 1;
        }
      }
    }
    assert validPartCnt >= zeroPartCnt;
    // Zero-size samples are left out of the divisor unless every scan partition was sampled
    // validly. Example: 20 scan partitions with 6 valid samples, one of them zero, totalling 500
    // give ceil(500 * 20 / 5) = 2000.
    if (validPartCnt != scanPartitions.size()) {
      validPartCnt -= zeroPartCnt;
    }
    if (validPartCnt > 0) {
      return Math.ceil(totalSize * scanPartitions.size() / validPartCnt);
    } else {
      return -1;
    }
  }

  public OdpsTable getTable() {
    return table;
  }

  public List<Integer> getProjects() {
    return projects;
  }

  /**
   * A null minimum version returns the stats unfiltered. With a minimum, stats whose version is
   * null or lower are dropped, so the result can be shorter than colNameLst.
   */
  public List<OdpsColMetadata> getColStats(List<String> colNameLst, boolean isNDV,
                                           Integer minRequiredVersion) {
    List<OdpsColMetadata> colStats = getColStats(colNameLst, isNDV);
    if (colStats == null || minRequiredVersion == null) {
      return colStats;
    }

    List<OdpsColMetadata> filtered = new ArrayList<>();
    for (OdpsColMetadata colStat : colStats) {
      if (colStat.getVersion() != null && colStat.getVersion() >= minRequiredVersion) {
        filtered.add(colStat);
      }
    }
    return filtered;
  }

  /**
   * Returns one entry per requested name in request order, served from colMetadata. Only uncached
   * names are looked up in the table, with ArrayUtils.indexOf giving -1 for an unknown name. Stats
   * are disabled, or limited to NDV when isNDV is false, through config and return null.
   */
  private List<OdpsColMetadata> getColStats(List<String> colNameLst, boolean isNDV) {
    if (colNameLst == null || !context.getConfig().enableColumnStat()) {
      return null;
    }
    if (!isNDV && context.getConfig().onlyEnableNDVColumnStat()) {
      return null;
    }
    boolean isFirst = colMetadata.isEmpty();
    List<Integer> indexes = Lists.newArrayList();
    for (String colName : colNameLst) {
      OdpsColMetadata md = colMetadata.get(colName);
      if (md == null) {
        int idx = ArrayUtils.indexOf(table.fieldNames, colName);
        indexes.add(idx);
      }
    }

    if (!indexes.isEmpty()) {
      ImmutableBitSet colIndexBitSet = ImmutableBitSet.of(indexes);
      // Requested columns outside the table's reference columns are added to them, so later
      // prefetches include them.
      if (!table.getReferenceColumns().contains(colIndexBitSet)) {
        if (LOG.isInfoEnabled()) {
          ImmutableBitSet nonReferenceColIndexes = colIndexBitSet.except(table.getReferenceColumns());
          LOG.info("Exists non reference columns:Table:" + table.getName() + " " + nonReferenceColIndexes);
        }
        assert (!colIndexBitSet.isEmpty());
        table.mergeReferenceColumns(colIndexBitSet);
      }
      // On the first fetch for this instance, every reference column is fetched along with the
      // requested ones to fill the cache in one batch.
      if (isFirst) {
        indexes = colIndexBitSet.union(table.getReferenceColumns()).toList();
      }
      List<Partition> parts = getPartitionListForColumnStats();
      // prefetch, only needed for the first batch.
      Map<Integer, OdpsColMetadata> batchColMetadatas = OdpsStatsUtils
          .batchGetColumnMetadata(table, indexes, parts);
      for (Integer colIdx : indexes) {
        String colName = table.getFieldName(colIdx);
        RelDataType colType = table.getDataType(colIdx);
        OdpsColMetadata cmd = batchColMetadatas.get(colIdx);
        // A column with no stored metadata gets an empty placeholder, so it stays cached and the
        // assertion below holds.
        if (cmd == null) {
          cmd = new OdpsColMetadata(colName, colType);
        }
        colMetadata.put(colName, cmd);
      }
    }
    List<OdpsColMetadata> cmds = Lists.newArrayList();
    for (String requiredColName : colNameLst) {
      OdpsColMetadata requiredMd = colMetadata.get(requiredColName);
      assert (requiredMd != null);
      cmds.add(requiredMd);
    }
    return cmds;
  }

  private List<Partition> getPartitionListForColumnStats() {
    // Returns the partitions to get colstats from, or null to use table-level colstats.
    List<Partition> parts = getPartitions();
    if (table.isPartitioned()) {
      // A threshold of -1 makes every branch use partition-level stats. For an unpruned table, a
      // threshold above 1.0 also uses all partitions; any other value uses table-level stats.
      double threshold = context.getConfig().getTableColumnStatsThreshold();
      if (parts == null) {
        if (threshold == -1 || Double.compare(1.0, threshold) < 0) {
          parts = table.getPartitions();
        } else {
          // use table-level col-stats
          StringBuilder sb = new StringBuilder();
          sb.append("use table-level column stats for ").append(table.getName()).append(": ")
              .append("qualified partitions is null").append(", threshold=")
              .append(String.valueOf(threshold));
          LOG.info(sb.toString());
        }
      } else {
        Table t = table.getTableInternal();

        int allPartitionCount = getAllPartitionCount(t);
        int qualifiedpartitionCount = qualifiedPartitions.size();
        // When pruning kept every partition, table-level stats are used unless the threshold is
        // -1. A single qualified partition is always used on its own.
        if (allPartitionCount == qualifiedpartitionCount) {
          // ppr has't pruned partition, use table-level col-stats
          if (threshold != -1) {
            StringBuilder sb = new StringBuilder();
            sb.append("use table-level column stats for ").append(table.getName()).append(": ")
                .append("ppr hasn't reduces the partition number").append(", threshold=")
                .append(String.valueOf(threshold));
            LOG.info(sb.toString());
            parts = null;
          } else {
            parts = table.getPartitions();
          }
        } else if (qualifiedpartitionCount == 1) {
          return parts;
        } else if (context.getConfig().rowCountUseAllpartitions() && threshold != -1) {
          double allPartitionRowCount = getFullscanRowCount(table.getTableInternal());
          double qualifiedPartitionRowCount = getQualifiedPartitionsRowCount();
          // Example: 900 qualified rows out of 1000 is a ratio of 0.9. At a threshold of 0.8 this
          // switches to table-level stats; below the threshold the qualified partitions are kept.
          if (Double.compare(qualifiedPartitionRowCount / allPartitionRowCount, threshold) >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("use table-level column stats for ").append(table.getName()).append(": ")
                .append("qualifiedPartitionRowCount=")
                .append(String.valueOf(qualifiedPartitionRowCount))
                .append(", allPartitionRowCount=").append(String.valueOf(allPartitionRowCount))
                .append(", threshold=").append(String.valueOf(threshold));
            LOG.info(sb.toString());
            parts = null;
          }
        }
      }
    }
    return parts;
  }

  /**
   * Applies the same config gates as getColStats and the same partition choice, then asks
   * OdpsStatsUtils for stats across the named columns together.
   */
  public OdpsCorrelativeColMetaData getCorrelativeColStat(List<String> colNames, boolean isNDV) {
    if (colNames == null || !context.getConfig().enableColumnStat()) {
      return null;
    }
    if (!isNDV && context.getConfig().onlyEnableNDVColumnStat()) {
      return null;
    }
    List<Partition> parts = getPartitionListForColumnStats();
    return OdpsStatsUtils.getCorrelativeColumnMetaData(table, colNames, parts);
  }

  /**
   * Tries this instance first and then the wrapped OdpsTable, returning null for any other class.
   */
  @Override
  public <T> T unwrap(Class<T> clazz) {
    if (clazz.isInstance(this)) {
      return clazz.cast(this);
    } else if (clazz.isInstance(table)) {
      return clazz.cast(table);
    } else {
      return null;
    }
  }

  /**
   * A null spec reads the table's cluster. A missing cluster or one of type NONE gives null.
   */
  public ClusteredByDesc fetchClusteredByInfo(PartitionSpec spec, boolean loadBucketFilesLater) {
    Cluster cluster = spec == null ? table.getCluster() : table.getPartition(spec).getCluster();
    if (cluster == null || cluster.getClusterType() == Cluster.ClusterType.NONE) {
      return null;
    }
    return ClusteredByDesc.create(cluster, loadBucketFilesLater);
  }

  public ClusteredByDesc getTableClusteredByInfo() {
    return tableClusteredByInfo;
  }

  public String getId() {
    return id;
  }

  public Canonizer<Integer> getCanonizer() {
    return canonizer;
  }

  /**
   * Collects the columns the scan needs internally: those referenced by the partition and
   * all-column predicates, the per-partition sorted predicate keys, cluster and sort keys, and the
   * delivered distribution and collation keys. create reads the result as positions in projects
   * and keeps those columns when it prunes the projection.
   */
  public ImmutableBitSet getInternalProjects() {
    ImmutableBitSet.Builder prjsBuilder = ImmutableBitSet.builder();
    if (partitionPreds != null) {
      prjsBuilder.addAll(OdpsRelOptUtils.bits(partitionPreds));
    }

    if (tableAllColumnPred != null) {
      prjsBuilder.addAll(OdpsRelOptUtils.bits(tableAllColumnPred));
    }

    if (qualifiedPartitions != null && !qualifiedPartitions.isEmpty()) {
      for (RelOptPartition p : qualifiedPartitions) {
        if (p.getSortedColumnPred() != null) {
          prjsBuilder.addAll(p.getSortedColumnPred().keySet());
        }

        prjsBuilder.addAll(getClusterAllKeys(p.getClusteredBy()));
      }
    }

    // Keep cluster columns, sort columns and distribution columns.

    prjsBuilder.addAll(getClusterAllKeys(table.getClusteredByDesc()));
    prjsBuilder.addAll(getDistribution().getKeys());
    prjsBuilder.addAll(
        getCollationList().get(0).getFieldCollations().stream().map(c -> c.getFieldIndex())
            .collect(Collectors.toList()));

    return prjsBuilder.build();
  }

  /**
   * Union of a descriptor's cluster and sort key column indices. A null descriptor or null key
   * lists add nothing.
   */
  private static ImmutableBitSet getClusterAllKeys(ClusteredByDesc desc) {
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();

    if (desc != null) {
      List<ClusteredByDesc.KeyInfo> clusterKeys = desc.getClusterKeys();
      if (clusterKeys != null) {
        builder.addAll(clusterKeys.stream()
                           .map(ClusteredByDesc.KeyInfo::getColumnIndex)
                           .collect(Collectors.toList()));
      }

      List<ClusteredByDesc.KeyInfo> sortKeys = desc.getSortKeys();
      if (sortKeys != null) {
        builder.addAll(sortKeys.stream()
                           .map(ClusteredByDesc.KeyInfo::getColumnIndex)
                           .collect(Collectors.toList()));
      }
    }

    return builder.build();
  }

  /**
   * Keeps a projected column when its position is either requested or internally needed,
   * preserving projection order. For example, projects [5, 2, 7, 1] with requested position 0 and
   * internal position 2 give [5, 7]. Passing null nested paths makes transform re-map the current
   * ones.
   */
  public static RelOptTable create(OdpsRelOptTable optTable,
                                   List<Integer> newExternalProjects,
                                   RexBuilder rexBuilder) {

    // Retained columns keep their original order.
    List<Integer> newProjects = Lists.newArrayList();
    ImmutableBitSet newPrjIndexes = ImmutableBitSet.builder()
        .addAll(newExternalProjects)
        .addAll(optTable.getInternalProjects())
        .build();
    for (int i = 0; i < optTable.getProjects().size(); ++i) {
      if (newPrjIndexes.get(i)) {
        newProjects.add(optTable.getProjects().get(i));
      }
    }
    return optTable.transform(newProjects, null, rexBuilder);
  }

  public RelOptTable transform(List<Integer> newProjects, RexBuilder rexBuilder) {
    return transform(newProjects, null, rexBuilder);
  }

  /**
   * Predicates are rewritten from the old projects to the new ones, and the traits are re-mapped
   * through old position -> new position. A collation field whose column is not in newProjects
   * maps to -1, which the assertion below rejects. Without given nestedColumnPaths (null), the
   * current ones are kept, moved to the new positions of their columns.
   */
  public RelOptTable transform(List<Integer> newProjects, Map<Integer, FieldNode> nestedColumnPaths,
                               RexBuilder rexBuilder) {
    // Remaps partition predicates, sorted column predicates, distribution and collation
    // to the new projects.
    final RelDataType relDataType = getTableRowType();
    RexShuttle shuttle = OdpsRelOptUtils.shuffle(rexBuilder, relDataType, getProjects(), newProjects);
    List<RexNode> newPartitionPreds = Lists.newArrayList();
    if (getPartitionPreds() != null) {
      for (RexNode pred : getPartitionPreds()) {
        // A partition predicate that cannot be rewritten for the new projection is dropped, unless
        // it holds a dynamic parameter, in which case it is kept unchanged.
        try {
          newPartitionPreds.add(pred.accept(shuttle));
        } catch (IllegalArgumentException e) {
          // Dynamic const will be embedded into partition preds for DynamicFilter
          if (OdpsRelOptUtils.containsDynamicParam(ImmutableList.of(pred))) {
            newPartitionPreds.add(pred);
          }
        }
      }
    }

    List<RelOptPartition> partitions = getQualifiedPartitions();
    List<RelOptPartition> newOptPartitions = null;
    if (partitions != null) {
      newOptPartitions = Lists.newArrayList();
      for (RelOptPartition p : partitions) {
        Map<Integer, RexNode> newSortedColumnPred =
            OdpsRelOptUtils.transform(p.getSortedColumnPred(), rexBuilder, this, newProjects);
        newOptPartitions.add(OdpsRelOptPartition.create(p.getPartition(), p.getStaticPartitionSpec(),
                                                    p.getDynamicPartitionSpec(), p.getClusteredBy(),
                                                    newSortedColumnPred, getCanonizer()));
      }
    }

    Map<Integer, RexNode> newSortedColumnPreds =
        OdpsRelOptUtils.transform(getTableSortedColumnPred(), rexBuilder, this, newProjects);

    RexNode newAllColumnPred = null;
    if (tableAllColumnPred != null) {
      try {
        // Any failure while re-mapping the all-column predicate leaves it null in the result.
        newAllColumnPred = tableAllColumnPred.accept(OdpsRelOptUtils.shuffle(rexBuilder, getTableRowType(), getProjects(), newProjects));
      } catch (Exception e) {
        // do nothing
      }
    }

    int maxField = table.getFieldNames().size();
    Map<Integer, Integer> keyMap = new HashMap<>();
    // Maps each old position to its new position, or -1 when the column is gone. For example, old
    // [5, 2, 7] with new [7, 5] gives 0 -> 1, 1 -> -1, 2 -> 0.
    for (int idx = 0; idx < getProjects().size(); ++idx) {
      keyMap.put(idx, newProjects.indexOf(getProjects().get(idx)));
    }
    Mappings.TargetMapping mapping = Mappings.target(keyMap, maxField, maxField);
    RelDistribution newDistribution = getDistribution().apply(mapping);

    List<OdpsRelFieldCollation> newFields = Lists.newArrayList();
    for (RelFieldCollation fieldCollation : getCollationList().get(0).getFieldCollations()) {
      int newIdx = keyMap.get(fieldCollation.getFieldIndex());
      assert (newIdx != -1);
      newFields.add(new OdpsRelFieldCollation(newIdx, fieldCollation.direction));
    }
    RelCollation newCollation = OdpsRelCollations.of(newFields);
    Map<Integer, FieldNode> newNestedColumnPaths = nestedColumnPaths;
    if (newNestedColumnPaths == null && this.nestedColumnPaths != null) {
      newNestedColumnPaths = Maps.newHashMap();
      for (Map.Entry<Integer, FieldNode> entry : this.nestedColumnPaths.entrySet()) {
        // Nested paths whose column is no longer projected are dropped; the rest move to their new
        // positions.
        if (keyMap.get(entry.getKey()) != -1) {
          newNestedColumnPaths.put(keyMap.get(entry.getKey()), entry.getValue());
        }
      }
    }
    // Unlike most copies, this keeps aligned bucket ranges, dynamic filters and transaction
    // descriptor, and it takes the type factory from rexBuilder.
    return new OdpsRelOptTable(context, schema, table, newProjects, newOptPartitions, newPartitionPreds,
                               newSortedColumnPreds, rexBuilder.getTypeFactory(), id,
                               getTableClusteredByInfo(), newDistribution, newCollation, alignedBucketRanges, dynamicFilters, desc, newNestedColumnPaths, newAllColumnPred);
  }

  /**
   * Distinct instances must match on name, on partitions ignoring predicates and on cluster info
   * ignoring predicates. The same instance skips those checks and goes straight to the trait
   * comparison.
   */
  public boolean canMerge(OdpsRelOptTable t2) {
    if (this != t2) {
      if (!this.getName().equals(t2.getName())) {
        return false;
      }
      if (!this.getPartitionsDigest(false).equals(t2.getPartitionsDigest(false))) {
        return false;
      }
      if (!this.getDigestOfClusterWithoutPred().equals(t2.getDigestOfClusterWithoutPred())) {
        return false;
      }
    }

    // When either side's distribution is the RelDistributions.ANY instance, the other side's
    // distribution must equal its own internal distribution. Both being ANY merges at once.
    if (this.distribution == RelDistributions.ANY || t2.distribution == RelDistributions.ANY) {
      if (this.distribution != RelDistributions.ANY) {
        if (!this.distribution.equals(this.getInternalDistribution())) {
          return false;
        }
      } else if (t2.distribution != RelDistributions.ANY) {
        assert (t2 != null);
        if (!t2.distribution.equals(t2.getInternalDistribution())) {
          return false;
        }
      } else {
        return true;
      }
      return true;
    }

    // Inverting the mappings moves traits back to table field indices, so projections in different
    // orders compare correctly. For example, hash on position 0 with projects [3, 0] and on
    // position 1 with [0, 3] both map to field 3.
    Mappings.TargetMapping mapping = this.mapping.inverse();
    RelDistribution dist1 = this.distribution.apply(mapping);
    RelCollation collation1 = RelTraitSetUtil.applyCollation(this.collation, mapping);

    Mappings.TargetMapping mapping2 = t2.mapping.inverse();
    RelDistribution dist2 = t2.distribution.apply(mapping2);
    RelCollation collation2 = RelTraitSetUtil.applyCollation(t2.collation, mapping2);

    // The distributions must be equal, but the collations only need one to satisfy the other, so a
    // longer sort prefix still merges with a shorter one.
    return dist1.equals(dist2) && (collation1.satisfies(collation2) || collation2.satisfies(collation1));
  }

  /**
   * Without qualified partitions, only sorted-predicate keys present on both sides are kept, and
   * differing predicates on a key are ORed. No shared key, or a null map on either side, leaves
   * null. With partitions, they are matched by name without predicates and merged one by one,
   * keeping this table's order; the table-level map stays null in that branch.
   */
  public OdpsRelOptTable mergeSortedColumnPred(OdpsRelOptTable thatTable, RexBuilder rexBuilder) {
    Map<Integer, RexNode> finalSortedColPred = null;
    List<RelOptPartition> mergedPartitions = qualifiedPartitions;
    if (getQualifiedPartitions() == null) {
      if (getTableSortedColumnPred() != null && thatTable.getTableSortedColumnPred() != null) {
        finalSortedColPred = Maps.newHashMap();
        for (Map.Entry<Integer, RexNode> entry : getTableSortedColumnPred().entrySet()) {
          RexNode thatRex = thatTable.getTableSortedColumnPred().get(entry.getKey());
          if (thatRex != null) {
            RexNode newRex = thatRex;
            // 将俩表达式进行 RexUtil.composeDisjunction
            if (!entry.getValue().equals(thatRex)) {
              newRex = RexUtil.composeDisjunction(rexBuilder, Lists.newArrayList(entry.getValue(), thatRex), true);
            }
            finalSortedColPred.put(entry.getKey(), newRex);
          }
        }
        if (finalSortedColPred.isEmpty()) {
          finalSortedColPred = null;
        }
      }
    } else {
      mergedPartitions = Lists.newArrayList();
      Map<String, RelOptPartition> name2Partition = Maps.newHashMap();
      for (RelOptPartition part : thatTable.getQualifiedPartitions()) {
        // A name that occurs twice in the other table's partitions throws rather than letting one
        // silently replace the other.
        RelOptPartition val = name2Partition.put(part.getQualifiedNameWithoutPred(), part);
        if (val != null) {
          String msg = "Duplicate partition detected: " + val;
          LOG.error(msg);
          throw new RuntimeException(msg);
        }
      }

      for (RelOptPartition part : getQualifiedPartitions()) {
        OdpsRelOptPartition thisPart = (OdpsRelOptPartition) part;
        String partName = part.getQualifiedNameWithoutPred();
        RelOptPartition thatPart = name2Partition.get(partName);
        if (thatPart == null) {
          String msg = "Can't find a matching partition to merge: " + partName;
          LOG.error(msg);
          throw new RuntimeException(msg);
        }
        RelOptPartition newPart = thisPart.mergeSortedColumnPredWith(thatPart, rexBuilder);
        mergedPartitions.add(newPart);
        // mark the partition is merged,
        name2Partition.put(partName, null);
      }

      name2Partition.entrySet().stream().forEach(entry -> {
        if (entry.getValue() != null) {
          String msg = "Found a partition that hasn't been merged: " + entry.getKey();
          LOG.error(msg);
          throw new RuntimeException(msg);
        }
      });
    }

    // The merged copy takes the type factory from rexBuilder and keeps this table's traits,
    // aligned ranges, dynamic filters and transaction descriptor.
    OdpsRelOptTable table = new OdpsRelOptTable(
        context,
        schema,
        this.table,
        projects,
        mergedPartitions,
        partitionPreds,
        finalSortedColPred,
        rexBuilder.getTypeFactory(),
        id,
        getTableClusteredByInfo(),
        distribution,
        collation,
        alignedBucketRanges,
        dynamicFilters,
        desc,
        nestedColumnPaths,
        tableAllColumnPred
    );
    return table;
  }

  /**
   * With no transaction descriptor, both stream flags read false and the id reads null.
   */
  public boolean isDeleteStream() {
    return desc == null ? false : desc.isDelete();
  }

  public boolean isUpdateStream() {
    return desc == null ? false : desc.isUpdate();
  }

  public Integer getTransactionDescId() {
    return desc == null ? null : desc.getId();
  }

  /**
   * Requires a primary key constraint marked rely. Output positions are mapped to table fields,
   * and the key holds when they cover every primary key column. With exactly one qualified
   * partition the partition columns are fixed, so covering the non-partition key columns is
   * enough. For example, 4 data columns, 2 partition columns and key {0, 4} reduce to {0}.
   */
  @Override
  public boolean isKey(ImmutableBitSet columns) {
    if (table == null || table.getTableInternal() == null) {
      return false;
    }
    PrimaryKeyConstraint pk = table.getTableInternal().getPrimaryKeyConstraint();
    if (pk == null || !pk.rely()) {
      return false;
    }
    ImmutableBitSet.Builder builder = ImmutableBitSet.builder();
    for (Integer column : columns) {
      builder.set(projects.get(column));
    }
    columns = builder.build();
    ImmutableBitSet primaryKeys = table.getPrimaryKeys();
    if (columns.contains(primaryKeys)) {
      return true;
    }
    if (qualifiedPartitions != null && qualifiedPartitions.size() == 1) {
      TableSchema schema = table.getTableInternal().getSchema();
      int cols = schema.getColumns().size();
      int parts = schema.getPartitionColumns().size();
      return columns.contains(primaryKeys.except(ImmutableBitSet.range(cols, cols + parts)));
    }
    return false;
  }

  /**
   * Identical to this instance except for the dynamic filters, which are the only state replaced.
   */
  public OdpsRelOptTable copyWithDf(List<DynamicFilterConsumer.DynamicFilterData> df) {
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions,
                           partitionPreds, tableSortedColumnPred, typeFactory, id,
                           tableClusteredByInfo, distribution, collation, alignedBucketRanges, df, desc, nestedColumnPaths, tableAllColumnPred);
  }

  /**
   * Replaces only the partition predicates; traits, aligned ranges, dynamic filters and
   * transaction descriptor carry over.
   */
  public OdpsRelOptTable copy(List<RexNode> partitionPreds) {
    return new OdpsRelOptTable(
        context,
        schema,
        table,
        projects,
        qualifiedPartitions,
        partitionPreds,
        tableSortedColumnPred,
        typeFactory,
        id,
        tableClusteredByInfo,
        distribution,
        collation,
        alignedBucketRanges,
        dynamicFilters,
        desc,
        nestedColumnPaths,
        tableAllColumnPred
    );
  }

  /**
   * Replaces only the all-column predicate, as a new instance rather than through
   * setTableAllColumnPred.
   */
  public OdpsRelOptTable copy(RexNode tableAllColumnPred) {
    return new OdpsRelOptTable(
        context,
        schema,
        table,
        projects,
        qualifiedPartitions,
        partitionPreds,
        tableSortedColumnPred,
        typeFactory,
        id,
        tableClusteredByInfo,
        distribution,
        collation,
        alignedBucketRanges,
        dynamicFilters,
        desc,
        nestedColumnPaths,
        tableAllColumnPred
    );
  }
  /**
   * Same state with the given transaction descriptor, which the delete and update stream checks
   * read.
   */
  public RelOptTable asTranscationStream(TransactionDesc desc) {
    return new OdpsRelOptTable(context, schema, table, projects, qualifiedPartitions,
        partitionPreds, tableSortedColumnPred, typeFactory, id,
        tableClusteredByInfo, distribution, collation,
        alignedBucketRanges, dynamicFilters, desc, nestedColumnPaths, tableAllColumnPred);
  }

  /**
   * Changes this instance in place, which also changes its qualified name, unlike copyWithDf.
   */
  public void setDynamicFilters(List<DynamicFilterConsumer.DynamicFilterData> df) {
    this.dynamicFilters = df;
  }

  /**
   * Returns null for unpartitioned tables and when more partitions than the split number are in
   * scope. An unpruned table within the limit has all its partitions converted and batch-loaded.
   */
  public List<RelOptPartition> getPartitionsIfDeliverTrait() {
    if (!table.isPartitioned()) {
      return null;
    }

    int partitionNumLimit = context.getConfig().getTableScanSplitNum();
    List<RelOptPartition> relOptPartitions = getQualifiedPartitions();
    if (relOptPartitions != null) {
      return relOptPartitions.size() <= partitionNumLimit ? relOptPartitions : null;
    }

    List<Partition> innerPartitions = getTable().getPartitions();
    if (innerPartitions.size() <= partitionNumLimit) {
      relOptPartitions = innerPartitions.stream()
          .map(p -> OdpsRelOptUtils.convertRelOptPartition(p, this))
          .collect(Collectors.toList());
      batchLoadPartitions(relOptPartitions.stream().map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
    }
    return relOptPartitions;
  }

  /**
   * Changes this instance in place, which also changes its qualified name and internal projects,
   * unlike copy(RexNode).
   */
  public void setTableAllColumnPred(RexNode node) {
    this.tableAllColumnPred = node;
  }

  /**
   * Unpartitioned tables give "tableId.txId". Partitioned ones give "tableId.txId:" followed by
   * "id.txId," for each partition in scope, with a trailing comma.
   */
  public String getDataVersion() {
    Table t = table.getTableInternal();
    if (!table.isPartitioned()) {
      return t.getTableId() + "." + t.getTxId();
    } else {
      List<Partition> partitions = getQualifiedPartitions() == null
          ? table.getPartitions()
          : getQualifiedPartitions().stream().map(p -> p.getPartition().getInnerPartition()).collect(Collectors.toList());
      batchLoadPartitions(partitions.stream().map(p -> p.getPartitionSpec()).collect(Collectors.toList()));
      // Sorts by spec string so the names sent to getPartitionsByNames come in a fixed order
      // whatever order pruning produced.
      partitions.sort(Comparator.comparing(p -> p.getPartSpecStr()));
      StringBuilder sb = new StringBuilder();
      sb.append(t.getTableId()).append(".").append(t.getTxId()).append(":");
      List<String> partitionSpecs = partitions.stream().map(p -> p.getPartSpecStr()).collect(Collectors.toList());
      for (Partition p : table.getTableInternal().getPartitionsByNames(partitionSpecs)) {
        sb.append(p.getId()).append(".").append(p.getTxId()).append(",");
      }
      return sb.toString();
    }
  }

  /**
   * Passes the partition names straight to the wrapped table.
   */
  public void prefetchPartitionClusters(Iterable<String> partitions) {
    table.prefetchPartitionClusters(partitions);
  }
}
