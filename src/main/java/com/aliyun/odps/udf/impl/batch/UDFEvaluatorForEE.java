/*
 * Runs a scalar UDF over batches of serialized rows: the constructor fills per-argument writable
 * flags and compiles, with Janino, a subclass of CodegenUDFEvaluatorBase whose evaluate casts each
 * argument and calls the UDF's evaluate directly. init builds the serdes, the argument puller and
 * the result collector from the descriptor, and must run before batchProcess, resetBatch and the
 * buffer accessors. Each batchProcess call pulls rows, evaluates them and hands each result to the
 * collector.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.compiler.type.Type2Java;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.udf.UDFException;
import com.aliyun.odps.udf.impl.BaseEvaluatorForEE;
import com.aliyun.odps.udf.impl.NativeExecutionContext;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.codehaus.commons.compiler.IClassBodyEvaluator;
import org.codehaus.commons.compiler.ICompilerFactory;
import org.codehaus.janino.CompilerFactory;

/**
 * UDFEvaluatorForEE runs a UDF through a generated evaluator class.
 *
 * Lifecycle:
 * {@code init (set puller(arg) and collector(output))} |-->
 * {@code setup (set UDF Context)}                     |-->
 * {@code batchprocess (get arg from puller and put it into the collector)}
 * |--> {@code tearDown (close the evaluator)}
 */
public class UDFEvaluatorForEE extends BaseEvaluatorForEE {

    private RowsCollectorForEE collector;

    private PullerAdapterForEE puller;

    /**
     * The generated instance; setup and tearDown drive its setup and close.
     */
    private CodegenUDFEvaluatorBase evaluator;

    private final UserCodeDescriptorForEE desc;

    /**
     * One flag per argument position that chooses the writable or the plain Java type for casts
     * and serdes; it may be the descriptor's own list.
     */
    private List<Boolean> writable_params = new ArrayList<Boolean>();

    /**
     * Canonical name of the vararg element type, or null without varargs; genArgs reads it, so
     * codegen sets it before calling genArgs.
     */
    private String varType;

    public UDFEvaluatorForEE(UserCodeDescriptorForEE desc) {
        this.desc = desc;
        setUdfName(desc.class_name);
        setupWritableParamFlags();
        codegen();
    }

    private static final ICompilerFactory FACTORY = new CompilerFactory();

    private static final String CLASS_BODY_TEMPLATE =
            "${udfClz} actualUdf;\n" +
            "${varargClz}\n" +
            "public ${evalClz}() throws Exception {\n" +
            "  udf = actualUdf = new ${udfClz}();\n" +
            "}\n" +
            "public Object evaluate(Object[] args) throws Exception {\n" +
            "  return actualUdf.evaluate(${args});\n" +
            "}";

    private void codegen() {
        IClassBodyEvaluator eval = FACTORY.newClassBodyEvaluator();
        eval.setParentClassLoader(Thread.currentThread().getContextClassLoader());
        // A random UUID makes the class name unique, so evaluators compiled under the same parent
        // class loader do not clash.
        String className = "UdfEval" + UUID.randomUUID().toString().replace("-", "");
        eval.setClassName("com.aliyun.odps.udf.impl.batch." + className);
        eval.setExtendedClass(CodegenUDFEvaluatorBase.class);
        varType = !desc.hasVarParam ? null : Type2Java.javaType(
                TypeUtil.fromString(desc.varType),
                writable_params.get(desc.varStartPos)).getCanonicalName();
        String classBody = CLASS_BODY_TEMPLATE
                .replace("${udfClz}", desc.class_name)
                .replace("${varargClz}",
                        varType == null ? "" : varType + "[] varargs = new " + varType + "[" + (desc.argtypes.size() - desc.varStartPos) + "];")
                .replace("${evalClz}", className)
                .replace("${args}", genArgs());
        try {
            evaluator = (CodegenUDFEvaluatorBase) eval.createInstance(new StringReader(classBody));
        } catch (Exception e) {
            // A compile or instantiation failure is wrapped as unretryable, so the constructor
            // fails outright.
            throw new UnretryableInternalError(e);
        }
    }

