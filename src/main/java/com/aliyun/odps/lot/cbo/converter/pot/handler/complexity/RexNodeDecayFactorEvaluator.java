/*
 * Scores an expression tree by multiplying a per-call factor over every call in it, with literals
 * and input references scoring 1.0. Deeper or costlier expressions therefore give smaller values,
 * never above 1.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler.complexity;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexVisitorImpl;

public class RexNodeDecayFactorEvaluator extends RexVisitorImpl<Double> {

    public static final RexNodeDecayFactorEvaluator INSTANCE = new RexNodeDecayFactorEvaluator();
    private static final double USER_DEFINED_FUNCTION_DECAY_FACTOR = 0.8;
    private static final double COMPLEX_BUILTIN_FUNCTION_DECAY_FACTOR = 0.7;
    private static final double COMMON_BUILTIN_FUNCTION_DECAY_FACTOR = 0.95;

    private static final Set<String> complexBuiltinFunctions = ImmutableSet.<String>builder()
            .add("REGEXP_EXTRACT")
            .add("REGEXP_INSTR")
            .add("REGEXP_REPLACE")
            .add("REGEXP_SUBSTR")
            .add("REGEXP_COUNT")
            .build();

    private RexNodeDecayFactorEvaluator() {
        // Passes deep = true to the base visitor, though visitCall here recurses into operands
        // itself.
        super(true);
    }

    @Override
    public Double visitLiteral(RexLiteral literal) {
        return 1.0;
    }

    @Override
    public Double visitInputRef(RexInputRef inputRef) {
        return 1.0;
    }

    @Override
    public Double visitCall(RexCall call) {
        // Example: REGEXP_REPLACE(UPPER($0), 'a', 'b'), both calls builtin, gives 0.7 * (0.95 *
        // 1.0) * 1.0 * 1.0 = 0.665.
        double total = getFunctionDecayFactor(call);
        for (RexNode operand : call.getOperands()) {
            total *= operand.accept(this);
        }
        return total;
    }

    private double getFunctionDecayFactor(RexCall call) {
        // Calls that isBuiltinFunction rejects score 0.8 whatever their name.
        if (!OdpsRelOptUtils.isBuiltinFunction(call)) {
            return USER_DEFINED_FUNCTION_DECAY_FACTOR;
        }
        // The name is upper-cased before lookup, so regexp_extract and REGEXP_EXTRACT both score
        // 0.7.
        if (complexBuiltinFunctions.contains(call.getOperator().getName().toUpperCase())) {
            return COMPLEX_BUILTIN_FUNCTION_DECAY_FACTOR;
        }
        return COMMON_BUILTIN_FUNCTION_DECAY_FACTOR;
    }

}
