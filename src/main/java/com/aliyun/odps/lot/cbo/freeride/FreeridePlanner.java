/*
 * Adds a statistics-collection branch to a physical plan for each overwriting table sink it finds.
 * The branch reads the rows written to that table and aggregates per-column statistics over them.
 * FreerideRewriter walks the plan and picks the statistic items from a collect plan, or else takes
 * every item for each non-partition column. It then chains projects, an optional expand, a hash
 * aggregate, a singleton sorted stream, a sorted aggregate, struct and stats-pb projects, a
 * TRANS_COLS table function and a final projection into an ad hoc sink. plan() returns a virtual
 * node that holds the original roots plus these sinks. The sinks are also recorded in the shared
 * OdpsRelContext, keyed to their table sinks.
 */
package com.aliyun.odps.lot.cbo.freeride;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.meta.HboPlan;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.TableSchema;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.type.CompileType2RelDataTypeConverter;
import com.aliyun.odps.lot.cbo.rel.OdpsRelFieldCollation;
import com.aliyun.odps.lot.cbo.rel.RelOptPartition;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalExpand;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalFilter;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalSortedAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableScanFunctionScan;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalTableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalVirtualNode;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rel.odps.ShuffleMode;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.trait.OdpsRelCollations;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.metadata.RelColumnMapping;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the cluster-wide services and types that the nested rewriter needs, so one instance serves
 * a whole plan. The rewriter and its ColStat helpers read these fields through the enclosing
 * instance.
 */
public class FreeridePlanner extends RelVisitor {
  private static final Log LOG = LogFactory.getLog(FreeridePlanner.class);

  /**
   * Cluster the new nodes are created in; getNamedStructOperator, getStatPbOperator and the
   * TRANS_COLS call all pass this same cluster.
   */
  private final RelOptCluster cluster;

  /**
   * Resolves built-in function signatures, which give the return types of ISNULL, LENGTHB,
   * NAMED_STRUCT and the aggregate functions.
   */
  private final FunctionResolver functionResolver;
  private final TypeConversion typeConversion;

  private final OdpsRexBuilder rexBuilder;
  private final RelDataTypeFactory typeFactory;

  /**
   * Nullable BIGINT and BINARY are used as the declared result types of FIELD extractions,
   * _TO_STATS_PB and the first TRANS_COLS operand.
   */
  private final RelDataType stringType;
  private final RelDataType bigintType;
  private final RelDataType binaryType;

  private final CompileType2RelDataTypeConverter compileType2RelDataTypeConverter;

  /**
   * Upper bound on the summed getStatsCost of the column statistics kept for one sink;
   * generateStatValue stops adding statistics once the running total would pass it.
   */
  private final int costLimit;

  /**
   * Everything is read from the OdpsRelContext bound to the cluster, so the planner must be built
   * after that context has been set up.
   */
  public FreeridePlanner(RelOptCluster cluster) {
    this.cluster = cluster;
    OdpsRelContext context = OdpsRelContext.getInstance(cluster);

    this.functionResolver = context.getFunctionResolver();
    this.typeConversion = context.getTypeConversion();

    this.rexBuilder = (OdpsRexBuilder) cluster.getRexBuilder();
    this.typeFactory = cluster.getTypeFactory();

    this.stringType = OdpsRexUtil.createStringType(cluster.getTypeFactory());
    this.bigintType = this.typeFactory.createTypeWithNullability(this.typeFactory.createSqlType(SqlTypeName.BIGINT), true);
    this.binaryType = this.typeFactory.createTypeWithNullability(this.typeFactory.createSqlType(SqlTypeName.BINARY), true);

    this.compileType2RelDataTypeConverter = new CompileType2RelDataTypeConverter(this.typeFactory,
        context.getConfig().isLegacyDecimal(), context.getConfig().capDecimalScale());

    // Read once here, so a change to the config after construction has no effect on this planner.
    costLimit = context.getConfig().getFreerideStatsCostLimit();
  }

  /**
   * Returns root unchanged when no sink qualified. Otherwise it replaces root with a virtual node,
   * so callers must use the returned node rather than the argument.
   */
  public RelNode plan(RelNode root) {
    FreerideRewriter rewriter = new FreerideRewriter();

    Map<RelNode, RelNode> freerideAdhocSinks = rewriter.rewrite(root);

    // When no sink gets a branch, the context is left untouched and no virtual node is built.
    if (freerideAdhocSinks.isEmpty()) {
      return root;
    }
    OdpsRelContext.getInstance(this.cluster).setFreerideAdhocSinks(freerideAdhocSinks);
    List<RelNode> roots = Lists.newArrayList();
    // A VirtualRoot is unwrapped so that the new virtual node holds the original top-level roots
    // side by side with the ad hoc sinks, not nested under another root.
    if (root instanceof VirtualRoot) {
      roots.addAll(root.getInputs());
    } else {
      roots.add(root);
    }
    // The map is a LinkedHashMap, so the ad hoc sinks follow the order in which their table sinks
    // were visited.
    roots.addAll(freerideAdhocSinks.keySet());
    return OdpsPhysicalVirtualNode.create(roots);
  }

  /**
   * Parses a JSON object that maps a column key (one name or a comma-separated list of names) to a
   * comma-separated string of item names. For example, {"a":"min,MAX,min"} gives a -> [MIN, MAX].
   * Insertion order is kept. On a malformed document the error is logged and the entries parsed so
   * far are returned, which may be none.
   */
  public static Map<String, List<ColumnStatRef.ColumnStatItem>> parseUserDefinedAllowedItems(String statStr) {
    Map<String, List<ColumnStatRef.ColumnStatItem>> ret = Maps.newLinkedHashMap();
    try {
      Gson gson = new Gson();
      JsonObject js = gson.fromJson(statStr, JsonObject.class);
      for (Map.Entry<String, JsonElement> entry : js.entrySet()) {
        String colName = entry.getKey();
        // StringUtils.split drops empty tokens, so "min,,max" yields two items. A value that is
        // not a JSON primitive makes getAsString throw, which ends parsing at the outer catch.
        String[] items = StringUtils.split(entry.getValue().getAsString(), ",");
        Set<String> itemSet = new HashSet<>();
        List<ColumnStatRef.ColumnStatItem> stats = new ArrayList<>();
        for (String item : items) {
          if (item == null || item.isEmpty()) {
            continue;
          }
          // Item names are matched case-insensitively by upper-casing them before the enum lookup.
          // The set removes repeats, so each item is collected once per column.
          item = item.toUpperCase();
          if (itemSet.add(item)) {
            try {
              // An unknown item name makes valueOf throw. Only that item is logged and skipped;
              // the rest of the column's list is kept.
              stats.add(ColumnStatRef.ColumnStatItem.valueOf(item));
            } catch (Exception ex) {
              LOG.error(ex.fillInStackTrace());
            }
          }
        }
        // A column whose items were all invalid is still stored, with an empty list;
        // getValidColStat later turns it into no statistic at all.
        ret.put(colName, stats);
      }
    } catch (Exception ex) {
      // Failures outside a single item, such as invalid JSON or a null input, are logged rather
      // than thrown, so a bad plan string only disables statistics instead of failing compilation.
      LOG.error(ex.fillInStackTrace());
    }
    return ret;
  }

  /**
   * Inner class so it can use the enclosing planner's builders, types, resolver and cost limit.
   * Its visit replaces normal traversal under each table sink and records one ad hoc sink per
   * qualifying sink.
   */
  class FreerideRewriter extends RelVisitor {
    /**
     * Maps each generated ad hoc sink to the table sink whose input it reads; plan() uses the keys
     * and stores the whole map in the context.
     */
    private Map<RelNode, RelNode> freerideAdhocSinks = Maps.newLinkedHashMap();

    /**
     * Returns the collected map. That map is empty when no overwriting table sink qualified, or
     * when the root is a VirtualRoot with several inputs, since such a plan is not traversed at
     * all.
     */
    public Map<RelNode, RelNode> rewrite(RelNode root) {
      // RelVisitor.go calls visit with a null parent. A root that is itself a table sink therefore
      // reaches the sink branch only when its input is visited with it as parent.
      if (!(root instanceof VirtualRoot) || root.getInputs().size() == 1) {
        go(root);
      }
      return this.freerideAdhocSinks;
    }

    /**
     * Called for every node with its parent. When the parent is a table sink, node is the sink's
     * input, the rows being written. The branch built here reads that same input, so it shares the
     * computation instead of rereading the table. Nodes below a table sink are not visited
     * further, so a nested sink gets no branch of its own.
     */
    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      if (!(parent instanceof OdpsPhysicalTableSink)) {
        super.visit(node, ordinal, parent);
        return;
      }
      // The branch reads only input 0, which holds the written rows; a sink with more inputs would
      // break that.
      assert parent.getInputs().size() == 1;
      OdpsPhysicalTableSink tableSink = (OdpsPhysicalTableSink) parent;
      // Only overwriting sinks are handled. The collected statistics describe the whole written
      // table or partition, which an append would not replace.
      if(!tableSink.isOverwrite()) {
        return;
      }

