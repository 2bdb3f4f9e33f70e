/*
 * Wraps one native evaluator for a single function call, sized for a fixed maximum batch. The
 * constructor fills a long array that native code shares. The array holds header slots, a
 * result-column block, and one four-slot block per operand with flag bits, element sizes and
 * direct-buffer addresses of the Java columns. Literal operands are written once into one-row
 * columns. The call is sent as a serialized scalar expression in which non-literal operands become
 * numbered input references. Each evaluation copies argument rows into the operand columns, lets
 * native code fill the result, decodes a serialized result when needed, and copies the rows back.
 */
package com.aliyun.odps.lot.cbo.expr;

import alsario.odps.pot.Expression;

import com.aliyun.odps.compiler.type.AbstractStringType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.converter.pot.ProtoExpressions;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.runtime.jni.HybridColumn;
import com.aliyun.odps.runtime.jni.HybridColumnFactory;
import com.aliyun.odps.runtime.jni.JNIUtils;
import com.aliyun.odps.runtime.jni.SerializeColumn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.util.Pair;

import sun.nio.ch.DirectBuffer;

class JNIFunctionColumnarEvaluator implements BatchFunctionEvaluator, AutoCloseable {
    // Fields of column information
    private static final int COL_FLAGS_NORMAL   = 1 << 0;  // pod
    private static final int COL_FLAGS_NATIVE   = 1 << 1;  // pod, string and etc.
    private static final int COL_FLAGS_SERDE    = 1 << 2;  // all fields are serialized into one buffer
    private static final int COL_FLAGS_LITERAL  = 1 << 3;
    /**
     * Slot 0 of a column block holds the flags in its upper 32 bits and the element size in its
     * lower 32 bits. Slots 1 and 2 hold data and null addresses for plain columns, but the
     * native-column and serialized-data addresses for other kinds. Slot 3 holds the native serde
     * address read for serialized results.
     */
    private static final int COL_FLGAS_AND_ELEM_SIZE_OFF   = 0;
    private static final int COL_DATA_OFF                  = 1;
    private static final int COL_NULL_OFF                  = 2;
    private static final int COL_NATIVE_COL_OFF            = 1;
    private static final int COL_SERIALIZED_DATA_OFF       = 2;
    private static final int COL_SERDE_ADDR_OFF            = 3;
    private static final int COL_INFO_SIZE                 = 4;

    // indexes into information array of function
    private static final int EXEC_CTX_ADDR_OFF            = 0;
    private static final int EXEC_MODE_OFF                = 1;
    private static final int MAX_BATCH_SIZE_OFF           = 2;
    private static final int EVAL_FN_OFF                  = 3;
    private static final int FUNCTOR_OFF                  = 4;
    private static final int FUNCTOR_DTOR_OFF             = 5;
    private static final int NATIVE_POT_CALL_OFF          = 6;
    /**
     * The result block spans slots 7 to 10 and slot 11 holds the argument count, so argument i
     * starts at slot 12 + 4 * i.
     */
    private static final int RESULT_COL_OFF               = 7;
    private static final int ARG_COUNT_OFF                = 11;
    private static final int ARG_OFF                      = 12;

    /**
     * Shared with native code for this evaluator's lifetime; null after close.
     */
    private long[] info;
    private final int maxBatchSize;

    private HybridColumn retCol;
    private HybridColumn[] argCols;

    JNIFunctionColumnarEvaluator(OdpsRelContext ctx, long fnExecCtxAddr, int execMode, RexCall call, int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;

        final int argCount = call.getOperands().size();
        // For example, two operands need 12 + 2 * 4 = 20 slots.
        info = new long[ARG_OFF + argCount * COL_INFO_SIZE];
        info[EXEC_CTX_ADDR_OFF] = fnExecCtxAddr;
        info[EXEC_MODE_OFF] = execMode;
        info[MAX_BATCH_SIZE_OFF] = maxBatchSize;

        final Type retType = ConvertUtils.convertRelDataType2CompileType(call.getType());
        // The serialized check comes first, so a type that is both non-primitive and a string or
        // binary type counts as serialized; only plain primitive results own their Java memory.
        boolean retSerdeColumn = !retType.isPrimitive();
        boolean retNativeColumn = retType instanceof AbstractStringType || retType instanceof BinaryType;

        // whether the result column is managed by Java in case that it will be evaluated by JNI
        boolean retColOwnsMemory;
        int colFlags;
        if (retSerdeColumn) {
            colFlags = COL_FLAGS_SERDE;
            retColOwnsMemory = false;
        } else if (retNativeColumn) {
            colFlags = COL_FLAGS_NATIVE;
            retColOwnsMemory = false;
        } else {
            colFlags = COL_FLAGS_NORMAL;
            retColOwnsMemory = true;
        }

        int elementSize = 0;

        retCol = createColumn(retType, maxBatchSize, retColOwnsMemory);
        // The element size is sent only for plain columns; other kinds send 0.
        if (colFlags == COL_FLAGS_NORMAL) {
            elementSize = retCol.getElementSize();
        }
        setResultColumnInfo(info, retCol, colFlags, elementSize);

        int i = 0;
        argCols = new HybridColumn[argCount];
        info[ARG_COUNT_OFF] = argCount;
        for (RexNode arg : call.getOperands()) {
            final Type type = ConvertUtils.convertRelDataType2CompileType(arg.getType());
            boolean isLiteral = arg.getKind() == SqlKind.LITERAL;

            final HybridColumn column;

            // A literal operand needs just one row, written here; evaluate refills it only when
            // args supplies a non-null entry for it.
            if (isLiteral) {
                column = createColumn(type, 1, true);
                column.put(0, OdpsRelOptUtils.getJavaLiteral(arg));
            } else {
                column = createColumn(type, maxBatchSize, true);
            }
            setArgumentColumnInfo(info, i, isLiteral, column);
            argCols[i] = column;
            ++i;
        }

        final Expression.ScalarExpression potCall = buildPotCall(call, ctx);
        // Native code fills more slots of info during this call, so the native result-column
        // address can be read only afterwards.
        JNINativeColumnarEvaluator.createFunctionEvaluator(info, potCall.toByteArray());
        if (colFlags == COL_FLAGS_NATIVE) {
            retCol.setColumnNativeAddress(info[RESULT_COL_OFF + COL_NATIVE_COL_OFF]);
        }
    }

