/*
 * Rewrites calls to a fixed set of built-in functions into calls of a Java UDT function that names
 * a class and method, when an operand already has a Java type or is itself a Java UDT call.
 * matches walks every expression of the node and records the qualifying calls in callsToTransform,
 * and the rule fires only if at least one is found. onMatch walks the expressions again with a
 * transformer that looks up the operator name in the static transformers registry. That
 * transformer swaps in a new OdpsSqlFunction built from UDT properties. onMatch reads
 * callsToTransform, so it depends on matches having just run on the same node.
 */
package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.compiler.function.UdtExecutable;
import com.aliyun.odps.compiler.function.builtin.hive.HiveBuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInIndexers;
import com.aliyun.odps.compiler.function.builtin.odps.OdpsBuiltInFunctions;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.type.RelDataTypeFactoryImpl;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.sql.SqlOperator;

class NativeFunctionToUdtRule extends OdpsRelOptRule {

    /**
     * Single shared instance, so callsToTransform is also shared by every use of the rule.
     */
    public static final NativeFunctionToUdtRule INSTANCE = new NativeFunctionToUdtRule();

    private NativeFunctionToUdtRule() {
        // Matches any RelNode with any inputs, so every node's expressions are scanned in matches.
        super(operand(RelNode.class, any()), "NativeFunctionToUdtRule");
    }

    /**
     * Identity hash codes of the calls marked by the last matches call, so only the exact call
     * objects seen there count, not calls that are merely equal to them.
     */
    private Set<Integer> callsToTransform = new HashSet<>();

    @Override
    public boolean matches(RelOptRuleCall call) {
        // Cleared on each match so marks from a previously scanned node do not carry over.
        callsToTransform.clear();
        RelNode rel = call.rel(0);
        rel.accept(new RexShuttle() {
            @Override
            public RexNode visitCall(RexCall call) {
                // Operands are visited first so nested calls are checked too; this pass only
                // inspects and returns each call unchanged.
                super.visitCall(call);
                if (checkCall(call)) {
                    callsToTransform.add(System.identityHashCode(call));
                }
                return call;
            }
        });
        return !callsToTransform.isEmpty();
    }

    /**
     * True only for an OdpsRexCall whose operator is not an OdpsSqlFunction, or is a built-in one,
     * and whose first deciding operand either has a Calcite JavaType or calls a function marked
     * UDF_VERSION UDT_V0 with language JAVA; for example SIZE(f(x)) with f such a Java UDT gives
     * true.
     */
    private boolean checkCall(RexCall call) {
        SqlOperator operator = call.getOperator();
        if ((call instanceof OdpsRexCall) && (
                !(operator instanceof OdpsSqlFunction)
                        || ((OdpsSqlFunction) operator).isBuiltin())) {

            boolean udt = false;
            for (RexNode rexNode : call.getOperands()) {
                if (rexNode.getType() instanceof RelDataTypeFactoryImpl.JavaType) {
                    udt = true;
                    break;
                } else if (rexNode instanceof OdpsRexCall
                        && ((OdpsRexCall) rexNode).getOperator() instanceof OdpsSqlFunction) {
                    ImmutableMap<String, String> properties =
                            ((OdpsSqlFunction) ((OdpsRexCall) rexNode).getOperator())
                                    .getProperties();

                    // for UDF
                    String v = properties.get("UDF_VERSION");
                    if (v != null && v.equals("UDT_V0")) {
                        String lang =
                                properties.get("676172722e66656e6740616c69626162612d696e632e636f6d");
                        if (lang != null && lang.equals("JAVA")) {
                            udt = true;
                        } else {
                            // A UDT_V0 operand in any other language rejects the whole call, even
                            // if a later operand has a JavaType.
                            return false;
                        }
                        break;
                    }
                }
            }
            return udt;
        }
        return false;
    }

    @Override
    public void onMatch(RelOptRuleCall call) {
        RelNode rel = call.rel(0);
        // Expressions are rewritten bottom-up; transformTo is called only if the walk produced a
        // different node.
        RelNode newRel = rel.accept(new NativeFunctionToUdtTransformer(rel.getCluster()));
        if (newRel != null && rel != newRel) {
            call.transformTo(newRel);
        }
    }

    private class NativeFunctionToUdtTransformer extends RexShuttle {

        private RelOptCluster cluster;

        NativeFunctionToUdtTransformer(RelOptCluster cluster) {
            this.cluster = cluster;
        }