      // May be null when neither the config nor the meta service gives a plan; generateStatValue
      // then falls back to every item for each non-partition column.
      String statsColectPlan = getStatsColectPlan(tableSink);
      OdpsRelOptTable relTable = (OdpsRelOptTable) parent.getTable();
      RelOptPartition relPartition = tableSink.getPartition();

      OdpsRelContext odpsRelContext = OdpsRelContext.getInstance(node.getCluster());
      // Granularity "partition" (the default) groups statistics by dynamic partition values.
      // "table" ignores dynamic partitions. "both" produces per-partition rows plus an all-rows
      // row through the expand step.
      String freerideGranularity = odpsRelContext.getConfig().get("odps.optimizer.stat.collect.granularity", "partition");

      // Statistics are chosen, filtered by column type, ordered by cost and cut at costLimit
      // before any node is built, so an empty result leaves the plan as it was.
      List<ColStat> colStats = generateStatValue(generateSchema(relTable.getTable()), statsColectPlan, relPartition);
      if (colStats.isEmpty()) {
        return;
      }

      // Sampling is added before generateTarget so that the dynamic partition references are built
      // against the row type the later projections actually read; a filter keeps its input's row
      // type.
      node = attachSample(node);
      // The static target holds literals only: project, table and static partition name/value
      // pairs. The dynamic target holds name literals paired with references to the dynamic
      // partition columns.
      Pair<List<RexNode>, List<RexNode>> target = generateTarget(relTable, relPartition, node);
      List<RexNode> staticTarget = target.left;
      List<RexNode> dynamicTarget = Lists.newArrayList();
      // With "table" granularity the dynamic list stays empty, so the aggregates have no group
      // keys and produce one row per written table.
      if (!"table".equals(freerideGranularity)) {
        dynamicTarget = target.right;
      }

      // project multi-column stat expressions up front
      RelNode corrPrj = generateProjectIfCorrelativeColumnStat(node, colStats);

      // The last argument tells each ColStat whether its expression was already projected by
      // generateProjectIfCorrelativeColumnStat; if so, it must reference that output field rather
      // than repeat the expression.
      node = generateProjectForAggregate(corrPrj, dynamicTarget, colStats, corrPrj != node);
      int dynamicTargetSize = dynamicTarget.size();
      int totalTargetSize = staticTarget.size() + dynamicTargetSize;
      // An expand is only meaningful with at least one group key; createExpandProjects asserts a
      // non-empty group list, so the size check guards it.
      boolean isExpandRequired = "both".equals(freerideGranularity) && dynamicTargetSize > 0;
      if (isExpandRequired) {
        node = generateExpand(node, dynamicTargetSize);
      }
      // Both aggregate halves are built before either is placed. The key is the split aggregate
      // and the value is its input, and the two halves are put into the tree separately around the
      // streamline.
      Pair<AbstractAggregate, AbstractAggregate> aggs = generateAggregate(node, dynamicTargetSize, colStats, isExpandRequired);
      // Placed directly over the projected or expanded rows, the hash aggregate is the half that
      // pre-aggregates before the data is sent to one place.
      node = (OdpsPhysicalHashAggregate.create(aggs.getValue()));

      // After the aggregate, the grouping id becomes a group-key field that follows the dynamic
      // partition fields, so every later step must count it among the leading key fields.
      if (isExpandRequired) {
        dynamicTargetSize += 1;
        totalTargetSize += 1;
      }

      node = generateStreamline(node, dynamicTargetSize); // split gby partial, final
      // The split aggregate is re-parented onto the streamline read so it consumes the sorted,
      // single-stream rows.
      node = (OdpsPhysicalSortedAggregate.create(aggs.getKey().copy(node)));
      // Builds one struct per column statistic from its aggregate outputs. The next step needs
      // these structs in colStats order to name and encode each one.
      node = convertStructProject(node, dynamicTargetSize, colStats);
      // Prepends the static target literals. From here on the leading key fields number
      // totalTargetSize, followed by one struct per column statistic.
      node = convertToStatPbProject(node, staticTarget, dynamicTargetSize, colStats);
      // udtf
      node = convertToStatRows(node, totalTargetSize);
      // Turns the single stat struct into named col_id and col_stat output columns; the ad hoc
      // sink below depends on these being the last two fields.
      node = convertToFormatedProject(node, totalTargetSize, isExpandRequired);
      node = generateAdhocSink(node, totalTargetSize, isExpandRequired);
      // The key is the ad hoc sink, which plan() adds as an extra root; the value is the table
      // sink whose written rows it measures.
      this.freerideAdhocSinks.put(node, parent);
    }

    /**
     * Duplicates each input row once per grouping set: the full set of dynamic partition fields,
     * and the empty set. The empty set yields an all-partitions total.
     */
    private RelNode generateExpand(RelNode node, int dynamicTargetSize) {
      RelOptCluster cluster = node.getCluster();
      // The group keys are the first dynamicTargetSize fields, because generateProjectForAggregate
      // places the dynamic target at the front of its output.
      ImmutableBitSet groupSet = ImmutableBitSet.range(dynamicTargetSize);
      // Two grouping sets. For example, with fields 0..1 as keys, the first copy keeps both values
      // and the second copy nulls them.
      ImmutableList<ImmutableBitSet> groupSets = ImmutableList.of(groupSet, ImmutableBitSet.of());
      RelDataType expandRowType = buildExpandRowType(cluster.getTypeFactory(), node.getRowType(), groupSet);
      List<List<RexNode>> expandProjects = createExpandProjects(cluster.getRexBuilder(),
          node.getRowType(),
          expandRowType,
          groupSet,
          groupSets);
      // The last argument is the index of the appended grouping-id field, which equals the input
      // field count because the field is added at the end.
      return OdpsPhysicalExpand.create(node, expandProjects, expandRowType, node.getRowType().getFieldCount());
    }

    /**
     * Builds one projection list per grouping set. Key fields outside the set become typed NULL
     * literals, all other fields pass through unchanged, and a BIGINT grouping id is appended.
     */
    List<List<RexNode>> createExpandProjects(RexBuilder rexBuilder,
                                                    RelDataType inputType,
                                                    RelDataType outputType,
                                                    ImmutableBitSet groupSet,
                                                    ImmutableList<ImmutableBitSet> groupSets) {
      final List<Integer> fullGroupList = groupSet.asList();
      assert !groupSets.isEmpty() && !fullGroupList.isEmpty();

      // The output has exactly one more field than the input, the grouping id added by
      // buildExpandRowType.
      final int fieldCount = inputType.getFieldCount() + 1;
      assert fieldCount == outputType.getFieldCount();

      List<List<RexNode>> expandProjects = groupSets.stream().map(subGroupSet -> {
        List<Integer> subGroup = subGroupSet.asList();
        List<RexNode> projects = new ArrayList<>();
        for (int i = 0; i < inputType.getFieldCount(); i++) {
          // Fields that are not group keys always pass through. A group key passes through only
          // when it belongs to the current subset; otherwise it is nulled, which is why
          // buildExpandRowType makes key types nullable.
          boolean shouldOutputValue = subGroup.contains(i) || !fullGroupList.contains(i);
          RelDataType resultType = inputType.getFieldList().get(i).getType();
          RexNode project = shouldOutputValue ? rexBuilder.makeInputRef(resultType, i) : rexBuilder.makeNullLiteral(resultType);
          projects.add(project);
        }

        // put Expand ID
        long expandId = genExpandId(groupSet, subGroupSet);
        // Each grouping set gets a distinct literal id, so the later aggregate can group on it and
        // keep the per-partition and total rows apart.
        RexLiteral expandIdField = rexBuilder.makeBigintLiteral(BigDecimal.valueOf(expandId));
        projects.add(expandIdField);
        return projects;
      }).collect(Collectors.toList());
      return expandProjects;
    }

    /**
     * Sets one bit per key field of the full set that is absent from the subset. The first key
     * maps to the highest bit. With two keys, the full set gives 0 and the empty set gives binary
     * 11, which is 3.
     */
    private long genExpandId(ImmutableBitSet fullGroupSet, ImmutableBitSet groupSet) {
      long v = 0;
      // Starts at the highest bit for the key count; for 3 keys, x = 4 and then shifts to 2 and 1.
      // The function relies on a non-empty full set, which createExpandProjects asserts.
      long x = 1L << (fullGroupSet.cardinality() - 1);
      assert fullGroupSet.contains(groupSet);
      // ImmutableBitSet iterates in ascending order, so the bit order follows field order.
      for (Integer i : fullGroupSet) {
        if(!groupSet.get(i)) {
          v |= x;
        }
        x >>= 1;
      }
      return v;
    }

