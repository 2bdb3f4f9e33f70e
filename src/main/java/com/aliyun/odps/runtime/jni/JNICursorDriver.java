/*
 * Runs a Java Operator for a caller that passes pointers and reads buffers back. create parses
 * JSON arguments, builds the operator through the shared JNICodeContext and attaches one
 * NativeCursor per child pointer. initialize then sets up the operator and a serializer for its
 * output schema. Each next pulls a batch, copies it into column buffers read through getBuffer,
 * and returns the row count and status packed into one long, so the calls go create, initialize,
 * next and getBuffer repeatedly, then close.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.runtime.Operator;
import com.aliyun.odps.runtime.Result;
import com.aliyun.odps.runtime.RuntimeUtils;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;
import com.aliyun.odps.udf.runtime.ExecutionException;
import com.google.gson.Gson;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
class JNICursorDriver {

  /**
   * Filled by Gson by field name. childrenSchemas and childrenColumnNames are indexed in parallel
   * with childrenPtrs.
   */
  static class OperatorArgs {

    // id of main operator
    String id;

    // pointers of cursors pointing to children
    long[] childrenPtrs;

    // schema of children
    String[][] childrenSchemas;

    /**
     * Column names per child, parallel to childrenSchemas.
     */
    String[][] childrenColumnNames;
  }

  /**
   * Columns read the batch row count from ExecutionEngineFlags when they are built, so this has to
   * be set before initialize creates the serializer.
   */
  static void setBatchRowCount(int batchRowCount) {
    ExecutionEngineFlags.setBatchRowCount(batchRowCount);
  }

  static void setEnableVariableLengthDecimal(boolean enableVariableLengthDecimal) {
    ExecutionEngineFlags.setEnableVariableLengthDecimal(enableVariableLengthDecimal);
  }

  /**
   * JNICodeContext has to be initialized first, and the JSON must carry childrenPtrs, with at
   * least as many schema and name entries as pointers.
   */
  static JNICursorDriver create(String arg) throws ExecutionException {
    Gson gson = new Gson();
    OperatorArgs operatorArgs = gson.fromJson(arg, OperatorArgs.class);
    Operator op = JNICodeContext.get().createOp(operatorArgs.id);
    JNICursorDriver cursor = new JNICursorDriver(op);
    int i = 0;
    // i keeps the pointer, schema and column-name arrays aligned, and children are added in
    // pointer order.
    for (long ptr : operatorArgs.childrenPtrs) {
      NativeCursor child = new NativeCursor(ptr, operatorArgs.childrenSchemas[i],
                                            operatorArgs.childrenColumnNames[i]);
      op.getChildren().add(child);
      i++;
    }
    return cursor;
  }

  static boolean isSupported(String id) {
    return JNICodeContext.get().isSupportedOp(id);
  }

  private Operator op;

  private HybridRowBatchSerializer serializer;

  private Result result;

  private JNICursorDriver(Operator op) {
    this.op = op;
  }

  /**
   * The serializer is built from the schema the operator reports after op.initialize, and next
   * cannot run before this because the serializer is null until then.
   */
  void initialize() throws ExecutionException {
    op.initialize();
    this.serializer = new HybridRowBatchSerializer(op.getSchema().getTypes());
  }

  /**
   * Each call overwrites the same column buffers, so buffers read after an earlier next now hold
   * the new batch. If the batch is empty, the old contents remain.
   */
  long next(int requestedCount) throws ExecutionException {
    result = op.next(requestedCount);
    serializer.serialize(result.getRowBatch());
    return RuntimeUtils.composeStatusToLong(result.getRowBatch().size(), result.getStatus());
  }

  void close() {
    op.close();
  }

  ByteBuffer getBuffer(int idx, int ordinal) {
    return serializer.getBuffer(idx, ordinal);
  }
}