    /**
     * Builds the argument list text: e.g. three argtypes with varStartPos 1 give
     * "(T0)args[0],(V[])prepareVarargs(args, 1, varargs)", where T0 and V are the mapped Java
     * types; with no arguments the text stays empty.
     */
    private CharSequence genArgs() {
        StringBuilder sb = new StringBuilder(64);
        int nonVarParam = desc.hasVarParam ? desc.varStartPos : desc.argtypes.size();
        for (int i = 0; i < nonVarParam; ++i) {
            Class<?> type = Type2Java.javaType(TypeUtil.fromString(desc.argtypes.get(i)),
                    writable_params.get(i));
            sb.append("(").append(type.getCanonicalName()).append(")").append("args[").append(i).append("],");
        }
        if (desc.hasVarParam) {
            sb.append("(").append(varType).append("[])prepareVarargs(args, ")
                    .append(desc.varStartPos).append(", varargs),");
        }
        if (sb.length() > 0) {
            // Drops the trailing comma left by the last appended argument.
            sb.setLength(sb.length() - 1);
        }
        return sb;
    }

    /**
     * Fills writable_params: all false when the descriptor provides no flags,
     * otherwise the descriptor's flags, extended so every vararg position
     * takes the flag of the first vararg.
     */
    private void setupWritableParamFlags() {
        //input writable params
        if (desc.writable_params.size() == 0 && desc.argtypes.size() > 0) {
            for (int i = 0; i < desc.argtypes.size(); i++) {
                writable_params.add(false);
            }
        } else {
            // This shares the descriptor's list, so the vararg flags appended below also appear in
            // desc.writable_params.
            writable_params = desc.writable_params;
            if (desc.hasVarParam) {
                boolean varParamIsWritable = writable_params.get(desc.varStartPos);
                // e.g. 4 argtypes, varStartPos 1 and flags [false, true] become [false, true,
                // true, true].
                for (int i = desc.varStartPos + 1; i < desc.argtypes.size(); i++) {
                    writable_params.add(varParamIsWritable);
                }
            }
        }
    }

    /**
     * Init the args puller and the output collector before executing.
     * @param object An object address received from native code, will be set in collector.
     * @param dumpfunc A function address received from native code, will be set in collector.
     */
    public void init(long object, long dumpfunc) {
        // The argument serdes also receive the descriptor's null and constant parameter
        // information.
        ObjectBinarySerde[] inBinaries = UdfObjectBinarySerdeFactory
                .create(desc.argtypes,
                        writable_params,
                        false,
                        desc.nullParams,
                        desc.constantParams);
        puller = new PullerAdapterForEE(desc.argBufSizes,
                inBinaries, desc.inputQuotaManagerPtr);

        ObjectBinarySerde[] outBinaries = UdfObjectBinarySerdeFactory
                .create(desc.rtypes, desc.prefer_writable, false);
        collector = new RowsCollectorForEE(desc.rtnBufSizes,
                desc.maxBufSize, outBinaries, false, desc.outputQuotaManagerPtr);
        collector.setObjectPtr(object);
        collector.setDumpPtr(dumpfunc);
    }

    public int getNullIndicatorPolicy() {
        // The ordinal is returned, so reordering NullIndicatorPolicy changes the number callers
        // see.
        return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
    }


    @Override
    public void setup() throws UDFException {
        evaluator.setup(NativeExecutionContext.get());
    }

    @Override
    public void tearDown() throws UDFException {
        // Final statistics are logged before the UDF is closed.
        logFinal();
        evaluator.close();
    }


    /**
     * Evaluates rows from the puller until it is drained or the collector's output is ready.
     * @return the emitted count reported by the collector.
     * @throws Throwable any error raised by the UDF.
     */
    public int batchProcess() throws Throwable {
        collector.reset();
        setCurrentBatchStart();
        while (true) {
            Object[] args = puller.getNextRow();
            if (args == null) {
                break;
            }
            Object rtn = evaluator.evaluate(args);
            NativeExecutionContext.get().claimAlive();
            // Each row counts as one input and one output record, since the UDF yields exactly one
            // value per row.
            addInputRecords(1);
            addOutputRecords(1);
            logRatio();
            collector.collect(rtn);
            // Stops early once the collector reports its output ready, so one call may end before
            // the puller is drained.
            if(collector.isOutputReady) {
                break;
            }
        }
        setCurrentBatchEnd();
        return collector.getEmittedCount();
    }

    public void resetBatch(int size) {
        puller.setBatchSize(size);
        // Each argument buffer is rewound to its mark with ByteBuffer.reset for the new batch.
        for (int i = 0; i < puller.rowBuffer.size(); ++i) {
            puller.getRowBuffer(i).reset();
        }
    }

    @Override
    public ByteBuffer getJniBuffer(int index) {
        return collector.getOutBuffer(index);
    }

    @Override
    public ByteBuffer getArgBuffer(int index) {
        return puller.getRowBuffer(index);
    }

    @Override
    public ByteBuffer growArgBuffer(int index, int size, int copySize) {
        // Delegates to the puller, passing the requested size and copySize through unchanged.
        return puller.growBuffer(index, size, copySize);
    }
}
