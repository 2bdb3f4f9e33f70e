/*
 * Holds one process-wide context built from a protobuf Pot.Task message, which creates operators
 * by id and reports whether an id is supported. initialize has to run before get returns anything
 * but null, and each further call replaces the previous context.
 */
package com.aliyun.odps.runtime.jni;

import alsario.odps.pot.Pot;

import com.aliyun.odps.runtime.Operator;
import com.aliyun.odps.runtime.OperatorCreator;
import com.aliyun.odps.udf.runtime.ExecutionException;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;

class JNICodeContext {

  private static JNICodeContext ctx;

  static void initialize(byte[] taskData) throws IOException {
    CodedInputStream taskDataIn = CodedInputStream.newInstance(taskData);
    // Raises protobuf's default nesting limit of 100 so that deeply nested task messages can still
    // be parsed.
    taskDataIn.setRecursionLimit(10240);
    Pot.Task task = Pot.Task.parseFrom(taskDataIn);
    ctx = new JNICodeContext(task);
  }

  static JNICodeContext get() {
    return ctx;
  }

  private OperatorCreator creator;

  private JNICodeContext(Pot.Task task) {
    creator = new OperatorCreator(task);
  }

  Operator createOp(String id) throws ExecutionException {
    return creator.create(id);
  }

  boolean isSupportedOp(String id) {
    return creator.isSupported(id);
  }

}
