package com.aliyun.odps.lot.cbo.type;

import com.google.common.collect.ImmutableList;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.sql.type.OperandTypes;
import org.apache.calcite.sql.type.ReturnTypes;
import org.apache.calcite.sql.type.SameOperandTypeChecker;
import org.apache.calcite.sql.type.SqlOperandTypeChecker;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlTypeFamily;
import org.apache.calcite.sql.type.SqlTypeTransforms;

import java.util.List;

/**
 * Operand checker and return type of LAG/LEAD. The project's Calcite build
 * exposed these on its SqlLeadLagAggFunction; released Calcite keeps them
 * private, so they are kept here for OdpsSqlStdOperatorTable.
 *
 * <p>LAG/LEAD take (value [, offset [, default]]); the result has the type of
 * the value and is NOT NULL only when a NOT NULL default is given.
 */
public final class OdpsSqlLeadLagAggFunction {
  private OdpsSqlLeadLagAggFunction() {
  }

  /**
   * Accepts one, two or three operands; the offset, when given, must be numeric.
   */
  public static final SqlOperandTypeChecker OPERAND_TYPES =
      OperandTypes.or(
          OperandTypes.ANY,
          OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.NUMERIC),
          OperandTypes.and(
              OperandTypes.family(SqlTypeFamily.ANY, SqlTypeFamily.NUMERIC, SqlTypeFamily.ANY),
              // the value and the default must agree
              new SameOperandTypeChecker(3) {
                @Override
                protected List<Integer> getOperandList(int operandCount) {
                  // Only the value (operand 0) and the default (operand 2) are compared; the
                  // offset is left out.
                  return ImmutableList.of(0, 2);
                }
              }));

  public static final SqlReturnTypeInference RETURN_TYPE =
      ReturnTypes.cascade(ReturnTypes.ARG0, (binding, type) -> {
        // Without a default, rows past the partition edge give null, so the result is nullable.
        if (binding.getOperandCount() < 3) {
          return SqlTypeTransforms.FORCE_NULLABLE.transformType(binding, type);
        }
        RelDataType defaultType = binding.getOperandType(2);
        return defaultType.isNullable()
            ? SqlTypeTransforms.FORCE_NULLABLE.transformType(binding, type)
            : SqlTypeTransforms.TO_NOT_NULLABLE.transformType(binding, type);
      });
}