    private static HybridColumn createColumn(Type type, int batchSize, boolean ownsMemory) {
        return HybridColumnFactory.create(type, batchSize, ownsMemory, false);
    }

    /**
     * Non-literal operands become input references numbered only among the non-literals, so f(x,
     * 5, y) becomes f($0, 5, $1), which the converter names col0 and col1. The call is cloned only
     * when at least one operand was replaced.
     */
    private Expression.ScalarExpression buildPotCall(RexCall call, OdpsRelContext ctx) {
        List<RexNode> oldArgs = call.getOperands();
        List<RexNode> newOperands = new ArrayList<>(oldArgs.size());
        int dummyInputRefId = 0;
        for (RexNode arg : oldArgs) {
            if (arg.getKind() == SqlKind.LITERAL) {
                newOperands.add(arg);
            } else {
                newOperands.add(new RexInputRef(dummyInputRefId++, arg.getType()));
            }
        }
        if (dummyInputRefId > 0) {
            call = call.clone(call.getType(), newOperands);
        }
        return ProtoExpressions.convertRexNode2ScalarExpr(call, null, ctx,
            (id, n) -> new Pair<>("dummyNode", "col" + id), null).build();
    }

    private static void setResultColumnInfo(long[] info, HybridColumn col, int flags, int elementSize) {
        // Plain flag 1 with element size 8 gives (1 << 32) | 8 = 4294967304.
        long flagsAndElementSize = ((long)flags << 32) | elementSize;
        info[RESULT_COL_OFF] = flagsAndElementSize;
        // Only plain results expose data and null buffers; for other kinds those slots are left to
        // native code.
        if ((flags & COL_FLAGS_NORMAL) == COL_FLAGS_NORMAL) {
            info[RESULT_COL_OFF + COL_DATA_OFF] = getDataAddr(col);
            info[RESULT_COL_OFF + COL_NULL_OFF] = getNullAddr(col);
        }
    }

    private static void setArgumentColumnInfo(long[] info, int argId, boolean isLiteral, HybridColumn col) {
        // An operand is either serialized or plain, with the literal bit added on top; a plain
        // literal gets 1 | 8 = 9.
        int flags = col instanceof SerializeColumn ? COL_FLAGS_SERDE : COL_FLAGS_NORMAL;
        if (isLiteral) {
            flags |= COL_FLAGS_LITERAL;
        }
        int elementSize = (flags & COL_FLAGS_NORMAL) == COL_FLAGS_NORMAL ? col.getElementSize() : 0;
        long flagsAndElementSize = ((long) flags << 32) | elementSize;
        int argInfoOff = ARG_OFF + COL_INFO_SIZE * argId;
        info[argInfoOff + COL_FLGAS_AND_ELEM_SIZE_OFF] = flagsAndElementSize;
        // A serialized operand passes one buffer address; a plain one passes its data and null
        // addresses.
        if ((flags & COL_FLAGS_SERDE) == COL_FLAGS_SERDE) {
            info[argInfoOff + COL_SERIALIZED_DATA_OFF] = getSerdeBufferAddr(col);
        } else {
            info[argInfoOff + COL_DATA_OFF] = getDataAddr(col);
            info[argInfoOff + COL_NULL_OFF] = getNullAddr(col);
        }
    }

    private static long getSerdeBufferAddr(HybridColumn col) {
        return JNIUtils.getDirectBufferAddress(col.getBuffer(HybridColumn.BufferType.SERIALIZE));
    }

    private static long getDataAddr(HybridColumn col) {
        return JNIUtils.getDirectBufferAddress(col.getBuffer(HybridColumn.BufferType.DATA));
    }

