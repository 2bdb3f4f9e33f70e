package com.aliyun.odps.lot.cbo.rel.odps;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.util.IntervalFactory;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.data.AbstractChar;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.SimpleStruct;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.hasher.OdpsHasher;
import com.aliyun.odps.lot.cbo.hasher.TypeHasher;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem.EqualExprs;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.lot.cbo.trait.RelHashDistribution;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.type.StructTypeInfo;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelCollation;
import org.apache.calcite.rel.RelCollationImpl;
import org.apache.calcite.rel.RelDistribution;
import org.apache.calcite.rel.RelFieldCollation;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.ImmutableBitSet;
import org.apache.calcite.util.NlsString;

public class OdpsRelOptUtils {
  /**
   * Result of splitting a join condition into equal key pairs, filters on the left and
   * right side, and the remaining non-equal expressions.
   */
  public static class JoinConditionSplitRes {
    List<EqualExprs> equalExprs;
    List<RexNode> leftFilters;
    List<RexNode> rightFilters;
    List<RexNode> nonEqualExprs;

    public JoinConditionSplitRes(List<EqualExprs> equalExprs,
                                 List<RexNode> leftFilters,
                                 List<RexNode> rightFilters,
                                 List<RexNode> nonEqualExprs) {
      this.equalExprs = equalExprs;
      this.leftFilters = leftFilters;
      this.rightFilters = rightFilters;
      this.nonEqualExprs = nonEqualExprs;
    }

    public static JoinConditionSplitRes of(List<EqualExprs> equalExprs,
                                           List<RexNode> leftFilters,
                                           List<RexNode> rightFilters,
                                           List<RexNode> nonEqualExprs) {
      return new JoinConditionSplitRes(equalExprs, leftFilters, rightFilters, nonEqualExprs);
    }

    public List<EqualExprs> getEqualExprs() {
      return equalExprs;
    }

    public List<RexNode> getLeftFilter() {
      return leftFilters;
    }

    public List<RexNode> getRightFilter() {
      return rightFilters;
    }

    public List<RexNode> getNonEqualExprs() {
      return nonEqualExprs;
    }

    /**
     * Concatenates every part in input order. An empty input list gives four empty lists.
     */
    public static JoinConditionSplitRes merge(List<JoinConditionSplitRes> resolvedConditions) {
      List<EqualExprs> equalExprs = Lists.newArrayList();
      List<RexNode> leftFilters = Lists.newArrayList();
      List<RexNode> rightFilters = Lists.newArrayList();
      List<RexNode> nonEqualExprs = Lists.newArrayList();
      for (JoinConditionSplitRes resolvedCondition : resolvedConditions) {
        equalExprs.addAll(resolvedCondition.getEqualExprs());
        leftFilters.addAll(resolvedCondition.getLeftFilter());
        rightFilters.addAll(resolvedCondition.getRightFilter());
        nonEqualExprs.addAll(resolvedCondition.getNonEqualExprs());
      }
      return JoinConditionSplitRes.of(equalExprs, leftFilters, rightFilters, nonEqualExprs);
    }

    /**
     * The result lines up by index with getRightJoinKeys, one entry per equal pair.
     */
    public List<RexNode> getLeftJoinKeys() {
      List<RexNode> leftJoinKeys = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        leftJoinKeys.add(exprs.getLeftReference());
      }
      return leftJoinKeys;
    }

