/*
 * Base for embedded-executor evaluators that adds run statistics to an abstract buffer contract.
 * Input and output counts and batch time are accumulated through the add and setCurrentBatch
 * methods and printed to standard output by logRatio and logFinal. Each setCurrentBatchEnd must
 * follow a setCurrentBatchStart, or elapsed time also counts the gap since the last start or since
 * construction.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.udf.UDFException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This abstract class provides the interface for the Embedded Executor evaluator.
 */
public abstract class BaseEvaluatorForEE {
  final long logRatio = 100000;

  long inputRecords = 0;
  long outputRecords = 0;
  long elapsedTime = 0;
  long currentBatchStart = System.currentTimeMillis();
  String udfName = "UNKNOW UDF";

  public void setCurrentBatchStart(){
    currentBatchStart = System.currentTimeMillis();
  }

  public void setCurrentBatchEnd(){
    elapsedTime += (System.currentTimeMillis() - currentBatchStart);
  }

  public void addInputRecords(long n){
    inputRecords += n;
  }

  public void addOutputRecords(long n){
    outputRecords += n;
  }

  public void setUdfName(String udfName){
    this.udfName = udfName;
  }

  public void logRatio(){
    // Prints only when inputRecords is an exact multiple of 100000, so counts added in steps such
    // as 0, 64000, 128000 skip every multiple and never print; a count of 0 prints.
    if(inputRecords % logRatio == 0){
      System.out.println(udfName +" already processed " + inputRecords + " records."
              + " produced " + outputRecords + " records." +
              " elapsed time in milliseconds: " + elapsedTime);
    }
  }

  public void logFinal(){
    System.out.println(udfName +" finally processed " + inputRecords + " records."
            + " produced " + outputRecords + " records." +
            " elapsed time in milliseconds: " + elapsedTime);
  }

  public long getOutputRecords(){
    return outputRecords;
  }

  public long getInputRecords(){
    return inputRecords;
  }

  public abstract void setup()
      throws UDFException;

  public abstract void tearDown()
      throws UDFException;

  public abstract ByteBuffer getArgBuffer(int bufferIndex);

  public abstract ByteBuffer getJniBuffer(int bufferIndex);

  /**
   * The bufferType argument is ignored and the call goes to the one-argument overload.
   */
  public ByteBuffer getJniBuffer(int bufferIndex, int bufferType) {
    return getJniBuffer(bufferIndex);
  }

  public abstract ByteBuffer growArgBuffer(int index, int reqSize, int bufferType);

  public void setQuotaBufSize(int quotaBufSize)
      throws UDFException, IOException {
  }

}
