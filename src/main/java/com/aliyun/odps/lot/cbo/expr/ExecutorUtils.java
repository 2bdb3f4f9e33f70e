/*
 * Decides whether a built-in function call can be executed by the Java executor, and turns a
 * computed value back into a literal. A call qualifies when its name is on a name list for the
 * current mode (a shared list, a Hive list with argument-count checks, or a list of ODPS
 * operators), or, in ODPS mode, when it is an allowed cast, and when its result type and every
 * operand type are supported. A separate table per mode blocks named functions from being folded,
 * either for every signature or for listed operand-type signatures.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.ArraySqlType;
import org.apache.calcite.sql.type.MapSqlType;
import org.apache.commons.lang.StringUtils;

public class ExecutorUtils {

  /**
   * Names accepted in both Hive-compatible and ODPS modes; lookups are exact string matches, so
   * names must arrive in upper case to match.
   */
  private static final Set<String> functionsOfInterested = ImmutableSet
      .<String>builder()
      .add("ABS")
      .add("CBRT")
      .add("LOG2")
      .add("LOG10")
      .add("CEIL")
      .add("CEILING")
      .add("FLOOR")
      .add("SHA1")
      .add("SHA2")
      .add("CRC32")
      .add("FACTORIAL")
      .add("DEGREES")
      .add("RADIANS")
      .add("SIGN")
      .add("LPAD")
      .add("RPAD")
      .add("TRIM")
      .add("LTRIM")
      .add("RTRIM")
      .add("TOUPPER")
      .add("UPPER")
      .add("TOLOWER")
      .add("LOWER")
      .add("SUBSTR")
      .add("REVERSE")
      .add("BIN")
      .add("BROUND")
      .add("LOCATE")
      .add("HEX")
      .add("UNHEX")
      .add("MAP")
      .add("MAP_KEYS")
      .add("MAP_VALUES")
      .add("SORT_ARRAY")
      .add("ARRAY")
      .add("STRUCT")
      .add("GREATEST")
      .add("LEAST")
      .add("COALESCE")
      .add("IF")
      .add("IN")
      .add("DECODE")
      .add("CASE")
      .add("WHEN")
      .build();

  /**
   * Checked only in Hive-compatible mode, and then only if checkHiveOverloads also accepts the
   * argument count.
   */
  private static final Set<String> hiveFunctionsOfInterested = ImmutableSet
      .<String>builder()
      .add("TODOUBLE")
      .add("TOSTRING")
      .add("TOBIGINT")
      .add("TOTINYINT")
      .add("TOSMALLINT")
      .add("TOINT")
      .add("TOBOOLEAN")
      .add("TODECIMAL")
      .add("PLUS")
      .add("DIVIDELONG")
      .add("DIV")
      .add("MOD")
      .add("MPL")
      .add("NEG")
      .add("PLUS")
      .add("PMOD")
      .add("MINUS")
      .add("AND")
      .add("OR")
      .add("NOT")
      .add("BITAND")
      .add("BITOR")
      .add("BITNOT")
      .add("BITXOR")
      .add("EQ")
      .add("EQNS")
      .add("GE")
      .add("LE")
      .add("GT")
      .add("NEQ")
      .add("LT")
      .add("ISNOTNULL")
      .add("ISNULL")
      .add("SIZE")
      .add("ACOS")
      .add("ASIN")
      .add("LENGTHB")
      .add("INSTR")
      .add("ROUND")
      .add("PRINTF")
      .add("CHR")
      .add("CONV")
      .add("LOG")
      .add("LN")
      .add("SQRT")
      .add("ARRAY")
      .add("ARRAY_CONTAINS")
      .add("ASCII")
      .add("ATAN")
      .add("CONCAT")
      .add("CONCAT_WS")
      .add("LENGTH")
      .add("LIKE")
      .add("MD5")
      .add("PARSE_URL")
      .add("REPEAT")
      .add("REPLACE")
      .add("SIN")
      .add("TAN")
      .add("TO_UNIX_TIMESTAMP")
      .add("UNIX_TIMESTAMP")
      .add("FROM_UNIXTIME")
      .add("DATE_FORMAT")
      .add("REGEXP_EXTRACT")
      .add("REGEXP_REPLACE")
      .add("RLIKE")
      .build();

  /**
   * Conversion functions accepted in ODPS mode even when they are on no name list; see
   * isAllowedCast.
   */
  private static final Set<String> allowedCastFunctions =
      ImmutableSet.of("TODOUBLE", "TOSTRING", "TOBIGINT", "TOBOOLEAN", "TODECIMAL");

  /**
   * Matched by operator name, not by operator identity, through the name set that isEnabled builds
   * from this set.
   */
  private static final Set<SqlOperator> odpsFunctionsOfInterested = ImmutableSet
      .<SqlOperator>builder()
      .add(OdpsSqlStdOperatorTable.SIN)
      .add(OdpsSqlStdOperatorTable.ASIN)
      .add(OdpsSqlStdOperatorTable.SINH)
      .add(OdpsSqlStdOperatorTable.COS)
      .add(OdpsSqlStdOperatorTable.ACOS)
      .add(OdpsSqlStdOperatorTable.COSH)
      .add(OdpsSqlStdOperatorTable.COT)
      .add(OdpsSqlStdOperatorTable.TAN)
      .add(OdpsSqlStdOperatorTable.ATAN)
      .add(OdpsSqlStdOperatorTable.TANH)
      .add(OdpsSqlStdOperatorTable.EXP)
      .add(OdpsSqlStdOperatorTable.LN)
      .add(OdpsSqlStdOperatorTable.LOG)
      .add(OdpsSqlStdOperatorTable.POW)
      .add(OdpsSqlStdOperatorTable.SQRT)
      .add(OdpsSqlStdOperatorTable.ROUND)
      .add(OdpsSqlStdOperatorTable.TRUNC)
      .add(OdpsSqlStdOperatorTable.CONV)
      .add(OdpsSqlStdOperatorTable.EQ)
      .add(OdpsSqlStdOperatorTable.NEQ)
      .add(OdpsSqlStdOperatorTable.GE)
      .add(OdpsSqlStdOperatorTable.GT)
      .add(OdpsSqlStdOperatorTable.LE)
      .add(OdpsSqlStdOperatorTable.LT)
      .add(OdpsSqlStdOperatorTable.PLUS)
      .add(OdpsSqlStdOperatorTable.MINUS)
      .add(OdpsSqlStdOperatorTable.MPL)
      .add(OdpsSqlStdOperatorTable.DIV)
      .add(OdpsSqlStdOperatorTable.ISNULL)
      .add(OdpsSqlStdOperatorTable.ISNOTNULL)
      .add(OdpsSqlStdOperatorTable.AND)
      .add(OdpsSqlStdOperatorTable.OR)
      .add(OdpsSqlStdOperatorTable.NOT)
      .add(OdpsSqlStdOperatorTable.DIVIDELONG)
      .add(OdpsSqlStdOperatorTable.MOD)
      .add(OdpsSqlStdOperatorTable.NEG)
      .add(OdpsSqlStdOperatorTable.BITOR)
      .add(OdpsSqlStdOperatorTable.BITAND)
      .add(OdpsSqlStdOperatorTable.CHAR_MATCHCOUNT)
      .add(OdpsSqlStdOperatorTable.CHR)
      .add(OdpsSqlStdOperatorTable.CONCAT)
      .add(OdpsSqlStdOperatorTable.INSTR)
      .add(OdpsSqlStdOperatorTable.KEYVALUE)
      .add(OdpsSqlStdOperatorTable.LENGTH)
      .add(OdpsSqlStdOperatorTable.LENGTHB)
      .add(OdpsSqlStdOperatorTable.MD5)
      .add(OdpsSqlStdOperatorTable.SPLIT_PART)
      .add(OdpsSqlStdOperatorTable.SPACE)
      .add(OdpsSqlStdOperatorTable.REPEAT)
      .add(OdpsSqlStdOperatorTable.ASCII)
      .add(OdpsSqlStdOperatorTable.ARRAY_CONTAINS)
      .add(OdpsSqlStdOperatorTable.GET_IDCARD_AGE)
      .add(OdpsSqlStdOperatorTable.GET_IDCARD_SEX)
      .add(OdpsSqlStdOperatorTable.INDEX)
      .add(OdpsSqlStdOperatorTable.ORDINAL)
      .add(OdpsSqlStdOperatorTable.SIZE)
      .build();

  /**
   * Scalar types listed in the cases are accepted; arrays, maps and rows are accepted only when
   * every nested element, key, value or field type is accepted as well, and any other type is
   * rejected. Example: ARRAY of MAP with VARCHAR keys and DOUBLE values gives true, while a ROW
   * with a FLOAT field gives false.
   */
  private static boolean isSupportedType(RelDataType type) {
    switch (type.getSqlTypeName()) {
      case CHAR:
      case VARCHAR:
      case DOUBLE:
      case TINYINT:
      case SMALLINT:
      case BIGINT:
      case INTEGER:
      case BOOLEAN:
      case DATE:
      case TIMESTAMP:
      case TIME:
      case DECIMAL:
      case INTERVAL_YEAR_MONTH:
      case INTERVAL_DAY_SECOND:
        return true;
      case ARRAY: {
        assert type instanceof ArraySqlType;
        return isSupportedType(type.getComponentType());
      }
      case MAP: {
        assert type instanceof MapSqlType;
        return isSupportedType(type.getKeyType()) && isSupportedType(type.getValueType());
      }
      case ROW: {
        for (RelDataTypeField field : type.getFieldList()) {
          if (!isSupportedType(field.getType())) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Filled on first use in ODPS mode from the operator names in odpsFunctionsOfInterested, and
   * reused by every later call.
   */
  private static Set<String> odpsFunctionNamesOfInterested = null;

  /**
   * Checks the shared list first; only when the name is not there does the mode choose between the
   * Hive list with its overload check and the ODPS operator names.
   */
  public static boolean isEnabled(String functionName, int paramSize, boolean isHiveCompatible) {
    boolean isEnabled = functionsOfInterested.contains(functionName);
    if (!isEnabled) {
      if (isHiveCompatible) {
        isEnabled = hiveFunctionsOfInterested.contains(functionName);
        if (isEnabled) {
          isEnabled = checkHiveOverloads(functionName, paramSize);
        }
      } else {
        if (odpsFunctionNamesOfInterested == null) {
          odpsFunctionNamesOfInterested = new HashSet<>(odpsFunctionsOfInterested.size());
          for (SqlOperator sqlOperator : odpsFunctionsOfInterested) {
            odpsFunctionNamesOfInterested.add(sqlOperator.getName());
          }
        }
        isEnabled = odpsFunctionNamesOfInterested.contains(functionName);
      }
    }
    return isEnabled;
  }

  /**
   * Limits some Hive functions to certain arities. Example: UNIX_TIMESTAMP with one argument
   * returns false, and REGEXP_REPLACE is rejected only when it has exactly four arguments.
   */
  public static boolean checkHiveOverloads(String functionName, int paramSize) {
    if (functionName.equals("FROM_UNIXTIME") ||
        functionName.equals("UNIX_TIMESTAMP") ||
        functionName.equals("TO_UNIX_TIMESTAMP")) {
      return paramSize == 2;
    }
    if (functionName.equals("REGEXP_REPLACE")) {
      return paramSize != 4;
    }
    return true;
  }

  /**
   * A null value blocks the function for every signature; a non-null set lists the blocked operand
   * signatures as comma-joined, upper-case Java type names.
   */
  private static final Map<String, Set<String>> UNFOLDABLE_FUNCTIONS_IN_ODPS_MODE = Maps.newHashMap();

  static {
    UNFOLDABLE_FUNCTIONS_IN_ODPS_MODE.put("IP2REGION", null);
  }

  private static final Map<String, Set<String>> UNFOLDABLE_FUNCTIONS_IN_HIVE_MODE = Maps.newHashMap();

  static {
    UNFOLDABLE_FUNCTIONS_IN_HIVE_MODE.put("IP2REGION", null);
  }

  /**
   * Returns false when the upper-cased name is blocked in the current mode, either for all
   * signatures or for the signature built from the operand types; otherwise returns true.
   */
  public static boolean isExecutableBuiltinFunction(RexCall call, boolean isHiveCompatibleMode) {
    assert OdpsSqlFunction.copy(call.getOperator()).isBuiltin();
    String name = call.getOperator().getName().toUpperCase();
    Map<String, Set<String>> unfoldableFunctions = isHiveCompatibleMode ?
                                                   UNFOLDABLE_FUNCTIONS_IN_HIVE_MODE :
                                                   UNFOLDABLE_FUNCTIONS_IN_ODPS_MODE;
    if (!unfoldableFunctions.isEmpty() && unfoldableFunctions.containsKey(name)) {
      Set<String> signature = unfoldableFunctions.get(name);
      if (signature == null) {
        return false;
      }
      // Builds the signature string the same way the set entries are written: each operand's Java
      // type name in upper case, joined by commas with no spaces.
      List<String> one = call.getOperands().stream()
          .map(o -> OdpsRelOptUtils.getJavaType(o.getType()).toString().toUpperCase())
          .collect(Collectors.toList());
      if (signature.contains(StringUtils.join(one, ","))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Requires both type conversion and function resolution in the context and a built-in function,
   * then checks the name lists and finally the result and operand types.
   */
  public static boolean isJavaExecutorAvailable(RexCall call, OdpsRelContext ctx) {
    if (ctx.getTypeConversion() == null || ctx.getFunctionResolver() == null) {
      return false;
    }

    SqlOperator op = call.getOperator();
    OdpsSqlFunction function = OdpsSqlFunction.copy(op);
    if (!function.isBuiltin()) {
      return false;
    }

    String functionName = function.getName();

    boolean isHiveCompatible = ctx.getConfig().isHiveCompatibleMode();
    boolean isEnabled = isEnabled(functionName, call.getOperands().size(), isHiveCompatible);
    // Casts are tried only in ODPS mode; in Hive-compatible mode the conversion names are already
    // covered by the Hive list.
    if (!isEnabled && !isHiveCompatible) {
      isEnabled = isAllowedCast(functionName, call.getOperands());
    }

    return isEnabled
           && isSupportedType(call.getType())
           && call.getOperands().stream().allMatch(o -> isSupportedType(o.getType()));
  }

  /**
   * Accepts only the listed conversion names, and rejects TOSTRING when its single operand has
   * type TIME.
   */
  public static boolean isAllowedCast(String functionName, List<RexNode> operands) {
    if (!allowedCastFunctions.contains(functionName)) {
      return false;
    }

    if (functionName.equals("TOSTRING")) {
      assert operands.size() == 1;
      switch (operands.get(0).getType().getSqlTypeName()) {
        case TIME:
          return false;
      }
    }

    return true;
  }


  /**
   * Converts the executor's value into the form Calcite uses for the target SQL type before
   * building the literal, so that its value matches the given type.
   */
  static RexNode makeLiteral(RexBuilder rexBuilder, RelDataType type, Object result) {
    Object finalResult = OdpsRelOptUtils.convertOdpsValueToCalciteValue(result, type.getSqlTypeName());
    RexNode literal = rexBuilder.makeLiteral(finalResult, type, false);
    return literal;
  }
}
