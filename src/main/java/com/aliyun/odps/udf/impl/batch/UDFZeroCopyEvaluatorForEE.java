/*
 * Runs a scalar UDF directly over columnar batches: like the serialized evaluator, it compiles a
 * Janino subclass of CodegenUDFEvaluatorBase that casts the arguments and calls the UDF, but
 * arguments are read from HybridColumns and each result is put into a single output column at its
 * row index. init creates the validity vector and the columns, sized to the descriptor's batch row
 * count. setColumnAddress and setIsValidVectorAddress point them at memory, resetBatch sets the
 * row count, and batchProcess evaluates each valid row; init must run before all of these.
 */
package com.aliyun.odps.udf.impl.batch;

import com.aliyun.odps.compiler.type.Type2Java;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.HybridColumnFactory;
import com.aliyun.odps.runtime.jni.IsValidVector;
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

public class UDFZeroCopyEvaluatorForEE extends BaseEvaluatorForEE {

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

    private CodegenUDFEvaluatorBase evaluator;
    private final UserCodeDescriptorForEE desc;
    private List<Boolean> writable_params = new ArrayList<Boolean>();
    private String varType;

    /**
     * Number of argument columns, taken from argtypes, and the length of each row's args array.
     */
    private int paramNum;
    private HybridColumn[] inputColumns;
    private HybridColumn outputColumn;
    /**
     * Rows that batchProcess scans; only resetBatch sets it, so it is zero before the first reset.
     */
    private int batchSize;
    /**
     * The same vector is handed to every input and output column in resetBatch.
     */
    private IsValidVector isValidVector;

    public UDFZeroCopyEvaluatorForEE(UserCodeDescriptorForEE desc) {
        this.desc = desc;
        setUdfName(desc.class_name);
        setupWritableParamFlags();
        codegen();
    }

    private void setupWritableParamFlags() {
        //input writable params
        if (desc.writable_params.size() == 0 && desc.argtypes.size() > 0) {
            // no flags provided: treat every argument as non-writable
            for (int i = 0; i < desc.argtypes.size(); i++) {
                writable_params.add(false);
            }
        } else {
            // Shares the descriptor's list; the vararg flags appended below are visible through
            // desc.writable_params too.
            writable_params = desc.writable_params;
            if (desc.hasVarParam) {
                boolean varParamIsWritable = writable_params.get(desc.varStartPos);
                // e.g. 4 argtypes, varStartPos 2 and flags [true, false, false] become [true,
                // false, false, false].
                for (int i = desc.varStartPos + 1; i < desc.argtypes.size(); i++) {
                    writable_params.add(varParamIsWritable);
                }
            }
        }
    }

    private void codegen() {
        IClassBodyEvaluator eval = FACTORY.newClassBodyEvaluator();
        eval.setParentClassLoader(Thread.currentThread().getContextClassLoader());
        // A UUID-based class name keeps each compiled evaluator distinct within the package.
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
            // Any compile or construction error surfaces from the constructor as an
            // UnretryableInternalError.
            throw new UnretryableInternalError(e);
        }
    }

    private CharSequence genArgs() {
        StringBuilder sb = new StringBuilder(64);
        // Without varargs every argument is cast one by one; with them only positions before
        // varStartPos are, and the rest go through prepareVarargs.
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
            // Removes the trailing comma, e.g. "(A)args[0],(B)args[1]," becomes
            // "(A)args[0],(B)args[1]".
            sb.setLength(sb.length() - 1);
        }
        return sb;
    }

    public void init(long object, long dumpfunc) {
        // Capacity is the descriptor's batch row count.
        isValidVector = new IsValidVector(desc.jniBatchRowCount.intValue());
        paramNum = desc.argtypes.size();
        inputColumns = HybridColumnFactory.createInputColumns(
                desc.argtypes, writable_params, false, desc.nullParams, desc.constantParams,
                desc.argColumnPtrs, desc.argBufSizes, desc.jniBatchRowCount.intValue());
        // Only the first output column is kept, because the UDF returns one value per row.
        outputColumn = HybridColumnFactory.createOutputColumns(
                desc.rtypes, desc.prefer_writable, false, desc.rtnBufSizes, desc.jniBatchRowCount)[0];

    }

    public int getNullIndicatorPolicy() {
        return NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER.ordinal();
    }

    @Override
    public void setup() throws UDFException {
        evaluator.setup(NativeExecutionContext.get());
    }

    @Override
    public void tearDown() throws UDFException {
        logFinal();
        evaluator.close();
    }

    public void setColumnAddress(int idx, long addr) {
        // Points argument column idx at memory for the current batch; idx must be below the number
        // of argument columns.
        inputColumns[idx].setColumnNativeAddress(addr);
    }

    public void setIsValidVectorAddress(long addr) {
        isValidVector.setAddress(addr);
    }

    public void resetBatch(int size) {
        batchSize = size;
        // The vector is reset first, then every column is reset with that vector and the same
        // size.
        isValidVector.reset(size);
        for (HybridColumn inputColumn : inputColumns) {
            inputColumn.reset(isValidVector, size);
        }
        outputColumn.reset(isValidVector, size);
    }

    public int batchProcess() throws Throwable {
        setCurrentBatchStart();
        int processCount = 0;
        // Invalid rows are skipped and their output slots are not written, e.g. with size 4 and
        // row 2 invalid, rows 0, 1 and 3 are evaluated and 3 is returned.
        for (int rowIdx = 0; rowIdx < batchSize; ++rowIdx) {
            if (!isValidVector.get(rowIdx)) {
                continue;
            }
            Object[] args = new Object[paramNum];
            for (int col = 0; col < paramNum; col++) {
                args[col] = inputColumns[col].get(rowIdx);
            }
            Object rtn = evaluator.evaluate(args);
            // The result goes to the same row index the arguments were read from.
            outputColumn.put(rowIdx, rtn);
            NativeExecutionContext.get().claimAlive();
            addInputRecords(1);
            addOutputRecords(1);
            logRatio();
            ++processCount;
        }
        setCurrentBatchEnd();
        return processCount;
    }

    @Override
    public ByteBuffer getJniBuffer(int index) {
        ByteBuffer byteBuffer = outputColumn.getBuffer(index);
        return BatchUtils.mockIfNull(byteBuffer);
    }

    @Override
    public ByteBuffer getArgBuffer(int index) {
        // Exposes the argument column's SERIALIZE buffer, routed through BatchUtils.mockIfNull
        // like getJniBuffer.
        ByteBuffer byteBuffer = inputColumns[index].getBuffer(HybridColumn.BufferType.SERIALIZE);
        return BatchUtils.mockIfNull(byteBuffer);
    }

    @Override
    public ByteBuffer growArgBuffer(int index, int size, int copySize) {
        // The column grows its own buffer with the requested size and copySize, and whatever
        // buffer it reports is returned.
        return inputColumns[index].growBuffer(size, copySize);
    }
}
