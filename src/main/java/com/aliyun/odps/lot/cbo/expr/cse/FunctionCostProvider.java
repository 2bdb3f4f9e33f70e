/*
 * Estimates the relative cost of evaluating one Calcite RexCall by looking up its operator name in
 * a static table of evaluators, which the static initializer fills once. Most entries return a
 * fixed number. EQ and TOSTRING pick their cost from the SQL type of the first operand, and IN
 * scales with its operand count. getFunctionCost is the only entry point; a name missing from the
 * table gets an operand-count fallback and a warning. The costs are unitless weights, which
 * RexExpressionNode.getSelfCost in this package consumes.
 */
package com.aliyun.odps.lot.cbo.expr.cse;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionCostProvider {
    private static final Log LOG = LogFactory.getLog(FunctionCostProvider.class);

    /**
     * Keyed by the exact operator name that getFunctionCost reads from RexCall.op.getName(), so
     * lookups are case-sensitive, and a later put with the same key replaces the earlier
     * evaluator. Every entry is added in the static block below, before any lookup can run.
     */
    private static Map<String, ToDoubleFunction<RexCall>> functionCostEvaluators = new HashMap<>();

    static {
        // Fixed-cost entries ignore the call argument. Cheap arithmetic and comparisons sit around
        // 0.5, while string, JSON and regex work ranges from 10 to 200.
        functionCostEvaluators.put("ABS", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("AND", (ToDoubleFunction<RexCall>)call -> 0.3);
        functionCostEvaluators.put("ARRAY_CONTAINS", (ToDoubleFunction<RexCall>)call -> 10D);
        functionCostEvaluators.put("BITAND", (ToDoubleFunction<RexCall>)call -> 0.2);
        functionCostEvaluators.put("CAST", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("COALESCE", (ToDoubleFunction<RexCall>)call -> 10D);
        functionCostEvaluators.put("CONCAT", (ToDoubleFunction<RexCall>)call -> 20D);
        functionCostEvaluators.put("DATEADD", (ToDoubleFunction<RexCall>)call -> 5D);
        functionCostEvaluators.put("DATEDIFF", (ToDoubleFunction<RexCall>)call -> 5D);
        functionCostEvaluators.put("DATETRUNC", (ToDoubleFunction<RexCall>)call -> 5D);
        functionCostEvaluators.put("DIV", (ToDoubleFunction<RexCall>)call -> 1.0);
        // Equality cost depends on what is compared: a VARCHAR or VARBINARY operand 0 costs 10,
        // and any other type costs 0.5. The call needs at least one operand, because
        // operands.get(0) is read unconditionally.
        functionCostEvaluators.put("EQ", (ToDoubleFunction<RexCall>)call -> {
            SqlTypeName typeName = call.operands.get(0).getType().getSqlTypeName();
            if (typeName == SqlTypeName.VARCHAR || typeName == SqlTypeName.VARBINARY) {
                return 10D;  //string eq
            } else {
                return 0.5;
            }
        });
        functionCostEvaluators.put("GE", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("GET_JSON_OBJECT", (ToDoubleFunction<RexCall>)call -> 200D);
        functionCostEvaluators.put("GT", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("IF", (ToDoubleFunction<RexCall>)call -> 5D);
        // Cost is one less than the operand count, so an IN call carrying 4 operands costs 3.0.
        functionCostEvaluators.put("IN", (ToDoubleFunction<RexCall>)call -> (double) (call.operands.size() - 1));
        functionCostEvaluators.put("INSTR", (ToDoubleFunction<RexCall>) call -> 30D);
        functionCostEvaluators.put("IS_ENCODING", (ToDoubleFunction<RexCall>)call -> 30D);
        functionCostEvaluators.put("ISNOTNULL", (ToDoubleFunction<RexCall>)call -> 0.1);
        functionCostEvaluators.put("ISNULL", (ToDoubleFunction<RexCall>)call -> 0.1);
        functionCostEvaluators.put("KEYVALUE", (ToDoubleFunction<RexCall>)call -> 50D);
        functionCostEvaluators.put("LE", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("LEAST", (ToDoubleFunction<RexCall>)call -> 10D);
        functionCostEvaluators.put("LENGTH", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("LIKE", (ToDoubleFunction<RexCall>)call -> 100D);
        functionCostEvaluators.put("LT", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("MD5", (ToDoubleFunction<RexCall>)call -> 50D);
        functionCostEvaluators.put("MINUS", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("MPL", (ToDoubleFunction<RexCall>)call -> 1D);
        functionCostEvaluators.put("NEG", (ToDoubleFunction<RexCall>)call -> 0.2);
        functionCostEvaluators.put("NEQ", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("NOT", (ToDoubleFunction<RexCall>)call -> 0.3);
        functionCostEvaluators.put("OR", (ToDoubleFunction<RexCall>)call -> 0.3);
        functionCostEvaluators.put("PLUS", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("RAND", (ToDoubleFunction<RexCall>)call -> 5D);
        functionCostEvaluators.put("REGEXP_COUNT", (ToDoubleFunction<RexCall>)call -> 200D);
        functionCostEvaluators.put("REGEXP_REPLACE", (ToDoubleFunction<RexCall>)call -> 200D);
        functionCostEvaluators.put("REPLACE", (ToDoubleFunction<RexCall>)call -> 100D);
        functionCostEvaluators.put("RLIKE", (ToDoubleFunction<RexCall>)call -> 200D);
        functionCostEvaluators.put("ROUND", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("SPLIT", (ToDoubleFunction<RexCall>)call -> 30D);
        functionCostEvaluators.put("SPLIT_PART", (ToDoubleFunction<RexCall>)call -> 30D);
        functionCostEvaluators.put("SUBSTR", (ToDoubleFunction<RexCall>)call -> 30D);
        functionCostEvaluators.put("TOBIGINT", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TO_CHAR", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TODATE", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TO_DATE", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TODATETIME", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TODECIMAL", (ToDoubleFunction<RexCall>)call -> 2.0);
        functionCostEvaluators.put("TODOUBLE", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TOINT", (ToDoubleFunction<RexCall>)call -> 0.5);
        functionCostEvaluators.put("TOLOWER", (ToDoubleFunction<RexCall>)call -> 10D);
        // Converting a CHAR or VARCHAR input costs 0.1, while every other input type costs 10; the
        // type again comes from operand 0.
        functionCostEvaluators.put("TOSTRING", (ToDoubleFunction<RexCall>)call -> {
            SqlTypeName typeName = call.operands.get(0).getType().getSqlTypeName();
            if (typeName == SqlTypeName.CHAR
                    || typeName == SqlTypeName.VARCHAR) {
                return 0.1;
            } else {
                return 10D;
            }
        });
        functionCostEvaluators.put("TOUPPER", (ToDoubleFunction<RexCall>)call -> 10D);
        functionCostEvaluators.put("TRIM", (ToDoubleFunction<RexCall>)call -> 10D);
        functionCostEvaluators.put("WHEN", (ToDoubleFunction<RexCall>)call -> 2D);
        functionCostEvaluators.put("YEAR", (ToDoubleFunction<RexCall>)call -> 2D);
    }

    /**
     * Looks up the evaluator by the operator's name and applies it to the whole call, so an
     * evaluator can inspect the operands and their types.
     */
    public static double getFunctionCost(RexCall rexCall) {
        String name = rexCall.op.getName();
        ToDoubleFunction<RexCall> func = functionCostEvaluators.get(name);
        // An unknown name is logged at warn level on every call and priced by operand count. Up to
        // two operands cost 1, and more cost one less than the count: 2 operands give 1, 3 give 2,
        // 5 give 4.
        if (func == null) {
            LOG.warn("Unknown function for cost evaluation: " + name);
            int size = rexCall.operands.size();
            return size <= 2 ? 1 : size - 1;
        } else {
            return func.applyAsDouble(rexCall);
        }
    }
}