        @Override
        public RexNode visitCall(RexCall oCall) {
            // If any operand was rewritten, super returns a new call object, so call differs from
            // oCall and its identity was never marked.
            RexCall call = (RexCall) super.visitCall(oCall);
            // 原来的call或者是处理过的call才能被处理
            if (!(call == oCall && !callsToTransform.contains(System.identityHashCode(call)) ||
                    call != oCall && !checkCall(call))) {
                SqlOperator operator = call.getOperator();
                String name = operator.getName();

                Transformer transformer = transformers.get(name);
                if (transformer == null) {
                    return call;
                }
                return transformer.transform(cluster, (OdpsRexCall) call);
            }
            return call;
        }
    }

    /**
     * Map from exact operator name to its transformer, filled once by the static block below.
     */
    private static Map<String, Transformer> transformers = new HashMap<String, Transformer>();

    static {
        // Each entry names the class and method the UDT will run; SIZE also has a Hive-compatible
        // class, and MAP uses method doInvoke of the nested BuiltInFunctions.MAP class.
        registerTransformer("MAP_KEYS", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.class, "MAP_KEYS"));

        registerTransformer("MAP_VALUES", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.class, "MAP_VALUES"));

        registerTransformer("SIZE", new BuiltinStaticOperatorTransformer(
                OdpsBuiltInFunctions.class, HiveBuiltInFunctions.class, "SIZE"));

        registerTransformer("ARRAY_CONTAINS", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.class, "ARRAY_CONTAINS"));

        registerTransformer("SORT_ARRAY", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.class, "SORT_ARRAY"));

        registerTransformer("INDEX", new BuiltinStaticOperatorTransformer(BuiltInIndexers.class, "INDEX"));

        registerTransformer("ARRAY", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.class, "ARRAY"));

        registerTransformer("MAP", new BuiltinStaticOperatorTransformer(
                BuiltInFunctions.MAP.class, "doInvoke"));
    }

    private static void registerTransformer(String name, Transformer transformer) {
        transformers.put(name, transformer);
    }

    private interface Transformer {
        RexCall transform(RelOptCluster cluster, OdpsRexCall call);
    }

    private static class BuiltinStaticOperatorTransformer implements Transformer {

        /**
         * Class whose canonical name goes into the UDT properties.
         */
        private Class className;

        private String methodName;

        /**
         * Used instead of className when the session is in Hive-compatible mode; null means there
         * is no such alternative.
         */
        private Class hiveCompatibleClassName;

        BuiltinStaticOperatorTransformer(Class className, String methodName) {
            this(className, null, methodName);
        }

        BuiltinStaticOperatorTransformer(Class className,
                                         Class hiveCompatibleClassName,
                                         String methodName) {
            this.className = className;
            this.methodName = methodName;
            this.hiveCompatibleClassName = hiveCompatibleClassName;
        }

        @Override
        public RexCall transform(RelOptCluster cluster, OdpsRexCall call){
            SqlOperator operator = call.getOperator();

            // For example, SIZE resolves to OdpsBuiltInFunctions, or to HiveBuiltInFunctions when
            // Hive-compatible mode is on.
            String className = this.className.getCanonicalName();
            if (hiveCompatibleClassName != null &&
                    OdpsRelContext.getInstance(cluster).getConfig().isHiveCompatibleMode()) {
                className = hiveCompatibleClassName.getCanonicalName();
            }

            ImmutableMap<String, String> props = ImmutableMap.copyOf(
                    UdtExecutable.UdtProperties.getUdtProperties("JAVA",
                            className,
                            methodName,
                            true));

            // The new function is named methodName plus "#UDT", for example "SIZE#UDT", and reuses
            // the original return type inference and operand types so the call's result type does
            // not change.
            OdpsSqlFunction fun = OdpsSqlFunction.create(
                    "",
                    methodName + "#UDT",
                    false,
                    props,
                    operator.getReturnTypeInference(),
                    call.getOperands().stream()
                            .map(RexNode::getType)
                            .collect(Collectors.toList()),
                    cluster);

            // Only the operator is swapped; the type, parent operator, operands, evaluator and
            // ODPS function come from the old call, and the constants map is empty.
            return new OdpsRexCall(
                    call.getType(),
                    fun,
                    call.getParentOperator(),
                    call.getOperands(),
                    call.getEvaluator(),
                    ImmutableMap.of(),
                    call.getOdpsFunction());
        }
    }

}