    private static long getNullAddr(HybridColumn col) {
        return JNIUtils.getDirectBufferAddress(col.getBuffer(HybridColumn.BufferType.NULL));
    }

    long getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Evaluates rows first through last - 1 as one batch placed from column position 0; for
     * example, first 3 and last 5 give a batch of 2, where rows 3 and 4 fill slots 0 and 1, and
     * the results return to indexes 3 and 4.
     */
    private Object[] evaluate(int firstRowIndex, int lastRowIndex, Object[][] args, Object[] results) {
        final int batchSize = lastRowIndex - firstRowIndex;
        assert batchSize <= this.maxBatchSize;

        final int argCount = this.argCols.length;
        for (int i = 0; i < argCount; i++) {
            // A null args array or a null entry leaves that operand column unchanged, as with
            // literal columns filled at construction.
            final Object[] arg = args != null ? args[i] : null;
            if (arg != null) {
                argCols[i].reset(null, batchSize);
                int j = firstRowIndex, k = 0;
                while (j < lastRowIndex) {
                    argCols[i].put(k, arg[j]);
                    ++j;
                    ++k;
                }
            }
        }
        // The result column is reset to the batch size before native code writes into it.
        retCol.reset(null, batchSize);
        JNINativeColumnarEvaluator.evaluateFunction(info, batchSize);

        final long retColFlagsAndElementSize = info[RESULT_COL_OFF];
        final int retColFlags = (int)(retColFlagsAndElementSize >> 32);
        // A serialized result is copied from native memory into the Java column's buffer, and the
        // buffer is swapped only when a larger one had to be allocated.
        if ((retColFlags & COL_FLAGS_SERDE) == COL_FLAGS_SERDE) {
            final long retColSerdeAddr = info[RESULT_COL_OFF + COL_SERDE_ADDR_OFF];
            final long retColAddr = info[RESULT_COL_OFF + COL_NATIVE_COL_OFF];
            SerializeColumn retSerdeCol = (SerializeColumn) retCol;
            final ByteBuffer oldBuf = retSerdeCol.getBuffer();
            final ByteBuffer newBuf = serializeColumn(oldBuf, retColSerdeAddr, retColAddr, batchSize);
            if (newBuf != oldBuf) {
                retSerdeCol.setBuffer(newBuf);
            }
        }

        int i = firstRowIndex, j = 0;
        while (i < lastRowIndex) {
            results[i] = retCol.get(j);
            ++i;
            ++j;
        }
        return results;
    }

    @Override
    public Object[] evaluate(int first, int last, boolean[] mask, Object[][] args, Object[] results) {
        // Without a mask, the range is one batch. With a mask, each run of consecutive true
        // entries is its own batch: mask T,T,F,T over 0..4 evaluates 0..2 and 3..4, and results at
        // false positions stay untouched.
        if (mask == null) {
            return evaluate(first, last, args, results);
        }
        int i = first;
        while (i < last) {
            if (mask[i]) {
                int end = i;
                while (end < last && mask[end]) {
                    ++end;
                }
                evaluate(i, end, args, results);
                i = end;
            } else {
                ++i;
            }
        }
        return results;
    }

    /**
     * Wraps each non-null argument in a one-element array, leaves the columns of null arguments
     * unchanged, then evaluates and returns one row.
     */
    Object evaluateOneRow(Object[] args) {
        Object[][] oneRowBatchArgs = null;
        if (args != null) {
            oneRowBatchArgs = new Object[args.length][];
            for (int i = 0; i < argCols.length; i++) {
                if (args[i] != null) {
                    oneRowBatchArgs[i] = new Object[]{args[i]};
                }
            }
        }
        return evaluate(0, 1, oneRowBatchArgs, new Object[1])[0];
    }

    private static ByteBuffer serializeColumn(ByteBuffer buf, long nativeSerdeAddr, long columnAddr, long batchSize) {
        final long size = JNINativeColumnarEvaluator.calcColumnSerializeSize(nativeSerdeAddr, columnAddr, batchSize);
        // Buffer capacity is an int, so sizes of Integer.MAX_VALUE or more are rejected before
        // allocation.
        if (size >= Integer.MAX_VALUE) {
            throw new RuntimeException("column requires " + size + "bytes to serialize while maximum allowed size is " + Integer.MAX_VALUE);
        }
        // A missing or too-small buffer is replaced by a direct one in native byte order;
        // otherwise the existing buffer is rewound and reused.
        if (buf == null || buf.capacity() < size) {
            buf = ByteBuffer.allocateDirect((int) size);
            buf.order(ByteOrder.nativeOrder());
        } else {
            buf.position(0);
        }
        // Native code writes straight into the buffer's memory through its address.
        JNINativeColumnarEvaluator.serializeColumn(nativeSerdeAddr, columnAddr, ((DirectBuffer) buf).address(), size, batchSize);
        return buf;
    }

    @Override
    public void close() throws Exception {
        // Clearing info makes close run the native delete at most once.
        if (info != null) {
            JNINativeColumnarEvaluator.deleteFunctionEvaluator(info);
            info = null;
        }
    }

}