    /**
     * Copies the input row type with key fields made nullable, because expand rows null them, and
     * appends a non-null BIGINT grouping-id field.
     */
    private RelDataType buildExpandRowType(RelDataTypeFactory typeFactory, RelDataType inputType,
                                           ImmutableBitSet groupSet) {
      List<RelDataType> typeList = new ArrayList<>();
      for (int i = 0; i < inputType.getFieldList().size(); i++) {
        RelDataType type = inputType.getFieldList().get(i).getType();
        // Only key fields change nullability; the other fields keep their types exactly, since
        // they pass through unchanged.
        typeList.add(groupSet.get(i) ? typeFactory.createTypeWithNullability(type, true) : type);
      }
      List<String> fieldNameList = new ArrayList<>(inputType.getFieldNames());
      Set<String> allFieldNames = new HashSet<>(fieldNameList);

      typeList.add(typeFactory.createTypeWithNullability(
          typeFactory.createSqlType(SqlTypeName.BIGINT),
          false));
      // The name gets a numeric suffix only when it collides with an existing field name.
      fieldNameList.add(buildUniqueFieldName(allFieldNames, "$groupingid"));
      return typeFactory.createStructType(typeList, fieldNameList);
    }

    /**
     * Returns the first free name among the base, base_0, base_1 and so on, and records it so that
     * later calls with the same set avoid it too. For example, with "$groupingid" taken, the
     * result is "$groupingid_0".
     */
    private String buildUniqueFieldName(Set<String> allFieldNames, String toAddFieldName) {
      String name = toAddFieldName;
      int i = 0;
      while (allFieldNames.contains(name)) {
        name = toAddFieldName + "_" + i;
        i++;
      }
      allFieldNames.add(name);
      return name;
    }

    /**
     * A multi-column statistic is an expression (_TO_STATS_PB of a NAMED_STRUCT), not a plain
     * reference. When one exists, every statistic's expression is projected first, one field per
     * ColStat in colStats order. Field i then holds statistic i, matching the inputRefIndex values
     * set in generateStatValue.
     */
    private RelNode generateProjectIfCorrelativeColumnStat(RelNode node, List<ColStat> colStats) {
      // When every statistic is a plain column reference, the input is returned as is and the
      // caller sees corrPrj == node, so ColStat keeps using its original reference.
      if (colStats.stream().anyMatch(c -> !(c.colRef instanceof RexInputRef))) {
        List<RexNode> projects = Lists.newArrayList();
        List<String> names = Lists.newArrayList();
        for (int i = 0; i < colStats.size(); i++) {
          projects.add(colStats.get(i).colRef);
        }
        for (int i = 0; i < projects.size(); i++) {
          names.add("__freeride_correlative_project_" + i);
        }
        // The project outputs only the statistic expressions. Later steps therefore cannot
        // reference the input's other columns directly; dynamic partition references are built
        // before this and applied on top of this project.
        return OdpsPhysicalProject.create(node, projects, names);
      }
      return node;
    }

    /**
     * Maps each field name of the table, partition columns included, to its field index, its
     * column id and its relational type. Lookups by name are exact, so sort() lower-cases plan
     * keys before matching.
     */
    private Map<String, Triple<Integer, String, RelDataType>> generateSchema(OdpsTable table) {
      Map<String, Triple<Integer, String, RelDataType>> schema = Maps.newHashMap();
      Table tbl = table.getTableInternal();
      // Covers every data type the table reports; getColId serves the indices beyond the ordinary
      // columns from the partition columns.
      for (int i = 0; i < table.getDataTypes().length; i++) {
        schema.put(table.getFieldName(i), Triple.of(i, getColId(tbl, i), table.getDataType(i)));
      }
      return schema;
    }

    /**
     * Field indices run through the ordinary columns first and then the partition columns. For
     * example, with 3 ordinary columns, i = 4 is partition column 1.
     */
    private String getColId(Table tbl,  int i) {
      TableSchema schema = tbl.getSchema();
      if (i < schema.getColumns().size()) {
        return schema.getColumns().get(i).getId();
      }
      // Assumes i is below the total column count; generateSchema only passes indices from the
      // table's data types.
      return schema.getPartitionColumns().get(i - schema.getColumns().size()).getId();
    }

    /**
     * Keeps the target key fields and splits the last field, a struct with col_id and col_stat,
     * into a string column and a binary column.
     */
    private RelNode convertToFormatedProject(RelNode node, int target, boolean isExpandRequired) {
      List<RexNode> projects = Lists.newArrayList();
      for (int i = 0; i < target; i++) {
        projects.add(rexBuilder.makeInputRef(node, i));
      }
      // After convertToStatRows, the stat struct is the only field after the key fields, so the
      // last index always addresses it.
      RexNode statCol = rexBuilder.makeInputRef(node, node.getRowType().getFieldCount() - 1);
      // FIELD is declared with a fixed result type, string for col_id and binary for col_stat,
      // matching the types the struct was built from in generateToStatPbProject.
      projects.add(rexBuilder.makeCall(
          OdpsSqlFunction.create("", "FIELD", true, ImmutableMap.of(),
          stringType,
          Lists.newArrayList(statCol.getType()),
          node.getCluster()),
          statCol, rexBuilder.makeLiteral("col_id", stringType, false)));
      projects.add(rexBuilder.makeCall(
          OdpsSqlFunction.create("", "FIELD", true, ImmutableMap.of(),
              binaryType,
              Lists.newArrayList(statCol.getType()),
              node.getCluster()),
          statCol, rexBuilder.makeLiteral("col_stat", stringType, false)));

      List<String> names = Lists.newArrayList();
      names.add("project");
      names.add("table");
      // The target begins with project and table, followed by name/value pairs; integer division
      // drops the odd grouping-id field. For example, target 7 with expand gives (7-2)/2 = 2
      // partition pairs plus groupingid.
      for (int i = 0; i < (target - 2) / 2; i++) {
        names.add("pt_name_" + i);
        names.add("pt_value_" + i);
      }
      // The grouping id is the last key field, because the key order is static literals, then
      // dynamic pairs, then the grouping id appended by the expand.
      if (isExpandRequired) {
        names.add("groupingid");
      }
      names.add("col_id");
      names.add("col_stat");

      // Checks that the partition pair count derived from target matches the fields actually
      // projected; an uneven target without the expand would fail here.
      assert projects.size() == names.size();
      return OdpsPhysicalProject.create(node, projects, names);
    }

    /**
     * The static list always starts with the project and table name literals, so even a table
     * without partitions has two target fields.
     */
    private Pair<List<RexNode>, List<RexNode>> generateTarget(OdpsRelOptTable relTable, RelOptPartition relPartition, RelNode node) {
      List<RexNode> staticTarget = Lists.newArrayList();
      // Literals are made non-nullable.
      staticTarget.add(rexBuilder.makeLiteral(relTable.getTable().getProject(), stringType, false));
      staticTarget.add(rexBuilder.makeLiteral(relTable.getTable().getName(), stringType, false));
      // The dynamic references are resolved against node's row type, so node must still end with
      // the dynamic partition columns in spec order.
      Pair<List<RexNode>, List<RexNode>> spec = getPartitionSpec(cluster.getRexBuilder(), relPartition, node.getRowType());
      staticTarget.addAll(spec.left);
      return Pair.of(staticTarget, spec.right);
    }

    /**
     * Names the sink's columns with a double-underscore prefix. The layout mirrors
     * convertToFormatedProject: key fields first, then col_id and col_stat last.
     */
    private RelNode generateAdhocSink(RelNode node, int target, boolean isExpandRequired) {
      List<Pair<RexNode, String>> fields = Lists.newArrayList();
      // Target is at least 2 (project and table), and it is odd exactly when an extra grouping-id
      // field follows the partition pairs.
      assert target >= 2 && target % 2 == (isExpandRequired ? 1 : 0);
      fields.add(Pair.of(rexBuilder.makeInputRef(node, 0), "__project"));
      fields.add(Pair.of(rexBuilder.makeInputRef(node, 1), "__table"));
      for (int i = 0; i < (target - 2) / 2; i++) {
        fields.add(Pair.of(rexBuilder.makeInputRef(node, 2 + i * 2), "__pt_name_" + i));
        fields.add(Pair.of(rexBuilder.makeInputRef(node, 2 + i * 2 + 1), "__pt_value_" + i));
      }
      if (isExpandRequired) {
        // With the expand, the fields are target keys plus col_id and col_stat, so fieldCount - 3
        // is index target - 1, the grouping id.
        fields.add(Pair.of(rexBuilder.makeInputRef(node, node.getRowType().getFieldCount() - 3), "__groupingid"));
      }
      // other freeride column
      fields.add(Pair.of(rexBuilder.makeInputRef(node, node.getRowType().getFieldCount() - 2), "__col_id"));
      // Both stat columns are taken by position from the end, so the node must end with col_id and
      // then col_stat.
      fields.add(Pair.of(rexBuilder.makeInputRef(node, node.getRowType().getFieldCount() - 1), "__col_stat"));
      return OdpsPhysicalAdhocSink.create(node.getTraitSet(), node, fields, "");
    }

