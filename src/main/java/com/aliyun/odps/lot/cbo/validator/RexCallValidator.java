/*
 * Base for validators of calls to one SQL operator: validate passes only calls whose operator
 * equals interestedSqlOperator() to validateInternal. Subclasses must override both, since the
 * base versions throw UnsupportedOperationException.
 */
package com.aliyun.odps.lot.cbo.validator;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.sql.SqlOperator;

/**
 * Validate a RexCall node
 */
public abstract class RexCallValidator implements Validator<RexCall> {
  public static class CallValidationException extends ValidationException {
    private RexCall call;

    public CallValidationException(String message, RexCall call) {
      // The message is a format pattern whose placeholder gets the operator's name, so "bad %s"
      // for an operator named FOO becomes "bad FOO".
      super(String.format(message, call.getOperator().getName()));
      this.call = call;
    }

    public RexCall getCall() {
      return call;
    }
  }

  @Override
  public void validate(RexCall call) throws ValidationException {
    // interestedSqlOperator() is consulted on every call, so a subclass without it fails even for
    // calls it would ignore.
    if (!call.getOperator().equals(interestedSqlOperator())) {
      return;
    }
    validateInternal(call);
  }

  protected void validateInternal(RexCall call) throws ValidationException {
    throw new UnsupportedOperationException();
  }

  protected SqlOperator interestedSqlOperator() {
    throw new UnsupportedOperationException();
  }
}
