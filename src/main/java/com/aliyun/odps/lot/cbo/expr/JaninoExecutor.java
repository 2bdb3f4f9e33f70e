/*
 * Compiles a Calcite row expression into a Janino method body and runs it as a RexExecutable.
 * RexTranslator walks the expression once, appending Java source to a buffer and recording each
 * evaluator, literal and input reference it names. of() then prepends a header that binds each
 * recorded name to a slot in the functions, literals or inputs array, and compiles the result.
 * Evaluators and literal values are stored once in commonDataContext, while each setDataContext
 * call supplies only the inputs array. A null from of() means the expression could not be
 * translated, was too long, or failed to compile.
 */
package com.aliyun.odps.lot.cbo.expr;

import com.aliyun.odps.PartitionSpec;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInLogicalOperators;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.calcite.DataContext;
import org.apache.calcite.adapter.java.JavaTypeFactory;
import org.apache.calcite.linq4j.QueryProvider;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexCorrelVariable;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexExecutable;
import org.apache.calcite.rex.RexFieldAccess;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexLocalRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexOver;
import org.apache.calcite.rex.RexPatternFieldRef;
import org.apache.calcite.rex.RexRangeRef;
import org.apache.calcite.rex.RexSubQuery;
import org.apache.calcite.rex.RexTableInputRef;
import org.apache.calcite.rex.RexVisitor;
import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.commons.compiler.CompileException;

public class JaninoExecutor  extends RexExecutable {
    private static final Log LOG = LogFactory.getLog(JaninoExecutor.class);

    /**
     * Fully qualified name spliced into generated source, so the compiled code can declare and
     * cast JaninoFunctionEx locals.
     */
    private static final String JANINO_FUNCTIONEX_TYPE =  JaninoFunctionEx.class.getCanonicalName();

    private static final String DATACONTEXT_TYPE = DataContext.class.getTypeName();

    /**
     * Upper bound on generated source length in characters: 32 * 1024 * 1024 = 33,554,432. Longer
     * scripts are not compiled, and of returns null.
     */
    private static final int MAX_SCRIPT_LENGTH = 32 * 1024 * 1024;

    /**
     * Shared evaluator behind the generated call_and local. It takes exactly one conjunct value
     * and passes it, together with Boolean.TRUE, to BuiltInLogicalOperators.AND.
     */
    private static final Function<Object[], Object> AND = objects -> {
        assert objects.length == 1;
        return BuiltInLogicalOperators.AND(Boolean.TRUE, (Boolean) objects[0]);
    };

    /**
     * Variable name for AND in generated code; it must match the name written by AND_ITEM_HEADER.
     */
    private static final String AND_CALL = "call_and";

    /**
     * Minimal DataContext that only serves named values from a map; the schema, type-factory and
     * query-provider accessors throw UnsupportedOperationException.
     */
    public static class ObjectDataContext implements DataContext {
        //TODO use stronger type for DataContext scheme
        public static final String INPUTS_NAME = "inputs";

        /**
         * HEADER reads these keys as hard-coded string literals, so renaming INPUTS_NAME,
         * FUNCTIONS_NAME or LITERALS_NAME requires changing HEADER too.
         */
        public static final String FUNCTIONS_NAME = "functions";

        public static final String LITERALS_NAME = "literals";

        private Map<String, Object> data = Maps.newHashMap();

        public ObjectDataContext() {
        }

        /**
         * Copies the entries of another context; putAll copies references, so the stored arrays
         * are shared, not duplicated.
         */
        public ObjectDataContext(ObjectDataContext commonDataContext) {
            this.data.putAll(commonDataContext.data);
        }

        public static DataContext of(String name, Object obj) {
            ObjectDataContext objectDataContext = new ObjectDataContext();
            objectDataContext.data.put(name, obj);
            return objectDataContext;
        }

        /**
         * Builds the inputs array from partition values: position i holds the value of the
         * partition column named by inputs.get(i), normalized to its type. The generated script
         * reads inputs[k] as the k-th smallest referenced input index, so this list's order has to
         * match that ranking.
         */
        public static DataContext of(PartitionSpec spec, List<Pair<String, RelDataType>> inputs) {
            Object[] specValues = new Object[inputs.size()];
            for (int i = 0; i < inputs.size(); ++i) {
                Pair<String, RelDataType> input = inputs.get(i);
                specValues[i] = OdpsRexUtil.normalizePartValue(spec.get(input.getKey()), input.getValue());
            }
            ObjectDataContext dataContext = new ObjectDataContext();
            dataContext.data.put(INPUTS_NAME, specValues);
            return dataContext;
        }

