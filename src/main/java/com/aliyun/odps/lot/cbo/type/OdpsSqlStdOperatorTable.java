/*
 * Builds the operator table that the cost-based optimizer uses to resolve operators and functions
 * by name. The table is a lazily created singleton, and ReflectiveSqlOperatorTable.init()
 * registers every public static operator field declared below. Each operator carries a name, a
 * SqlKind, an operand checker and a return-type inference. Many of those inferences are private
 * lambdas defined earlier in the class, so the declaration order of the static fields matters.
 * Most aggregates take two inferences. The first is used for the final value and the second
 * describes a struct or collection. A few static helpers classify RexCalls and aggregate calls by
 * operator name, by operator class and by whether an aggregate is built in.
 */
package com.aliyun.odps.lot.cbo.type;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.apache.calcite.plan.Strong;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.StructKind;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.sql.SqlAggFunction;
import org.apache.calcite.sql.SqlBinaryOperator;
import org.apache.calcite.sql.SqlFunction;
import org.apache.calcite.sql.SqlFunctionCategory;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.SqlOperatorBinding;
import org.apache.calcite.sql.SqlPostfixOperator;
import org.apache.calcite.sql.SqlPrefixOperator;
import org.apache.calcite.sql.fun.SqlMonotonicBinaryOperator;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.InferTypes;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.sql.type.SqlTypeTransforms;
import org.apache.calcite.sql.util.ReflectiveSqlOperatorTable;
import org.apache.calcite.util.Util;

/**
 * ODPS 的操作符表, 这里声明的操作符对象由父类在 init() 时通过反射注册,
 * 使得 `查找` 这个function时可以找到它
 * 下面对各个operator对象做一个简单的分类
 */
public class OdpsSqlStdOperatorTable extends ReflectiveSqlOperatorTable {
  /**
   * The shared table. Only the synchronized instance() method reads or writes it, and it stays
   * null until the first call to that method.
   */
  private static OdpsSqlStdOperatorTable instance;

