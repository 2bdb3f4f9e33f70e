/*
 * Static helpers for Calcite row expressions in the ODPS cost-based optimizer. They map Calcite
 * comparison and null-test operators to ODPS ones, build and flatten AND/OR trees, negate or flip
 * comparisons, and rewrite CASE calls as disjunctions. Several shuttles rewrite expression trees:
 * one replaces nodes found in a map, one rebases input refs onto a single input using cumulative
 * offsets, and one resets input ref types from a field type list. extractColumnRanges sends each
 * range comparison through updateRange, which uses getRange and getRexLiteralFromCast and folds
 * the bounds into one RexLiteralRange per input ref. Other helpers estimate type sizes, convert
 * protobuf constants to Java values, derive aggregate function types and join input mappings.
 */
package com.aliyun.odps.lot.cbo.utils;

import alsario.odps.ExpressionProtos;

import com.aliyun.odps.compiler.function.ResolvedAggregationFunctionSignature;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.converter.type.CompileType2RelDataTypeConverter;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlAggFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.linq4j.Ord;
import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexFieldAccess;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.Pair;
import org.apache.calcite.util.Util;
import org.apache.calcite.util.mapping.Mapping;
import org.apache.calcite.util.mapping.Mappings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsRexUtil {

  static final transient Logger LOG = LoggerFactory.getLogger(OdpsRexUtil.class);
  public static final String LINE = "token.line";
  public static final String COL = "token.col";
  public static final String POS = "token.pos";
  /**
   * ODPS conditional and logical operators. Because the list matches the operator-list parameter
   * of findOperatorCall, it can be passed there to find the first such call in a tree.
   */
  public static final List<SqlOperator> BEYONDSQLOPERATORS = ImmutableList.of(OdpsSqlStdOperatorTable.WHEN,
      OdpsSqlStdOperatorTable.IF, OdpsSqlStdOperatorTable.DECODE, OdpsSqlStdOperatorTable.AND,
      OdpsSqlStdOperatorTable.OR);

  /**
   * Returns the node itself when it is a literal. When allowCast is true and the node is a CAST
   * wrapping a literal, returns the inner literal, whose type can differ from the cast's type. Any
   * other node gives null.
   */
  public static RexNode getConstantLiteral(RexNode node, boolean allowCast) {
    RexNode relNode = null;
    if (RexUtil.isLiteral(node, allowCast)) {
      if (node instanceof RexLiteral) {
        relNode = node;
      } else {
        relNode = ((RexCall) node).getOperands().get(0);
      }
    }
    return relNode;
  }

  /**
   * IdentityHashMap keys match only the exact operator instances registered below. An operator
   * that is equal to one of them but is a different object is not translated.
   */
  private static final Map<SqlOperator, SqlOperator> CALCITE_OP_2_ODPS_OP = new IdentityHashMap<>();

  static {
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.IS_NULL, OdpsSqlStdOperatorTable.ISNULL);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.IS_NOT_NULL, OdpsSqlStdOperatorTable.ISNOTNULL);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.EQUALS, OdpsSqlStdOperatorTable.EQ);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.NOT_EQUALS, OdpsSqlStdOperatorTable.NEQ);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.LESS_THAN, OdpsSqlStdOperatorTable.LT);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.GREATER_THAN, OdpsSqlStdOperatorTable.GT);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.LESS_THAN_OR_EQUAL, OdpsSqlStdOperatorTable.LE);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.GREATER_THAN_OR_EQUAL, OdpsSqlStdOperatorTable.GE);
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.COALESCE, OdpsSqlStdOperatorTable.COALESCE);
    // Calcite's CASE becomes the ODPS WHEN operator, so CASE calls are rebuilt with ODPS
    // semantics.
    CALCITE_OP_2_ODPS_OP.put(SqlStdOperatorTable.CASE, OdpsSqlStdOperatorTable.WHEN);
  }

  /**
   * Calcite中和Odps中可能有不同名字或者语义的Operator，这里做一下转换
   * @param op Calcite中的Operator
   * @return Odps中相对应的Operator
   */
  public static SqlOperator getOdpsOperator(SqlOperator op) {
    // Operators with no entry are returned unchanged, so this is safe to apply to every operator.
    return CALCITE_OP_2_ODPS_OP.getOrDefault(op, op);
  }

  /**
   * Whether a cast of the literal value to {@code toType} can be removed without changing the value.
   */
  public static boolean canRemoveCastFromLiteral(RexBuilder rexBuilder,
                                                 RelDataType toType, Comparable value, SqlTypeName fromTypeName) {
    final SqlTypeName sqlType = toType.getSqlTypeName();
    // makeLiteral(true) only supplies a RexLiteral instance on which valueMatchesType can be
    // called, with non-strict matching. A value whose Java class does not fit the target SQL type
    // keeps its cast.
    if (!rexBuilder.makeLiteral(true).valueMatchesType(value, sqlType, false)) {
      return false;
    }

    // A cast from a datetime type to a different type is kept
    if (toType.getSqlTypeName() != fromTypeName) {
      if (SqlTypeFamily.DATETIME.getTypeNames().contains(fromTypeName)) {
        return false;
      }
    }

    // For strings, CHAR needs an exact length and VARCHAR only needs enough room. For example,
    // 'ab' cast to CHAR(3) keeps the cast, while 'ab' cast to VARCHAR(3) can drop it. Any other
    // target for a string value is treated as impossible and raises AssertionError.
    if (value instanceof NlsString) {
      final int length = ((NlsString) value).getValue().length();

      // The cast can only be removed if the value fits the target length
      switch (toType.getSqlTypeName()) {
        case CHAR:
          // Character value truncation
          return toType.getPrecision() == length;
        case VARCHAR:
          // Varchar value truncation
          return toType.getPrecision() >= length;
        default:
          throw new AssertionError(toType);
      }
    }

    // Binary values follow the same rule as strings: BINARY needs an exact byte length and
    // VARBINARY needs capacity of at least the length.
    if (value instanceof ByteString) {
      final int length = ((ByteString) value).length();
      switch (toType.getSqlTypeName()) {
        case BINARY:
          // Binary value truncation
          return toType.getPrecision() == length;
        case VARBINARY:
          // Varbinary value truncation
          return toType.getPrecision() >= length;
        default:
          throw new AssertionError(toType);
      }
    }

    // Any other value type that matched the target type (numbers, booleans and so on) needs no
    // length check.
    return true;
  }

  /**
   * @see RexUtil#composeDisjunction(org.apache.calcite.rex.RexBuilder, Iterable)
   */
  public static RexNode composeDisjunction(RexBuilder rexBuilder, Iterable<? extends RexNode> nodes,
                                           boolean nullOnEmpty) {
    // Uses this class's flattenOr and the ODPS OR operator rather than Calcite's. For example, [a,
    // FALSE, a OR b] flattens to [a, b] and becomes OR(a, b). An empty result gives null or FALSE
    // depending on nullOnEmpty.
    final ImmutableList<RexNode> list = flattenOr(nodes);
    switch (list.size()) {
      case 0:
        return nullOnEmpty ? null : rexBuilder.makeLiteral(false);
      case 1:
        return list.get(0);
      default:
        return rexBuilder.makeCall(OdpsSqlStdOperatorTable.OR, list);
    }
  }

  /**
   * Flattens nested ORs, dropping FALSE and duplicate terms.
   */
  public static ImmutableList<RexNode> flattenOr(Iterable<? extends RexNode> nodes) {
    // Empty collections take a fast path. Other iterables, including empty non-collections, go
    // through the loop and also yield an empty list.
    if (nodes instanceof Collection && ((Collection) nodes).isEmpty()) {
      return ImmutableList.of();
    }
    ImmutableList.Builder<RexNode> builder = ImmutableList.builder();
    // Duplicate terms are found by comparing their toString text. Two nodes that print the same
    // count as one term, and the first one seen keeps its place.
    final Set<String> digests = Sets.newHashSet();
    for (RexNode node : nodes) {
      addOr(builder, digests, node);
    }
    return builder.build();
  }

  private static void addOr(ImmutableList.Builder<RexNode> builder, Set<String> digests,
                            RexNode node) {
    // Any node whose kind is OR is split recursively, whatever operator instance it uses. Only
    // always-FALSE leaves are dropped, and an always-TRUE leaf is kept as an ordinary term.
    switch (node.getKind()) {
      case OR:
        for (RexNode operand : ((RexCall) node).getOperands()) {
          addOr(builder, digests, operand);
        }
        return;
      default:
        if (!node.isAlwaysFalse() && digests.add(node.toString())) {
          builder.add(node);
        }
    }
  }

  /**
   * Composes a flattened AND of the given nodes.
   */
  public static RexNode composeConjunction(RexBuilder rexBuilder, Iterable<? extends RexNode> nodes,
                                           boolean nullOnEmpty) {
    // Flattening is left to Calcite's RexUtil.flattenAnd, but the result is built with the ODPS
    // AND operator. An empty result gives null or TRUE depending on nullOnEmpty.
    final ImmutableList<RexNode> list = RexUtil.flattenAnd(nodes);
    switch (list.size()) {
      case 0:
        return nullOnEmpty ? null : rexBuilder.makeLiteral(true);
      case 1:
        return list.get(0);
      default:
        return rexBuilder.makeCall(OdpsSqlStdOperatorTable.AND, list);
    }
  }

  /**
   * only handle cmp operators like >= , < , = , <> and IS [NOT] NULL
   */
  public static RexNode negate(RexBuilder rexBuilder, RexCall call) {
    // The kinds below fall through to one branch. negateNullSafe gives the complementary kind, for
    // example a < b becomes GE(a, b) and IS NULL becomes IS NOT NULL, and operand order is kept.
    // Every other kind returns null, so callers must check the result.
    switch (call.getKind()) {
      case EQUALS:
      case NOT_EQUALS:
        /**
         * a == b;
         * a != b;
         */
      case LESS_THAN:
      case GREATER_THAN:
      case LESS_THAN_OR_EQUAL:
      case GREATER_THAN_OR_EQUAL:
        /**
         * a < b;
         * a > b;
         * a <= b;
         * a >= b;
         */
      case IS_NULL: /* is null; */
      case IS_NOT_NULL: {/* is not null; */
        // op() throws for unlisted kinds, which is why only the kinds handled above reach this
        // call.
        SqlOperator op = op(call.getKind().negateNullSafe());
        return rexBuilder.makeCall(op, call.getOperands());
      }
      default: {
        return null;
      }
    }
  }

  /**
   * 如果只有一个元素，返回这个元素的下标
   */
  public static int getOnlyReferredIndex(RexNode e) {
    // Collects every input ref the expression uses. For example, $3 + 1 gives 3, while $1 + $2 and
    // a constant both give -1.
    ImmutableBitSet bits = RelOptUtil.InputFinder.bits(e);
    // 0 for count(1)
    if (bits.cardinality() == 1) {
      return bits.nextSetBit(0);
    }
    return -1;
  }

  public static RexNode dummyForType(RelOptCluster cluster, RelDataType type) {
    // A nullable type can be filled with a typed NULL literal. A NOT NULL type instead gets a
    // zero-operand call to the resolved DUMMY operator whose return type is the requested type.
    if (type.isNullable()) {
      return cluster.getRexBuilder().makeLiteral(null, type, true);
    } else {
      // TODO: not null
      return cluster.getRexBuilder().makeCall(
          OdpsRelOptUtils.resolveOperator(cluster, "DUMMY", "DUMMY", false, type,
              Collections.emptyList(), ImmutableMap.of(), true));

    }
  }

  /**
   * Replaces the nodes that are keys of the given map with their mapped values.
   */
  private static final class RexSubstituteVisitor extends RexShuttle {

    /**
     * Lookups rely on the map's own key matching. Keys can be calls, input refs or literals, since
     * those are the only node kinds checked.
     */
    Map<? extends RexNode, ? extends RexNode> predicates;

    public RexSubstituteVisitor(Map<? extends RexNode, ? extends RexNode> predicates) {
      this.predicates = predicates;
    }

    @Override
    public RexNode visitCall(RexCall call) {
      // The whole call is checked before its operands. A matched call is replaced as a unit and
      // its subtree is not visited. An unmatched call recurses through super, which rebuilds it
      // only if an operand changed.
      if (predicates.containsKey(call)) {
        return predicates.get(call);
      }
      return super.visitCall(call);
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      if (predicates.containsKey(inputRef)) {
        return predicates.get(inputRef);
      }
      return super.visitInputRef(inputRef);
    }

    /**
     * Other node kinds, such as field accesses, are never looked up and pass through unchanged.
     */
    @Override
    public RexNode visitLiteral(RexLiteral literal) {
      if (predicates.containsKey(literal)) {
        return predicates.get(literal);
      }
      return super.visitLiteral(literal);
    }
  }

  /**
   * substitute the specific key in rexNode with related rexNode.
   */
  public static RexNode substitute(RexNode node, Map<? extends RexNode, ? extends RexNode> predicates) {
    return node.accept(new RexSubstituteVisitor(predicates));
  }

  /**
   * 只处理比较表达式和IS [NOT] NULL的情况
   */
  public static SqlOperator op(SqlKind kind) {
    // Maps a comparison or null-test kind to its ODPS operator. Any other kind raises
    // AssertionError, so negate and invert call this only after checking the kind.
    switch (kind) {
      case EQUALS:
        return OdpsSqlStdOperatorTable.EQ;
      case NOT_EQUALS:
        return OdpsSqlStdOperatorTable.NEQ;
      case LESS_THAN:
        return OdpsSqlStdOperatorTable.LT;
      case GREATER_THAN:
        return OdpsSqlStdOperatorTable.GT;
      case LESS_THAN_OR_EQUAL:
        return OdpsSqlStdOperatorTable.LE;
      case GREATER_THAN_OR_EQUAL:
        return OdpsSqlStdOperatorTable.GE;
      case IS_NULL:
        return OdpsSqlStdOperatorTable.ISNULL;
      case IS_NOT_NULL:
        return OdpsSqlStdOperatorTable.ISNOTNULL;
      default:
        throw new AssertionError(kind);
    }
  }

  public static RexNode invert(RexBuilder rexBuilder, RexCall call) {
    // Swaps the operands and mirrors the comparison so the meaning stays the same. For example, a
    // < b becomes GT(b, a). EQUALS and NOT_EQUALS keep their kind and only swap operands. Other
    // kinds return null.
    switch (call.getKind()) {
      case EQUALS:
      case NOT_EQUALS:
        /**
         * a == b;
         * a != b;
         */
      case LESS_THAN:
      case GREATER_THAN:
      case LESS_THAN_OR_EQUAL:
      case GREATER_THAN_OR_EQUAL: {
        /**
         * a < b;
         * a > b;
         * a <= b;
         * a >= b;
         */
        SqlOperator op = op(call.getKind().reverse());
        // Lists.reverse gives a reversed view of the operand list, which is passed straight to
        // makeCall.
        return rexBuilder.makeCall(op, Lists.reverse(call.getOperands()));
      }
      default: {
        return null;
      }
    }
  }

  /**
   * Makes positional column names, for example c = 3 gives [c0, c1, c2] and c = 0 gives an empty
   * list.
   */
  public static List<String> names(int c) {
    return IntStream.range(0, c)
        .mapToObj(i -> "c" + i)
        .collect(Collectors.toList());
  }

  /**
   * Builds the operand types, putting the type of each constant at its position
   * and the given types in order at the remaining positions.
   */
  public static List<RelDataType> constructOperandsType(List<RelDataType> types, Map<Integer, RexLiteral> constantsMap) {
    // With no constants, the given list itself is returned without a copy.
    if (constantsMap == null || constantsMap.size() == 0) {
      return types;
    }
    List<RelDataType> operandsType = Lists.newArrayList();
    // The constant keys must lie in 0..size-1, otherwise types runs out early. For example, types
    // [INT, STRING] with constant {1: DOUBLE literal} gives size 3 and the result [INT, DOUBLE,
    // STRING].
    int size = types.size() + constantsMap.size();
    int ref = 0;
    for (int i = 0; i < size; i++) {
      if (constantsMap.containsKey(i)) {
        operandsType.add(constantsMap.get(i).getType());
      } else {
        operandsType.add(types.get(ref++));
      }
    }
    return operandsType;
  }

  /**
   * 将分区字段的字符串值转换为对应类型的值
   */
  @Deprecated
  public static Object normalizePartValue(String v, RelDataType type) {
    // Only NumberFormatException is caught and turned into null. Unsupported types throw
    // UnsupportedOperationException out of this method. TINYINT and SMALLINT values are parsed as
    // int with no narrower range check.
    try {
      switch (type.getSqlTypeName()) {
        case CHAR:
          return new Char(v);
        case VARCHAR:
          // A VARCHAR that TypeUtil treats as the string type stays a plain String. Other VARCHARs
          // are wrapped in Varchar.
          return TypeUtil.isStringType(type) ? v : new Varchar(v);
        case INTEGER:
        case SMALLINT:
        case TINYINT:
          return Integer.parseInt(v);
        case BIGINT:
          return Long.parseLong(v);
        default:
          throw new UnsupportedOperationException("Value (" + v
              + ") with type " + type);
      }
    } catch (NumberFormatException ex) { // Handle numeric field with
      // non-numeric value.
      return null;
    }
  }


  public static boolean isAggregatePartialStruct(RelDataType type) {
    // StructKind.NONE is the kind that createBuiltInAggFunction gives struct-shaped partial
    // aggregate types, which separates them from ordinary row types.
    return type.isStruct() && type.getStructKind() == StructKind.NONE;
  }

  /**
   * 取出类型需要的空间的字节数大小
   *
   * @param type table中每一个字段的类型
   * @return 返回null表示未知，否则返回字节数大小
   */
  public static Double getTypeSize(RelDataType type) {
    switch (type.getSqlTypeName()) {
      case CHAR:
      case VARCHAR:
        // 字符串类型需要的字符串长度
        return type.getPrecision() >= 0 && type.getPrecision() != Integer.MAX_VALUE
            ? (double) type.getPrecision() : null;
      case INTEGER:
      case BIGINT:
      case DECIMAL:
      case DOUBLE:
      case DATE:
      case TIME:
      case INTERVAL_YEAR_MONTH:
      case INTERVAL_DAY_SECOND:
        return 8.0d;
      case SMALLINT:
        return 2.0d;
      case TINYINT:
      case BOOLEAN:
        return 1.0d;
      case TIMESTAMP:
        return 12.0d;
      case FLOAT:
        return 4.0d;
      default:
        // Null means unknown size for every type not listed, so callers must handle null.
        return null;
    }
  }

  public static boolean isContainedBy(Iterable<RexNode> containedByRexNodes,
                                      final RexNode exceptRexNode) {
    // The iterable is copied because RexUtil.exists takes a List. The result is true when any
    // element is contained by exceptRexNode, and false for an empty input.
    List<RexNode> rexNodeList = new ArrayList<>();
    containedByRexNodes.forEach(rexNodeList::add);

    return RexUtil.exists(rexNodeList, rexNode -> isContainedBy(rexNode, exceptRexNode));
  }


  /**
   * True when e1 implies e2. Nodes that are equal by RexUtil.eq always qualify. For IN calls, both
   * must test the same first operand and every value in e1's list must appear in e2's. For
   * example, x IN (1, 2) is contained by x IN (1, 2, 3), but x IN (1, 4) is not. Other shapes give
   * false.
   */
  public static boolean isContainedBy(RexNode e1, RexNode e2) {
    if (RexUtil.eq(e1, e2)) {
      // 完全相同
      return true;
    }
    if (e1.getKind() == SqlKind.IN && e1.getKind() == e2.getKind()) {
      RexCall ne1 = (RexCall) e1;
      RexCall ne2 = (RexCall) e2;
      if (!RexUtil.eq(ne1.getOperands().get(0), ne2.getOperands().get(0))) {
        return false;
      }
      List<RexNode> otherOperands = Lists.newArrayList();
      // Holds the candidate values of e2, that is, every operand except the tested expression at
      // index 0.
      otherOperands.addAll(Ord.zip(ne2.getOperands()).stream().filter(ord -> ord.getKey() != 0).map(Ord::getValue).collect(Collectors.toList()));
      for (Ord<RexNode> ord : Ord.zip(ne1.getOperands())) {
        if (ord.getKey() != 0
            && !RexUtil.exists(otherOperands, rexNode -> RexUtil.eq(ord.getValue(), rexNode))) {
          return false;
        }
      }
      return true;
    }
    // TODO: range cmp
    return false;
  }

  /**
   * 生成以固定BIGINT常量为种子的RAND调用
   */
  public static RexNode getRandWithSeed(RelDataTypeFactory typeFactory, RexBuilder rexBuilder) {
    // The seed is a fixed, non-nullable BIGINT literal, so every RAND call built here has an
    // identical seed operand.
    RexNode seed = rexBuilder.makeLiteral(
        12345,
        typeFactory.createTypeWithNullability(
            typeFactory.createSqlType(SqlTypeName.BIGINT),
            false
        ),
        false);
    return rexBuilder.makeCall(OdpsSqlStdOperatorTable.RAND, ImmutableList.of(seed));
  }

  /**
   * Rebases input refs onto the input they fall into, given the end offset of each input;
   * all refs must belong to the same input.
   */
  public static class ShiftShuffle extends RexShuttle {

    /**
     * Offsets are cumulative, exclusive end positions of each input in ascending order. For
     * example, inputs of 3 and 4 fields give [3, 7].
     */
    private final List<Integer> offsets;
    /**
     * The input that the first visited ref belonged to, or -1 before any ref. It persists across
     * accept calls until clear() is called, so a reused shuttle keeps enforcing the same input.
     */
    private Integer input = -1;

    public ShiftShuffle(List<Integer> offsets) {
      this.offsets = offsets;
    }

    @Override
    public RexNode visitInputRef(RexInputRef inputRef) {
      final int index = inputRef.getIndex();
      int offset = -1;
      int tmpInput = -1;
      // The first offset larger than the index identifies the input, and the previous offset is
      // subtracted. With offsets [3, 7], index 5 maps to input 1 and new index 2. Index 8 matches
      // no input and raises AssertionError.
      for (Ord<Integer> ord : Ord.zip(offsets)) {
        if (index < ord.e) {
          tmpInput = ord.i;
          if (ord.i == 0) {
            offset = 0;
          } else {
            offset = offsets.get(ord.i - 1);
          }
          break;
        }
      }
      if (offset == -1) {
        throw new AssertionError("The index of inputRef exceed max offset:" + inputRef);
      }
      if (input == -1) {
        input = tmpInput;
      } else {
        if (input != tmpInput) {
          // Check all inputRef is belong to same input
          throw new AssertionError("More than one inputRef " + inputRef);
        }
      }

      // Only the index changes. The ref keeps its original type.
      return new RexInputRef(index - offset, inputRef.getType());
    }

    /**
     * Returns -1 if no input ref was visited, for example on a constant expression.
     */
    public int getInput() {
      return input;
    }


    public void clear() {
      input = -1;
    }
  }

  public static RexNode shift(RexNode node, List<Integer> offsets) {
    // Uses a fresh shuttle each time, so refs spread over several inputs raise AssertionError
    // instead of being rebased.
    return node.accept(new ShiftShuffle(offsets));
  }

  /**
   * Visits the tree only to learn which input it reads; the rewritten node is discarded. A tree
   * that reads two inputs throws rather than returning a value.
   */
  public static int getInput(RexNode node, List<Integer> offsets) {
    ShiftShuffle shuttle = new ShiftShuffle(offsets);
    node.accept(shuttle);
    return shuttle.getInput();
  }

  /**
   * Simplifies a CASE call by dropping constant branches and, for BOOLEAN results,
   * rewriting it as a disjunction where possible.
   */
  private static RexNode simplifyCase(RexBuilder rexBuilder, RexCall call, boolean unknownAsFalse) {
    // Operands are laid out as WHEN1, THEN1, WHEN2, THEN2, ..., ELSE. An always-true WHEN ends the
    // scan with its THEN as the new ELSE. FALSE or NULL WHENs are dropped together with their
    // THENs. values collects the distinct text of the remaining results, and under unknownAsFalse
    // a NULL result counts as FALSE.
    final List<RexNode> operands = call.getOperands();
    final List<RexNode> newOperands = new ArrayList<>();
    final Set<String> values = new HashSet<>();
    for (int i = 0; i < operands.size(); i++) {
      RexNode operand = operands.get(i);
      if (RexUtil.isCasePredicate(call, i)) {
        if (operand.isAlwaysTrue()) {
          // Predicate is always TRUE. Skip all branches except the THEN
          // clause of this branch.
          newOperands.add(operands.get(++i));
          if (unknownAsFalse && RexUtil.isNull(operands.get(i))) {
            values.add(rexBuilder.makeLiteral(false).toString());
          } else {
            values.add(operands.get(i).toString());
          }
          break;
        } else if (operand.isAlwaysFalse() || RexUtil.isNull(operand)) {
          // Predicate is always FALSE or NULL. Skip predicate and THEN
          // clause.
          i++;
          continue;
        }
      } else {
        if (unknownAsFalse && RexUtil.isNull(operand)) {
          values.add(rexBuilder.makeLiteral(false).toString());
        } else {
          values.add(operand.toString());
        }
      }
      newOperands.add(operand);
    }
    // Pairs plus one trailing ELSE always give an odd count. This includes the case where an
    // always-true WHEN contributed only its THEN.
    assert (newOperands.size() % 2) == 1;

    // Only an ELSE remains, or every result is the same. For example, CASE WHEN x THEN 1 ELSE 1
    // END becomes 1, cast to the CASE type if the types differ.
    if (newOperands.size() == 1 || values.size() == 1) {
      if (!call.getType().equals(newOperands.get(newOperands.size() - 1).getType())) {
        return rexBuilder.makeCast(call.getType(), newOperands.get(newOperands.size() - 1));
      }
      return newOperands.get(newOperands.size() - 1);
    }

    // Non-boolean CASEs are only pruned. The original call is returned when nothing was dropped.
    if (call.getType().getSqlTypeName() != SqlTypeName.BOOLEAN) {
      if (newOperands.equals(operands)) {
        return call;
      } else {
        return call.clone(call.getType(), newOperands);
      }
    }

    // Each WHEN/THEN pair, with the ELSE paired to a TRUE literal at the end.
    final List<Pair<RexNode, RexNode>> pairs = casePairs(rexBuilder, newOperands);

    // Leading branches whose result is TRUE become OR terms. Every later result, ELSE included,
    // must be FALSE or NULL. For example, CASE WHEN p1 THEN TRUE WHEN p2 THEN FALSE ELSE NULL END
    // becomes p1. If a later result is anything else, the code moves on to the general path.
    if (unknownAsFalse) {
      // CASE WHEN p1 THEN v1 ... ELSE e END
      // => p1 and v1 or ... or e
      final List<RexNode> terms = new ArrayList<>();
      int pos = 0;
      for (; pos < pairs.size(); pos++) {
        final Pair<RexNode, RexNode> pair = pairs.get(pos);
        if (!pair.getValue().isAlwaysTrue()) {
          break;
        }
        terms.add(pair.getKey());
      }
      for (; pos < pairs.size(); pos++) {
        final Pair<RexNode, RexNode> pair = pairs.get(pos);
        if (pair.getValue().isAlwaysFalse() || RexUtil.isNull(pair.getValue())) {
          continue;
        }
        break;
      }
      if (pos == pairs.size()) {
        final RexNode disjunction = composeDisjunction(rexBuilder, terms, false);
        if (!call.getType().equals(disjunction.getType())) {
          return rexBuilder.makeCast(call.getType(), disjunction);
        }
        return disjunction;
      }
    }

    // special case for null:
    for (Ord<Pair<RexNode, RexNode>> pair : Ord.zip(pairs)) {
      // Continue only when the predicate is NOT NULL and the result is a boolean constant, or NULL
      // under unknownAsFalse. The first branch that fails this returns the pruned CASE unchanged
      // in meaning. The ELSE pair always has a non-nullable TRUE key.
      if (!pair.e.getKey().getType().isNullable()
          && (pair.e.getValue().isAlwaysTrue()
          || pair.e.getValue().isAlwaysFalse()
          || unknownAsFalse && RexUtil.isNull(pair.e.getValue()))) {
        continue;
      }

      // This branch cannot be rewritten; keep the CASE
      if (newOperands.equals(operands)) {
        return call;
      } else {
        return call.clone(call.getType(), newOperands);
      }
    }

    // CASE WHEN p1 THEN v1 ... ELSE e END
    // => (p1 and v1) or (not p1 and not p2 and v2) or ...
    final List<RexNode> terms = new ArrayList<>();
    final List<RexNode> notTerms = new ArrayList<>();
    for (Ord<Pair<RexNode, RexNode>> pair : Ord.zip(pairs)) {
      if (pair.e.getValue().isAlwaysTrue()) {
        terms.add(andNot(rexBuilder, pair.e.getKey(), notTerms));
      } else {
        notTerms.add(pair.e.getKey());
      }
    }

    final RexNode disjunction = composeDisjunction(rexBuilder, terms, false);
    if (!call.getType().equals(disjunction.getType())) {
      return rexBuilder.makeCast(call.getType(), disjunction);
    }
    return disjunction;
  }

  /**
   * Expects an odd operand count. The last operand always becomes the value of a TRUE-keyed pair.
   */
  private static List<Pair<RexNode, RexNode>> casePairs(RexBuilder rexBuilder, List<RexNode> operands) {
    final ImmutableList.Builder<Pair<RexNode, RexNode>> builder = ImmutableList.builder();
    for (int i = 0; i < operands.size() - 1; i += 2) {
      builder.add(Pair.of(operands.get(i), operands.get(i + 1)));
    }
    builder.add(Pair.of(rexBuilder.makeLiteral(true), Util.last(operands)));
    return builder.build();
  }

  /**
   * Builds e AND NOT t for each t in notTerms through composeConjunction and notFn.
   */
  public static RexNode andNot(RexBuilder rexBuilder, RexNode e, Iterable<? extends RexNode> notTerms) {
    switch (e.getKind()) {
      case EQUALS:
        // x = 1 AND NOT (x = 2) => x = 1
        final RexCall call = (RexCall) e;
        // When e is x = literal, any NOT term of the form x = another literal is implied and is
        // filtered out. For example, e = (x = 1) with notTerms [x = 2, y > 0] gives x = 1 AND
        // NOT(y > 0). Operand 0 is matched with equals, and the filter is a lazy view.
        if (call.getOperands().get(1) instanceof RexLiteral) {
          notTerms = Iterables.filter(notTerms, new Predicate<RexNode>() {
            @Override
            public boolean apply(RexNode input) {
              switch (input.getKind()) {
                case EQUALS:
                  final RexCall call2 = (RexCall) input;
                  if (call2.getOperands().get(0).equals(call.getOperands().get(0))
                      && call2.getOperands().get(1) instanceof RexLiteral
                      && !call2.getOperands().get(1).equals(call.getOperands().get(1))) {
                    return false;
                  }
              }
              return true;
            }
          });
        }
    }

    return composeConjunction(rexBuilder, Iterables.concat(
            ImmutableList.of(e), Iterables.transform(notTerms, notFn(rexBuilder))),
        false);
  }

  public static Function<RexNode, RexNode> notFn(final RexBuilder rexBuilder) {
    return new Function<RexNode, RexNode>() {
      @Override
      public RexNode apply(RexNode input) {
        // Folds constants and double negation: TRUE gives FALSE, FALSE gives TRUE, NOT(x) gives x,
        // and anything else is wrapped in the ODPS NOT operator.
        return input.isAlwaysTrue()
            ? rexBuilder.makeLiteral(false)
            : input.isAlwaysFalse()
            ? rexBuilder.makeLiteral(true)
            : input.getKind() == SqlKind.NOT
            ? ((RexCall) input).operands.get(0)
            : rexBuilder.makeCall(OdpsSqlStdOperatorTable.NOT, input);
      }
    };
  }


  /**
   * @return -1 unless it references exactly one column
   */
  public static int getInputRefIndex(RexNode node) {
    // Same rule as getOnlyReferredIndex. For example, $2 * $2 gives 2, and $0 + $1 gives -1.
    ImmutableBitSet bits = RelOptUtil.InputFinder.bits(node);
    if (bits.cardinality() != 1) {
      return -1;
    } else {
      return bits.nextSetBit(0);
    }
  }

  /**
   * ODPS String type: nullable VARCHAR of unbounded length.
   */
  public static RelDataType createStringType(RelDataTypeFactory typeFactory) {
    // The precision is Integer.MAX_VALUE, which getTypeSize reports as unknown (null).
    return typeFactory.createTypeWithNullability(typeFactory.createSqlType(
        SqlTypeName.VARCHAR, Integer.MAX_VALUE), true);
  }

  public static RelDataType createDoubleType(RelOptCluster cluster) {
    return cluster.getTypeFactory().createTypeWithNullability(
        cluster.getTypeFactory().createSqlType(SqlTypeName.DOUBLE), true);
  }


  public static OdpsSqlAggFunction createBuiltInAggFunction(String name,
                                                             ResolvedAggregationFunctionSignature sig,
                                                             CompileType2RelDataTypeConverter converter) {
    // The final return type is fixed from the signature. The partial type is either a
    // StructKind.NONE struct built from the signature's field types and names when the return type
    // is inferred, which isAggregatePartialStruct recognises, or a fixed converted type.
    SqlReturnTypeInference returnTypeInference =
        ReturnTypes.explicit(converter.relDataType(sig.getReturnType()));
    Type partialType = sig.getPartialType();
    SqlReturnTypeInference partialTypeInference;
    if (partialType instanceof StructType) {
      StructType partialStructType = (StructType) partialType;
      partialTypeInference = opBinding -> {
        RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
        return typeFactory.createStructType(StructKind.NONE,
            partialStructType.getFieldTypes()
                .stream()
                .map(f -> converter.relDataType(f))
                .collect(Collectors.toList()),
            partialStructType.getFieldNames());
      };
    } else {
      partialTypeInference = ReturnTypes.explicit(converter.relDataType(partialType));
    }

    OdpsSqlAggFunction aggFunction = OdpsSqlAggFunction.create(
        "",
        name,
        returnTypeInference,
        partialTypeInference,
        true,
        ImmutableMap.of(),
        sig.getTarget().isDeterministic());
    return aggFunction;
  }


  /**
   * True for an input ref or a field access. When allowCast is true, one CAST wrapping such a node
   * also counts. The recursion passes false, so nested casts are not unwrapped.
   */
  public static boolean isReferenceOrAccess(RexNode node, boolean allowCast) {
    assert node != null;
    if (node instanceof RexInputRef || node instanceof RexFieldAccess) {
      return true;
    }
    // | CAST '(' expression AS builtinType ')'
    if (allowCast && OdpsRelOptUtils.isCastRexCall(node)) {
      RexCall call = (RexCall) node;
      return isReferenceOrAccess(call.operands.get(0), false);
    }
    return false;
  }

  /**
   * Fields are tested in a fixed order and the first one present wins. A constant with no
   * recognised field is logged and raises UnsupportedOperationException.
   */
  public static Object convertConstant(ExpressionProtos.Constant constant) {
    Object o;
    if (constant.hasBool()) {
      o = constant.getBool();
    } else if (constant.hasDatetime()) {
      o = constant.getDatetime();
    } else if (constant.hasDate()) {
      o = constant.getDate();
    } else if (constant.hasDecimal()) {
      o = new BigDecimal(constant.getDecimal());
    } else if (constant.hasDouble()) {
      o = constant.getDouble();
    } else if (constant.hasFloat()) {
      o = constant.getFloat();
    } else if (constant.hasInt()) {
      o = constant.getInt();
    } else if (constant.hasSmallInt()) {
      o = constant.getSmallInt();
    } else if (constant.hasBigInt()) {
      o = constant.getBigInt();
    } else if (constant.hasInteger()) {
      o = constant.getInteger();
    } else if (constant.hasTinyInt()) {
      o = constant.getTinyInt();
    } else if (constant.hasString()) {
      o = constant.getString();
    } else if (constant.hasChar()) {
      o = constant.getChar();
    } else if (constant.hasVarChar()) {
      o = constant.getVarChar();
    } else if (constant.hasBinary()) {
      o = constant.getBinary();
    } else if (constant.hasIntervalDayTime()) {
      long seconds = constant.getIntervalDayTime().getSeconds();
      int nanos = constant.getIntervalDayTime().getNanos();
      // A day-time interval becomes total nanoseconds, seconds × 10^9 + nanos. For example, 2 s
      // and 500 ns give 2000000500.
      o = new BigDecimal(seconds).scaleByPowerOfTen(9).add(new BigDecimal(nanos));
    } else if (constant.hasIntervalYearMonth()) {
      o = new BigDecimal(constant.getIntervalYearMonth());
    } else if (constant.hasTimestamp()) {
      // Seconds become milliseconds for the constructor, then setNanos replaces the fractional
      // second. For example, 10 s with 500000000 nanos gives 10.5 s.
      final Timestamp ts = new Timestamp(constant.getTimestamp().getSeconds() * 1000);
      ts.setNanos(constant.getTimestamp().getNanos());
      o = ts;
    } else {
      LOG.info("Scalar expression (type):" + constant + " unsupported");
      throw new UnsupportedOperationException("Scalar expression (type):" + constant + " unsupported");
    }
    return o;
  }


  public static Mappings.TargetMapping appendInputMapping(List<Mapping> inputMappings, List<RelNode> inputs) {
    // A null entry stands for an identity mapping over that input's field count. inputMappings and
    // inputs must be aligned and non-empty. Mappings.append shifts each later mapping past the
    // ones already joined, so the inputs' fields sit side by side.
    Mappings.TargetMapping inputMapping = inputMappings.get(0) == null ?
        Mappings.createIdentity(inputs.get(0).getRowType().getFieldCount()) : inputMappings.get(0);
    for (int i = 1; i < inputMappings.size(); i++) {
      Mappings.TargetMapping iMapping = inputMappings.get(i) == null ?
          Mappings.createIdentity(inputs.get(i).getRowType().getFieldCount()) : inputMappings.get(i);
      inputMapping = Mappings.append(inputMapping, iMapping);
    }
    return inputMapping;
  }

  public static RexNode apply(RexVisitor<RexNode> visitor, RexNode node) {
    // Null-safe visit: a null node yields null without calling the visitor.
    if (node == null) {
      return null;
    }
    return node.accept(visitor);
  }

  public static RelDataType createStructType(
      RelDataTypeFactory typeFactory,
      RelDataType type,
      List<Integer> sources) {
    // Keeps the fields at the given positions, in the order given, with their names and types. An
    // index beyond the field list throws.
    RelDataTypeFactory.FieldInfoBuilder builder = typeFactory.builder();
    List<RelDataTypeField> sourceFields = type.getFieldList();
    for (Integer i : sources) {
      RelDataTypeField f = sourceFields.get(i);
      builder.add(f.getName(), f.getType());
    }
    return builder.build();
  }

  public static List<RexNode> fixUp(RexBuilder rexBuilder,
                                    List<RexNode> nodes,
                                    List<RelDataType> fieldTypes) {
    // Rewrites every input ref so its type is taken from fieldTypes at the ref's index.
    return new InputRefTypeShuttle(rexBuilder, fieldTypes).apply(nodes);
  }

  public static class InputRefTypeShuttle extends RexShuttle {
    private final List<RelDataType> typeList;
    private final RexBuilder rexBuilder;

    public InputRefTypeShuttle(RexBuilder rexBuilder, List<RelDataType> typeList) {
      this.typeList = typeList;
      this.rexBuilder = rexBuilder;
    }

    @Override
    public RexNode visitInputRef(RexInputRef ref) {
      // Each ref index must be within typeList, otherwise get throws.
      RelDataType rightType = typeList.get(ref.getIndex());
      RelDataType refType = ref.getType();
      // Types are compared by reference. A type that is equal to the target but is a different
      // object is still rebuilt.
      if (refType == rightType) {
        return ref;
      } else {
        // The target type is passed through the factory with its own nullability, which yields the
        // factory's version of that type for the new ref.
        RelDataType refType2 =
            rexBuilder.getTypeFactory().createTypeWithNullability(rightType, rightType.isNullable());
        return new RexInputRef(ref.getIndex(), refType2);
      }
    }
  }


  /**
   * Only <, >, <= and >= between one input ref and a literal end up in the map. Everything else
   * goes to the rests. For example, [$0 > 1, $0 <= 5, 3 > $1, $2 = 4] gives {$0: (1, 5], $1:
   * (null, 3)} and rests [$2 = 4].
   */
  public static Pair<Map<RexInputRef, RexLiteralRange>, List<RexNode>> extractColumnRanges(List<RexNode> terms) {
    List<RexNode> rests = Lists.newArrayList();
    Map<RexInputRef, RexLiteralRange> columnRangeMap = Maps.newHashMap();
    RexNode term;
    for (int i = 0; i < terms.size(); i++) {
      term = terms.get(i);
      switch (term.getKind()) {
        case LESS_THAN:
        case GREATER_THAN:
        case LESS_THAN_OR_EQUAL:
        case GREATER_THAN_OR_EQUAL: {
          updateRange(term, columnRangeMap, rests);
          break;
        }
        default: {
          rests.add(term);
        }
      }
    }
    return Pair.of(columnRangeMap, rests);
  }

  private static void updateRange(RexNode term, Map<RexInputRef, RexLiteralRange> columnRangeMap, List<RexNode> rests) {
    Pair<RexInputRef, Pair<RexLiteral, SqlKind>> pair = OdpsRexUtil.getRange(term);
    RexInputRef inputRef = pair.left;
    RexLiteral literal = pair.right.left;
    SqlKind sqlKind = pair.right.right;

    // Comparisons between two columns, or involving a field access or a cast column, have no
    // usable pair and are kept whole.
    if (literal == null || inputRef == null) {
      rests.add(term);
    } else {
      RexLiteralRange range = columnRangeMap.get(inputRef);
      boolean isNewRange = false;
      if (range == null) {
        range = RexLiteralRange.of();
        isNewRange = true;
      }
      // Strict operators give exclusive bounds and the OR-EQUAL forms give inclusive ones. The
      // kind has already been flipped when the literal was on the left.
      switch (sqlKind) {
        case LESS_THAN: {
          range.updateUpper(literal, false);
          break;
        }
        case GREATER_THAN: {
          range.updateLower(literal, false);
          break;
        }
        case LESS_THAN_OR_EQUAL: {
          range.updateUpper(literal, true);
          break;
        }
        case GREATER_THAN_OR_EQUAL: {
          range.updateLower(literal, true);
          break;
        }
      }
      // Existing ranges are updated in place, so only a newly created one needs to be stored.
      if (isNewRange) {
        columnRangeMap.put(inputRef, range);
      }
    }
  }


  public static RexCall findOperatorCall(final List<SqlOperator> operatorList, RexNode node) {
    try {
      // Walks the tree depth-first, calls before their operands, and stops at the first call whose
      // operator is in the list by throwing FoundOne. The catch turns that into the result, and
      // null means no match.
      RexVisitor<Void> visitor = new RexVisitorImpl<Void>(true) {
        @Override
        public Void visitCall(RexCall call) {
          if (operatorList.contains(call.getOperator())) {
            throw new Util.FoundOne(call);
          }
          return super.visitCall(call);
        }
      };
      node.accept(visitor);
      return null;
    } catch (Util.FoundOne e) {
      Util.swallow(e, null);
      return (RexCall) e.getNode();
    }
  }

  public static boolean isLike(RexNode node) {
    // True only for an ODPS call to the built-in function named LIKE, compared without regard to
    // case. Plain Calcite calls never match.
    return node instanceof OdpsRexCall
        && ((OdpsRexCall) node).getOdpsFunction() != null
        && ((OdpsRexCall) node).getOdpsFunction().isBuiltIn()
        && ((OdpsRexCall) node).op.getName().toUpperCase().equals("LIKE");
  }

  public static List<Integer> shift(List<Integer> keys, int offset) {
    // Subtracts the same offset from every key. For example, [5, 7] with offset 3 gives [2, 4].
    // Results can go negative.
    return keys.stream().map(key -> key - offset).collect(Collectors.toList());
  }


  /**
   * Operands 0 and 1 must exist. With assertions off, a non-call term throws ClassCastException.
   */
  public static Pair<RexInputRef, Pair<RexLiteral, SqlKind>> getRange(RexNode term) {
    assert term instanceof RexCall;
    RexNode op1 = ((RexCall) term).operands.get(0);
    RexNode op2 = ((RexCall) term).operands.get(1);
    RexLiteral literal = null;
    RexInputRef inputRef = null;
    SqlKind sqlKind = term.getKind();
    if (RexUtil.isLiteral(op1, true) && op2 instanceof RexInputRef) {
      literal = OdpsRexUtil.getRexLiteralFromCast(op1, true);
      assert literal != null;
      // Only a plain input reference is taken; a field access or a cast column is left to the
      // rests.
      inputRef = (RexInputRef) op2;
      // A literal on the left flips the comparison. For example, 5 < $0 is recorded as ($0, 5,
      // GREATER_THAN).
      sqlKind = sqlKind.reverse();
    } else if (RexUtil.isLiteral(op2, true) && op1 instanceof RexInputRef) {
      literal = OdpsRexUtil.getRexLiteralFromCast(op2, true);
      assert literal != null;
      inputRef = (RexInputRef) op1;
    }
    // When neither side is a plain ref paired with a literal, both the ref and the literal are
    // null and the kind is unchanged. updateRange then keeps the term as a rest.
    return Pair.of(inputRef, Pair.of(literal, sqlKind));

  }

  /**
   * Unwraps at most one CAST around a literal. Because the recursion passes false, CAST(CAST(lit))
   * gives null.
   */
  public static RexLiteral getRexLiteralFromCast(RexNode node, boolean allowCast) {
    assert node != null;
    if (node.isA(SqlKind.LITERAL)) {
      return (RexLiteral) node;
    }
    // | CAST '(' expression AS builtinType ')'
    if (allowCast && node.isA(SqlKind.CAST)) {
      RexCall call = (RexCall) node;
      return getRexLiteralFromCast(call.operands.get(0), false);
    }
    return null;
  }

  /**
   * The intersection of all bounds seen for one column. A null bound means unbounded on that side,
   * and each update can only narrow the range.
   */
  public static class RexLiteralRange {
    private RexLiteral lower;
    private RexLiteral upper;
    private boolean includeLower;
    private boolean includeUpper;

    public static RexLiteralRange of() {
      return new RexLiteralRange();
    }

    public RexLiteralRange updateLower(RexLiteral lower, boolean includeLower) {
      // judge which one is higher.
      if (this.lower == null) {
        this.lower = lower;
        this.includeLower = includeLower;
      } else {
        // Compares the raw literal values, so both must be of a mutually comparable class. A
        // negative result means the new lower bound is higher and replaces the old one.
        int compareResult = this.lower.getValue().compareTo(lower.getValue());
        if (compareResult < 0) {
          this.lower = lower;
          this.includeLower = includeLower;
        } else if (compareResult == 0) {
          // For equal values the bound is inclusive only if both are. For example, >= 3 then > 3
          // gives an exclusive 3.
          this.includeLower = this.includeLower && includeLower;
        } else {
          // lower is higher, nothing happen.
        }
      }
      return this;
    }

    public RexLiteralRange updateUpper(RexLiteral upper, boolean includeUpper) {
      // judge which one is lower
      if (this.upper == null) {
        this.upper = upper;
        this.includeUpper = includeUpper;
      } else {
        // A positive result means the new upper bound is lower and replaces the old one. For
        // example, <= 5 followed by < 4 leaves an exclusive 4.
        int compareResult = this.upper.getValue().compareTo(upper.getValue());
        if (compareResult > 0) {
          this.upper = upper;
          this.includeUpper = includeUpper;
        } else if (compareResult == 0) {
          this.includeUpper = this.includeUpper && includeUpper;
        } else {
          // upper is lower
        }
      }
      return this;
    }

    public RexLiteral getLower() {
      return lower;
    }

    public RexLiteral getUpper() {
      return upper;
    }

    public boolean includeLower() {
      return includeLower;
    }

    public boolean includeUpper() {
      return includeUpper;
    }

    @Override
    public String toString() {
      // Prints interval notation, such as [1, 5) or (null, 3), with a missing bound printed as
      // null.
      StringBuilder stringBuilder = new StringBuilder();
      if (includeLower) {
        stringBuilder.append("[");
      } else {
        stringBuilder.append("(");
      }
      stringBuilder.append(lower);
      stringBuilder.append(", ");
      stringBuilder.append(upper);
      if (includeUpper) {
        stringBuilder.append("]");
      } else {
        stringBuilder.append(")");
      }
      return stringBuilder.toString();
    }
  }


  /**
   * Cast without losing information.
   */
  public static boolean isLosslessCast(RexNode node) {
    if (!OdpsRelOptUtils.isCastRexCall(node)) {
      return false;
    }
    RelDataType source = ((RexCall) node).getOperands().get(0).getType();
    SqlTypeName sourceSqlTypeName = source.getSqlTypeName();
    RelDataType target = node.getType();
    SqlTypeName targetSqlTypeName = target.getSqlTypeName();
    if (SqlTypeFamily.INTEGER.getTypeNames().contains(sourceSqlTypeName) &&
        SqlTypeFamily.INTEGER.getTypeNames().contains(targetSqlTypeName)) {
      // Relies on SqlTypeName declaration order, TINYINT < SMALLINT < INTEGER < BIGINT. So INTEGER
      // to BIGINT counts as lossless and BIGINT to INTEGER does not.
      return targetSqlTypeName.compareTo(sourceSqlTypeName) >= 0;
    }
    if (SqlTypeFamily.CHARACTER.getTypeNames().contains(sourceSqlTypeName) &&
        SqlTypeFamily.CHARACTER.getTypeNames().contains(targetSqlTypeName)) {
      // CHAR to VARCHAR, or a same-name cast, passes when the target precision is at least the
      // source's. VARCHAR to CHAR never passes.
      return targetSqlTypeName.compareTo(sourceSqlTypeName) >= 0 &&
          source.getPrecision() <= target.getPrecision();
    }
    if (sourceSqlTypeName.getFamily() == SqlTypeFamily.NUMERIC &&
        targetSqlTypeName.getFamily() == SqlTypeFamily.CHARACTER) {
      // Estimates the text width of a number as precision + 1 for a sign, plus scale + 1 when
      // there is a fractional part. For example, DECIMAL(10,2) needs 11 + 3 = 14, so VARCHAR(14)
      // passes and VARCHAR(13) does not.
      int sourceLength = source.getPrecision() + 1; // include sign
      if (source.getScale() != -1 && source.getScale() != 0) {
        sourceLength += source.getScale() + 1; // include dot
      }
      return target.getPrecision() >= sourceLength;
    }
    // Every other pair of type families, or a source or target outside the checked families, is
    // treated as possibly losing information.
    return false;
  }
}
