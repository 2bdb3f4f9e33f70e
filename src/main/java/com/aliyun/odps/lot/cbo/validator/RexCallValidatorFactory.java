/*
 * Checks calls to specific operators inside a Calcite row expression and throws
 * CallValidationException when argument shapes or constant values are not allowed. get() returns a
 * validator whose validate walks the whole expression tree with a RexShuttle. Each RexCall the
 * walk reaches is looked up by operator in a map built by CompositeRexCallValidator and passed to
 * the matching per-operator validator. Operators with no entry pass unchecked. Each per-operator
 * validator only inspects the operands it cares about: whether they are constants, what their
 * literal values are, and how many there are.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;

public class RexCallValidatorFactory {
  private static final String SAMPLE_PARAM_TYPE =
      "Illegal call: first two parameter of %s should be integer constant.";
  private static final String SAMPLE_BASE_TYPE =
      "Illegal call: the 3rd parameter of %s should be column reference.";
  private static final String SAMPLE_1_RANGE =
      "Illegal call: the first parameter of %s should be positive integer or NULL.";

  private static final String SAMPLE_2_RANGE =
      "Illegal call: the second parameter of %s should be in range from 1 to first parameter " +
      "inclusive.";

  private static final String ClUSTER_SAMPLE_PARAM_TYPE =
      "Invalid number of arguments - function %s needs at least 1, at most 2 parameters.";

  /**
   * Accepts SAMPLE(n), SAMPLE(n, m) or SAMPLE(n, m, base). n and m must fold to constant literals,
   * with 1 <= m <= n. For example, SAMPLE(4, 2, col) passes, SAMPLE(4, 5) fails the range check
   * and SAMPLE(0) fails as not positive. At least one operand is required, because operands.get(0)
   * is read unconditionally.
   */
  private static class SampleRexCallValidator extends RexCallValidator {
    @Override
    protected void validateInternal(RexCall call) throws CallValidationException {
      List<RexNode> operands = call.getOperands();
      RexNode rexNode = OdpsRexUtil.getConstantLiteral(operands.get(0), true);
      if(rexNode == null) {
        throw new CallValidationException(SAMPLE_PARAM_TYPE, call);
      }
      RexLiteral first = (RexLiteral) rexNode;
      Object f = OdpsRelOptUtils.getLiteralPrimitive(first);
      // A NULL first argument ends validation here, so the second and third operands are not
      // checked at all.
      if (f == null) {
        return;
      }
      // The literal's primitive is read as a Long, so integer constants are expected to come back
      // as Long.
      long iFirst = (Long) f;
      if (iFirst <= 0)
        throw new CallValidationException(SAMPLE_1_RANGE, call);

      if (operands.size() <= 1)
        return;

      rexNode = OdpsRexUtil.getConstantLiteral(operands.get(1), true);
      if(rexNode == null) {
        throw new CallValidationException(SAMPLE_PARAM_TYPE, call);
      }
      RexLiteral second = (RexLiteral) rexNode;
      Object s = OdpsRelOptUtils.getLiteralPrimitive(second);

      if (s == null) {
        return;
      }
      long iSecond = (Long) s;
      if (iSecond < 1 || iSecond > iFirst)
        throw new CallValidationException(SAMPLE_2_RANGE, call);
      if (!(operands.size() > 2)) {
        return;
      }

      // The base operand may be a plain column reference or any nested call, but not a literal or
      // another kind of node.
      if(!(operands.get(2) instanceof RexInputRef || operands.get(2) instanceof RexCall)) {
        throw new CallValidationException(SAMPLE_BASE_TYPE, call);
      }

    }

    @Override
    public SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.SAMPLE;
    }
  }

  /**
   * Same checks as SAMPLE, except that a third operand is rejected outright instead of being
   * checked as a column reference.
   */
  private static class ClusterSampleRexCallValidator extends RexCallValidator {
    @Override
    protected void validateInternal(RexCall call) throws CallValidationException {
      List<RexNode> operands = call.getOperands();
      if(operands.size() > 2) {
        throw new CallValidationException(ClUSTER_SAMPLE_PARAM_TYPE, call);
      }

      RexNode rexNode = OdpsRexUtil.getConstantLiteral(operands.get(0), true);
      if(rexNode == null) {
        throw new CallValidationException(SAMPLE_PARAM_TYPE, call);
      }
      RexLiteral first = (RexLiteral) rexNode;
      Object f = OdpsRelOptUtils.getLiteralPrimitive(first);
      if (f == null) {
        return;
      }
      long iFirst = (Long) f;
      if (iFirst <= 0)
        throw new CallValidationException(SAMPLE_1_RANGE, call);

      if (operands.size() <= 1)
        return;

      rexNode = OdpsRexUtil.getConstantLiteral(operands.get(1), true);
      if(rexNode == null) {
        throw new CallValidationException(SAMPLE_PARAM_TYPE, call);
      }
      RexLiteral second = (RexLiteral) rexNode;
      Object s = OdpsRelOptUtils.getLiteralPrimitive(second);
      if (s == null) {
        return;
      }
      long iSecond = (Long) s;
      if (iSecond < 1 || iSecond > iFirst)
        throw new CallValidationException(SAMPLE_2_RANGE, call);

    }

    @Override
    public SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.CLUSTER_SAMPLE;
    }
  }

  /**
   * For NAMED_STRUCT(name1, value1, name2, value2, ...), only the even-indexed operands (the
   * names) must be constants; the value operands are not inspected.
   */
  private static class NamedStructRexCallValidator extends RexCallValidator {

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.NAMED_STRUCT;
    }

    @Override
    protected void validateInternal(RexCall call) throws ValidationException {
      for (int i = 0; i < call.getOperands().size(); i++) {
        if (i % 2 == 0) {
          RexNode arg = OdpsRexUtil.getConstantLiteral(call.getOperands().get(i), true);
          if (arg == null) {
            // The reported position counts name/value pairs from one. For example, operand index 2
            // is the second name, so (2 / 2) + 1 = 2.
            String message = "Illegal data type - in function %s," + "argument name" +
                            ((i / 2) + 1) +
                            " accepts constant string value";

            throw new CallValidationException(message, call);
          }
        }
      }
    }
  }

  /**
   * Shared by LEAD and LAG, whose subclasses only choose the operator. It checks only the optional
   * second operand (the offset), which must be a constant of at least 1 or NULL. For example,
   * LAG(x, 0) is rejected, while LAG(x) is not checked.
   */
  private static class LeadAndLagRexCallValidator extends RexCallValidator {

    @Override
    protected void validateInternal(RexCall call) throws ValidationException {
      List<RexNode> operands = call.getOperands();
      if(operands.size() < 2) {
        return;
      }
      RexNode rexNode = OdpsRexUtil.getConstantLiteral(operands.get(1), true);
      if(rexNode == null) {
        String message = "Illegal data type - in function %s," +
                         "argument offset accepts constant bigint value";
        throw new CallValidationException(message, call);
      }
      RexLiteral first = (RexLiteral) rexNode;
      Object f = OdpsRelOptUtils.getLiteralPrimitive(first);
      if (f == null) {
        return;
      }
      long iFirst = (Long) f;
      if (iFirst  < 1) {
        String message = "Argument value out of rang - in function %s," +
                         "argument offset accepts value great than 1 ,actual input is " + iFirst;
        throw new CallValidationException(message, call);
      }
    }

  }
  private static class LeadRexCallValidator extends LeadAndLagRexCallValidator {

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.LEAD;
    }
  }

  private static class LagRexCallValidator extends LeadAndLagRexCallValidator {

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.LAG;
    }
  }

  /**
   * Unlike LEAD/LAG, the second operand is read without a size check, so NTH_VALUE is expected to
   * always have at least two operands.
   */
  private static class NthValueRexCallValidator extends RexCallValidator {

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.NTH_VALUE;
    }

    @Override
    protected void validateInternal(RexCall call) throws ValidationException {
      List<RexNode> operands = call.getOperands();
      RexNode rexNode = OdpsRexUtil.getConstantLiteral(operands.get(1), true);
      if (rexNode == null) {
        String message =
            "Illegal data type - in function %s, the second argument accepts constant bigint value";
        throw new CallValidationException(message, call);
      }
      Object obj = OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) rexNode);
      if (obj == null) {
        return;
      }
      long val = (Long) obj;
      if (val < 1) {
        String message =
            "Argument value out of rang - in function %s, the second argument accepts value greater than or equal to 1 ,actual input is "
            + val;
        throw new CallValidationException(message, call);
      }
    }
  }

  /**
   * Validates the format or datepart argument of a date function. index is the zero-based operand
   * position to check, and hasDatapart decides whether the string value must also be in the legal
   * datepart set. Calls with too few operands to reach index are skipped.
   */
  private static class DateFunctionRexCallValidator extends RexCallValidator {
    private int index;
    private boolean hasDatapart;
    /**
     * Base set of dateparts. It is compared against the lowercased argument, so 'YYYY' matches
     * 'yyyy'.
     */
    protected static Set<String> legalDateFormats = ImmutableSet.of("dd","mm","yyyy",
                                                                    "mi","ss","year",
                                                                    "month", "mon","day",
                                                                    "hour", "hh", "ff3");

    public DateFunctionRexCallValidator(int index, boolean hasDatapart) {
      this.index = index;
      this.hasDatapart = hasDatapart;
    }

    @Override
    protected void validateInternal(RexCall call) throws ValidationException {
      List<RexNode> operands = call.getOperands();
      if(operands.size() < index + 1) {
        return;
      }
      String msg = "Invalid argument type: the " + (index+1)  + "th parameter of " + call.getOperator().getName()
          + " should be string constant.";
      RexNode rexNode = OdpsRexUtil.getConstantLiteral(operands.get(index), true);
      if (rexNode == null) {
        throw new CallValidationException(msg, call);
      }
      // A constant that is not string-typed, such as the number 1 in DATEPART(d, 1), fails with
      // the same message as a non-constant.
      if (!SqlTypeName.STRING_TYPES.contains(rexNode.getType().getSqlTypeName())) {
        throw new CallValidationException(msg, call);
      }

      if (hasDatapart) {
        Object f = OdpsRelOptUtils.getLiteralPrimitive((RexLiteral) rexNode);
        if (f == null) {
          return;
        }
        String value = (String) f;
        // getLegalDateFormats is overridable, so subclasses can widen the accepted set without
        // changing this check.
        if (!getLegalDateFormats().contains(value.toLowerCase())) {
          msg = "Invalid argument type - Datepart parameter of function %s '"
              + value + "' is not supported yet, we only support '" + getLegalDateFormats().toString() + "' now.";
          throw new CallValidationException(msg, call);
        }
      }
    }

    protected Set<String> getLegalDateFormats() {
      return legalDateFormats;
    }
  }

  private static class DateAddRexCallValidator extends DateFunctionRexCallValidator {
    public DateAddRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.DATEADD;
    }
  }

  private static class DateDiffRexCallValidator extends DateFunctionRexCallValidator {
    public DateDiffRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.DATEDIFF;
    }
  }

  private static class DatePartRexCallValidator extends DateFunctionRexCallValidator {
    public DatePartRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.DATEPART;
    }
  }

  /**
   * DATETRUNC also accepts 'q' and 'w', so DATETRUNC(d, 'Q') passes while DATEPART(d, 'Q') fails.
   */
  private static class DateTruncRexCallValidator extends DateFunctionRexCallValidator {
    private static Set<String> specialLegalDateFormats = ImmutableSet.of("q", "w");
    /**
     * The union is built once, when the class is initialised, from the base set plus the special
     * entries.
     */
    private static Set<String> allLegalDateFormats = ImmutableSet.<String>builder()
        .addAll(legalDateFormats).addAll(specialLegalDateFormats).build();
    public DateTruncRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.DATETRUNC;
    }

    @Override
    protected Set<String> getLegalDateFormats() {
      return allLegalDateFormats;
    }
  }

  private static class IsDateRexCallValidator extends DateFunctionRexCallValidator {

    public IsDateRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.ISDATE;
    }
  }

  private static class ToDateRexCallValidator extends DateFunctionRexCallValidator {

    public ToDateRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.TO_DATE;
    }
  }

  private static class ToCharRexCallValidator extends DateFunctionRexCallValidator {

    public ToCharRexCallValidator(int index, boolean hasDatapart) {
      super(index, hasDatapart);
    }

    @Override
    protected SqlOperator interestedSqlOperator() {
      return OdpsSqlStdOperatorTable.TO_CHAR_DATETIME;
    }
  }

  /**
   * Dispatches each call to at most one validator, keyed by the operator the validator declares.
   */
  private static class CompositeRexCallValidator extends RexCallValidator {
    private final Map<SqlOperator, RexCallValidator> op2validators;

    public CompositeRexCallValidator(Map<SqlOperator, RexCallValidator> op2validators) {
      this.op2validators = op2validators;
    }

    public static RexCallValidator of(
        RexCallValidator first, RexCallValidator... rest) {
      // Collectors.toMap throws IllegalStateException on duplicate keys, so two validators
      // declaring the same operator make construction fail.
      Map<SqlOperator, RexCallValidator> op2validators =
          Lists.asList(first, rest).stream()
          .collect(Collectors.toMap(RexCallValidator::interestedSqlOperator, Function.identity()));
      return new CompositeRexCallValidator(op2validators);
    }

    @Override
    public void validate(RexCall call) throws ValidationException {
      SqlOperator op = call.getOperator();
      // Calls to operators without a registered validator are accepted silently.
      if (!op2validators.containsKey(op)) {
        return;
      }
      RexCallValidator validator = op2validators.get(op);
      validator.validate(call);
    }
  }

  /**
   * RexShuttle.visitCall recurses into the call's operands. Validating before calling super
   * therefore checks the outer call first, then every nested call. The first failure aborts the
   * walk with an exception.
   */
  private static class RexValidateVisitor extends RexShuttle {
    private final RexCallValidator validator;

    public RexValidateVisitor(RexCallValidator validator) {
      this.validator = validator;
    }

    @Override public RexNode visitCall(RexCall call) {
      validator.validate(call);
      return super.visitCall(call);
    }
  }

  /**
   * The returned validator builds a fresh composite and visitor on every validate call. The index
   * arguments give the checked operand position: the third operand for DATEADD and DATEDIFF, the
   * second for the others. Only the first four entries also check the datepart value.
   */
  public static RexCallValidator get() {
    return new RexCallValidator() {
      @Override
      public void validate(RexCall call) throws ValidationException {
        new RexValidateVisitor(CompositeRexCallValidator.of(
            new SampleRexCallValidator(),
            new LeadRexCallValidator(),
            new LagRexCallValidator(),
            new DateAddRexCallValidator(2, true),
            new DateDiffRexCallValidator(2, true),
            new DatePartRexCallValidator(1, true),
            new DateTruncRexCallValidator(1, true),
            new IsDateRexCallValidator(1, false),
            new ToDateRexCallValidator(1, false),
            new ToCharRexCallValidator(1, false),
            new ClusterSampleRexCallValidator(),
            new NamedStructRexCallValidator(),
            new NthValueRexCallValidator()))
           .visitCall(call);
      }
    };
  }
}