    public List<RexNode> getRightJoinKeys() {
      List<RexNode> rightJoinKeys = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        rightJoinKeys.add(exprs.getRightReference());
      }
      return rightJoinKeys;
    }

    /**
     * Each part is rewritten by the visitor. The null-comparison flag of each key pair is kept
     * unchanged.
     */
    public JoinConditionSplitRes accept(RexVisitor<RexNode> shuttle) {
      List<EqualExprs> newEqualExprs = Lists.newArrayList();
      List<RexNode> newLeftFilters = Lists.newArrayList();
      List<RexNode> newRightFilters = Lists.newArrayList();
      List<RexNode> newNonEqualExprs = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        EqualExprs newExprs = EqualExprs.of(
            exprs.getLeftReference().accept(shuttle),
            exprs.getRightReference().accept(shuttle),
            exprs.isComparingNulls());
        newEqualExprs.add(newExprs);
      }
      for (RexNode leftFilter : this.leftFilters) {
        newLeftFilters.add(leftFilter.accept(shuttle));
      }
      for (RexNode rightFilter : this.rightFilters) {
        newRightFilters.add(rightFilter.accept(shuttle));
      }
      for (RexNode nonEqual : this.nonEqualExprs) {
        newNonEqualExprs.add(nonEqual.accept(shuttle));
      }
      return new JoinConditionSplitRes(newEqualExprs, newLeftFilters, newRightFilters, newNonEqualExprs);
    }

    public JoinConditionSplitRes swapLeftRight() {
      List<EqualExprs> newEqualExprsList = Lists.newArrayList();
      for (EqualExprs exprs : this.equalExprs) {
        newEqualExprsList.add(EqualExprs.of(exprs.getRightReference(), exprs.getLeftReference(), exprs.isComparingNulls()));
      }
      // The filter lists are swapped by reference, not copied, and the non-equal expressions are
      // shared with this instance.
      List<RexNode> newLeftFilters = this.rightFilters;
      List<RexNode> newRightFilters = this.leftFilters;
      return JoinConditionSplitRes.of(
          newEqualExprsList,
          newLeftFilters,
          newRightFilters,
          this.nonEqualExprs);
    }
  }

  public static RexNode deepFlatten(RexNode node) {
    if (node instanceof RexCall) {
      RexCall call = (RexCall) node;
      SqlOperator op = call.getOperator();
      List<RexNode> operands = Lists.newArrayList();
      for (RexNode n : call.getOperands()) {
        operands.add(deepFlatten(n));
      }
      // Children are flattened first, so nested AND or OR chains at every depth collapse into one
      // n-ary call of the same operator. The result is rebuilt with the original call's type.
      List<RexNode> flattenedOperands = RexUtil.flatten(operands, op);
      return call.clone(call.getType(), flattenedOperands);
    }
    return node;
  }

  /**
   * Get all the inputs of expression.
   */
  public static ImmutableBitSet bits(Iterable<RexNode> rexNodeList) {
    // Null lists and null nodes add no bits, so an empty or null input gives an empty set.
    return bits(rexNodeList, new RelOptUtil.InputFinder())
        .inputBitSet.build();
  }

  public static RelOptUtil.InputFinder bits(Iterable<RexNode> rexNodeList,
                                            RelOptUtil.InputFinder finder) {
    if (rexNodeList != null) {
      for (RexNode rexNode : rexNodeList) {
        if (rexNode != null) {
          bits(rexNode, finder);
        }
      }
    }
    return finder;
  }

  /**
   * Get all the inputs of expression.
   */
  public static ImmutableBitSet bits(RexNode rexNode) {
    return bits(rexNode, new RelOptUtil.InputFinder())
        .inputBitSet.build();
  }

  public static RelOptUtil.InputFinder bits(RexNode rexNode,
                                            RelOptUtil.InputFinder finder) {
    if (rexNode != null) {
      rexNode.accept(finder);
    }
    return finder;
  }

  public static Object getJavaLiteral(RexNode rexNode) {
    if (rexNode instanceof RexLiteral) {
      return getLiteralValue((RexLiteral) rexNode);
    }
    throw new UnsupportedOperationException("Literal type not supported: " + rexNode.getType() +
        " of " + rexNode);
  }

  public static Object getLiteralPrimitive(RexLiteral node) {
    return getLiteralPrimitive(node,true);
  }

  public static Object getLiteralPrimitive(RexLiteral node, boolean decimalToString) {
    // A null literal returns null before the type switch, so a typed NULL of an unsupported type
    // does not throw.
    if (node.getValue() == null) {
      return null;
    }
    switch (node.getType().getSqlTypeName()) {
      case BOOLEAN:
        return RexLiteral.booleanValue(node);
      case TINYINT:
      case SMALLINT:
      case INTEGER:
      case BIGINT:
        // All integral widths are widened to long and both float widths to double. Callers
        // therefore see only Long or Double for numbers.
        return ((Number) node.getValue3()).longValue();
      case FLOAT:
      case DOUBLE:
        return ((Number) node.getValue3()).doubleValue();
      case DATE:
      case TIME:
      case TIMESTAMP:
        return node.getValue();
      case DECIMAL:
        if (decimalToString) {
          // By default the decimal is given as plain digits without exponent, so 1E+3 becomes
          // "1000". Pass false to keep the BigDecimal itself.
          return ((BigDecimal) node.getValue3()).toPlainString();
        }
       return node.getValue3();
      case VARCHAR:
      case CHAR:
        return ((NlsString) node.getValue()).getValue();
      case BINARY:
        return new Binary(((ByteString) node.getValue()).getBytes());
      default:
        throw new UnsupportedOperationException
            ("Literal type not supported: " + node.getType() + " of " + node);
    }
  }

  public static Object getValue(SqlTypeName dataType, String key) {
    switch (dataType) {
    case BOOLEAN:
      return Boolean.parseBoolean(key);
    case TINYINT:
    case SMALLINT:
    case INTEGER:
    case BIGINT:
      return Long.parseLong(key);
    case FLOAT:
    case DOUBLE:
      return Double.parseDouble(key);
    case DATE:
    case TIME:
    case TIMESTAMP:
      // Date and time keys are parsed as a long number rather than as a date text.
      return Long.parseLong(key);
    case DECIMAL:
      return new BigDecimal(key);
    case VARCHAR:
    case CHAR:
      return key;
    default:
      throw new RuntimeException("Unsupported sql type: " + dataType.toString());
    }
  }

  public static boolean isEqWithEpsilon(double left, double right) {
    // The tolerance is absolute, not relative. Values near 1e-5 or smaller all compare equal,
    // while large doubles that differ only in their last bits do not.
    return Math.abs(left - right) < 0.00001;
  }

  public static Object convertOdpsValueToCalciteValue(Object result, SqlTypeName sqlTypeName) {
    if (result == null) {
      return null;
    }
    switch (sqlTypeName) {
    case DATE:
    case TIME:
      assert result instanceof Date;
      // Date values are converted through OdpsRexLiteral. Char and varchar wrappers and Binary are
      // unwrapped into Calcite's String and ByteString forms. Any other value is returned
      // unchanged.
      return OdpsRexLiteral.fromOdpsDateValue((Date) result);
    case VARCHAR:
    case CHAR:
      if (result instanceof AbstractChar) {
        return ((AbstractChar) result).getValue();
      }
      break;
    case BINARY:
      if (result instanceof Binary) {
        return new ByteString(((Binary) result).data());
      }
      break;
    default:
      break;
    }
    return result;
  }

  public static int generateHashCode(Type type, Object lower, String hasher) {
    // The hasher is chosen by the lowercase ODPS type name. The cast in each branch requires the
    // caller to pass the matching boxed class, or a ClassCastException follows. For example, a
    // tinyint must come in as an Integer, not a Byte.
    String odpsType = TypeUtil.toOdpsTypeInfo(type).getTypeName().toLowerCase();
    OdpsHasher odpsHasher = TypeHasher.getHasher(odpsType, hasher);
    switch (odpsType) {
      case "tinyint":
      case "smallint":
      case "int":
        return odpsHasher.hash((Integer) lower);
      case "bigint":
      case "date":
      case "datetime":
        return odpsHasher.hash((Long) lower);
      case "double":
        return odpsHasher.hash((Double) lower);
      case "float":
        return odpsHasher.hash((Float) lower);
      case "boolean":
        return odpsHasher.hash((Boolean) lower);
      case "char":
      case "varchar":
      case "string":
        return odpsHasher.hash((String) lower);
      case "timestamp":
        return odpsHasher.hash((java.sql.Timestamp) lower);
      case "intervaldaytime":
      // Both day-time intervals and decimals are hashed as BigDecimal.
      case "decimal":
        return odpsHasher.hash((BigDecimal) lower);
      default:
        throw new UnsupportedOperationException("Unsupported type: " + type);
    }
  }

  public static Object getLiteralValue(RexLiteral node) {
    if (node == null || node.getValue() == null) {
      return null;
    } else {
      SqlTypeName sqlTypeName = node.getType().getSqlTypeName();
      Object literalValue;
      switch (sqlTypeName) {
        case TINYINT:
        case SMALLINT:
        case INTEGER:
        case BIGINT:
        case FLOAT:
        case DOUBLE:
        case DECIMAL:
          // Numeric literals are read through getValue3 so that the scale is already applied.
          // Other types use the raw Calcite value, which the overload below expects.
          literalValue = node.getValue3();
          break;
        default:
          literalValue = node.getValue();
          break;
      }

      return getLiteralValue(literalValue, node.getType());
    }
  }

  public static java.lang.reflect.Type getJavaType(RelDataType relDataType) {
    switch (relDataType.getSqlTypeName()) {
      case BOOLEAN:
        return Boolean.class;
      case TINYINT:
        return Byte.class;
      case SMALLINT:
        return Short.class;
      case INTEGER:
        return Integer.class;
      case BIGINT:
        return Long.class;
      case FLOAT:
        return Float.class;
      case DOUBLE:
        return Double.class;
      case DATE:
        return java.sql.Date.class;
      case TIME:
        return java.util.Date.class;
      case TIMESTAMP:
        return java.sql.Timestamp.class;
      case DECIMAL:
        return BigDecimal.class;
      case VARCHAR:
      case CHAR:
        return String.class;
      case MAP:
        return Map.class;
      case ARRAY:
        return List.class;
      default:
        throw new UnsupportedOperationException("Literal type not supported: " + relDataType);
    }
  }

  public static Object getLiteralValue(Object value, RelDataType type) {
    if (value == null) {
      return null;
    }
    SqlTypeName sqlTypeName = type.getSqlTypeName();
    switch (sqlTypeName) {
      case BOOLEAN:
      case TIMESTAMP:
      case DECIMAL:
        return value;
      case TINYINT:
        return ((Number) value).byteValue();
      case SMALLINT:
        return ((Number) value).shortValue();
      case INTEGER:
        return ((Number) value).intValue();
      case BIGINT:
        return ((Number) value).longValue();
      case FLOAT:
        return ((Number) value).floatValue();
      case DOUBLE:
        return ((Number) value).doubleValue();
      case DATE:
        // Calcite holds date and time literals as Calendar. The epoch millis are copied into
        // java.sql.Date for DATE, and TIME keeps a java.util.Date.
        return new java.sql.Date(((Calendar) value).getTime().getTime());
      case TIME:
        return ((Calendar) value).getTime();
      case VARCHAR:
        if (value instanceof Varchar) {
          return value;
        }
        // The value may arrive as a plain String or as a Calcite NlsString. Either way it is
        // reduced to a String before wrapping.
        value = value instanceof String ? value : ((NlsString) value).getValue();
          // String-typed columns keep a plain String. Bounded varchar columns are wrapped in the
          // ODPS Varchar type.
          return com.aliyun.odps.lot.cbo.type.TypeUtil.isStringType(type) ? value : new Varchar((String) value);
      case CHAR:
        if (value instanceof Char) {
          return value;
        }
        value = value instanceof String ? value : ((NlsString) value).getValue();
        return new Char((String) value);
      case BINARY:
        return new Binary(((ByteString) value).getBytes());
      case MAP:
        Map map = new LinkedHashMap();
        RelDataType keyType = type.getKeyType();
        RelDataType valueType = type.getValueType();
        for (Map.Entry<Comparable, Comparable> e : ((Map<Comparable, Comparable>) value).entrySet()) {
          map.put(getLiteralValue(e.getKey(), keyType),
                  getLiteralValue(e.getValue(), valueType));
        }
        return map;
      case ARRAY:
        // This is a lazy view: elements are converted each time they are read, not once. Changes
        // to the source list show through.
        return Lists.transform((List<Comparable>) value, e -> {
          return getLiteralValue(e, type.getComponentType());
        });
      case INTERVAL_YEAR_MONTH:
        // Calcite stores a year-month interval as a BigDecimal count of months, for example 14 for
        // one year two months. The count is narrowed to int.
        return IntervalFactory.ofTotalMonths(((BigDecimal) value).intValue());
      case INTERVAL_DAY_SECOND:
        // The day-second interval value is treated as a total nanosecond count and narrowed to
        // long.
        return IntervalFactory.ofTotalNanos(((BigDecimal) value).longValue());
      case ROW:
        // a row literal holds its fields as literal nodes, so each field is converted separately
        return new SimpleStruct(
            (StructTypeInfo) TypeUtil.toOdpsTypeInfo(
                ConvertUtils.convertRelDataType2CompileType(type)),
            Lists.transform((List<RexNode>) value, f -> {
              return getJavaLiteral(f);
            }));
      default:
        throw new UnsupportedOperationException("Literal type not supported: " + type +
            " of " + value);
    }
  }

  // Whether both nodes have the same inputs, each pair being the same node or
  // physically identical.
  public static boolean isIdenticalInputs(RelNode one, RelNode other) {
    // Inputs are compared position by position. A pair matches if it is the same object, or if the
    // first node is an OdpsPhysicalIdentifier that reports the second as identical.
    if (one.getInputs().size() != other.getInputs().size()) {
      return false;
    }

    for (int i = 0; i < one.getInputs().size(); ++i) {
      RelNode oneI = one.getInput(i);
      RelNode otherI = other.getInput(i);
      if (oneI != otherI) {
        if (oneI instanceof OdpsPhysicalIdentifier &&
            ((OdpsPhysicalIdentifier) oneI).isIdentical(otherI)) {
          continue;
        }
        return false;
      }
    }
    return true;
  }

  private static class CpuCyclesAggregator extends RexShuttle {

    double aggCpuCycles = 0.0;

    /**
     * CAST is left out of the cost. Every other operator adds its average cycles, and the shuttle
     * keeps walking into operands, so nested calls are counted too.
     */
    @Override public RexNode visitCall(RexCall call) {
      SqlOperator op = call.getOperator();
      if (op != SqlStdOperatorTable.CAST) {
        OdpsSqlFunction f = OdpsSqlFunction.copy(op);
        aggCpuCycles += f.averageCPUCycles();
      }
      return super.visitCall(call);
    }
  }

  public static RelNode strip(RelNode input) {
    if (input instanceof Project) {
      Project p = (Project) input;
      // Only an identity projection is removed. Any reordering, renaming by expression, or
      // computed column keeps the Project.
      return isTrivial(p) ? p.getInput() : p;
    }
    return input;
  }

  public static RelDistribution convertDistribution(RelDistribution srcDist,
                                                    Map<Integer, Integer> inToOut) {
    List<Integer> newKeys = Lists.newArrayList();
    for (Integer key : srcDist.getKeys()) {
      if (inToOut.containsKey(key)) {
        newKeys.add(inToOut.get(key));
      }
    }
    // Keys that have no output position cannot keep a hash layout, so any dropped key degrades the
    // result. Singleton stays singleton, range keeps only the surviving keys (possibly none), and
    // every other type becomes ANY.
    if (newKeys.isEmpty() || newKeys.size() < srcDist.getKeys().size()) {
      if (srcDist.getType() != RelDistribution.Type.SINGLETON) {
        if (srcDist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
          return OdpsRelDistributions.range(newKeys);
        }
        return OdpsRelDistributions.ANY;
      }
      return OdpsRelDistributions.SINGLETON;
    } else {
      // Every key maps here, so the same distribution is rebuilt on the output positions. Bucket
      // count, join-hasher flag and hasher name are carried over so that hash layouts still line
      // up with other inputs.
      if (srcDist.getType() == RelDistribution.Type.HASH_DISTRIBUTED) {
        RelHashDistribution hashDistribution = (RelHashDistribution) srcDist;
        return OdpsRelDistributions.hash(
            newKeys,
            hashDistribution.getBucketNum(),
            hashDistribution.isJoinHasher(),
            hashDistribution.getHasher()
        );
      } else if (srcDist.getType() == RelDistribution.Type.RANGE_DISTRIBUTED) {
        return OdpsRelDistributions.range(newKeys);
      }
      // Only hash and range distributions reach this point with all keys mapped. Any other type
      // with keys, including singleton, ends here.
      throw new UnsupportedOperationException("Unkown Distribution");
    }
  }

  public static RelCollation convertCollation(RelCollation src, Map<Integer, Integer> inToOut) {
    List<RelFieldCollation> newFields = Lists.newArrayList();
    for (RelFieldCollation field : src.getFieldCollations()) {
      if (inToOut.containsKey(field.getFieldIndex())) {
        newFields.add(new RelFieldCollation(inToOut.get(field.getFieldIndex()), field.getDirection(),
            field.nullDirection));
      } else {
        // A sort order is only valid as a prefix. For example [0 ASC, 1 DESC, 2 ASC] with column 1
        // unmapped keeps only [0 ASC], since ordering on 2 means nothing once 1 is gone.
        break;
      }
    }

    // With no leading field mapped, the empty collation is returned, meaning no known order.
    if (newFields.isEmpty()) {
      return RelCollationImpl.of();
    }
    return RelCollationImpl.of(newFields);
  }

  public static boolean isTrivial(Project project) {
    return RexUtil.isIdentity(project.getProjects(), project.getInput().getRowType());
  }

  /**
   * Creates a predicate that represents a list of expressions combined by the logical AND,
   * or null if the list is empty.
   */
  public static RexNode makePredicate(RexBuilder rexBuilder,
                                      List<? extends RexNode> exprs) {
    final int size = exprs.size();
    switch (size) {
      case 0:
        return null;
      case 1:
        return exprs.get(0);
      default:
        // With two or more expressions they are joined as a single AND call. Callers must handle
        // the null that an empty list returns.
        return rexBuilder.makeCall(SqlStdOperatorTable.AND, exprs);
    }
  }

  public static double aggregateCpuCycles(RexNode n) {
    CpuCyclesAggregator agg = new CpuCyclesAggregator();
    n.accept(agg);
    return agg.aggCpuCycles;
  }

  public static class BuiltinUdfChecker extends RexVisitorImpl<Boolean> {

    private BuiltinUdfChecker() {
      super(true);
    }

    @Override
    public Boolean visitCall(RexCall call) {
      // Any non-builtin function anywhere in the tree makes the whole result false. Operand
      // results are combined with AND, but every operand is still visited.
      OdpsSqlFunction f = OdpsSqlFunction.copy(call.getOperator());
      if (!f.isBuiltin()) {
        return false;
      }
      boolean result = true;
      for (RexNode operand : call.operands) {
        result &= operand.accept(this);
      }
      return result;
    }

    @Override
    public Boolean visitInputRef(RexInputRef inputRef) {
      return true;
    }

    @Override
    public Boolean visitLiteral(RexLiteral literal) {
      return true;
    }
  }

  /**
   * The checker keeps no state between visits, so one shared instance is reused.
   */
  public static final BuiltinUdfChecker BUILTIN_UDF_CHECKER = new BuiltinUdfChecker();
}