    // turns the per-column stat structs into rows via TRANS_COLS
    private RelNode convertToStatRows(RelNode node, int target) {
      // The table function's output columns are named with this prefix and a running index,
      // starting at 0 for the leading BIGINT column.
      String APPLY_COLUMN_PREFIX = "__tf_0_";
      int indexOfField = 0;
      List<String> names = Lists.newArrayList();
      List<RelDataType> fields = Lists.newArrayList();
      // The first output column is BIGINT, matching the BIGINT literal passed as the first
      // operand; the projection after the scan drops it.
      names.add(APPLY_COLUMN_PREFIX + indexOfField++);
      fields.add(bigintType);
      // The output repeats each of the first target input field types, so every produced row
      // carries the full key.
      for (int i = 0; i < target; i++) {
        names.add(APPLY_COLUMN_PREFIX + indexOfField++);
        fields.add(node.getRowType().getFieldList().get(i).getType());
      }
      // A single stat column is typed like the first stat struct. This relies on every ColStat's
      // struct having the same shape, which generateToStatPbProject builds as col_id string plus
      // col_stat binary.
      names.add(APPLY_COLUMN_PREFIX + indexOfField++);
      fields.add(node.getRowType().getFieldList().get(target).getType());

      RelDataType returnType = typeFactory.createStructType(fields, names);

      List<RelDataType> operandTypes = Lists.newArrayList();
      List<RexNode> operands = Lists.newArrayList();

      operandTypes.add(bigintType);
      // The first operand tells TRANS_COLS how many leading fields are keys to copy; every field
      // after them is a stat struct.
      operands.add(rexBuilder.makeLiteral(target, bigintType, false));
      for (int i = 0; i < node.getRowType().getFieldCount(); i++) {
        RexNode operand = rexBuilder.makeInputRef(node, i);
        operandTypes.add(operand.getType());
        operands.add(operand);
      }

      // The call is wrapped as an apply function with no extra arguments and carries the struct
      // return type, which becomes the row type of the table-function scan below.
      final RexNode transCols = rexBuilder.makeCall(returnType,
          OdpsSqlFunction.createWrapApplySqlFunction(
              Lists.newArrayList(
                  rexBuilder.makeCall(
                      OdpsSqlFunction.create("", "TRANS_COLS", true, ImmutableMap.<String, String>builder()
                              .put("7761796e652e77757740616c69626162612d696e632e636f6d", "false")
                              .put("68616e6665692e686640616c69626162612d696e632e636f6d", "false")
                              .build(),
                          returnType,
                          operandTypes,
                          cluster),
                      operands))),
          ImmutableList.of()
      );

      // Each input field is given a mapping from input 0 at the same ordinal, marked as not
      // derived.
      Set<RelColumnMapping> columnMappings = Sets.newLinkedHashSet();
      for (int i = 0; i < node.getRowType().getFieldCount() ; i++) {
        columnMappings.add(new RelColumnMapping(i, 0, i, false));
      }
      // The scan applies the table function to each row of node. For example, with 4 key fields
      // and 3 stat structs, one input row gives 3 output rows that each hold the 4 keys and one
      // struct.
      node = OdpsPhysicalTableScanFunctionScan.create(
          cluster,
          node.getTraitSet(),
          node,
          false,
          transCols,
          null,
          transCols.getType(),
          columnMappings
      );

      List<RexNode> projects = Lists.newArrayList();
      names = Lists.newArrayList();
      // Starts at 1 to drop the leading BIGINT column, leaving the target keys followed by the
      // single stat struct that convertToFormatedProject expects last.
      for (int i = 1; i < node.getRowType().getFieldCount(); i++) {
        projects.add(rexBuilder.makeInputRef(node, i));
        names.add("__freeride_trans_project_" + i);
      }

      return OdpsPhysicalProject.create(node, projects, names);
    }

    /**
     * Prepends the static target literals to the aggregate's group keys. It then replaces each
     * column's stat struct with a struct of its column id and its _TO_STATS_PB encoding, one
     * output field per ColStat.
     */
    private RelNode convertToStatPbProject(RelNode node, List<RexNode> staticTarget, int target, List<ColStat> colStats) {
      List<RexNode> projects = Lists.newArrayList();
      // The literals are constant, so they are added only now, after aggregation, instead of being
      // carried through the shuffle.
      for (int i = 0; i < staticTarget.size(); i++) {
        projects.add(staticTarget.get(i));
      }
      for (int i = 0; i < target; i++) {
        projects.add(rexBuilder.makeInputRef(node, i));
      }
      // The structs from convertStructProject start right after the group keys, at index target.
      int startIndexOfStatPb = target;
      for (int i = 0; i < colStats.size(); i++) {
        // Each ColStat reads exactly one struct and returns the next index, so the order of
        // colStats must match the order used in convertStructProject.
        startIndexOfStatPb = colStats.get(i).generateToStatPbProject(node, projects, startIndexOfStatPb);
      }
      List<String> names = Lists.newArrayList();
      for (int i = 0; i < projects.size(); i++) {
        names.add("__freeride_statpb_col_" + i);
      }
      return OdpsPhysicalProject.create(node, projects, names);
    }

    /**
     * Keeps the group keys and builds one NAMED_STRUCT per ColStat from its consecutive aggregate
     * outputs, turning flat aggregate columns into one value per column statistic.
     */
    private RelNode convertStructProject(RelNode node, int target, List<ColStat> colStats) {
      List<RexNode> projects = Lists.newArrayList();
      for (int i = 0; i < target; i++) {
        projects.add(rexBuilder.makeInputRef(node, i));
      }
      // The aggregate emits group keys first and then its calls in the order they were added, so
      // the first call's output is at index target.
      int startIndexOfStructProject = target;
      for (int i = 0; i < colStats.size(); i++) {
        // Each ColStat consumes one aggregate output per item and returns where the next one
        // begins. For example, with target 2, a first ColStat with 3 items reads 2..4 and the next
        // starts at 5.
        startIndexOfStructProject = colStats.get(i).generateStructProject(node, projects, startIndexOfStructProject);
      }
      List<String> names = Lists.newArrayList();
      for (int i = 0; i < projects.size(); i++) {
        names.add("__freeride_struct_col_" + i);
      }
      return OdpsPhysicalProject.create(node, projects, names);
    }

    /**
     * Sends every partially aggregated row to a single consumer, sorted on the leading target key
     * fields, which is the input the sorted final aggregate requires.
     */
    private RelNode generateStreamline(RelNode node, int target) {
      ImmutableBitSet groupSet = ImmutableBitSet.range(target);
      RelCollation collation = getCollation(groupSet);
      // The -1 arguments are passed unchanged to both halves so that write and read agree.
      node = OdpsPhysicalStreamlineWrite.create(node, OdpsRelDistributions.SINGLETON, collation, -1, ShuffleMode.DEFAULT);
      // The read copies the write's distribution and collation, so both ends of the exchange
      // describe the same layout.
      return OdpsPhysicalStreamlineRead.create(node,
          ((OdpsPhysicalStreamlineWrite) node).getDistribution(),
          ((OdpsPhysicalStreamlineWrite) node).getCollation(),
          -1,
          ShuffleMode.DEFAULT);
    }

    /**
     * Collects the aggregate calls of every ColStat in colStats order, so later steps can read
     * their outputs consecutively. The pair holds the split aggregate and its input.
     */
    private Pair<AbstractAggregate, AbstractAggregate> generateAggregate(RelNode node, int target, List<ColStat> colStats, Boolean isExpandRequired) {
      List<AggregateCall> aggCalls = Lists.newArrayList();
      for (ColStat colStat : colStats) {
        // Each ColStat records where its calls start and uses target as the group count when
        // building each call.
        colStat.generateAggregate(node, aggCalls, target);
      }
      ImmutableBitSet groupSet;
      // With the expand, the grouping id, which is the last field of the expand output, is also a
      // key, so the per-partition and total rows aggregate separately.
      if (isExpandRequired) {
        groupSet = ImmutableBitSet.range(target).union(ImmutableBitSet.of(node.getRowType().getFieldCount() - 1));
      } else {
        groupSet = ImmutableBitSet.range(target);
      }
      // split() produces an aggregate whose input is another aggregate; visit places the two at
      // different points around the streamline.
      AbstractAggregate split = AbstractAggregate.create(FreeridePlanner.this.cluster.traitSet(), node,
          groupSet, aggCalls).split();
      // The cast assumes split() returns an aggregate directly over another aggregate.
      return Pair.of(split, (AbstractAggregate) split.getInput());
    }

    /**
     * Produces the aggregate's input: the dynamic target first (so group keys sit at range(size)),
     * then each ColStat's column and the derived values its aggregates need.
     */
    private RelNode generateProjectForAggregate(RelNode node, List<RexNode> target, List<ColStat> colStats, boolean hasCorrPrj) {
      List<RexNode> projects = Lists.newArrayList();
      List<String> names = Lists.newArrayList();
      // Dynamic partition name literals and value references come first, in pairs, in spec order.
      for (int i = 0; i < target.size(); i++) {
        projects.add(target.get(i));
      }
      // Each ColStat appends to the same list and records the argument index of every item, so
      // these indices are positions in this project's output.
      for (int i = 0; i < colStats.size(); i++) {
        colStats.get(i).generateProjectForAggregate(projects, hasCorrPrj);
      }
      for (int i = 0; i < projects.size(); i++) {
        names.add("__freeride_aggr_project_" + i);
      }
      return OdpsPhysicalProject.create(node, projects, names);
    }