        @Override
        public SchemaPlus getRootSchema() {
            throw new UnsupportedOperationException();
        }

        @Override
        public JavaTypeFactory getTypeFactory() {
            throw new UnsupportedOperationException();
        }

        @Override
        public QueryProvider getQueryProvider() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(String name) {
            return data.get(name);
        }
    }

    /**
     * Single-pass visitor that writes Java source into sb and returns TRUE when a node was
     * translated and FALSE when it cannot be. sb and the counters keep their state across visits,
     * so of creates a fresh translator for each expression.
     */
    static class RexTranslator implements RexVisitor<Boolean> {

        /**
         * Maps each generated variable name to its evaluator, in insertion order; of assigns the
         * functions[] slots in this iteration order.
         */
        private Map<String, Function> callMap = Maps.newLinkedHashMap();

        /**
         * One entry per literal occurrence; equal literals get separate names and slots.
         */
        private Map<String, RexLiteral> literalMap = Maps.newLinkedHashMap();

        /**
         * One entry per distinct input index, keyed by ref_input_<index>.
         */
        private Map<String, RexInputRef> inputMap = Maps.newLinkedHashMap();

        /**
         * Counter for literal names, independent of callIndex.
         */
        private int paraIndex = 0;

        private int callIndex = 0;

        private OdpsRelContext context;

        private StringBuilder sb = new StringBuilder();

        public RexTranslator(OdpsRelContext context) {
            this.context = context;
        }

        /**
         * A top-level AND is emitted as a statement sequence with early return; any other
         * expression becomes a single return of a one-element Object array. Returns null when any
         * part could not be translated.
         */
        public String translate(RexNode node) {
            assert node instanceof OdpsRexCall;
            if (node instanceof OdpsRexCall &&
                    OdpsSqlStdOperatorTable.AND.equals(((OdpsRexCall) node).getOperator())   ) {
                if (visitAnd((RexCall) node)) {
                    return sb.toString();
                } else {
                    return null;
                }
            } else {
                sb.append("return new Object[] {");
                if (node.accept(this)) {
                    sb.append("};");
                    return sb.toString();
                } else {
                    return null;
                }
            }
        }

