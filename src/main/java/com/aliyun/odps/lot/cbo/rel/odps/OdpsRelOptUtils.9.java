package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.compiler.function.ConverterResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;
import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionArgumentsInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.operator.OperatorTypeMapper;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.TypeConverter;
import com.aliyun.odps.compiler.util.FunctionUtils;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.VirtualRoot;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsTable;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.aliyun.odps.sql.rerun.SqlRerunException;
import com.aliyun.odps.sql.rerun.SqlRerunReason;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.core.Join;
import org.apache.calcite.rel.core.JoinRelType;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.externalize.RelWriterImpl;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexPatternFieldRef;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlExplainLevel;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.Pair;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class  OdpsRelOptUtils {
  private static final Log LOG = LogFactory.getLog(OdpsRelOptUtils.class);

  /**
   * Returns null for non-builtin functions, for a cast with no converter, and when no overload is
   * found. Resolution failures from resolveOverloads are added to exceptions.
   */
  public static ResolvedFunctionSignature resolveOdpsFunction(
      RexBuilder builder,
      TypeConversion conversion,
      FunctionResolver resolver,
      SqlOperator op,
      List<RexNode> operands,
      RelDataType returnType,
      List<FunctionResolveException> exceptions) {

    if (op instanceof OdpsSqlFunction && !((OdpsSqlFunction)op).isBuiltin()) {
      // 不是内置函数, 直接返回null
      return null;
    }

    String functionName = op.getName();
    FunctionCategory category;
    // The WF_ name prefix wins over the aggregate check, so a window function is never treated as
    // an aggregator.
    if (op.getName().startsWith("WF_")) {
      category = FunctionCategory.WINDOW;
    } else if (op instanceof SqlAggFunction) {
      category = FunctionCategory.AGGREGATOR;
    } else {
      category = FunctionCategory.SCALAR;
    }

    if (category == FunctionCategory.SCALAR) {
      // A single-operand cast resolves to a type converter from the operand type to the return
      // type instead of an overload.
      if (CAST_NAMES.contains(functionName) && operands.size() == 1) {
        TypeConverter converter = conversion.getConverter(
            ConvertUtils.convertRelDataType2CompileType(operands.get(0).getType()),
            ConvertUtils.convertRelDataType2CompileType(returnType));
        if (converter == null) {
          return null;
        }
        return new ConverterResolvedFunctionSignature(converter);
      }

      // Scalar names that map to an operator are resolved as operators and never reach the
      // function lookup below.
      OperatorType operatorType = OperatorTypeMapper.getInstance().resolveOperatorType(functionName);
      if (operatorType != null) {
        FunctionArgumentsInfo argsInfo = toFunctionArgumentsInfo(builder, operands);
        return conversion.resolveOperator(operatorType, argsInfo.getArguments().stream()
            .map(FunctionArgumentInfo::getType).toArray(Type[]::new));
      }
    }

    String project = "";
    if (op instanceof OdpsSqlFunction) {
      project = ((OdpsSqlFunction)op).getProject();
    }
    List<? extends com.aliyun.odps.compiler.function.Function> opFunctions = null;
    // Builtin scalars are looked up as table-valued functions first; the usual lookup runs only if
    // that returns null, not when it returns an empty list.
    if (category == FunctionCategory.SCALAR && op instanceof OdpsSqlFunction && ((OdpsSqlFunction)op).isBuiltin()) {
      opFunctions = resolver.lookupFunction(project, functionName, FunctionCategory.TABLE_VALUED);
    }
    if (opFunctions == null) {
      opFunctions = FunctionUtils.lookupFunction(resolver, conversion, project, functionName, category);
    }
    if (opFunctions != null && !opFunctions.isEmpty()) {
      FunctionArgumentsInfo argsInfo = toFunctionArgumentsInfo(builder, operands);
      return conversion.resolveOverloads(opFunctions, argsInfo, exceptions);
    } else {
      return null;
    }
  }

  public static FunctionArgumentsInfo toFunctionArgumentsInfo(RexBuilder builder, List<RexNode> args) {
    List<FunctionArgumentInfo> argsInfo = new ArrayList<>(args.size());
    for (RexNode expr : args) {
      // Identity comparison: only the builder's own null constant counts as null. A null literal
      // built another way is handled as an ordinary literal.
      boolean isNull = expr == builder.constantNull();
      Object obj = (isNull || !(expr instanceof RexLiteral)) ? null : getJavaLiteral(expr);
      argsInfo.add(new SimpleFunctionArgumentInfo(ConvertUtils.convertRelDataType2CompileType(expr.getType()),
          obj != null || isNull, obj));
    }
    return new SimpleFunctionArgumentsInfo(argsInfo, false, false);
  }

  public static boolean containsDynamicParam(List<RexNode> nodes) {
    for (RexNode node : nodes) {
      if (node.accept(RexDynamicParamChecker.INSTANCE)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shuttle for check {@link RexDynamicParam}, if this {@link RexNode} contains
   * a {@link RexDynamicParam}, return true
   */
  public static class RexDynamicParamChecker extends RexVisitorImpl<Boolean> {
    public final static RexDynamicParamChecker INSTANCE = new RexDynamicParamChecker();

    public RexDynamicParamChecker() {
      super(true);
    }

    @Override public Boolean visitLiteral(RexLiteral literal) {
      return false;
    }

    @Override public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
      return true;
    }

    @Override public Boolean visitInputRef(RexInputRef inputRef) {
      return false;
    }

    @Override public Boolean visitPatternFieldRef(RexPatternFieldRef fieldRef) {
      return false;
    }

    /**
     * Stops at the first operand that contains a dynamic parameter.
     */
    @Override public Boolean visitCall(RexCall call) {
      for(RexNode operand : call.operands) {
        Boolean result = operand.accept(this);
        if (result) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Replaces input references with pattern field references named after the table's field at the
   * same index; the index must fall within the table row type.
   */
  public static RexShuttle shuttleToRexPatternFieldRef(final OdpsRelOptTable table) {
    return new RexShuttle() {
      @Override
      public RexNode visitInputRef(RexInputRef ref) {
        return RexPatternFieldRef.of(table.getTableRowType().getFieldNames().get(ref.getIndex()), ref);
      }
    };
  }

  /**
   * Builds a digest with dynamic parameters replaced by their bound constants, so equal predicates
   * with different bound values digest differently. The predicates are concatenated with no
   * separator.
   */
  public static String getRawDigestOfPredicate(List<RexNode> predicates, final OdpsRelContext odpsRelContext) {
    StringBuilder builder = new StringBuilder();
    RexShuttle shuttle = new RexShuttle() {
      @Override
      public RexNode visitDynamicParam(RexDynamicParam dynamicParam) {
        return odpsRelContext.getConstant(dynamicParam.getIndex());
      }
    };
    for(RexNode node : predicates) {
      builder.append(node.accept(shuttle).toString());
    }

    return builder.toString();
  }

  /**
   * Throws a rerun exception to leave session mode when the function is blacklisted, or is not
   * builtin or not native while UDFs are unsupported. The blacklist check ignores case.
   */
  public static void checkFunctionForSession2(RelNode relNode, boolean isBuiltIn, String name,
                                              Map<String, String> properties,
                                              PotConverter.ConvertContext convertContext) {
    OdpsRelContext odpsRelContext = convertContext.getOdpsRelContext();
    boolean enableSession2 = odpsRelContext.getConfig().enableSession2();
    if (!enableSession2) {
      return;
    }

    String sessionBuiltInfunctionBlacklist = odpsRelContext.getConfig().getSessionFunctionBlackList();
    Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();
    Set<String> blackList = Sets.newHashSet(splitter.split(sessionBuiltInfunctionBlacklist.toUpperCase()));

    // A non-empty value under this property key marks the function as non-native.
    String functionLanguage = properties.get("676172722e66656e6740616c69626162612d696e632e636f6d");
    boolean isNotNative = functionLanguage != null && !functionLanguage.isEmpty();
    boolean sessionSupportUdf = odpsRelContext.getConfig().sessionSupportUdf();

    boolean fallback = false;
    if (blackList.contains(name.toUpperCase())) {
      fallback = true;
    } else if (!isBuiltIn || isNotNative) {
      if (!sessionSupportUdf) {
        fallback = true;
      } else {
        // When session UDFs are allowed, the operator is recorded rather than rejected.
        String opId = convertContext.getNode2OpIdMapping().getOpOriginId(relNode);
        convertContext.addOperatorWithUdf(opId);
      }
    }

    if (fallback) {
      String warning = "SESSION2 fallback from service mode to offline mode since the udf: " + name;
      odpsRelContext.getLogger().warn("SESSION2_FALLBACK", warning);
      LOG.warn(warning);
      throw getSqlRerunExceptionForSession(warning, odpsRelContext.getConfig().enableShortQueryAcceleration());
    }
  }

  public static SqlRerunException getSqlRerunExceptionForSession(String warning, boolean isSqaMode) {
    SqlRerunReason reason;
    if (isSqaMode) {
      // Under short query acceleration, the rerun also asks to turn that acceleration off.
      Map<String, String> actions = ImmutableMap.of("odps.task.sql.sqa.enable", "false");
      reason = new SqlRerunReason(SqlRerunReason.RerunType.SESSION2, actions, warning);
    } else {
      reason = new SqlRerunReason(SqlRerunReason.RerunType.SESSION2, null, warning);
    }
    return new SqlRerunException(reason);
  }

  public static void checkExternalTableForSession2(OdpsRelContext context, OdpsTable table) {
    if (context.getConfig().enableSession2() && table.isExternal()) {
      String warning = "SESSION2 fallback from service mode to offline mode since the external table : " + table.getName();
      context.getLogger().warn("SESSION2_FALLBACK", warning);
      throw getSqlRerunExceptionForSession(warning, context.getConfig().enableShortQueryAcceleration());
    }
  }

  public static void checkIsolationForSession2(OdpsRelContext context) {
    OptimizerConfig config = context.getConfig();

    final String ODPS_ISOLATION_SESSION_ENABLE = "odps.isolation.session.enable";
    String isolationConfig = config.get(ODPS_ISOLATION_SESSION_ENABLE);
    // Falls back only when the isolation property is exactly "all", matched case-sensitively.
    if (config.enableSession2()
        && isolationConfig != null && isolationConfig.equals("all")) {
      String warning = "SESSION2 fallback from service mode to offline mode since isolation mode is all";
      context.getLogger().warn("SESSION2_FALLBACK", warning);
      throw getSqlRerunExceptionForSession(warning, config.enableShortQueryAcceleration());
    }
  }

  /**
   * Only a VirtualRoot with more than one direct AdhocSink input triggers the fallback; nested
   * sinks are not counted.
   */
  public static void checkMultiAdhocSinkForSession2(RelNode root) {
    OptimizerConfig config = OdpsRelContext.getInstance(root.getCluster()).getConfig();
    if (config.enableSession2() && root instanceof VirtualRoot) {
      int adhocSinkCount = 0;
      for (RelNode input : root.getInputs()) {
        if (input instanceof AdhocSink) {
          adhocSinkCount++;
        }
      }
      if (adhocSinkCount > 1) {
        String warning = "SESSION2 fallback from service mode to offline mode since there is multi output";
        OdpsRelContext.getInstance(root.getCluster()).getLogger().warn("SESSION2_FALLBACK", warning);
        throw getSqlRerunExceptionForSession(warning, config.enableShortQueryAcceleration());
      }
    }
  }

  public static boolean isNaiveProject(Project project) {
    for (RexNode rexNode : project.getProjects()) {
      if (!RexUtil.isReferenceOrAccess(rexNode, false)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Null in, null out; otherwise returns the plan text with attributes included.
   */
  public static String toString(RelNode rel, SqlExplainLevel detailLevel) {
    if (rel == null) {
      return null;
    }

    StringWriter sw = new StringWriter();
    RelWriter planWriter = new RelWriterImpl(new PrintWriter(sw), detailLevel, true);
    rel.explain(planWriter);

    return sw.toString();
  }

  public static RexNode pushPastProject(RexNode node, List<RexNode> projects) {
    return node.accept(pushShuttle(projects));
  }

  /**
   * Inlines projected expressions into input references; every referenced index must exist in
   * projects.
   */
  private static RexShuttle pushShuttle(final List<RexNode> projects) {
    return new RexShuttle() {
      public RexNode visitInputRef(RexInputRef ref) {
        return projects.get(ref.getIndex());
      }
    };
  }

  /**
   * Splits group keys: plain references go to baseCols by their input index, literals are dropped,
   * and computed expressions go to projCols by their group-key bit.
   */
  public static void splitCols(List<RexNode> projExprs, ImmutableBitSet groupKey,
                               ImmutableBitSet.Builder baseCols,
                               ImmutableBitSet.Builder projCols) {
    for (int bit : groupKey) {
      final RexNode e = projExprs.get(bit);
      if (e instanceof RexInputRef) {
        baseCols.set(((RexInputRef) e).getIndex());
      } else if (e instanceof RexLiteral) {
        // constant, nothing to do
      } else {
        projCols.set(bit);
      }
    }
  }

  /**
   * Walks down through consumers and buffers to the node the probe really starts at. It stops at a
   * consumer shared by more than one parent, and at a buffer unless all of its parents are
   * consumers.
   */
  public static RelNode getRootProbeNode(RelNode node, RelNode2ParentMapping relNode2ParentMapping) {
    if (node instanceof DynamicFilterConsumer) {
      DynamicFilterConsumer consumer = (DynamicFilterConsumer) node;
      if (relNode2ParentMapping.getParents(consumer).size() > 1) {
        return consumer;
      }
      return getRootProbeNode(consumer.getProbe(), relNode2ParentMapping);
    }

    if (node instanceof OdpsPhysicalBufferOperator) {
      OdpsPhysicalBufferOperator bufferOperator = (OdpsPhysicalBufferOperator) node;
      if (relNode2ParentMapping.getParents(bufferOperator).stream()
          .allMatch(parent -> parent instanceof DynamicFilterConsumer)) {
        return getRootProbeNode(bufferOperator.getInput(), relNode2ParentMapping);
      }

      return bufferOperator;
    }

    return node;
  }

  /**
   * Maps each dynamic filter consumer above the scan, directly or through one buffer operator, to
   * its order of discovery. Any parent of another kind, or any consumer with a key that cannot be
   * pushed down, makes the whole result empty rather than partial.
   */
  public static Map<DynamicFilterConsumer, Integer> getAllConsumerParents(
      TableScan node, RelNode2ParentMapping relNode2ParentMapping, boolean pushDownAllPredicates) {
    if (relNode2ParentMapping == null) {
      return Maps.newHashMap();
    }

    List<RelNode> parents = relNode2ParentMapping.getParents(node);
    int cnt = 0;
    Map<DynamicFilterConsumer, Integer> consumerParents = Maps.newHashMap();
    for (RelNode parent : parents) {
      if (parent instanceof DynamicFilterConsumer) {
        DynamicFilterConsumer dfc = (DynamicFilterConsumer) parent;

        if (dfc.getKeys().stream().allMatch(
            key -> canPushDown(key, node, pushDownAllPredicates))) {
          consumerParents.put(dfc, cnt);
          cnt++;
        } else {
          return Maps.newHashMap();
        }
      } else if (parent instanceof OdpsPhysicalBufferOperator) {
        // condition: all buffer's parents are DynamicFilterConsumer
        List<RelNode> grandPa = relNode2ParentMapping.getParents(parent);
        for (RelNode pa : grandPa) {
          if (pa instanceof DynamicFilterConsumer) {
            DynamicFilterConsumer dfc = (DynamicFilterConsumer) pa;
            if (dfc.getKeys().stream().allMatch(
                key -> canPushDown(key, node, pushDownAllPredicates))) {
              consumerParents.put(dfc, cnt);
              cnt++;
            } else {
              return Maps.newHashMap();
            }
          } else {
            return Maps.newHashMap();
          }
        }
      } else {
        return Maps.newHashMap();
      }
    }

    return consumerParents;
  }

  /**
   * A key can be pushed only when it matches a sort column. For a partitioned table, every listed
   * partition must be sorted on it, and a null partition list means no.
   */
  private static boolean canPushDown(int key, TableScan scan, boolean pushDownAllPredicates) {
    if (pushDownAllPredicates) {
      return true;
    }

    OdpsRelOptTable table = (OdpsRelOptTable) scan.getTable();
    if (!table.getTable().isPartitioned()) {
      // Compares the key with the sort column's position in the table's field names; a sort column
      // not found there yields -1 and never matches.
      return (table.getTable().getStorageDescriptor().getSortColumns() != null)
          && table.getTable().getStorageDescriptor().getSortColumns().stream()
          .anyMatch(order ->table.getTable().getFieldNames().indexOf(order.getColumnName()) == key);

    } else {
      return (table.getPartitions() != null)
          && table.getPartitions().stream()
          .allMatch(partition -> (partition.getStorageDescriptor().getSortColumns() != null)
              && partition.getStorageDescriptor().getSortColumns().stream()
              .anyMatch(order -> table.getTable().getFieldNames().indexOf(order.getColumnName()) == key));

    }
  }

  /**
   * Nested column pruning applies only to ORC input, and only when native ORC reading is on; it
   * defaults to on.
   */
  public static boolean isFormatSupportNestedColumnPrune(OptimizerConfig config, StorageDescriptor sd) {
    if (sd == null) {
      return false;
    }

    return "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat".equals(sd.getInputFormat())
        && config.getBool("odps.ext.oss.orc.native", true);
  }

  public static boolean isSemiOrAntiJoin(Join join) {
    return join.getJoinType() == JoinRelType.SEMI || join.getJoinType() == JoinRelType.ANTI;
  }

  public static class InputRefMapping extends RexShuttle {
    Map<Integer, Integer> mapping;

    public InputRefMapping(Map<Integer, Integer> mapping) {
      this.mapping = mapping;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      // Every referenced index must be in the mapping; a missing one makes mapping.get return
      // null, which then fails when unboxed.
      return new RexInputRef(mapping.get(inputRef.getIndex()), inputRef.getType());
    }
  }

  /**
   * Builds an old-to-new field index map for a multi-way join once semi and anti inputs are
   * counted. Semi and anti joins emit no fields of their own, so their fields are skipped in the
   * old numbering but still advance the new offset. Example: left inputs with 2, 3 and 4 fields,
   * join types [SEMI, INNER] and a right input of 1 field give 0→0, 1→1, 2→5, 3→6, 4→7, 5→8, 6→9.
   */
  public static Map<Integer, Integer> constructMapping(
      List<RelNode> leftInputs, RelNode right, List<JoinRelType> joinTypes) {
    Map<Integer, Integer> mapping = Maps.newHashMap();
    int oldOffset = leftInputs.get(0).getRowType().getFieldCount();
    int newOffset = oldOffset;
    for (int i = 0; i < oldOffset; i++) {
      mapping.put(i, i);
    }

    // Input i+1 pairs with joinTypes[i], so leftInputs must hold at least joinTypes.size() + 1
    // entries.
    for (int i = 0; i < joinTypes.size(); i++) {
      int fieldCount = leftInputs.get(i + 1).getRowType().getFieldCount();

      if ((joinTypes.get(i) == JoinRelType.SEMI) || (joinTypes.get(i) == JoinRelType.ANTI)) {
        newOffset += fieldCount;
        continue;
      }

      for (int j = 0; j < fieldCount; j++) {
        mapping.put(j + oldOffset, j + newOffset);
      }

      newOffset += fieldCount;
      oldOffset += fieldCount;
    }

    int rightFieldCount = right.getRowType().getFieldCount();
    for (int i = 0; i < rightFieldCount; i++) {
      mapping.put(i + oldOffset, i + newOffset);
    }
    return mapping;
  }

  /**
   * Collects, depth first, the inputs reachable only through single-parent links. An input with no
   * mapping entry or with two or more parents ends that branch.
   */
  public static void getRelNodeWithSingleParentRecursively(
      RelNode node, RelNode2ParentMapping node2ParentMapping, Set<RelNode> nodesToRemove) {
    for (RelNode input : node.getInputs()) {
      List<RelNode> parents = node2ParentMapping.getParents(input);
      if (parents == null || parents.size() >= 2) {
        continue;
      }

      nodesToRemove.add(input);
      getRelNodeWithSingleParentRecursively(input, node2ParentMapping, nodesToRemove);
    }
  }

  /**
   * Returns the input unchanged with true when the feature is off, even for a null node. When the
   * feature is on, a null node or a null range gives null.
   */
  public static Pair<RexNode, Boolean> getRangeOfInput(
      OdpsRexBuilder rexBuilder,
      Predicate<RexNode> checker, RexNode rexNode,
      RelOptCluster cluster) {
    OptimizerConfig config = OdpsRelContext.getInstance(cluster).getConfig();
    if (!config.enableUseBuiltinFunctionInputRange()) {
      return Pair.of(rexNode, true);
    }

    if (rexNode == null) {
      return null;
    }

    // NOT is pushed down to the leaves before the range visitor runs, so the visitor sees only
    // leaf negations.
    rexNode = new InterestedPredExtractor(cluster, false).moveNotExprToLeaf(rexNode, false); // 先把!推到leaf
    ComputePushDownInputRangeVisitor visitor = new ComputePushDownInputRangeVisitor(rexBuilder, checker, config);
    Pair<RexNode, Boolean> rangeOfInput = rexNode.accept(visitor);
    RexNode newNode = null;
    if (rangeOfInput == null || rangeOfInput.left == null) {
      return null;
    }
    newNode = rangeOfInput.left;
    // Full and empty range markers become TRUE and FALSE literals; the boolean flag is kept as is.
    if (newNode.equals(RangeOfInput.FULL_RANGE_NODE)) {
      return Pair.of(rexBuilder.makeLiteral(true), rangeOfInput.right);
    } else if (newNode.equals(RangeOfInput.EMPTY_RANGE_NODE)) {
      return Pair.of(rexBuilder.makeLiteral(false), rangeOfInput.right);
    } else {
      return rangeOfInput;
    }
  }
}
