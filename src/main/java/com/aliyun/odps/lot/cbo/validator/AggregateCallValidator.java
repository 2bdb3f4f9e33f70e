/*
 * Base for checks on one aggregate call: validate filters by operator and runs the subclass check,
 * which reports problems by throwing AggregateCallValidationException.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;

import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.sql.SqlOperator;

public abstract class AggregateCallValidator {

    /**
     * The message is a format template whose %s is filled with the aggregation's name.
     */
    public static class AggregateCallValidationException extends Validator.ValidationException {
        private AggregateCall call;
        public AggregateCallValidationException(String message, AggregateCall call) {
            super(String.format(message, call.getAggregation().getName()));
            this.call = call;
        }

        public AggregateCall getCall() {
            return call;
        }
    }

    /**
     * A call whose aggregation differs from interestedSqlOperator passes without any check.
     */
    public void validate(OdpsAggregateCall call, AbstractAggregate aggregate) throws Validator.ValidationException {
        if (!call.getAggregation().equals(interestedSqlOperator())) {
            return;
        }
        validateInternal(call, aggregate);
    }

    /**
     * Both defaults throw, so a subclass used through validate must override them.
     */
    protected void validateInternal(OdpsAggregateCall call, AbstractAggregate aggregate) throws Validator.ValidationException {
        throw new UnsupportedOperationException();
    }

    protected SqlOperator interestedSqlOperator() {
        throw new UnsupportedOperationException();
    }
}
