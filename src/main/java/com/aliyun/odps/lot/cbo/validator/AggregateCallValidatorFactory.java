/*
 * Builds the checker for a few aggregate functions and holds their rules; get returns a composite
 * that sends each call, by its aggregation operator, to one of four validators. Constant arguments
 * are looked up first in the call's constants map. When an argument is not there, findReference
 * walks down from the aggregate to the plan node that produces the column. The validators then
 * inspect that node's expression, following projects, single-input nodes and unions to find a
 * literal.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.rel.odps.AbstractAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsAggregateCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalUnion;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.AggregateCall;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableFunctionScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.core.Window;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.util.Pair;

public class AggregateCallValidatorFactory {

    /**
     * Each message is a format template; %s becomes the aggregation name when the exception is
     * built.
     */
    private static final String FIRST_PARAM_TYPE = "Invalid argument type - The first argument of %s must be constant string.";
    private static final String FIRST_PARAM_BIGINT = "Invalid argument type - The first argument of %s must be constant bigint.";
    private static final String FIRST_PARAM_GT_0 = "Invalid argument type - The first argument of %s must be greater than 0.";

    public static AggregateCallValidator get() {
        // Collectors.toMap keys the validators by operator and throws IllegalStateException if two
        // share one.
        return CompositeAggregateCallValidator.of(
                new WmconcatAggregateCallValidator(),
                new PercentileAggregateCallValidator(),
                new PercentileApproxAggregateCallValidator(),
                new NumericHistogramAggregateCallValidator()
        );
    }

    private static class NumericHistogramAggregateCallValidator extends FirstParamIsConstantAggregateCallValidator {
        public NumericHistogramAggregateCallValidator() {
            // A first-argument literal passes only when its value as a long is above zero, e.g. 0
            // or -3 throws and 5 passes; a first argument that is not a constant gets the bigint
            // message instead.
            super((literal, call) -> {
                if (literal.getValueAs(Long.class) <= 0L) {
                    throw new AggregateCallValidationException(FIRST_PARAM_GT_0, call);
                }
                return true;
            });
        }

        @Override
        protected SqlOperator interestedSqlOperator() {
            return OdpsSqlStdOperatorTable.NUMERIC_HISTOGRAM;
        }

        @Override
        protected String getMessageKey() {
            return FIRST_PARAM_BIGINT;
        }
    }

    private static class WmconcatAggregateCallValidator extends FirstParamIsConstantAggregateCallValidator {
        WmconcatAggregateCallValidator() {
            // Any literal is accepted, so only that the first argument is a constant is checked.
            super((literal, call) -> true);
        }

        @Override
        protected void validateInternal(OdpsAggregateCall call, AbstractAggregate aggregate) throws Validator.ValidationException {
            OdpsAggregateCall.Stage stage = call.getStage();

            // Final and Partial_2 stages, and Partial_1 of a distinct call, skip the check; every
            // other stage is checked.
            if (stage == OdpsAggregateCall.Stage.Final ||
                    stage == OdpsAggregateCall.Stage.Partial_2 ||
                    (call.isDistinct() && stage == OdpsAggregateCall.Stage.Partial_1)) {
                return;
            }

            super.validateInternal(call, aggregate);
        }

        @Override
        protected SqlOperator interestedSqlOperator() {
            return OdpsSqlStdOperatorTable.WM_CONCAT;
        }

        @Override
        protected String getMessageKey() {
            return FIRST_PARAM_TYPE;
        }
    }

    private static abstract class FirstParamIsConstantAggregateCallValidator extends AggregateCallValidator {
        /**
         * Applied to each literal found; it rejects by throwing, and its boolean result is not
         * used.
         */
        private final BiFunction<RexLiteral, AggregateCall, Boolean> validator;

        public FirstParamIsConstantAggregateCallValidator(BiFunction<RexLiteral, AggregateCall, Boolean> validator) {
            this.validator = validator;
        }

        @Override
        protected void validateInternal(OdpsAggregateCall aggCall, AbstractAggregate aggregate) throws Validator.ValidationException {
            Map<Integer, RexLiteral> constantsMap = aggCall.getConstantsMap();
            boolean needCheck = false;
            // For a hash aggregate, a constant at position 0 is validated directly and a missing
            // one triggers tracing. For other aggregates, tracing happens only in the Complete
            // stage with a non-null constants map lacking position 0, and no constant is validated
            // here.
            if (aggregate instanceof OdpsPhysicalHashAggregate) {
                RexLiteral literal = constantsMap.get(0);
                if (literal == null) {
                    needCheck = true;
                } else {
                    validator.apply(literal, aggCall);
                }
            } else {
                if (constantsMap != null
                        && aggCall.getStage() == OdpsAggregateCall.Stage.Complete
                        && !aggCall.getConstantsMap().containsKey(0)) {
                    needCheck = true;
                }
            }

            // The first list argument is traced to the node that produces it; an empty Values
            // input passes, and any other input with no provable literal raises the subclass's
            // message.
            if (needCheck) {
                Pair<Integer, RelNode> pair = findReference(aggCall.getArgList().get(0), aggregate);

                final int index = pair.getKey();
                final RelNode input = pair.getValue();
                if (input instanceof Values && ((Values) input).getTuples().isEmpty()) {
                    // an empty Values input has no first parameter to check
                } else if (getFirstParameter(aggCall, input, index) == null) {
                    throw new AggregateCallValidationException(getMessageKey(), aggCall);
                }
            }
        }

        protected abstract String getMessageKey();


        /**
         * Returns the literal that feeds field index of input, or null when it cannot be shown
         * constant. A Project yields its constant expression (validated first) or follows an input
         * reference one level down; a one-input node is searched at the same index. A union needs
         * an equal literal from each branch, e.g. 'a' and 'a' give 'a', while 'a' and 'b', or any
         * null branch, give null.
         */
        protected RexLiteral getFirstParameter(AggregateCall call, RelNode input, int index) {
            if (input instanceof Project) {
                Project project = (Project) input;
                RexNode rexNode = project.getProjects().get(index);
                RexNode node = OdpsRexUtil.getConstantLiteral(rexNode, true);

                if (node instanceof RexLiteral) {
                    validator.apply((RexLiteral) node, call);
                    return (RexLiteral) node;
                }

                if (rexNode instanceof RexInputRef) {
                    return getFirstParameter(call, ((Project) input).getInput(), ((RexInputRef) rexNode).getIndex());
                }
            } else if (input.getInputs().size() == 1) {
                return getFirstParameter(call, input.getInput(0), index);
            } else if (input instanceof OdpsPhysicalUnion) {
                Set<RexLiteral> rexNodeSet = Sets.newHashSet();
                RexLiteral rexNode = null;
                for (RelNode relNode : input.getInputs()) {
                    rexNode = getFirstParameter(call, relNode, index);
                    if (rexNode == null) {
                        return null;
                    }
                    // The first branch's literal seeds the set; each later branch must equal it.
                    if (rexNodeSet.size() == 0) {
                        rexNodeSet.add(rexNode);
                    } else if (!rexNodeSet.contains(rexNode)) {
                        return null;
                    }
                }
                assert rexNode != null;
                validator.apply(rexNode, call);
                return rexNode;
            }
            return null;
        }
    }

    /**
     * Maps an index, counted across relNode's inputs laid end to end, to the node that defines
     * that field and its index there. Inputs are scanned, subtracting each field count; e.g.
     * inputs of 3 and 4 fields with index 5 land in the second at field 2, and a leaf is its own
     * target. The walk stops at a leaf, Project or Union, or at a Window or TableFunctionScan
     * field past its input's fields. Through an aggregate the index follows the lineage's input
     * reference when there is one; otherwise it recurses from the found node.
     */
    private static Pair<Integer, RelNode> findReference(int index, RelNode relNode) {
        RelNode foundRel = null;
        // convert nthField from joined table to specific table.
        int nthField = index;
        if (relNode.getInputs().size() > 0) {
            for (RelNode input : relNode.getInputs()) {
                int cnt = input.getRowType().getFieldCount();
                if (index < cnt) {
                    foundRel = input;
                    nthField = index;
                    break;
                }
                index -= cnt;
            }
        } else {
            assert relNode.getInputs().size() == 0;
            foundRel = relNode;
        }

        assert foundRel != null;

        if (foundRel.getInputs().size() == 0 ||
                foundRel instanceof Project ||
                foundRel instanceof Union) {
            return Pair.of(nthField, foundRel);
        } else if (foundRel instanceof Window ||
                foundRel instanceof TableFunctionScan) {
            RelNode input = foundRel.getInput(0);
            if (nthField >= input.getRowType().getFieldCount()) {
                return Pair.of(nthField, foundRel);
            }
        } else if (foundRel instanceof AbstractAggregate) {
            AbstractAggregate aggregate = (AbstractAggregate) foundRel;
            AbstractAggregate.Lineage lineage = aggregate.lineageOf(nthField);
            if (lineage.inputReference != null) {
                nthField = lineage.inputReference;
            }
        }

        return findReference(nthField, foundRel);
    }

    /**
     * Checks percentile(col, p). When p is a constant at position 1, its primitive read as a
     * double must lie in [0, 1], e.g. 1.5 throws and 0.5 passes. A p that is not in the constants
     * map, or whose primitive is null, is not checked.
     */
    private static class PercentileAggregateCallValidator extends AggregateCallValidator {
        @Override
        protected void validateInternal(OdpsAggregateCall aggCall, AbstractAggregate aggregate) throws Validator.ValidationException {
            //aggregate = percentile(aggregate_col, p)
            //p is literal or input ref
            Map<Integer, RexLiteral> constantsMap = aggCall.getConstantsMap();
            if (constantsMap != null && aggCall.getConstantsMap().containsKey(1)) {
                RexLiteral rex = aggCall.getConstantsMap().get(1);
                Object val = OdpsRelOptUtils.getLiteralPrimitive(rex);
                if (val != null) {
                    double res = (double) val;
                    if (res < 0.0 || res > 1.0) {
                        throw new AggregateCallValidationException("Illegal call: the second parameter of %s should be in range from 0 to 1.", aggCall);
                    }
                } else {
                    return;
                }
            }
        }

        @Override
        protected SqlOperator interestedSqlOperator() {
            return OdpsSqlStdOperatorTable.PERCENTILE;
        }
    }

    private static class PercentileApproxAggregateCallValidator extends AggregateCallValidator {
        @Override
        protected void validateInternal(OdpsAggregateCall call, AbstractAggregate aggregate) throws Validator.ValidationException {
            // Same stage skip as the wm_concat check.
            OdpsAggregateCall.Stage stage = call.getStage();

            if (stage == OdpsAggregateCall.Stage.Final ||
                    stage == OdpsAggregateCall.Stage.Partial_2 ||
                    (call.isDistinct() && stage == OdpsAggregateCall.Stage.Partial_1)) {
                return;
            }
            // the argument at index 1 must be a constant in range
            Object value = getValue(call, aggregate, 1);
            if (value == null) {
                throw new AggregateCallValidationException("Illegal call: the first parameter of %s must be a constant", call);
            }

            if (!validateFirstArg(value)) {
                throw new AggregateCallValidationException("Illegal call: the first parameter of %s should be in range from 0 to 1.", call);
            }

            if (call.getArgList().size() + call.getConstantsMap().size() > 2) {
                value = getValue(call, aggregate, 2);
                if (value == null) {
                    throw new AggregateCallValidationException("Illegal call: the second parameter of %s must be a constant", call);
                }
            }

        }

        /**
         * Accepts a number in [0, 1], or a list whose every element is such a number; an empty
         * list passes and any non-number element fails.
         */
        private boolean validateFirstArg(Object value) {
            if (value == null) {
                return false;
            }

            if (value instanceof Number) {
                double val = ((Number) value).doubleValue();
                return val >= 0.0 && val <= 1.0;
            }

            if (!(value instanceof List)) {
                return false;
            }

            for (Object val : (List) value) {
                if (val instanceof Number) {
                    double d = ((Number) val).doubleValue();
                    if (d < 0.0 || d > 1.0) {
                        return false;
                    }
                } else {
                    return false;
                }
            }

            return true;
        }

        /**
         * A constant is returned directly. Otherwise, since the argument list holds only
         * non-constant positions, constants before argIndex are skipped, e.g. constants {1} with
         * argIndex 2 give list position 1. That column is traced, and only a Project target yields
         * an expression; anything else gives null.
         */
        private RexNode getArgument(OdpsAggregateCall aggCall, AbstractAggregate aggregate, int argIndex) {
            final Map<Integer, RexLiteral> constantsMap = aggCall.getConstantsMap();

            if (constantsMap != null && constantsMap.containsKey(argIndex)) {
                return constantsMap.get(argIndex);
            }

            int indexInArgList;

            if (constantsMap == null) {
                indexInArgList = argIndex;
            } else {
                indexInArgList = 0;
                for (int i = 0; i < argIndex; ++i) {
                    if (!constantsMap.containsKey(i)) {
                        indexInArgList++;
                    }
                }
            }
            Pair<Integer, RelNode> reference = findReference(aggCall.getArgList().get(indexInArgList), aggregate);
            if (reference != null && reference.getValue() != null && reference.getValue() instanceof Project) {
                return ((Project) reference.getValue()).getProjects().get(reference.getKey());
            }

            return null;
        }

        private Object getValue(OdpsAggregateCall aggCall, AbstractAggregate aggregate, int argIndex) {
            RexNode argument = getArgument(aggCall, aggregate, argIndex);

            if (argument == null) {
                return null;
            }

            // Casts are unwrapped first, so CAST(0.5 AS DOUBLE) yields the literal 0.5.
            while (argument.isA(SqlKind.CAST)) {
                argument = ((RexCall) argument).getOperands().get(0);
            }

            if (argument instanceof RexLiteral) {
                return ((RexLiteral) argument).getValue();
            } else if (argument instanceof RexCall) {
                RexCall call = (RexCall) argument;
                if (call.getOperator() != OdpsSqlStdOperatorTable.ARRAY) {
                    return null;
                }

                // An ARRAY call becomes a list of literal values only when every operand is a
                // literal, e.g. ARRAY(0.25, 0.75) gives [0.25, 0.75] and ARRAY(0.25, col) gives
                // null.
                List<Object> valList = new ArrayList<>();
                for (RexNode operand : ((RexCall) argument).getOperands()) {
                    if (operand instanceof RexLiteral) {
                        valList.add(((RexLiteral) operand).getValue());
                    }
                }

                if (valList.size() == call.getOperands().size()) {
                    return valList;
                }
            }

            return null;
        }

        @Override
        protected SqlOperator interestedSqlOperator() {
            return OdpsSqlStdOperatorTable.PERCENTILE_APPROX;
        }
    }

    private static class CompositeAggregateCallValidator extends AggregateCallValidator {
        /**
         * Maps each handled aggregation operator to its validator.
         */
        private final Map<SqlOperator, AggregateCallValidator> op2validators;

        public CompositeAggregateCallValidator(Map<SqlOperator, AggregateCallValidator> op2validators) {
            this.op2validators = op2validators;
        }

        public static AggregateCallValidator of(AggregateCallValidator first, AggregateCallValidator... rest) {
            Map<SqlOperator, AggregateCallValidator> op2validators = Lists.asList(first, rest).stream()
                    .collect(Collectors.toMap(AggregateCallValidator::interestedSqlOperator, Function.identity()));
            return new CompositeAggregateCallValidator(op2validators);
        }

        @Override
        public void validate(OdpsAggregateCall call, AbstractAggregate aggregate) throws Validator.ValidationException {
            // Calls for operators without a validator pass; otherwise the chosen validator's own
            // validate runs, which checks the operator again before validateInternal.
            SqlOperator op = call.getAggregation();
            if (!op2validators.containsKey(op)) {
                return;
            }
            AggregateCallValidator validator = op2validators.get(op);
            validator.validate(call, aggregate);
        }
    }
}