        @Override
        public Boolean visitInputRef(RexInputRef inputRef) {
            // Repeated references to the same column reuse one variable, so putIfAbsent keeps only
            // the first entry.
            String ref = "ref_input_" + inputRef.getIndex();
            sb.append(ref);
            inputMap.putIfAbsent(ref, inputRef);
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitLocalRef(RexLocalRef localRef) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Boolean visitLiteral(RexLiteral literal) {
            // Each literal gets a fresh name: the first two literals become ref_0_literal and
            // ref_1_literal even when they are equal.
            String lit = "ref_" + paraIndex++ + "_literal";
            sb.append(lit);
            literalMap.put(lit, literal);
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitCall(RexCall call) {
            if (call instanceof OdpsRexCall) {
                // A call is translated only if it is an OdpsRexCall, passes the Java executor
                // check, has an evaluator, and is not AND or OR. Otherwise FALSE makes translate
                // give up on the whole expression.
                boolean available = ExecutorUtils.isJavaExecutorAvailable(call, context);
                if (available ) {
                    if (((OdpsRexCall) call).getEvaluator() != null
                        && !call.getOperator().getName().toUpperCase().equals("AND") //TODO: support AND/OR
                        && !call.getOperator().getName().toUpperCase().equals("OR")
                    ) {
                        // The name is call_<counter>_<operator name lowercased, with characters
                        // outside a-z, 0-9 and _ replaced by _>. The counter keeps names unique
                        // when an operator repeats: two SUBSTR calls become call_0_substr and
                        // call_1_substr.
                        String func = "call_" + callIndex++ + "_" +  call.getOperator().getName().toLowerCase().replaceAll("[^a-z0-9_]", "_");
                        sb.append(func).append(".evaluate(");
                        for (int i = 0; i < call.getOperands().size(); ++i) {
                            Boolean op = call.getOperands().get(i).accept(this);
                            if (Boolean.FALSE.equals(op)) {
                                return Boolean.FALSE;
                            }
                            if (i < call.getOperands().size() -1 ) {
                                sb.append(", ");
                            }
                        }
                        sb.append(")");
                        // Registered only after the operands. For f(g(x)), call_0_f is named first
                        // but call_1_g enters callMap first, so functions[0] holds g. This is
                        // consistent because of() binds each name to its own slot.
                        callMap.put(func, ((OdpsRexCall) call).getEvaluator());
                    } else {
                        return Boolean.FALSE;
                    }
                } else {
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }

        }

        /**
         * Each conjunct becomes ret = (Boolean)call_and.evaluate(<operand>); followed by a check
         * that returns {ret} as soon as ret is not Boolean.TRUE, so later conjuncts are not
         * evaluated.
         */
        private static final String AND_ITEM_HEADER = "ret = (Boolean)call_and.evaluate(";

        private static final String AND_ITEM_TAIL =
                ");" + System.lineSeparator() +
                "if (!Boolean.TRUE.equals(ret)) {" + System.lineSeparator() +
                "  return new Object[] {ret};" + System.lineSeparator() +
                "}" + System.lineSeparator();

        // 'and' becomes a sequence of call_and evaluations that returns on the first non-TRUE result
        private Boolean visitAnd(RexCall call) {
            assert "AND".equals(call.getOperator().getName().toUpperCase());
            sb.append("Boolean ret = Boolean.TRUE;").append(System.lineSeparator());
            List<RexNode> operands = call.getOperands();
            for (int i = 0; i < operands.size(); ++i) {
                sb.append(AND_ITEM_HEADER);
                // Operands go through the general visitor, which rejects nested AND and OR calls,
                // so only one flat level of conjunction is translated.
                Boolean s = operands.get(i).accept(this);
                if (Boolean.FALSE.equals(s)) {
                    return Boolean.FALSE;
                }
                sb.append(AND_ITEM_TAIL);
            }
            // Reached at run time only when every conjunct evaluated to Boolean.TRUE.
            sb.append("return new Object[] {ret};");
            // putIfAbsent keeps a single call_and slot shared by all conjuncts.
            callMap.putIfAbsent(AND_CALL, AND);
            return Boolean.TRUE;
        }

        @Override
        public Boolean visitOver(RexOver over) {
            return null;
        }

        @Override
        public Boolean visitCorrelVariable(RexCorrelVariable correlVariable) {
            return null;
        }

        @Override
        public Boolean visitDynamicParam(RexDynamicParam dynamicParam) {
            return null;
        }

        @Override
        public Boolean visitRangeRef(RexRangeRef rangeRef) {
            return null;
        }

        @Override
        public Boolean visitFieldAccess(RexFieldAccess fieldAccess) {
            return null;
        }

        @Override
        public Boolean visitSubQuery(RexSubQuery subQuery) {
            return null;
        }

        @Override
        public Boolean visitTableInputRef(RexTableInputRef fieldRef) {
            return null;
        }

        @Override
        public Boolean visitPatternFieldRef(RexPatternFieldRef fieldRef) {
            return null;
        }
    }

    /**
     * Start of the generated method. It casts root0 to DataContext and fetches the three arrays by
     * name; of() then appends one local declaration per recorded name before the translated body.
     */
    private static final String HEADER = "public Object[] apply(Object root0) {" + System.lineSeparator()
            + "Object[] functions = (Object[])((" + DATACONTEXT_TYPE + ") root0).get(\"functions\");" + System.lineSeparator()
            + "Object[] literals = (Object[])((" + DATACONTEXT_TYPE + ") root0).get(\"literals\");" + System.lineSeparator()
            + "Object[] inputs = (Object[])((" + DATACONTEXT_TYPE + ") root0).get(\"inputs\");" + System.lineSeparator();

    /**
     * Template whose %{item_name} and %{item_index} placeholders are filled by String.replace in
     * of().
     */
    private static final String FUNCTION_ITEM =
            JANINO_FUNCTIONEX_TYPE + " %{item_name} = (" + JANINO_FUNCTIONEX_TYPE + ") functions[%{item_index}];"
                    + System.lineSeparator();

    private static final String LITERAL_ITEM = "Object %{item_name} = literals[%{item_index}];"
            + System.lineSeparator();

    private static final String INPUT_ITEM = "Object %{item_name} = inputs[%{item_index}];"
            + System.lineSeparator();

    //Notice to merge the common literals
    public static JaninoExecutor of(RexNode n, OdpsRelContext context) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Janino RexNode: "  + n);
        }
        // Declared outside the try so the compile-failure log can print the script.
        String janinoScript = null;
        try {
            StringBuilder builder = new StringBuilder();
            RexTranslator translator = new RexTranslator(context);
            String script = translator.translate(n);
            if (script == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Janino translation failed.");
                }
                return null;
            }
            builder.append(HEADER);
            List<JaninoFunctionEx> functions = Lists.newArrayList();
            // Slot i of the functions list receives the evaluator of the i-th callMap entry,
            // matching the index written into that entry's declaration; literals below follow the
            // same scheme.
            int i = 0;
            for (Map.Entry<String, Function> entry : translator.callMap.entrySet()) {
                builder.append(FUNCTION_ITEM.replace("%{item_name}", entry.getKey())
                        .replace("%{item_index}", String.valueOf(i)));
                functions.add(JaninoFunctionEx.of(entry.getValue()));
                ++i;
            }

            List<Object> literals = Lists.newArrayList();
            i = 0;
            for (Map.Entry<String, RexLiteral> entry : translator.literalMap.entrySet()) {
                builder.append(LITERAL_ITEM.replace("%{item_name}", entry.getKey())
                        .replace("%{item_index}", String.valueOf(i)));
                literals.add(OdpsRelOptUtils.getJavaLiteral(entry.getValue()));
                ++i;
            }
            List<Map.Entry<String, RexInputRef>> inputs = Lists.newArrayList(translator.inputMap.entrySet());
            // Inputs are bound by the rank of their index, not by the index itself. If the body
            // references $3 and $1, ref_input_1 reads inputs[0] and ref_input_3 reads inputs[1].
            inputs.sort((o1, o2) -> o1.getValue().getIndex() == o2.getValue().getIndex() ? 0 :  (o1.getValue().getIndex() < o2.getValue().getIndex() ? -1 : 1)); //TODO more reference
            i = 0;
            for (Map.Entry<String, RexInputRef> entry : inputs) { //TODO get access from data context by input index
                builder.append(INPUT_ITEM.replace("%{item_name}", entry.getKey())
                        .replace("%{item_index}", String.valueOf(i)));
                ++i;
            }

            builder.append(script).append(System.lineSeparator());
            builder.append("}").append(System.lineSeparator());

            // Checked on the fully assembled source, before any compilation.
            if (builder.length() > MAX_SCRIPT_LENGTH) {
                return null;
            }
            janinoScript = builder.toString();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Janino script: " + System.lineSeparator() + janinoScript);
            }
            // Compilation happens in the constructor, and the CompileException it may throw is
            // caught below.
            return new JaninoExecutor(janinoScript, functions, literals);
        } catch (CompileException e1) {
            LOG.warn("Janino Executor compile failure: " + ExceptionUtils.getStackTrace(e1)
                    + System.lineSeparator() + "script: " + System.lineSeparator() + janinoScript);
            return null;
        }
    }

    /**
     * Functions and literals fixed at construction. setDataContext copies this map, so per-call
     * inputs never land in it.
     */
    private ObjectDataContext commonDataContext = new ObjectDataContext();

    private JaninoExecutor(String script, List<JaninoFunctionEx> functions, List<Object> literals) throws CompileException {
        super(script, "janino executor");
        // A null list becomes an empty array, so the generated header still receives an array.
        Object[] funcs = functions == null ? new Object[0] : functions.toArray();
        this.commonDataContext.data.put(ObjectDataContext.FUNCTIONS_NAME, funcs);
        Object[] lits = literals == null ? new Object[0] : literals.toArray();
        this.commonDataContext.data.put(ObjectDataContext.LITERALS_NAME, lits);
    }

    @Override
    public void setDataContext(DataContext dataContext) {
        // Only the INPUTS_NAME entry of the caller's context is used, and any other keys it holds
        // are ignored. Functions and literals always come from commonDataContext.
        ObjectDataContext objectDataContext = new ObjectDataContext(commonDataContext);
        objectDataContext.data.put(ObjectDataContext.INPUTS_NAME, dataContext.get(ObjectDataContext.INPUTS_NAME));
        super.setDataContext(objectDataContext);
    }



}