  /**
   * Datetime results are modeled as SqlTypeName.TIME. Every DATETIME-typed function below
   * therefore reports TIME, and operand families of SqlTypeFamily.TIME accept those values.
   */
  private static final SqlReturnTypeInference DATETIME = ReturnTypes.explicit(SqlTypeName.TIME);
  /**
   * FORCE_NULLABLE makes the result nullable even when every operand is NOT NULL. For example,
   * TODATETIME applied to a NOT NULL string still yields a nullable TIME.
   */
  private static final SqlReturnTypeInference DATETIME_NULLABLE =
      ReturnTypes.cascade(DATETIME, SqlTypeTransforms.FORCE_NULLABLE);
  /**
   * TO_NULLABLE, unlike FORCE_NULLABLE, makes the TIMESTAMP nullable only when at least one
   * operand is nullable. A call whose operands are all NOT NULL yields TIMESTAMP NOT NULL.
   */
  private static final SqlReturnTypeInference TIMESTAMP_NULLABLE =
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.TIMESTAMP), SqlTypeTransforms.TO_NULLABLE);

  /**
   * DECIMAL is created with the type factory's default precision and scale, because no precision
   * is passed here. It is always nullable.
   */
  private static final SqlReturnTypeInference DECIMAL_NULLABLE =
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.DECIMAL), SqlTypeTransforms.FORCE_NULLABLE);
  /**
   * Used by RAND, CUME_DIST and PERCENT_RANK. The result is DOUBLE and always nullable, whatever
   * the operands are.
   */
  private static final SqlReturnTypeInference DOUBLE_FORCE_NULLABLE =
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.DOUBLE), SqlTypeTransforms.FORCE_NULLABLE);
  /**
   * Used by predicates such as LIKE, RLIKE, IN and ARRAY_CONTAINS. The result is BOOLEAN, nullable
   * even for NOT NULL operands.
   */
  private static final SqlReturnTypeInference BOOLEAN_FORCE_NULLABLE =
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.BOOLEAN), SqlTypeTransforms.FORCE_NULLABLE);

  /**
   * The result takes the type of the second operand, index 1, and is then forced nullable.
   * IF(cond, a, b) is typed from a alone, and operand b is never consulted.
   */
  public static final SqlReturnTypeInference ARG1_FORCE_NULLABLE =
          ReturnTypes.cascade(ReturnTypes.ARG1, SqlTypeTransforms.FORCE_NULLABLE);

  /**
   * The result is VARCHAR with precision Integer.MAX_VALUE, which gives an effectively unbounded
   * string type, and it is always nullable. TOSTRING, CONCAT, SUBSTR and other string producers
   * share it.
   */
  public static final SqlReturnTypeInference STRING_NULLABLE =
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR, Integer.MAX_VALUE), SqlTypeTransforms.FORCE_NULLABLE);

  /**
   * 返回结果是 Map<SqlTypeName.CHAR, SqlTypeName.CHAR>
   */
  public static final SqlReturnTypeInference STR2MAP_RETURN_TYPE = opBinding -> {
    // The map is built from two default-precision CHAR types. The operand types play no part in
    // the result.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType type = typeFactory.createMapType(
            typeFactory.createSqlType(SqlTypeName.CHAR),
            typeFactory.createSqlType(SqlTypeName.CHAR)
    );

    // The whole map is made nullable. STR_TO_MAP therefore returns a nullable map even for a NOT
    // NULL input string.
    return typeFactory.createTypeWithNullability(type, true);
  };

  public static final SqlReturnTypeInference STRUCT_RETURN_TYPE = opBinding -> {
      // One struct field is created for each operand, in operand order. The field names come from
      // OdpsRexUtil.names with the operand count, so names(n) must return exactly n names to match
      // the n types.
      RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
      return typeFactory.createStructType(opBinding.collectOperandTypes(), OdpsRexUtil.names(opBinding.getOperandCount()));
  };

  public static final SqlReturnTypeInference NAMED_STRUCT_RETURN_TYPE = opBinding -> {
      // NAMED_STRUCT operands are expected as alternating pairs. Only the operand literals are
      // left unread; the field names are generated, not taken from the operands.
      RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
      // Trace with four operands: i = 0 and i = 2 pass the even test, so the struct gets the types
      // of operands 0 and 2, and names(4 / 2) supplies two names.
      List<RelDataType> retTypes = Lists.newArrayList();
      for (int i = 0; i < opBinding.getOperandCount(); i++) {
          // 取偶数位置的操作数类型
          if (i % 2 != 1) {
              retTypes.add(opBinding.collectOperandTypes().get(i));
          }
      }
    // The integer division drops a trailing odd operand from the name count. Three operands give
    // two collected types but names(1).
    return typeFactory.createStructType(retTypes, OdpsRexUtil.names(opBinding.getOperandCount() / 2));
  };

  public static final SqlReturnTypeInference FIELD_RETURN_TYPE =
          oprandTypes -> {
              // FIELD takes exactly two operands. The first is the row-typed value and the second
              // is a literal holding the field name. These checks run only when assertions are
              // enabled.
              assert oprandTypes.getOperandCount() ==2;
              RelDataType rowType = oprandTypes.getOperandType(0);
              // The field name must be a literal that can be read as a String. A non-literal
              // second operand yields no name.
              String fieldName = oprandTypes.getOperandLiteralValue(1, String.class);
              assert rowType.getSqlTypeName() == SqlTypeName.ROW && fieldName != null;
              // The field is looked up case-insensitively (caseSensitive false) and without record
              // elision. field(r, 'A') therefore finds a field declared as "a".
              RelDataTypeField relDataTypeField = rowType.getField(fieldName, false, false);
              assert relDataTypeField != null;
              // The result starts as the field's declared type, which may be NOT NULL even inside
              // a nullable row.
              RelDataType retType = relDataTypeField.getType();
              // 校对其是否nullable
              if (rowType.isNullable()) {
                  // Reading any field of a null row yields null. A NOT NULL INT field of a
                  // nullable row is therefore widened to a nullable INT.
                  retType = oprandTypes.getTypeFactory().createTypeWithNullability(retType, true);
              }
              return retType;
          };

  private static final SqlReturnTypeInference ARRAY_RETURN_TYPE_AGR0 =
          ReturnTypes.cascade(operandTypes -> {
            // Gives ARRAY(...) its element type. It uses only the first operand, so the other
            // elements must be compatible with it for the result to be accurate.
            RelDataTypeFactory typeFactory = operandTypes.getTypeFactory();
            if (operandTypes.getOperandCount() == 0) {
              // An empty ARRAY() has no operand to take a type from, so it defaults to an array of
              // unbounded VARCHAR. A cardinality of -1 means the array has no maximum length.
              return typeFactory.createArrayType(
                      typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE),
                      -1);
            }
            // ARRAY(1, 2) becomes an array of the type of operand 0. The FORCE_NULLABLE cascade
            // then makes the array itself nullable.
            RelDataType type = operandTypes.getOperandType(0);
            return typeFactory.createArrayType(type, -1);
          }, SqlTypeTransforms.FORCE_NULLABLE);

  private static final SqlReturnTypeInference MAP_RETURN_TYPE_AGR =
          ReturnTypes.cascade(operandTypes -> {
            // Types MAP(k1, v1, k2, v2, ...) from its first key/value pair only. Later pairs are
            // not inspected.
            RelDataTypeFactory typeFactory = operandTypes.getTypeFactory();
            if (operandTypes.getOperandCount() == 0) {
              // An empty MAP() falls back to a map from unbounded VARCHAR to unbounded VARCHAR.
              RelDataType keyType = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
              RelDataType valueType = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
              return typeFactory.createMapType(keyType, valueType);
            }
            // A non-empty map needs at least a key and a value. With a single operand and
            // assertions disabled, getOperandType(1) fails instead.
            assert operandTypes.getOperandCount() > 1;
            return typeFactory.createMapType(
                    operandTypes.getOperandType(0),
                    operandTypes.getOperandType(1)
            );
          }, SqlTypeTransforms.FORCE_NULLABLE);

  private static final SqlReturnTypeInference COLLECT_RETURN_TYPE_AGR0 =
          ReturnTypes.cascade(operandTypes -> {
                    // Shared by COLLECT_SET and COLLECT_LIST for both inference slots. The result
                    // is an unbounded array of the aggregated column's type, made nullable.
                    RelDataTypeFactory typeFactory = operandTypes.getTypeFactory();
                    assert operandTypes.getOperandCount() > 0;
                    RelDataType type = operandTypes.getOperandType(0);
                    return typeFactory.createArrayType(type, -1);
                  },
                  SqlTypeTransforms.FORCE_NULLABLE);

  // =============================================================================================
  // Standard operators
  // =============================================================================================
  // Binary operators
  public static final SqlBinaryOperator AND = SqlStdOperatorTable.AND;
  /**
   * AND, OR, NOT, ABS and MOD reuse the very objects in Calcite's SqlStdOperatorTable. Identity
   * comparisons against those standard constants therefore hold for these operators.
   */
  public static final SqlBinaryOperator OR = SqlStdOperatorTable.OR;

  /**
   * Precedence 60 puts DIV on the same level as MPL and above PLUS and MINUS at 40. The true flag
   * makes it left-associative, so a DIV b DIV c groups as (a DIV b) DIV c.
   */
  public static final SqlBinaryOperator DIV = new SqlBinaryOperator("DIV",
      SqlKind.DIVIDE,
      60,
      true,
      ReturnTypes.QUOTIENT_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.DIVISION_OPERATOR) {
    // Reports Strong.Policy.AS_IS. The Strong null analysis therefore does not treat this call as
    // null just because one operand is null. PLUS, MINUS and MPL below override the policy the
    // same way.
    public Supplier<Strong.Policy> getStrongPolicyInference() {
      return () -> Strong.Policy.AS_IS;
    }
  };
  /**
   * Comparison operators share precedence 30, below arithmetic. EQ and NEQ accept unordered
   * comparable types, while GE, GT, LE and LT below require ordered ones.
   */
  public static final SqlBinaryOperator EQ = new SqlBinaryOperator("EQ",
      SqlKind.EQUALS,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_UNORDERED_COMPARABLE_UNORDERED);
  /**
   * EQNS is null-safe equality (IS_NOT_DISTINCT_FROM). Its result is BOOLEAN NOT NULL, whereas EQ
   * returns a nullable BOOLEAN when an operand is nullable.
   */
  public static final SqlBinaryOperator EQNS = new SqlBinaryOperator("EQNS",
      SqlKind.IS_NOT_DISTINCT_FROM,
      30,
      true,
      ReturnTypes.BOOLEAN_NOT_NULL,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_UNORDERED_COMPARABLE_UNORDERED);
  public static final SqlBinaryOperator NEQ = new SqlBinaryOperator("NEQ",
      SqlKind.NOT_EQUALS,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_UNORDERED_COMPARABLE_UNORDERED);
  public static final SqlBinaryOperator GE = new SqlBinaryOperator("GE",
      SqlKind.GREATER_THAN_OR_EQUAL,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_ORDERED_COMPARABLE_ORDERED);
  public static final SqlBinaryOperator GT = new SqlBinaryOperator("GT",
      SqlKind.GREATER_THAN,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_ORDERED_COMPARABLE_ORDERED);
  public static final SqlBinaryOperator LE = new SqlBinaryOperator("LE",
      SqlKind.LESS_THAN_OR_EQUAL,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_ORDERED_COMPARABLE_ORDERED);
  public static final SqlBinaryOperator LT = new SqlBinaryOperator("LT",
      SqlKind.LESS_THAN,
      30,
      true,
      ReturnTypes.BOOLEAN_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.COMPARABLE_ORDERED_COMPARABLE_ORDERED);
  /**
   * PLUS, MINUS and MPL are SqlMonotonicBinaryOperator instances, so Calcite can derive
   * monotonicity through them. DIV is a plain SqlBinaryOperator and does not get that.
   */
  public static final SqlBinaryOperator MINUS = new SqlMonotonicBinaryOperator("MINUS",
      SqlKind.MINUS,
      40,
      true,
      ReturnTypes.NULLABLE_SUM,
      InferTypes.FIRST_KNOWN,
      OperandTypes.MINUS_OPERATOR) {
    public Supplier<Strong.Policy> getStrongPolicyInference() {
      return () -> Strong.Policy.AS_IS;
    }
  };
  /**
   * NULLABLE_SUM derives a numeric sum type from both operands. The result is nullable when either
   * operand is nullable.
   */
  public static final SqlBinaryOperator PLUS = new SqlMonotonicBinaryOperator("PLUS",
      SqlKind.PLUS,
      40,
      true,
      ReturnTypes.NULLABLE_SUM,
      InferTypes.FIRST_KNOWN,
      OperandTypes.PLUS_OPERATOR) {
    public Supplier<Strong.Policy> getStrongPolicyInference() {
      return () -> Strong.Policy.AS_IS;
    }
  };
  /**
   * PRODUCT_NULLABLE derives the product type of the two operands, and it is nullable if either
   * operand is nullable.
   */
  public static final SqlBinaryOperator MPL = new SqlMonotonicBinaryOperator("MPL",
      SqlKind.TIMES,
      60,
      true,
      ReturnTypes.PRODUCT_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.MULTIPLY_OPERATOR) {
    public Supplier<Strong.Policy> getStrongPolicyInference() {
      return () -> Strong.Policy.AS_IS;
    }
  };

  // Postfix operators
  public static final SqlPostfixOperator ISNULL = new SqlPostfixOperator("ISNULL",
      SqlKind.IS_NULL,
      28,
      ReturnTypes.BOOLEAN_NOT_NULL,
      InferTypes.VARCHAR_1024,
      OperandTypes.ANY);
  /**
   * ISNULL and ISNOTNULL never return null. VARCHAR_1024 gives an operand of unknown type, such as
   * a bare NULL literal, the type VARCHAR(1024) so that validation can proceed.
   */
  public static final SqlPostfixOperator ISNOTNULL = new SqlPostfixOperator("ISNOTNULL",
      SqlKind.IS_NOT_NULL,
      28,
      ReturnTypes.BOOLEAN_NOT_NULL,
      InferTypes.VARCHAR_1024,
      OperandTypes.ANY);

  // Prefix operators
  public static final SqlPrefixOperator NOT = SqlStdOperatorTable.NOT;
  /**
   * Unary minus binds tightest (80) among the operators here. Its result keeps operand 0's type,
   * and RETURN_TYPE infers an unknown operand from that result.
   */
  public static final SqlPrefixOperator NEG = new SqlPrefixOperator("NEG",
      SqlKind.MINUS_PREFIX,
      80,
      ReturnTypes.ARG0,
      InferTypes.RETURN_TYPE,
      OperandTypes.NUMERIC_OR_INTERVAL);

  // =============================================================================================
  // odps standard aggregator
  // =============================================================================================
  public static final SqlAggFunction SUM =
          new OdpsSqlAggFunction("", "SUM", ReturnTypes.AGG_SUM, ReturnTypes.AGG_SUM,
          null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  /**
   * Keeps the operand's exact type instead of widening it as AGG_SUM may. With no GROUP BY keys,
   * or with a FILTER, the group can be empty, so the type is made nullable. Otherwise the
   * operand's nullability is kept, so SUM(BIGINT NOT NULL) GROUP BY k stays BIGINT NOT NULL.
   */
  public static final SqlReturnTypeInference AGG_SUM_NO_PROMOTION =
          opBinding -> {
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType relDataType = opBinding.getOperandType(0);
    return opBinding.getGroupCount() == 0 || opBinding.hasFilter()
            ? typeFactory.createTypeWithNullability(relDataType, true)
            : relDataType;
  };
  /**
   * SUM_NO_PROMOTION shares the name "SUM" with SUM, so a lookup by name returns both. It must
   * stay below AGG_SUM_NO_PROMOTION, because a static field read before its initializer runs would
   * pass null here.
   */
  public static final SqlAggFunction SUM_NO_PROMOTION =
          new OdpsSqlAggFunction("", "SUM", AGG_SUM_NO_PROMOTION, AGG_SUM_NO_PROMOTION,
          null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  /**
   * COUNT is typed as a BIGINT that is always nullable, for both of its inference slots.
   */
  public static final SqlAggFunction COUNT =
          new OdpsSqlAggFunction("", "COUNT", ReturnTypes.BIGINT_FORCE_NULLABLE, ReturnTypes.BIGINT_FORCE_NULLABLE,
          null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  /**
   * ARG0_NULLABLE_IF_EMPTY keeps the operand type and makes it nullable only when the aggregate
   * can see an empty group, as with no GROUP BY. MIN, MAX, WF_MIN and WF_MAX all use it.
   */
  public static final SqlAggFunction MIN =
          new OdpsSqlAggFunction("", "MIN", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
          ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  public static final SqlAggFunction MAX =
          new OdpsSqlAggFunction("", "MAX", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
          ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);

  private static final SqlReturnTypeInference ARRAY_OF_ARG0 =
          ReturnTypes.cascade(operandTypes -> {
    // Wraps a scalar type in an unbounded array. A type that is already an array is returned
    // unchanged, so applying the function twice does not nest arrays.
    RelDataTypeFactory typeFactory = operandTypes.getTypeFactory();
    RelDataType type0 = operandTypes.getOperandType(0);
    if (type0.getSqlTypeName() != SqlTypeName.ARRAY) {
      type0 = typeFactory.createArrayType(type0, -1);
    }
    return type0;
  }, SqlTypeTransforms.FORCE_NULLABLE);
  private static final SqlReturnTypeInference ELEMENT_OF_ARG0 =
          ReturnTypes.cascade(operandTypes -> {
    // The inverse of ARRAY_OF_ARG0: an array operand yields its element type and a scalar passes
    // through. MEDIAN(DOUBLE) gets DOUBLE from this slot and ARRAY<DOUBLE> from the other, and
    // feeding that ARRAY<DOUBLE> back still yields DOUBLE here.
    RelDataType type0 = operandTypes.getOperandType(0);
    if (type0.getSqlTypeName() == SqlTypeName.ARRAY) {
      type0 = type0.getComponentType();
    }
    return type0;
  }, SqlTypeTransforms.FORCE_NULLABLE);
  public static final SqlAggFunction MEDIAN =
          new OdpsSqlAggFunction("", "MEDIAN", ELEMENT_OF_ARG0, ARRAY_OF_ARG0,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);

  /**
   * Builds a two-field struct. PARTIAL0 is a nullable BIGINT, and PARTIAL1 has the type of the
   * last operand, with BIGINT promoted to DOUBLE. AVG(BIGINT) gives <BIGINT?, DOUBLE>, and
   * AVG(DECIMAL) gives <BIGINT?, DECIMAL>.
   */
  private static final SqlReturnTypeInference AVG_PARTIAL_TYPE_INFERENCE = opBinding -> {
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType typeLast = opBinding.getOperandType(opBinding.getOperandCount() - 1);
    if (typeLast.getSqlTypeName() == SqlTypeName.BIGINT) {
      typeLast = typeFactory.createSqlType(SqlTypeName.DOUBLE);
    }

    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(
                typeFactory.createTypeWithNullability(typeFactory.createSqlType(SqlTypeName.BIGINT), true),
                typeLast),
            ImmutableList.of("PARTIAL0", "PARTIAL1"));
  };

  private static final SqlReturnTypeInference AVG_RETURN_TYPE =
          ReturnTypes.cascade(opBinding -> {
    // Reads the last operand rather than the first, so for multi-operand calls the rightmost
    // argument decides the type. BIGINT becomes DOUBLE and every other type passes through before
    // FORCE_NULLABLE is applied.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType type = opBinding.getOperandType(opBinding.getOperandCount() - 1);

    if (type.getSqlTypeName() == SqlTypeName.BIGINT) {
      return typeFactory.createSqlType(SqlTypeName.DOUBLE);
    }
    return type;
  }, SqlTypeTransforms.FORCE_NULLABLE);
  /**
   * AVG pairs AVG_RETURN_TYPE with the struct inference above, so both slots agree on promoting
   * BIGINT to DOUBLE.
   */
  public static final SqlAggFunction AVG =
          new OdpsSqlAggFunction("", "AVG", AVG_RETURN_TYPE, AVG_PARTIAL_TYPE_INFERENCE,
          null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  /**
   * The struct depends on no operand. It holds a nullable BIGINT followed by two DOUBLE fields,
   * and the struct itself is not forced nullable.
   */
  private static final SqlReturnTypeInference STDDEV_PARTIAL_TYPE_INFERENCE = opBinding -> {
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType dt = typeFactory.createSqlType(SqlTypeName.DOUBLE);

    return typeFactory.createStructType(StructKind.NONE, ImmutableList.of(
                    typeFactory.createTypeWithNullability(
                            typeFactory.createSqlType(SqlTypeName.BIGINT), true),
                    dt,
                    dt
                    ),
            ImmutableList.of("PARTIAL0", "PARTIAL1", "PARTIAL2"));
  };
  /**
   * STDDEV always reports a nullable DOUBLE. STD, STDDEV_SAMP and STDDEV_POP below use
   * AVG_RETURN_TYPE instead, so STDDEV_SAMP(DECIMAL) is typed DECIMAL while STDDEV(DECIMAL) is
   * typed DOUBLE.
   */
  public static final SqlAggFunction STDDEV =
          new OdpsSqlAggFunction("", "STDDEV", ReturnTypes.DOUBLE_NULLABLE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction STD =
          new OdpsSqlAggFunction("", "STD", AVG_RETURN_TYPE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction STDDEV_SAMP =
          new OdpsSqlAggFunction("", "STDDEV_SAMP", AVG_RETURN_TYPE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction STDDEV_POP =
          new OdpsSqlAggFunction("", "STDDEV_POP", AVG_RETURN_TYPE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  private static final SqlReturnTypeInference CORR_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // Six fields: one BIGINT and five DOUBLEs. Here the fields themselves stay NOT NULL and
    // FORCE_NULLABLE makes the whole struct nullable, unlike the STDDEV struct, where only
    // PARTIAL0 is nullable.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    RelDataType dt = typeFactory.createSqlType(SqlTypeName.DOUBLE);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(it, dt, dt, dt, dt, dt),
            ImmutableList.of("PARTIAL0", "PARTIAL1", "PARTIAL2", "PARTIAL3", "PARTIAL4", "PARTIAL5"));
  }, SqlTypeTransforms.FORCE_NULLABLE);

  private static final SqlReturnTypeInference VARIANCE_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // The fields are named count, sum and variance rather than PARTIALn. They are shared by
    // VARIANCE, VAR_SAMP, WF_VARIANCE and WF_VAR_SAMP.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    RelDataType dt = typeFactory.createSqlType(SqlTypeName.DOUBLE);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(it, dt, dt),
            ImmutableList.of("count", "sum", "variance"));
  }, SqlTypeTransforms.FORCE_NULLABLE);
  public static final SqlAggFunction VARIANCE =
          new OdpsSqlAggFunction("", "VARIANCE", ReturnTypes.DOUBLE_NULLABLE,
                  VARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction VAR_SAMP =
          new OdpsSqlAggFunction("", "VAR_SAMP", ReturnTypes.DOUBLE_NULLABLE,
                  VARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  private static final SqlReturnTypeInference PERCENTILE_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // The second field reuses operand 1's type, so PERCENTILE must be called with at least two
    // operands. The first field is a BIGINT-to-BIGINT map.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    RelDataType countsType = typeFactory.createMapType(it, it);
    RelDataType percentilesType = opBinding.getOperandType(1);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(countsType, percentilesType),
            ImmutableList.of("counts", "percentile"));
  }, SqlTypeTransforms.FORCE_NULLABLE);
  /**
   * ARG1_NULLABLE types the result from operand 1, the same operand that feeds the struct's
   * "percentile" field.
   */
  public static final SqlAggFunction PERCENTILE =
          new OdpsSqlAggFunction("", "PERCENTILE", ReturnTypes.ARG1_NULLABLE,
                  PERCENTILE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  private static final SqlReturnTypeInference PERCENTILE_APPROX_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // Nested layout: histogram{binCount, usedBinCount, bins: array<struct{x, y}>} plus quantiles:
    // array<DOUBLE>. No operand is consulted, so PERCENTILE_APPROX and WF_PERCENTILE_APPROX always
    // get this exact shape.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    RelDataType dt = typeFactory.createSqlType(SqlTypeName.DOUBLE);
    RelDataType coordType = typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(dt, dt), ImmutableList.of("x", "y"));
    RelDataType binsType = typeFactory.createArrayType(coordType, -1);
    // The histogram struct is created without an explicit StructKind, unlike the outer struct and
    // the x/y coordinate struct, which pass StructKind.NONE.
    RelDataType histogramType = typeFactory.createStructType(ImmutableList.of(it, it, binsType),
            ImmutableList.of("binCount", "usedBinCount", "bins"));
    RelDataType quantilesType = typeFactory.createArrayType(dt, -1);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(histogramType, quantilesType),
            ImmutableList.of("histogram", "quantiles"));
  }, SqlTypeTransforms.FORCE_NULLABLE);
  public static final SqlAggFunction PERCENTILE_APPROX =
          new OdpsSqlAggFunction("", "PERCENTILE_APPROX", ReturnTypes.ARG1_NULLABLE,
                  PERCENTILE_APPROX_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  public static final SqlAggFunction CORR =
          new OdpsSqlAggFunction("", "CORR", ReturnTypes.DOUBLE_NULLABLE,
                  CORR_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  private static final SqlReturnTypeInference COVARIANCE_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // Four fields: a BIGINT count and three DOUBLEs named xarg, yarg and covar. Used by
    // COVARIANCE, COVAR_SAMP and their WF_ counterparts.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    RelDataType dt = typeFactory.createSqlType(SqlTypeName.DOUBLE);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(it, dt, dt, dt),
            ImmutableList.of("count", "xarg", "yarg", "covar"));
  }, SqlTypeTransforms.FORCE_NULLABLE);
  public static final SqlAggFunction COVARIANCE =
          new OdpsSqlAggFunction("", "COVARIANCE", ReturnTypes.DOUBLE_NULLABLE,
                  COVARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  /**
   * The Java field is spelled CORVAR_SAMP but the registered name is "COVAR_SAMP". Lookups use the
   * string name, so code must reference the field by its Java spelling.
   */
  public static final SqlAggFunction CORVAR_SAMP =
          new OdpsSqlAggFunction("", "COVAR_SAMP", ReturnTypes.DOUBLE_NULLABLE,
                  COVARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);

  public static final SqlAggFunction COLLECT_SET =
          new OdpsSqlAggFunction("", "COLLECT_SET", COLLECT_RETURN_TYPE_AGR0, COLLECT_RETURN_TYPE_AGR0,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  public static final SqlAggFunction COLLECT_LIST =
          new OdpsSqlAggFunction("", "COLLECT_LIST", COLLECT_RETURN_TYPE_AGR0, COLLECT_RETURN_TYPE_AGR0,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  /**
   * The final VARCHAR takes the default precision and is nullable only if an operand is. The
   * second slot is a struct of two unbounded VARCHAR fields built by the inline lambda.
   */
  public static final SqlAggFunction WM_CONCAT =
          new OdpsSqlAggFunction("", "WM_CONCAT",
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR), SqlTypeTransforms.TO_NULLABLE),
          opBinding -> {
            RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
            RelDataType st = typeFactory.createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
            return typeFactory.createStructType(StructKind.NONE,
                    ImmutableList.of(st, st),
                    ImmutableList.of("HA_INTERNAL0", "HA_INTERNAL1"));
          }, null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), false);

  /**
   * Both slots produce a default-precision VARCHAR that is always nullable, whatever the operands
   * are.
   */
  public static final SqlAggFunction COMPUTE_STATS =
          new OdpsSqlAggFunction("", "COMPUTE_STATS",
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR), SqlTypeTransforms.FORCE_NULLABLE),
          ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR), SqlTypeTransforms.FORCE_NULLABLE),
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);

  /**
   * Operands are ignored. The first slot yields map<DOUBLE, DOUBLE>, and the second yields a
   * struct of a BIGINT and two DOUBLE arrays.
   */
  public static final SqlAggFunction NUMERIC_HISTOGRAM =
          new OdpsSqlAggFunction("", "NUMERIC_HISTOGRAM",
          ReturnTypes.cascade(
                  ReturnTypes.explicit(factory -> {
                    return factory.createMapType(
                            factory.createSqlType(SqlTypeName.DOUBLE),
                            factory.createSqlType(SqlTypeName.DOUBLE)
                    );
                  }), SqlTypeTransforms.FORCE_NULLABLE),
          ReturnTypes.cascade(
                  ReturnTypes.explicit(factory -> {
                    // These arrays pass Long.MAX_VALUE as the maximum cardinality, whereas the
                    // other arrays in this class pass -1.
                    return factory.createStructType(Arrays.asList(
                            factory.createSqlType(SqlTypeName.BIGINT),
                            factory.createArrayType(factory.createSqlType(SqlTypeName.DOUBLE), Long.MAX_VALUE),
                            factory.createArrayType(factory.createSqlType(SqlTypeName.DOUBLE), Long.MAX_VALUE)
                    ), Arrays.asList("buckets", "data", "count"));
                  }), SqlTypeTransforms.FORCE_NULLABLE),
          null,
          SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);


  /**
   * The WF_ aggregates repeat the inferences of their plain counterparts. The exception is
   * WF_MEDIAN, which uses ARG0_NULLABLE_IF_EMPTY in both slots rather than MEDIAN's element and
   * array pair.
   */
  public static final SqlAggFunction WF_AVG =
          new OdpsSqlAggFunction("", "WF_AVG", AVG_RETURN_TYPE,
                  AVG_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_COUNT =
          new OdpsSqlAggFunction("", "WF_COUNT", ReturnTypes.BIGINT_FORCE_NULLABLE,
                  ReturnTypes.BIGINT_FORCE_NULLABLE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_SUM =
          new OdpsSqlAggFunction("", "WF_SUM", ReturnTypes.AGG_SUM,
                  ReturnTypes.AGG_SUM, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_MAX =
          new OdpsSqlAggFunction("", "WF_MAX", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_MIN =
          new OdpsSqlAggFunction("", "WF_MIN", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_MEDIAN =
          new OdpsSqlAggFunction("", "WF_MEDIAN", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_STDDEV =
          new OdpsSqlAggFunction("", "WF_STDDEV", ReturnTypes.DOUBLE_NULLABLE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_STDDEV_POP =
          new OdpsSqlAggFunction("", "WF_STDDEV_POP", AVG_RETURN_TYPE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_STDDEV_SAMP =
          new OdpsSqlAggFunction("", "WF_STDDEV_SAMP", AVG_RETURN_TYPE,
                  STDDEV_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_CORR =
          new OdpsSqlAggFunction("", "WF_CORR", ReturnTypes.DOUBLE_NULLABLE,
                  CORR_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_COVARIANCE =
          new OdpsSqlAggFunction("", "WF_COVARIANCE", ReturnTypes.DOUBLE_NULLABLE,
                  COVARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_COVAR_SAMP =
          new OdpsSqlAggFunction("", "WF_COVAR_SAMP", ReturnTypes.DOUBLE_NULLABLE,
                  COVARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_VARIANCE =
          new OdpsSqlAggFunction("", "WF_VARIANCE", ReturnTypes.DOUBLE_NULLABLE,
                  VARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_VAR_SAMP =
          new OdpsSqlAggFunction("", "WF_VAR_SAMP", ReturnTypes.DOUBLE_NULLABLE,
                  VARIANCE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_PERCENTILE =
          new OdpsSqlAggFunction("", "WF_PERCENTILE", ReturnTypes.ARG1_NULLABLE,
                  PERCENTILE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  public static final SqlAggFunction WF_PERCENTILE_APPROX =
          new OdpsSqlAggFunction("", "WF_PERCENTILE_APPROX", ReturnTypes.ARG1_NULLABLE,
                  PERCENTILE_APPROX_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), true);
  // =============================================================================================
  // odps standard window
  // =============================================================================================
  public static final SqlAggFunction RANK = new OdpsSqlRankFunction(true, SqlKind.RANK, false);
  /**
   * RANK, DENSE_RANK and ROW_NUMBER are built through OdpsSqlRankFunction and are distinguished
   * only by the SqlKind passed in.
   */
  public static final SqlAggFunction DENSE_RANK = new OdpsSqlRankFunction(true, SqlKind.DENSE_RANK, false);
  public static final SqlAggFunction ROW_NUMBER = new OdpsSqlRankFunction(true, SqlKind.ROW_NUMBER, false);

  /**
   * LAG and LEAD use the longer OdpsSqlAggFunction constructor with an explicit SqlKind and
   * operand checker. Both take their return type and operand types from the shared
   * OdpsSqlLeadLagAggFunction constants, so changing those constants changes both.
   */
  public static final SqlAggFunction LAG =
          new OdpsSqlAggFunction("", "LAG", SqlKind.OTHER_FUNCTION, OdpsSqlLeadLagAggFunction.RETURN_TYPE,
                  null, null, OdpsSqlLeadLagAggFunction.OPERAND_TYPES, SqlFunctionCategory.NUMERIC, true, false, true,
                  ImmutableMap.of(), false);
  public static final SqlAggFunction LEAD =
          new OdpsSqlAggFunction("", "LEAD", SqlKind.OTHER_FUNCTION, OdpsSqlLeadLagAggFunction.RETURN_TYPE,
                  null, null, OdpsSqlLeadLagAggFunction.OPERAND_TYPES, SqlFunctionCategory.NUMERIC, true, false, true,
                  ImmutableMap.of(), false);
  /**
   * Only a BOOLEAN final type is given here. The second inference slot is null.
   */
  public static final SqlAggFunction CLUSTER_SAMPLE =
          new OdpsSqlAggFunction("", "CLUSTER_SAMPLE", BOOLEAN_FORCE_NULLABLE, null,
          null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), false);
  /**
   * NILADIC means CUME_DIST and PERCENT_RANK take no operands. Both return a DOUBLE that is always
   * nullable.
   */
  public static final SqlAggFunction CUME_DIST =
          new OdpsSqlAggFunction("", "CUME_DIST", SqlKind.CUME_DIST, DOUBLE_FORCE_NULLABLE,
                  null, null, OperandTypes.NILADIC, SqlFunctionCategory.NUMERIC, true, true, true,
                  ImmutableMap.of(), true);
  public static final SqlAggFunction PERCENT_RANK =
          new OdpsSqlAggFunction("", "PERCENT_RANK", SqlKind.PERCENT_RANK, DOUBLE_FORCE_NULLABLE,
                  null, null, OperandTypes.NILADIC, SqlFunctionCategory.NUMERIC, true, true, true,
                  ImmutableMap.of(), false);

  private static final SqlReturnTypeInference NTILE_PARTIAL_TYPE_INFERENCE =
          ReturnTypes.cascade(opBinding -> {
    // Two NOT NULL BIGINT fields inside a struct that FORCE_NULLABLE makes nullable.
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    RelDataType it = typeFactory.createSqlType(SqlTypeName.BIGINT);
    return typeFactory.createStructType(StructKind.NONE,
            ImmutableList.of(it, it),
            ImmutableList.of("PARTIAL0", "PARTIAL1"));
  }, SqlTypeTransforms.FORCE_NULLABLE);

  public static final SqlAggFunction NTILE =
          new OdpsSqlAggFunction("", "NTILE", ReturnTypes.BIGINT_FORCE_NULLABLE,
                  NTILE_PARTIAL_TYPE_INFERENCE, null, SqlFunctionCategory.NUMERIC, true,
                  ImmutableMap.of(), false);
  /**
   * FIRST_VALUE, LAST_VALUE and NTH_VALUE type the result from operand 0 and have no second
   * inference.
   */
  public static final SqlAggFunction FIRST_VALUE =
          new OdpsSqlAggFunction("", "FIRST_VALUE", ReturnTypes.ARG0_NULLABLE,
                  null, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), false);
  public static final SqlAggFunction LAST_VALUE =
          new OdpsSqlAggFunction("", "LAST_VALUE", ReturnTypes.ARG0_NULLABLE,
                  null, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), false);
  public static final SqlAggFunction NTH_VALUE =
          new OdpsSqlAggFunction("", "NTH_VALUE", ReturnTypes.ARG0_NULLABLE,
                  null, null, SqlFunctionCategory.NUMERIC, true, ImmutableMap.of(), false);
  /**
   * The result keeps the aggregated column's type, nullable when the group can be empty.
   */
  public static final SqlAggFunction BLOOM_FILTER_AGGR =
          new OdpsSqlAggFunction("", "BLOOM_FILTER_AGGR", ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  ReturnTypes.ARG0_NULLABLE_IF_EMPTY,
                  null, SqlFunctionCategory.SYSTEM, true, ImmutableMap.of(), true);
  // =============================================================================================
  // odps standard functions
  // =============================================================================================
  public static final OdpsSqlFunction LIKE = new OdpsSqlFunction("LIKE",
      SqlKind.OTHER_FUNCTION,
      BOOLEAN_FORCE_NULLABLE,
      InferTypes.FIRST_KNOWN,
      OperandTypes.STRING_SAME_SAME_SAME,
      SqlFunctionCategory.STRING) {
    // Overrides the per-call cost estimate exposed by OdpsSqlFunction. The values are relative,
    // for example GET_JSON_OBJECT at 59 against LENGTHB at 2. Functions declared as a plain
    // SqlFunction carry no such override.
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  // Math Functions
  public static final SqlFunction ABS = SqlStdOperatorTable.ABS;

  public static final SqlFunction MOD = SqlStdOperatorTable.MOD;

  /**
   * The numeric functions below use ARG0_FORCE_NULLABLE. They keep operand 0's type and always
   * mark it nullable, so COS(DOUBLE NOT NULL) yields a nullable DOUBLE.
   */
  public static final SqlFunction ACOS = new SqlFunction("ACOS",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction COS = new SqlFunction("COS",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction COSH = new OdpsSqlFunction("COSH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction COT = new OdpsSqlFunction("COT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction ASIN = new OdpsSqlFunction("ASIN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction ATAN = new SqlFunction("ATAN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction TAN = new OdpsSqlFunction("TAN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction TANH = new OdpsSqlFunction("TANH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction SIN = new SqlFunction("SIN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction SINH = new OdpsSqlFunction("SINH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction POW = new OdpsSqlFunction("POW",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 3;
    }
  };

  public static final SqlFunction EXP = new SqlFunction("EXP",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  /**
   * The bitwise functions always report a nullable BIGINT, whatever the width of the integer
   * operands.
   */
  public static final SqlFunction BITAND = new SqlFunction("BITAND",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction BITOR = new SqlFunction("BITOR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction BITXOR = new SqlFunction("BITXOR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction BITNOT = new SqlFunction("BITNOT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  /**
   * CEIL is checked for one numeric operand, while FLOOR below is checked for two. Both report a
   * nullable BIGINT.
   */
  public static final SqlFunction CEIL = new SqlFunction("CEIL",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction FLOOR = new OdpsSqlFunction("FLOOR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction DIVIDELONG = new SqlFunction("DIVIDELONG",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction FIND_IN_SET = new SqlFunction("FIND_IN_SET",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  /**
   * CONV is checked for (STRING, INTEGER, INTEGER) and returns operand 0's string type, made
   * nullable.
   */
  public static final SqlFunction CONV = new OdpsSqlFunction("CONV",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 7;
    }
  };

  public static final SqlFunction LN = new SqlFunction("LN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction LOG = new OdpsSqlFunction("LOG",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction SQRT = new SqlFunction("SQRT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction PMOD = new SqlFunction("PMOD",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction ROUND = new OdpsSqlFunction("ROUND",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction SIGN = new SqlFunction("SIGN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.NUMERIC);

  public static final SqlFunction TRUNC = new SqlFunction("TRUNC",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC_NUMERIC,
      SqlFunctionCategory.NUMERIC);

  // String Functions
  public static final SqlFunction TOLOWER = new OdpsSqlFunction("TOLOWER",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction TOUPPER = new OdpsSqlFunction("TOUPPER",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction TRIM = new OdpsSqlFunction("TRIM",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction LTRIM = new SqlFunction("LTRIM",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  public static final SqlFunction RTRIM = new SqlFunction("RTRIM",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  public static final SqlFunction ASCII = new SqlFunction("ASCII",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  /**
   * CHR takes a number and returns unbounded VARCHAR, because the result type cannot come from a
   * numeric operand.
   */
  public static final SqlFunction CHR = new OdpsSqlFunction("CHR",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction REPEAT = new SqlFunction("REPEAT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.STRING);

  public static final SqlFunction REVERSE = new SqlFunction("REVERSE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  /**
   * SUBSTR returns unbounded VARCHAR rather than operand 0's type, so a substring of a VARCHAR(10)
   * column is typed VARCHAR(MAX).
   */
  public static final SqlFunction SUBSTR = new OdpsSqlFunction("SUBSTR",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 7;
    }
  };

  public static final SqlFunction SPACE = new SqlFunction("SPACE",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.STRING);

  public static final SqlFunction CHAR_MATCHCOUNT = new OdpsSqlFunction("CHAR_MATCHCOUNT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  /**
   * STRING_SAME_SAME checks exactly two string operands of the same type, and the result is always
   * unbounded nullable VARCHAR.
   */
  public static final SqlFunction CONCAT = new OdpsSqlFunction("CONCAT",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.STRING_SAME_SAME,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction CONCAT_WS = new OdpsSqlFunction("CONCAT_WS",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.STRING_SAME_SAME,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction GET_IDCARD_AGE = new SqlFunction("GET_IDCARD_AGE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  /**
   * Returns the TIME-modeled datetime. It is forced nullable whatever the input string is.
   */
  public static final SqlFunction GET_IDCARD_BIRTHDAY = new SqlFunction("GET_IDCARD_BIRTHDAY",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  public static final SqlFunction GET_IDCARD_SEX = new SqlFunction("GET_IDCARD_SEX",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING);

  public static final SqlFunction GET_JSON_OBJECT = new OdpsSqlFunction("GET_JSON_OBJECT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 59;
    }
  };

  /**
   * STRING_STRING_INTEGER_INTEGER checks exactly four operands, in that family order.
   */
  public static final SqlFunction INSTR = new OdpsSqlFunction("INSTR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING_INTEGER_INTEGER,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 3;
    }
  };

  public static final SqlFunction IS_ENCODING = new OdpsSqlFunction("IS_ENCODING",
      SqlKind.OTHER_FUNCTION,
      BOOLEAN_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING_STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 4;
    }
  };

  public static final SqlFunction REGEXP_COUNT = new OdpsSqlFunction("REGEXP_COUNT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING_INTEGER,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction REGEXP_EXTRACT = new OdpsSqlFunction("REGEXP_EXTRACT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING_INTEGER,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  /**
   * REGEXP_INSTR is checked against five operands, two strings followed by three integers, and
   * returns a nullable BIGINT.
   */
  public static final SqlFunction REGEXP_INSTR = new OdpsSqlFunction("REGEXP_INSTR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.family(
          SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction REGEXP_REPLACE = new OdpsSqlFunction("REGEXP_REPLACE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.family(
          SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction REGEXP_SUBSTR = new OdpsSqlFunction("REGEXP_SUBSTR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.family(
          SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER),
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction RLIKE = new OdpsSqlFunction("RLIKE",
      SqlKind.OTHER_FUNCTION,
      BOOLEAN_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction URL_DECODE = new OdpsSqlFunction("URL_DECODE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 20;
    }
  };

  public static final SqlFunction URL_ENCODE = new OdpsSqlFunction("URL_ENCODE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 23;
    }
  };

  public static final SqlFunction PARSE_URL = new OdpsSqlFunction("PARSE_URL",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING_STRING,
      SqlFunctionCategory.STRING) {
    @Override
    public double averageCPUCycles() {
      return 10;
    }
  };

  // =============================================================================================
  // odps proprietary functions Conversion Functions
  // =============================================================================================
  public static final SqlFunction HIVE_TOBIGINT = new SqlFunction("HIVE_TOBIGINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOBIGINT = new SqlFunction("TOBIGINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOINT = new SqlFunction("TOINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOSMALLINT = new SqlFunction("TOSMALLINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.SMALLINT), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOTINYINT = new SqlFunction("TOTINYINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.TINYINT), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOBOOLEAN = new SqlFunction("TOBOOLEAN",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BOOLEAN_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TODATETIME = new SqlFunction("TODATETIME",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TODATE = new SqlFunction("TODATE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.DATE, SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOTIMESTAMP = new SqlFunction("TOTIMESTAMP",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.TIMESTAMP), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TODECIMAL = new SqlFunction("TODECIMAL",
      SqlKind.OTHER_FUNCTION,
      DECIMAL_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TODOUBLE = new SqlFunction("TODOUBLE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.DOUBLE_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOFLOAT = new SqlFunction("TOFLOAT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.FLOAT), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TOBINARY = new SqlFunction("TOBINARY",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.BINARY), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  /**
   * TOSTRING yields unbounded VARCHAR that is always nullable. TOVARCHAR and TOCHAR below yield
   * default-precision VARCHAR that is nullable only when the operand is.
   */
  public static final SqlFunction TOSTRING = new OdpsSqlFunction("TOSTRING",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM) {
    @Override
    public double averageCPUCycles() {
      return 8;
    }
  };

  public static final SqlFunction TOVARCHAR = new OdpsSqlFunction("TOVARCHAR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM) {
    @Override
    public double averageCPUCycles() {
      return 8;
    }
  };

  public static final SqlFunction TOCHAR = new OdpsSqlFunction("TOCHAR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.cascade(ReturnTypes.explicit(SqlTypeName.VARCHAR), SqlTypeTransforms.TO_NULLABLE),
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM) {
    @Override
    public double averageCPUCycles() {
      return 8;
    }
  };

  /**
   * Registered as "TO_CHAR" with operand ANY. TO_CHAR_DATETIME below is registered under the same
   * name, so a name lookup returns both.
   */
  public static final SqlFunction TO_CHAR = new OdpsSqlFunction("TO_CHAR",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM) {
    @Override
    public double averageCPUCycles() {
      return 8;
    }
  };

  // =============================================================================================
  // odps proprietary functions Date and Time Functions
  // =============================================================================================
  public static final SqlFunction DATEADD = new OdpsSqlFunction("DATEADD",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIME, SqlTypeFamily.INTEGER, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction DATEDIFF = new OdpsSqlFunction("DATEDIFF",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIME, SqlTypeFamily.TIME, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 15;
    }
  };

  public static final SqlFunction DATEPART = new OdpsSqlFunction("DATEPART",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIME, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 3;
    }
  };

  public static final SqlFunction DATETRUNC = new OdpsSqlFunction("DATETRUNC",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIME, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 7;
    }
  };

  public static final SqlFunction FROM_UNIXTIME = new SqlFunction("FROM_UNIXTIME",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.TIMEDATE);

  /**
   * GETDATE has no nullability transform, so the result is TIME NOT NULL. No operand checker is
   * supplied.
   */
  public static final SqlFunction GETDATE = new SqlFunction("GETDATE",
      SqlKind.OTHER_FUNCTION,
      DATETIME,
      null,
      null,
      SqlFunctionCategory.TIMEDATE);

  /**
   * LASTDAY, UNIX_TIMESTAMP, WEEKDAY and WEEKOFYEAR pass null as the operand checker, so no
   * operand families are declared for them here.
   */
  public static final SqlFunction LASTDAY = new OdpsSqlFunction("LASTDAY",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      null,
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 11;
    }
  };

  public static final SqlFunction UNIX_TIMESTAMP = new SqlFunction("UNIX_TIMESTAMP",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      null,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction WEEKDAY = new OdpsSqlFunction("WEEKDAY",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      null,
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 3;
    }
  };

  public static final SqlFunction WEEKOFYEAR = new OdpsSqlFunction("WEEKOFYEAR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      null,
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 11;
    }
  };

  /**
   * The date-part functions accept any operand and return INTEGER, nullable only if the operand is
   * nullable. They are OdpsSqlFunction instances without a cost override.
   */
  public static final SqlFunction YEAR = new OdpsSqlFunction("YEAR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction QUARTER = new OdpsSqlFunction("QUARTER",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction MONTH = new OdpsSqlFunction("MONTH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction DAYOFMONTH = new OdpsSqlFunction("DAYOFMONTH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction DAY = new OdpsSqlFunction("DAY",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction HOUR = new OdpsSqlFunction("HOUR",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction MINUTE = new OdpsSqlFunction("MINUTE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction SECOND = new OdpsSqlFunction("SECOND",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.INTEGER_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.TIMEDATE);

  /**
   * This second "TO_CHAR" is restricted to (TIMESTAMP, STRING). TO_CHAR_DATETIME_LOT carries the
   * distinct name "TO_CHAR_DATETIME".
   */
  public static final SqlFunction TO_CHAR_DATETIME = new SqlFunction("TO_CHAR",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIMESTAMP, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction TO_CHAR_DATETIME_LOT = new SqlFunction("TO_CHAR_DATETIME",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.TIMESTAMP, SqlTypeFamily.STRING),
      SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction TO_DATE = new OdpsSqlFunction("TO_DATE",
      SqlKind.OTHER_FUNCTION,
      DATETIME_NULLABLE,
      null,
      OperandTypes.STRING_STRING,
      SqlFunctionCategory.TIMEDATE) {
    @Override
    public double averageCPUCycles() {
      return 17;
    }
  };

  /**
   * FROM_UTC_TIMESTAMP and TO_UTC_TIMESTAMP return a TIMESTAMP whose nullability follows the
   * operands.
   */
  public static final SqlFunction FROM_UTC_TIMESTAMP = new OdpsSqlFunction("FROM_UTC_TIMESTAMP",
          SqlKind.OTHER_FUNCTION,
          TIMESTAMP_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.TIMEDATE);

  public static final SqlFunction TO_UTC_TIMESTAMP = new OdpsSqlFunction("TO_UTC_TIMESTAMP",
          SqlKind.OTHER_FUNCTION,
          TIMESTAMP_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.TIMEDATE);

  // =============================================================================================
  // odps proprietary functions
  // =============================================================================================

  public static final SqlFunction IN = new OdpsSqlFunction("IN",
      SqlKind.IN,
      BOOLEAN_FORCE_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction NOT_IN = new SqlFunction("NOT_IN",
      SqlKind.IN,
      BOOLEAN_FORCE_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction HASH = new SqlFunction("HASH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  /**
   * UUID, RAND, UNIQUE_ID and the other functions declared with the trailing false flag use a
   * different OdpsSqlFunction constructor from the rest.
   */
  public static final SqlFunction UUID = new OdpsSqlFunction("UUID",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      null,
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 49;
    }
  };

  public static final SqlFunction KEYVALUE = new OdpsSqlFunction("KEYVALUE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.STRING, SqlTypeFamily.STRING),
      SqlFunctionCategory.SYSTEM) {
    @Override public double averageCPUCycles() {
      return 39;
    }
  };

  public static final SqlFunction LENGTH = new OdpsSqlFunction("LENGTH",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM) {
    @Override public double averageCPUCycles() {
      return 3;
    }
  };

  public static final SqlFunction LENGTHB = new OdpsSqlFunction("LENGTHB",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BIGINT_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM) {
    @Override public double averageCPUCycles() {
      return 2;
    }
  };

  public static final SqlFunction MD5 = new OdpsSqlFunction("MD5",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM) {
    @Override public double averageCPUCycles() {
      return 28;
    }
  };

  public static final SqlFunction RAND = new OdpsSqlFunction("RAND",
      SqlKind.OTHER_FUNCTION,
      DOUBLE_FORCE_NULLABLE,
      null,
      OperandTypes.NUMERIC,
      SqlFunctionCategory.SYSTEM, false);

  public static final SqlFunction UNIQUE_ID = new OdpsSqlFunction("UNIQUE_ID",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      null,
      SqlFunctionCategory.SYSTEM, false);

  public static final SqlFunction IP2REGION = new OdpsSqlFunction("IP2REGION",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_FORCE_NULLABLE,
      null,
      OperandTypes.STRING_STRING,
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction SAMPLE = new OdpsSqlFunction("SAMPLE",
      SqlKind.OTHER_FUNCTION,
      BOOLEAN_FORCE_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.INTEGER, SqlTypeFamily.INTEGER, SqlTypeFamily.STRING),
      SqlFunctionCategory.SYSTEM, false);

  public static final SqlFunction STR_TO_MAP = new OdpsSqlFunction("STR_TO_MAP",
      SqlKind.OTHER_FUNCTION,
      STR2MAP_RETURN_TYPE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM, false);

  /**
   * Types DECODE by its operand count. Fewer than two operands throws.
   */
  private static final SqlReturnTypeInference CASE_DECODE_RETURN_TYPE =
          ReturnTypes.cascade(opBinding -> {
            int parameterCnt = opBinding.getOperandCount();
            // Both failure paths raise an internal error during type inference rather than
            // returning a fallback type.
            if (parameterCnt < 2) {
              throw Util.newInternal("Decode function not supported parameter count");
            }
            switch (parameterCnt) {
              // With exactly two operands there is no result operand to copy, so the result is
              // unbounded VARCHAR.
              case 2:
                // 两个参数时返回字符串类型
                return opBinding.getTypeFactory().createSqlType(SqlTypeName.VARCHAR, Integer.MAX_VALUE);
              case 3:
                // 获取第三个参数的类型作为返回值类型
                return opBinding.getOperandType(2);
              // With four operands, the loop visits i = 2 and 3 and keeps operand 2. With five it
              // keeps operand 4, and with six it also keeps operand 4. Because i starts at the
              // even index 2, type is always set once the count reaches four.
              default:
                // 取最后一个偶数下标参数的类型作为返回值类型
                RelDataType type = null;
                for (int i = 2; i < parameterCnt; i++) {
                  if (i % 2 == 0) {
                    type = opBinding.getOperandType(i);
                  }
                }
                if (type == null) {
                  throw Util.newInternal("Decode function not supported type");
                }
                return type;
            }
          }, SqlTypeTransforms.FORCE_NULLABLE);

  /**
   * WHEN is typed from its second operand. At least two operands are expected, and that is checked
   * only by assertion.
   */
  public static final SqlReturnTypeInference WHEN_RETURN_TYPE = opBinding -> {
    List<RelDataType> oprandTypes = opBinding.collectOperandTypes();
    assert oprandTypes.size() >= 2;
    return oprandTypes.get(1);
  };

  /**
   * WHEN and IF both carry SqlKind.CASE, so kind-based rules treat them like CASE expressions.
   */
  public static final SqlFunction WHEN = new SqlFunction("WHEN",
          SqlKind.CASE,
          WHEN_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction OPTION_BIT = new SqlFunction("OPTION_BIT",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.ARG0_FORCE_NULLABLE,
          null,
          OperandTypes.STRING_STRING,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction TEST_ABI_SANDBOX = new OdpsSqlFunction("TEST_ABI_SANDBOX",
          SqlKind.OTHER_FUNCTION,
          STRING_NULLABLE,
          null,
          null,
          SqlFunctionCategory.SYSTEM, false);

  public static final SqlFunction ARRAY = new SqlFunction("ARRAY",
      SqlKind.OTHER_FUNCTION,
      ARRAY_RETURN_TYPE_AGR0,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction MAP = new SqlFunction("MAP",
          SqlKind.OTHER_FUNCTION,
          MAP_RETURN_TYPE_AGR,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction ARRAY_CONTAINS = new SqlFunction("ARRAY_CONTAINS",
          SqlKind.OTHER_FUNCTION,
          BOOLEAN_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * Types INDEX(container, key). An array yields its element type and a map yields its value type.
   * Any other container type raises an internal error, and the result is always nullable.
   */
  private static final SqlReturnTypeInference INDEX_RETURN_TYPE = ReturnTypes.cascade(opBinding -> {
    assert opBinding.getOperandCount() > 0;
    RelDataType type = opBinding.getOperandType(0);
    if (type.getSqlTypeName() == SqlTypeName.ARRAY) {
      return type.getComponentType();
    } else if (type.getSqlTypeName() == SqlTypeName.MAP) {
      return type.getValueType();
    }
    throw Util.newInternal("Index function not supported type");
  }, SqlTypeTransforms.FORCE_NULLABLE);

  public static final SqlFunction INDEX = new SqlFunction("INDEX",
          SqlKind.OTHER_FUNCTION,
          INDEX_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * Maps only: MAP_KEYS(map<K, V>) becomes an unbounded, nullable array<K>. A non-map operand
   * raises an internal error.
   */
  private static final SqlReturnTypeInference MAP_KEYS_RETURN_TYPE = ReturnTypes.cascade(new SqlReturnTypeInference() {
    @Override
    public RelDataType inferReturnType(SqlOperatorBinding opBinding) {
      RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
      assert opBinding.getOperandCount() > 0;
      RelDataType type = opBinding.getOperandType(0);
      if (type.getSqlTypeName() == SqlTypeName.MAP) {
        return typeFactory.createArrayType(type.getKeyType(), -1);
      } else {
        throw Util.newInternal("Index function not supported type");
      }
    }
  }, SqlTypeTransforms.FORCE_NULLABLE);

  public static final SqlFunction MAP_KEYS = new SqlFunction("MAP_KEYS",
          SqlKind.OTHER_FUNCTION,
          MAP_KEYS_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction ORDINAL = new SqlFunction("ORDINAL",
          SqlKind.OTHER_FUNCTION,
          ARG1_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * SIZE accepts any operand and always reports a nullable BIGINT.
   */
  public static final SqlFunction SIZE = new SqlFunction("SIZE",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.BIGINT_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction SPLIT_PART = new SqlFunction("SPLIT_PART",
          SqlKind.OTHER_FUNCTION,
          STRING_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * COALESCE, GREATEST and LEAST take operand 0's type, forced nullable, and ignore the rest.
   * GREATEST(INT, DOUBLE) is typed as a nullable INT.
   */
  public static final SqlFunction COALESCE = new SqlFunction("COALESCE",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.ARG0_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * Only a VARCHAR first operand is accepted: SPLIT(VARCHAR(20), ...) becomes array<VARCHAR(20)>.
   * CHAR and every other type raise an internal error. The array gets no nullability transform.
   */
  private static final SqlReturnTypeInference SPLIT_RETURN_TYPE = opBinding -> {
    RelDataTypeFactory typeFactory = opBinding.getTypeFactory();
    assert opBinding.getOperandCount() > 0;
    RelDataType type = opBinding.getOperandType(0);
    if (type.getSqlTypeName() == SqlTypeName.VARCHAR) {
      return typeFactory.createArrayType(type, -1);
    } else {
      throw Util.newInternal("Unsupported function signature.");
    }
  };

  public static final SqlFunction SPLIT = new SqlFunction("SPLIT",
          SqlKind.OTHER_FUNCTION,
          SPLIT_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction ISDATE = new SqlFunction("ISDATE",
          SqlKind.OTHER_FUNCTION,
          BOOLEAN_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction DECODE = new SqlFunction("DECODE",
          SqlKind.OTHER_FUNCTION,
          CASE_DECODE_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction GREATEST = new SqlFunction("GREATEST",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.ARG0_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * CLUSTERING_HASH and PARTITIONID use plain ReturnTypes.BIGINT, so their results are NOT NULL
   * regardless of the operands.
   */
  public static final SqlFunction CLUSTERING_HASH = new SqlFunction("CLUSTERING_HASH",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.BIGINT,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction PARTITIONID = new SqlFunction("PARTITIONID",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.BIGINT,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction LEAST = new SqlFunction("LEAST",
          SqlKind.OTHER_FUNCTION,
          ReturnTypes.ARG0_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction IF = new SqlFunction("IF",
          SqlKind.CASE,
          ARG1_FORCE_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction MAX_PT = new SqlFunction("MAX_PT",
          SqlKind.OTHER_FUNCTION,
          STRING_NULLABLE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * IS_FIRST_NTH_VALUE always returns BOOLEAN NOT NULL.
   */
  public static final SqlFunction IS_FIRST_NTH_VALUE = new SqlFunction("IS_FIRST_NTH_VALUE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.BOOLEAN_NOT_NULL,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  /**
   * The dictionary encode and decode functions return operand 0's type, nullable if any operand
   * is, rather than the narrower type their names mention.
   */
  public static final SqlFunction _DICT_ENCODE_STRING_TO_TINYINT = new SqlFunction("_DICT_ENCODE_STRING_TO_TINYINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction _DICT_ENCODE_STRING_TO_SMALLINT = new SqlFunction("_DICT_ENCODE_STRING_TO_SMALLINT",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction _DICT_DECODE = new SqlFunction("_DICT_DECODE",
      SqlKind.OTHER_FUNCTION,
      ReturnTypes.ARG0_NULLABLE,
      null,
      OperandTypes.ANY,
      SqlFunctionCategory.SYSTEM);

  public static final SqlFunction SEGMENT = new OdpsSqlFunction("SEGMENT",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.family(SqlTypeFamily.STRING, SqlTypeFamily.INTEGER, SqlTypeFamily.BOOLEAN),
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction SYNONYM = new OdpsSqlFunction("SYNONYM",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction UDF_NORMALIZE = new OdpsSqlFunction("UDF_NORMALIZE",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  public static final SqlFunction UNIFORM = new OdpsSqlFunction("UNIFORM",
      SqlKind.OTHER_FUNCTION,
      STRING_NULLABLE,
      null,
      OperandTypes.STRING,
      SqlFunctionCategory.SYSTEM, false) {
    @Override public double averageCPUCycles() {
      return 10;
    }
  };

  /**
   * STRUCT, NAMED_STRUCT and FIELD all carry SqlKind.MULTISET_VALUE_CONSTRUCTOR and differ only in
   * their return-type inference.
   */
  public static final SqlFunction STRUCT = new OdpsSqlFunction("STRUCT",
          SqlKind.MULTISET_VALUE_CONSTRUCTOR,
          STRUCT_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction NAMED_STRUCT = new OdpsSqlFunction("NAMED_STRUCT",
          SqlKind.MULTISET_VALUE_CONSTRUCTOR,
          NAMED_STRUCT_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  public static final SqlFunction FIELD = new OdpsSqlFunction("FIELD",
          SqlKind.MULTISET_VALUE_CONSTRUCTOR,
          FIELD_RETURN_TYPE,
          null,
          OperandTypes.ANY,
          SqlFunctionCategory.SYSTEM);

  /**
   * Creates and initializes the table once. The synchronized method makes concurrent first callers
   * wait, so none of them sees an instance before init() has registered the static operator
   * fields.
   */
  public static synchronized OdpsSqlStdOperatorTable instance() {
    if (instance == null) {
      instance = new OdpsSqlStdOperatorTable();
      // init() must run before any lookup. Without it the operator list is empty and every lookup
      // finds nothing.
      instance.init();
    }
    return instance;
  }

  /**
   * The registered operators with the given name (case-insensitive), of any syntax, in
   * registration order. The project's Calcite build looked builtins up with
   * lookupOperatorOverloads(id, null, null, list, null); released Calcite needs a syntax and a
   * name matcher there, so the by-name lookup is done here.
   */
  public List<SqlOperator> lookupByName(String name) {
    // A linear scan compares each registered operator's name case-insensitively. It returns every
    // match, for example both SUM objects for "sum". An unknown name, or null (since
    // equalsIgnoreCase(null) is false), yields an empty list rather than null.
    List<SqlOperator> found = Lists.newArrayList();
    for (SqlOperator op : getOperatorList()) {
      if (op.getName().equalsIgnoreCase(name)) {
        found.add(op);
      }
    }
    return found;
  }

  public static boolean isCastRexCall(RexCall rexCall) {
    // A call counts as a cast only if its operator name is an exact member of
    // OdpsRelOptUtils.CAST_NAMES. The operator's class plays no part here.
    return OdpsRelOptUtils.CAST_NAMES.contains(rexCall.getOperator().getName());
  }

  public static boolean isSystemCastRexCall(RexCall rexCall) {
    // Of the cast-named calls, keeps those whose operator is not an OdpsSqlFunction. If both names
    // were in CAST_NAMES, a TOBIGINT call (plain SqlFunction) would pass and a TOSTRING call
    // (OdpsSqlFunction) would not.
    return isCastRexCall(rexCall) && !(rexCall.getOperator() instanceof OdpsSqlFunction);
  }

  /**
   * A public, mutable list, so any change to it alters isAvgStddevVarFunction globally. Names are
   * matched exactly and case-sensitively, so "STDDEV", "VARIANCE" and the WF_ names are not
   * members.
   */
  public static List<String> avgStddevVarAggFunctions =  Lists.newArrayList("AVG", "STDDEV_POP", "STDDEV_SAMP", "VAR_SAMP");

  public static boolean isAvgStddevVarFunction(SqlAggFunction function) {
    // Callers must pass an OdpsSqlAggFunction. With assertions disabled, any other SqlAggFunction
    // fails at the cast below with a ClassCastException.
    assert function instanceof OdpsSqlAggFunction;
    // Non-builtin aggregates are rejected before the name check, so a non-builtin aggregate named
    // "AVG" returns false.
    if (!((OdpsSqlAggFunction) function).isBuiltin()) {
        return false;
    }
    return avgStddevVarAggFunctions.contains(function.getName());
  }
}