    /**
     * One statistic request: a column or column set plus its items, with the positions it takes in
     * each generated node. The positions are filled in pipeline order, so its generate methods
     * must run in the order visit calls them.
     */
    class ColStat {
      /**
       * Field index into the correlative project. generateStatValue resets it to the ColStat's
       * position after sorting by cost, matching the order of that project's fields.
       */
      int inputRefIndex;
      /**
       * Either a plain input reference to a table column, or, for a multi-column statistic, an
       * encoded NAMED_STRUCT of the columns.
       */
      RexNode colRef;
      /**
       * Column id of a single column, or the ids of a multi-column statistic joined with commas,
       * in field order.
       */
      String id;
      ColumnStatRef.ColumnStatItem[] items;
      /**
       * For each item, the field of the aggregate-input project that its aggregate reads; set by
       * generateProjectForAggregate and used by generateAggregate.
       */
      int[] argIndexOfProjectForAggregate;

      // for struct
      int startIndexOfHashAggregateCall = -1;
      /**
       * The aggregate function built for each item, in the same order as items.
       */
      OdpsSqlAggFunction[] aggFuncs;
      /**
       * Index of this statistic's first aggregate output in the struct project's input, set by
       * generateStructProject.
       */
      int startIndexOfStatItem = -1;

      /**
       * Requires at least one item; generateStatValue only builds a ColStat after getValidColStat
       * returned a non-empty array.
       */
      public ColStat(int index, RexNode col, String id, ColumnStatRef.ColumnStatItem[] items) {
        assert items != null && items.length > 0;
        this.inputRefIndex = index;
        this.colRef = col;
        this.id = id;
        this.items = items;
      }

      /**
       * Sums fixed weights per item. For example, [MIN, NDV, TOPK] costs 1 + 3 + 7 = 11. Items
       * with no case cost nothing. The cost orders statistics and decides which fit under
       * costLimit.
       */
      public int getStatsCost() {
        int cost = 0;
        for (ColumnStatRef.ColumnStatItem statItem : items) {
          switch (statItem) {
            case NULLS:
            case MIN:
            case MAX:
            case MAX_COL_LEN:
            case AVG_COL_LEN:
              cost += 1;
              break;
            case NDV:
              cost += 3;
              break;
            case TOPK:
              cost += 7;
              break;
            case HISTOGRAM:
              cost += 10;
              break;
            default:
              break;
          }
        }
        return cost;
      }

      /**
       * Appends the column, or its correlative-project reference, and then one derived field for
       * each item whose aggregate needs a transformed input. For example, after two dynamic
       * fields, items [NULLS, MIN, MAX_COL_LEN] give fields 2 = column, 3 = null flag, 4 = length,
       * with arg indices [3, 2, 4].
       */
      public void generateProjectForAggregate(List<RexNode> projects, boolean hasCorrPrj) {
        this.argIndexOfProjectForAggregate = new int[items.length];
        // When the correlative project exists, colRef was already computed there, so a reference
        // to field inputRefIndex replaces it. Repeating a multi-column expression here would not
        // resolve against that project's output.
        RexNode col = hasCorrPrj ?
            rexBuilder.makeInputRef(this.colRef.getType(), this.inputRefIndex) : this.colRef;
        projects.add(col);
        List<Type> colArgTypes = Lists.newArrayList(ConvertUtils.convertRelDataType2CompileType(col.getType()));
        // Items whose aggregate takes the raw column point at this single copy instead of
        // projecting it again.
        int indexOfColSelf = projects.size() - 1;
        for (int i = 0; i < items.length; i++) {
          ColumnStatRef.ColumnStatItem item = items[i];
          switch (item) {
            case NULLS:
              // ISNULL is resolved first only to get its return type. The IF then yields 1 for a
              // null and NULL otherwise, so a COUNT over it counts the null values.
              ResolvedFunctionSignature sig = getResolvedFunctionSignature("", "ISNULL", colArgTypes, FunctionCategory.SCALAR);
              RexNode isNullCall = rexBuilder.makeCall(
                  OdpsSqlFunction.create("", "ISNULL", true, ImmutableMap.of(),
                      ReturnTypes.explicit(compileType2RelDataTypeConverter.relDataType(sig.getReturnType())),
                  Lists.newArrayList(col.getType()),
                  cluster), col);
              List<RexNode> argOfIf = Lists.newArrayList(isNullCall);
              argOfIf.add(rexBuilder.makeLiteral(1, typeFactory.createSqlType(SqlTypeName.BIGINT), false));
              argOfIf.add(rexBuilder.makeNullLiteral(SqlTypeName.BIGINT));
              projects.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.IF, argOfIf));
              this.argIndexOfProjectForAggregate[i] = projects.size() - 1;
              break;
            // MAX over the byte length gives the longest value in bytes.
            case MAX_COL_LEN:
              sig = getResolvedFunctionSignature("", "LENGTHB", colArgTypes, FunctionCategory.SCALAR);
              projects.add(rexBuilder.makeCall(
                  compileType2RelDataTypeConverter.relDataType(sig.getReturnType()),
                  OdpsSqlStdOperatorTable.LENGTHB, Lists.newArrayList(col)));
              this.argIndexOfProjectForAggregate[i] = projects.size() - 1;
              break;
            // The byte length is converted to double before AVG; generateStructProject turns the
            // average back into BIGINT.
            case AVG_COL_LEN:
              sig = getResolvedFunctionSignature("", "LENGTHB", colArgTypes, FunctionCategory.SCALAR);
              RexNode lengthb = rexBuilder.makeCall(
                  compileType2RelDataTypeConverter.relDataType(sig.getReturnType()),
                  OdpsSqlStdOperatorTable.LENGTHB, Lists.newArrayList(col));
              projects.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.TODOUBLE, lengthb));
              this.argIndexOfProjectForAggregate[i] = projects.size() - 1;
              break;
            case MIN:
            case MAX:
            case HISTOGRAM:
            case TOPK:
            case NDV:
            default:
              // MIN, MAX, NDV, TOPK and any other item aggregate the column directly.
              this.argIndexOfProjectForAggregate[i] = indexOfColSelf;
              break;
          }
        }
      }

      /**
       * Appends one aggregate call per item, in items order, reading the argument fields recorded
       * by generateProjectForAggregate. The position of the first call is recorded so that outputs
       * can be located after aggregation.
       */
      public void generateAggregate(RelNode input, List<AggregateCall> aggCalls, int groupCount) {
        // Calls from earlier ColStats are already in the list, so this statistic's calls begin at
        // the current size.
        this.startIndexOfHashAggregateCall = aggCalls.size();
        this.aggFuncs = new OdpsSqlAggFunction[items.length];
        int indexOfHashAggCall = startIndexOfHashAggregateCall;
        for (int i = 0; i < items.length; i++) {
          ColumnStatRef.ColumnStatItem item = items[i];
          // Argument types are taken from the actual projected field, so overload resolution sees
          // the double of AVG_COL_LEN or the IF result of NULLS, not the column type.
          RexNode arg = rexBuilder.makeInputRef(input, this.argIndexOfProjectForAggregate[i]);
          List<Type> argTypes = Lists.newArrayList(ConvertUtils.convertRelDataType2CompileType(arg.getType()));
          String aggName;
          // NULLS maps to COUNT over the IF field, which counts only rows where the column was
          // null. MAX_COL_LEN shares MAX with MAX, differing only in its argument.
          switch (item) {
            case NULLS:
              aggName = "COUNT";
              break;
            case MIN:
              aggName = "MIN";
              break;
            case MAX:
            case MAX_COL_LEN:
              aggName = "MAX";
              break;
            case AVG_COL_LEN:
              aggName = "AVG";
              break;
            case NDV:
              aggName = "NDV";
              break;
            case TOPK:
              aggName = "TOPK";
              break;
            // HISTOGRAM has no aggregate here and throws, like any other unlisted item.
            case HISTOGRAM:
            default: throw new UnsupportedOperationException("Unknown column statistic item: " + item);
          }
          // Aggregator resolution fails with the first FunctionResolveException when no overload
          // matches the argument type.
          ResolvedFunctionSignature sig = getResolvedFunctionSignature("", aggName, argTypes, FunctionCategory.AGGREGATOR);
          OdpsSqlAggFunction agg = OdpsRexUtil.createBuiltInAggFunction(aggName,
              ((ResolvedAggregationFunctionSignature) sig), compileType2RelDataTypeConverter);
          this.aggFuncs[i] = agg;
          // Each call is non-distinct with no ordering and is built as a complete-stage call. Its
          // name is __agg_ followed by its overall position among all statistics' calls.
          aggCalls.add(
              rexBuilder.makeOdpsAggregateCall(agg,
                  false,
                  Lists.newArrayList(this.argIndexOfProjectForAggregate[i]),
                  OdpsRelCollations.EMPTY,
                  groupCount,
                  input.getRowType(),
                  typeFactory,
                  "__agg_" + (indexOfHashAggCall++),
                  OdpsAggregateCall.Stage.Complete, null, null));
        }
      }

      /**
       * Builds a NAMED_STRUCT of fixed key names paired with consecutive aggregate outputs
       * starting at startIndexOfStructProject. It returns the index after the last one read, so
       * the next ColStat continues from there.
       */
      public int generateStructProject(RelNode node, List<RexNode> projects, int startIndexOfStructProject) {
        // Recorded before the loop advances the index, so it marks this statistic's first output.
        this.startIndexOfStatItem = startIndexOfStructProject;
        List<RexNode> operands = Lists.newArrayList();
        for (int i = 0; i < this.items.length; i++) {
          ColumnStatRef.ColumnStatItem cs = this.items[i];
          switch (cs) {
            case NULLS:
              operands.add(rexBuilder.makeLiteral("countNulls", stringType, false));
              operands.add(rexBuilder.makeInputRef(node, startIndexOfStructProject++));
              break;
            case MIN:
              operands.add(rexBuilder.makeLiteral("min", stringType, false));
              operands.add(rexBuilder.makeInputRef(node, startIndexOfStructProject++));
              break;
            case MAX:
              operands.add(rexBuilder.makeLiteral("max", stringType, false));
              operands.add(rexBuilder.makeInputRef(node, startIndexOfStructProject++));
              break;
            case MAX_COL_LEN:
              operands.add(rexBuilder.makeLiteral("maxlengthbytes", stringType, false));
              operands.add(rexBuilder.makeInputRef(node, startIndexOfStructProject++));
              break;
            case AVG_COL_LEN:
              operands.add(rexBuilder.makeLiteral("avglengthbytes", stringType, false));
              // The AVG result is cast back to BIGINT because the struct carries average lengths
              // as whole bytes.
              operands.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOBIGINT, rexBuilder.makeInputRef(node, startIndexOfStructProject++)));
              break;
            // NDV reads one aggregate output but emits two struct entries: its count and its
            // bitvector, both taken from the NDV result by FIELD.
            case NDV:
              operands.add(rexBuilder.makeLiteral("numdistinctvalues", stringType, false));
              RexNode ndv = rexBuilder.makeInputRef(node, startIndexOfStructProject++);
              // The count is extracted as BIGINT.
              operands.add(rexBuilder.makeCall(
                  OdpsSqlFunction.create("", "FIELD", true, ImmutableMap.of(),
                  bigintType,
                  Lists.newArrayList(ndv.getType()),
                  cluster), ndv,
                  rexBuilder.makeLiteral("numdistinctvalues", stringType, false)));
              // The bitvector is extracted as BINARY.
              operands.add(rexBuilder.makeLiteral("ndvbitvector", stringType, false));
              operands.add(rexBuilder.makeCall(
                  OdpsSqlFunction.create("", "FIELD", true, ImmutableMap.of(),
                  binaryType,
                  Lists.newArrayList(ndv.getType()),
                  cluster), ndv,
                  rexBuilder.makeLiteral("ndvbitvector", stringType, false)));
              break;
            case TOPK:
              operands.add(rexBuilder.makeLiteral("topk", stringType, false));
              operands.add(rexBuilder.makeInputRef(node, startIndexOfStructProject++));
              break;
            case HISTOGRAM:
            default:
              throw new UnsupportedOperationException("Unknown stat item: " + cs);
          }
        }
        // The operator's return type comes from resolving NAMED_STRUCT against these operands, so
        // the key literals decide the struct's field names.
        projects.add(rexBuilder.makeCall(getNamedStructOperator(operands), operands));
        return startIndexOfStructProject;
      }

      /**
       * Wraps one stat struct as NAMED_STRUCT(col_id: id, col_stat: _TO_STATS_PB(struct)) and
       * returns the next input index. Every ColStat thus yields a struct of the same shape, which
       * convertToStatRows relies on.
       */
      public int generateToStatPbProject(RelNode node, List<RexNode> projects, int startIndexOfStatPb) {
        List<RexNode> operands = Lists.newArrayList();
        operands.add(rexBuilder.makeLiteral("col_id", stringType, false));
        operands.add(rexBuilder.makeLiteral(this.id, stringType, false));
        operands.add(rexBuilder.makeLiteral("col_stat", stringType, false));
        // One input field per ColStat, so the index moves by exactly one.
        RexNode colStruct = rexBuilder.makeInputRef(node, startIndexOfStatPb++);
        operands.add(rexBuilder.makeCall(getStatPbOperator(colStruct), colStruct));
        // The two key literals are the names that convertToFormatedProject later extracts with
        // FIELD.
        projects.add(rexBuilder.makeCall(getNamedStructOperator(operands), operands));
        return startIndexOfStatPb;
      }
    }

    /**
     * Resolves NAMED_STRUCT for these operands and wraps the resolved return type in an
     * OdpsSqlFunction. Literal operands are passed with their values, which the resolver needs to
     * name the struct's fields.
     */
    SqlOperator getNamedStructOperator(List<RexNode> operands) {
      List<RelDataType> operandTypes = operands.stream().map(a -> a.getType()).collect(Collectors.toList());
      // Resolution failures are thrown as FunctionResolveException. Inside generateStatValue's try
      // they are logged and drop the statistics; elsewhere they propagate.
      ResolvedFunctionSignature sig = getResolvedFunctionSignature2(
          "", "NAMED_STRUCT", getFunctionArgumentInfo(operands), FunctionCategory.SCALAR);
      return OdpsSqlFunction.create(
          "", "NAMED_STRUCT", true, ImmutableMap.of(),
          compileType2RelDataTypeConverter.relDataType(sig.getReturnType()),
          operandTypes,
          cluster);
    }

    /**
     * Converts each operand's type to the compiler's type. Literals are marked constant and carry
     * their Java value; other operands carry only their type.
     */
    List<FunctionArgumentInfo> getFunctionArgumentInfo(List<RexNode> args) {
      List<FunctionArgumentInfo> argInfos = Lists.newArrayList();
      for (int i = 0; i < args.size(); i++) {
        RexNode a = args.get(i);
        Type t = ConvertUtils.convertRelDataType2CompileType(a.getType());
        // Only RexLiteral operands are treated as constants; a constant-valued call is passed as a
        // plain typed argument.
        if (a instanceof RexLiteral) {
          argInfos.add(new SimpleFunctionArgumentInfo(t, true, OdpsRelOptUtils.getJavaLiteral(a)));
        } else {
          argInfos.add(new SimpleFunctionArgumentInfo(t));
        }
      }
      return argInfos;
    }

    /**
     * The result type is fixed as nullable binary; this function is not resolved through the
     * function resolver.
     */
    SqlOperator getStatPbOperator(RexNode colStruct) {
      return OdpsSqlFunction.create("", "_TO_STATS_PB", true, ImmutableMap.of(),
          binaryType,
          Lists.newArrayList(colStruct.getType()),
          cluster);
    }

    /**
     * Looks up every overload of the named function in the category and lets the type conversion
     * choose one for the argument infos.
     */
    ResolvedFunctionSignature getResolvedFunctionSignature2(String project, String name, List<FunctionArgumentInfo> args,
        FunctionCategory category) {
      SimpleFunctionArgumentsInfo argsInfo = new SimpleFunctionArgumentsInfo(args, false, false);

      // Passing an empty project name is taken here as a built-in lookup.
      List<? extends Function> overloads = functionResolver.lookupFunction(
          project, name, category
      );

      List<FunctionResolveException> exceptions = Lists.newArrayList();

      // Rejected overloads append their reasons to exceptions instead of throwing.
      ResolvedFunctionSignature sig =
          typeConversion.resolveOverloads(
              overloads,
              argsInfo,
              exceptions
          );
      // Any recorded exception fails the resolution, even if a signature was returned, and only
      // the first one is thrown.
      if (!exceptions.isEmpty()) {
        throw exceptions.get(0);
      }
      return sig;
    }

    /**
     * Convenience for arguments known only by type: each becomes a non-constant argument info.
     */
    ResolvedFunctionSignature getResolvedFunctionSignature(
        String project, String name, List<Type> argTypes, FunctionCategory category) {
      List<FunctionArgumentInfo> args = argTypes.stream().map(a -> new SimpleFunctionArgumentInfo(a)).collect(Collectors.toList());
      return getResolvedFunctionSignature2(project, name, args, category);
    }

    /**
     * Returns the statistics to collect, ordered from cheapest to costliest and cut at costLimit.
     * An empty list means no branch is built. Any exception while choosing is logged, and the
     * statistics built up to that point are kept.
     */
    private List<ColStat> generateStatValue(Map<String, Triple<Integer, String, RelDataType>> schema, String stats, RelOptPartition relPartition) {
      List<ColStat> colStats = Lists.newArrayList();
      // stats come from the collect plan if given, otherwise every item for each column
      try {
        // A non-empty plan string is parsed; null or empty falls back to the defaults, so an empty
        // plan string does not disable collection.
        Map<String, List<ColumnStatRef.ColumnStatItem>> col2ColumnStatItems =
                stats != null && !stats.isEmpty() ? parseUserDefinedAllowedItems(stats)
                        : getDefaultStatsItems(schema, relPartition);
        // Keys are split into column sets and ordered by field index, which gives a stable order
        // before the cost sort.
        List<ColumnData> sortedCol2ColumnStatItems = sort(schema, col2ColumnStatItems);

        int index = 0;
        // index is only provisional; it is overwritten with the final position after the cost
        // sort.
        for (ColumnData cd : sortedCol2ColumnStatItems) {
          // A multi-column set is filtered as BINARY, since it is encoded with _TO_STATS_PB, a
          // binary value. A single column uses its own type. An unsupported type or no allowed
          // items gives null or empty, and the set is skipped.
          ColumnStatRef.ColumnStatItem[] csItems = getValidColStat(cd.statItems, cd.colRef.length == 1 ? cd.colRef[0].getRight() : binaryType);
          if (csItems != null && csItems.length > 0) {
            RexNode statCol;
            String statId = "";
            // A single column gets a direct input reference by table field index and uses its
            // column id as the statistic id.
            if (cd.colRef.length == 1) {
              statId = cd.colRef[0].getMiddle();
              statCol = rexBuilder.makeInputRef(cd.colRef[0].getRight(), cd.colRef[0].getLeft());
            } else {
              // For several columns, the struct alternates each column id literal with a reference
              // to that column, in field-index order. For ids c1 and c2, statId becomes "c1,c2".
              List<RexNode> statI = Lists.newArrayList();
              for (int i = 0; i < cd.colRef.length; i++) {
                Triple<Integer, String, RelDataType> c = cd.colRef[i];
                if (i > 0) {
                  statId += ",";
                }
                statId += c.getMiddle();
                statI.add(rexBuilder.makeLiteral(c.getMiddle(), stringType, false));
                statI.add(rexBuilder.makeInputRef(c.getRight(), c.getLeft()));
              }
              // Encoding the struct to binary makes the combined columns behave like one binary
              // column for the aggregates.
              RexNode structStat = rexBuilder.makeCall(getNamedStructOperator(statI), statI);
              statCol = rexBuilder.makeCall(getStatPbOperator(structStat), structStat);
            }
            // Only statistics with at least one allowed item are created, satisfying ColStat's
            // non-empty precondition.
            colStats.add(new ColStat(index, statCol, statId, csItems));
            index += 1;
          }
        }
      } catch (Exception ex) {
        // A resolution or parsing failure leaves colStats partly filled and processing continues,
        // so collection proceeds with whatever was built.
        LOG.error(ex.fillInStackTrace());
      }

      // List.sort is stable, so statistics of equal cost keep their column order from sort().
      colStats.sort((o1, o2) -> {
        int c1 = o1.getStatsCost();
        int c2 = o2.getStatsCost();
        return c1 == c2 ? 0 : (c1 < c2 ? -1 : 1);
      });
      // the correlative project lists the stats in this order
      for (int i = 0; i < colStats.size(); i++) {
        // Positions are reassigned after sorting because generateProjectIfCorrelativeColumnStat
        // projects expressions in this final order.
        colStats.get(i).inputRefIndex = i;
      }

      // A negative limit (the default -1) sets no limit.
      int totalCost = 0;
      // Keeps the longest cheapest-first prefix that fits. For example, with costs [2, 5, 11] and
      // limit 8, the totals are 2, 7, 18, so the first two are kept.
      List<ColStat> colStatsReturn = Lists.newArrayList();
      for (ColStat colStat : colStats) {
        totalCost += colStat.getStatsCost();
        // The loop stops at the first statistic that overflows; because the list is sorted by
        // cost, no later one could fit anyway.
        if (costLimit >= 0 && totalCost > costLimit) {
          break;
        }
        colStatsReturn.add(colStat);
      }
      return colStatsReturn;
    }

    /**
     * Every column not named in the sink's static or dynamic partition spec gets every item, in
     * enum order. Insertion order follows the schema map's iteration order; sort() fixes the order
     * afterwards.
     */
    private Map<String, List<ColumnStatRef.ColumnStatItem>> getDefaultStatsItems(Map<String, Triple<Integer, String, RelDataType>> schema, RelOptPartition relPartition) {
      Map<String, List<ColumnStatRef.ColumnStatItem>> col2ColumnStatItems = Maps.newLinkedHashMap();
      for (Map.Entry<String, Triple<Integer, String, RelDataType>> entry : schema.entrySet()) {
        String colName = entry.getKey();
        // Partition columns are skipped because their value is fixed per partition; with no
        // partition, every column is included.
        if (relPartition != null && (relPartition.getStaticPartitionSpec().containsKey(colName)
          || (relPartition.getDynamicPartitionSpec().containsKey(colName)))) {
          continue;
        }
        List<ColumnStatRef.ColumnStatItem> stats = new ArrayList<>();
        // Includes items such as HISTOGRAM; getValidColStat later keeps only the ones allowed for
        // the column's type.
        stats.addAll(Lists.newArrayList(ColumnStatRef.ColumnStatItem.values()));
        col2ColumnStatItems.put(colName, stats);
      }
      return col2ColumnStatItems;
    }
    /**
     * Pairs a column set, in field-index order, with its requested items, before type filtering
     * and ColStat creation.
     */
    class ColumnData {
      public Triple<Integer, String, RelDataType>[] colRef;
      public ColumnStatRef.ColumnStatItem[] statItems;

      public ColumnData(Triple<Integer, String, RelDataType>[] colRef, ColumnStatRef.ColumnStatItem[] statItems) {
        this.colRef = colRef;
        this.statItems = statItems;
      }
    }

    // sort 多列排序
    private List<ColumnData> sort(
        Map<String, Triple<Integer, String, RelDataType>> schema, Map<String, List<ColumnStatRef.ColumnStatItem>> col2ColumnStatItems) {
      // Turns each plan key into a sorted column-set array. Sets are then ordered by comparing
      // field indices element by element, with a shorter set first when one is a prefix of
      // another.
      List<ColumnData> colsArray = Lists.newArrayList();

      // Keys are lower-cased, split on commas, and repeated names removed. Names not in the schema
      // are silently dropped, and a key with no known column is skipped entirely.
      for (Map.Entry<String, List<ColumnStatRef.ColumnStatItem>> colStatItem : col2ColumnStatItems.entrySet()) {
        List<Triple<Integer, String, RelDataType>> tmpCols = Lists.newArrayList();
        Set<String> colSet = new HashSet<>();
        // Only lower-case names match, so schema field names are expected in lower case.
        for (String c : colStatItem.getKey().toLowerCase().split(",")) {
          // The set check comes first, so a repeated name is dropped even when it is unknown.
          if (colSet.add(c) && schema.containsKey(c)) {
            tmpCols.add(schema.get(c));
          }
        }
        // For example, "b,a" with a at index 0 and b at index 1 becomes [a, b].
        if (!tmpCols.isEmpty()) {
          // Column order inside a set follows table field order, which fixes the order of the
          // struct and the id string built in generateStatValue.
          tmpCols.sort((o1, o2) -> o1.getLeft().equals(o2.getLeft()) ? 0 : (o1.getLeft() < o2.getLeft() ? -1 : 1));
          Triple<Integer, String, RelDataType>[] sortedCols = new Triple[tmpCols.size()];
          tmpCols.toArray(sortedCols);
          ColumnStatRef.ColumnStatItem[] csItems = new ColumnStatRef.ColumnStatItem[colStatItem.getValue().size()];
          colStatItem.getValue().toArray(csItems);
          colsArray.add(new ColumnData(sortedCols, csItems));
        }
      }

      // Compares field indices pairwise. For example, [0] < [0,2] < [1], so single columns and
      // sets that start with them stay together.
      colsArray.sort((o1, o2) -> {
        int cnt = o1.colRef.length <= o2.colRef.length ? o1.colRef.length : o2.colRef.length;
        for (int i = 0; i < cnt; i++) {
          if (o1.colRef[i].getLeft().equals(o2.colRef[i].getLeft())) {
            continue;
          }
          return o1.colRef[i].getLeft() < o2.colRef[i].getLeft() ? -1 : 1;
        }
        // Equal prefixes fall back to length, shorter first.
        return o1.colRef.length == o2.colRef.length ? 0 : o1.colRef.length < o2.colRef.length ? -1 : 1;
      });
      return colsArray;
    }

    /**
     * Finds the collect plan for the sink's table: a config JSON map, looked up by project.table
     * and then by bare table name. When the setting is absent, it asks the meta service for the
     * plan stored under "freeride." plus the table name. Returns null when neither source has one.
     */
    private String getStatsColectPlan(OdpsPhysicalTableSink tableSink) {
      OdpsTable table = ((OdpsRelOptTable) tableSink.getTable()).getTable();
      String projectName = table.getProject();
      String tableName = table.getName();
      // When this setting is present, the meta service is not consulted, even if the map has no
      // entry for this table.
      String stats = OdpsRelContext.getInstance(tableSink.getCluster()).getConfig().get("odps.optimizer.stat.collect.plan");
      String collectPlan;
      // The setting being absent is what selects the meta-service lookup.
      if (stats == null) {
        LOG.info("Fetch stat from the meta service");
        // A null plan from the service gives a null result, which makes generateStatValue use the
        // defaults.
        HboPlan plan = MetaManagerWrapper.getInstance().getOdps()
            .getProjects().get(table.getProject()).getHboPlan("freeride." + table.getName());
        collectPlan = plan == null ? null : plan.getPlan();
        LOG.info(String.format("Stat plan of %s: %s", projectName + "." + tableName, collectPlan));
      } else {
        LOG.info("Fetch stat from the setting: " + stats);
        // The setting must be a JSON object whose values are plan strings; it is parsed again for
        // each sink.
        Map<String, String> map = new Gson().fromJson(stats, Map.class);
        // The qualified name takes priority, so a project-specific entry overrides an entry under
        // the bare table name.
        if (map.containsKey(projectName +"." + tableName)) {
          collectPlan = map.get(projectName +"." + tableName);
        } else {
          collectPlan = map.get(tableName);
        }
      }
      return collectPlan;
    }

    /**
     * When the configured ratio is below 1, adds a filter that keeps rows where SAMPLE(100, 100 *
     * ratio) is true. For example, ratio 0.25 gives SAMPLE(100, 25). A missing setting means ratio
     * 1 and no filter.
     */
    private RelNode attachSample(RelNode node) {
      RexBuilder rexBuilder = node.getCluster().getRexBuilder();
      // A value that is not a number makes parseDouble throw, and nothing in this visit catches
      // it.
      String ratioString = OdpsRelContext.getInstance(node.getCluster()).getConfig().get("odps.optimizer.stat.collect.sample.ratio");
      double sampleRatio = 1.0d;
      if (ratioString != null) {
        sampleRatio = Double.parseDouble(ratioString);
      }
      // Ratios of 1 or more read every row, so the sampling filter is only added for ratios below
      // 1.
      if (sampleRatio < 1.0) {
        // The second argument is built from the double product through new BigDecimal, so a
        // fractional product keeps its fraction.
        RexNode sampleFunction = rexBuilder.makeCall(OdpsSqlStdOperatorTable.SAMPLE,
            rexBuilder.makeBigintLiteral(new BigDecimal(100)),
            rexBuilder.makeBigintLiteral(new BigDecimal(100 * sampleRatio)));
        // The filter keeps only rows for which the sample call equals TRUE.
        RexNode condition = rexBuilder.makeCall(OdpsSqlStdOperatorTable.EQ, sampleFunction,
            rexBuilder.makeLiteral(true));
        node = OdpsPhysicalFilter.create(node, condition);
      }
      return node;
    }
  }

  /**
   * Orders every field in the bit set ascending with nulls first; generateStreamline uses it to
   * sort partial results on the group keys.
   */
  private RelCollation getCollation(ImmutableBitSet groupSet) {
    ImmutableList.Builder<OdpsRelFieldCollation> fieldCollations = ImmutableList.builder();
    // Bits are visited in ascending order, so the collation follows field order.
    for (Integer i : ImmutableBitSet.of(groupSet)) {
      fieldCollations.add(new OdpsRelFieldCollation(i, RelFieldCollation.Direction.ASCENDING,
          RelFieldCollation.NullDirection.FIRST));
    }
    RelCollation collation = OdpsRelCollations.of(fieldCollations.build());
    return collation;
  }

  /**
   * Returns the static partition spec as name/value literal pairs and the dynamic spec as a name
   * literal paired with a column reference. Dynamic columns are taken to be the last fields of
   * inputDataType, in the spec's iteration order. A null partition gives two empty lists.
   */
  public static Pair<List<RexNode>, List<RexNode>> getPartitionSpec(RexBuilder rexBuilder,
                                                                    RelOptPartition relPartition, RelDataType inputDataType) {
    List<RexNode> staticSpec = Lists.newArrayList();
    List<RexNode> dynamicSpec = Lists.newArrayList();

    RelDataType stringType = OdpsRexUtil.createStringType(rexBuilder.getTypeFactory());

    // Without a partition, both lists stay empty; generateTarget then leaves only project and
    // table in the static target.
    if (relPartition != null) {
      // Each static value is taken as its string form, so every static pair has two string
      // literals.
      for (Map.Entry<String, RexLiteral> entry : relPartition.getStaticPartitionSpec().entrySet()) {
        staticSpec.add(rexBuilder.makeLiteral(entry.getKey(), stringType, false));
        staticSpec.add(rexBuilder.makeLiteral(entry.getValue().getValue3(), stringType, false));
      }

      // Reading from the end of the row type means the dynamic partition columns must be the
      // trailing fields of the written rows.
      if (!relPartition.getDynamicPartitionSpec().isEmpty()) {
        // For example, 6 input fields and 2 dynamic partitions give s = 4, so the references are
        // fields 4 and 5.
        int s = inputDataType.getFieldCount() - relPartition.getDynamicPartitionSpec().size();
        for (Map.Entry<String, Object> entry : relPartition.getDynamicPartitionSpec().entrySet()) {
          dynamicSpec.add(rexBuilder.makeLiteral(entry.getKey(), stringType, false));
          RelDataType t = inputDataType.getFieldList().get(s).getType();
          // INTEGER and BIGINT partition values are converted to string; values of other types are
          // referenced unchanged.
          if (t.getSqlTypeName() == SqlTypeName.INTEGER || t.getSqlTypeName() == SqlTypeName.BIGINT) {
            dynamicSpec.add(rexBuilder.makeCall(OdpsSqlStdOperatorTable.TOSTRING, rexBuilder.makeInputRef(t, s++)));
          } else {
            dynamicSpec.add(rexBuilder.makeInputRef(t, s++));
          }
        }
      }
    }
    return Pair.of(staticSpec, dynamicSpec);
  }

  /**
   * Serializes a ColumnStatRef to JSON with a default Gson instance.
   */
  public static String getColumnRefString(ColumnStatRef columnStatRef) {
    return new Gson().toJson(columnStatRef);
  }

  /**
   * Keeps the requested items that appear in the allowed list, in request order. Null or empty
   * input gives an empty list, not null.
   */
  private static List<ColumnStatRef.ColumnStatItem> getValidColStat(ColumnStatRef.ColumnStatItem[] items, List<ColumnStatRef.ColumnStatItem> validStats) {
    List<ColumnStatRef.ColumnStatItem> stats = Lists.newArrayList();
    if (items != null && items.length > 0) {
      for (ColumnStatRef.ColumnStatItem cs : items) {
        try {
          // The catch logs and skips an item whose check throws, without stopping the rest.
          if (validStats.contains(cs)) {
            stats.add(cs);
          }
        } catch (Exception ex) {
          LOG.warn(ex.fillInStackTrace());
        }
      }
    }
    return stats;
  }

  /**
   * Picks the list of allowed items for the SQL type family and filters the request against it.
   * Returns null when the type has no list, such as a struct, or when no requested item is
   * allowed.
   */
  public static ColumnStatRef.ColumnStatItem[] getValidColStat(ColumnStatRef.ColumnStatItem[] items, RelDataType type) {
    List<ColumnStatRef.ColumnStatItem> validColumnStats = null;

    // Only the listed SQL types have statistics; every other type falls to default and yields
    // null.
    switch (type.getSqlTypeName()) {
      case TINYINT:
      case SMALLINT:
      case INTEGER:
      case BIGINT:
      case DOUBLE:
      case FLOAT:
      case DECIMAL:
        validColumnStats = ColumnStatRef.NumericColumnStats;
        break;
      case CHAR:
      case VARCHAR:
        validColumnStats = ColumnStatRef.CharColumnStats;
        break;
      case TIMESTAMP:
      case TIME:
      case DATE:
        validColumnStats = ColumnStatRef.TimeColumnStats;
        break;
      // Multi-column statistics reach this case because generateStatValue passes BINARY for
      // encoded column sets.
      case BINARY:
        validColumnStats = ColumnStatRef.BinaryColumnStats;
        break;
      case BOOLEAN:
        validColumnStats = ColumnStatRef.BoolColumnStats;
        break;
      default:
        break;
    }
    // Arrays are returned rather than lists because ColStat stores its items as an array.
    if (validColumnStats != null) {
      List<ColumnStatRef.ColumnStatItem> stats = getValidColStat(items, validColumnStats);
      if (stats != null && !stats.isEmpty()) {
        ColumnStatRef.ColumnStatItem[] statArray = new ColumnStatRef.ColumnStatItem[stats.size()];
        stats.toArray(statArray);
        return statArray;
      }
    }
    // Null, not an empty array, signals nothing to collect; callers check for both.
    return null;
  }
}
