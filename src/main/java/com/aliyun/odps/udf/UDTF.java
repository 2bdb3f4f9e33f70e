package com.aliyun.odps.udf;

import java.io.IOException;

import com.aliyun.odps.type.TypeInfo;

/**
 * Base class of user-defined table functions: {@link #process(Object[])} is called once per input
 * row and may {@link #forward(Object...)} any number of output rows to the collector.
 */
public abstract class UDTF implements ContextFunction {

  private UDTFCollector collector;

  @Override
  public void setup(ExecutionContext ctx) throws UDFException {
  }

  /**
   * Output types for the given argument types, in the legacy type system. Null when the function
   * declares its types another way (an annotation).
   */
  public OdpsType[] resolve(OdpsType[] inputTypes) throws UDFException {
    // The default null says the function does not resolve its types here.
    return null;
  }

  /**
   * Output types for the given argument types. Null when the function does not resolve through
   * TypeInfo; callers then use {@link #resolve(OdpsType[])}.
   */
  public TypeInfo[] resolve(TypeInfo[] inputTypes) throws UDFException {
    return null;
  }

  public abstract void process(Object[] args) throws UDFException, IOException;

  @Override
  public void close() throws UDFException {
  }

  public void setCollector(UDTFCollector collector) {
    this.collector = collector;
  }

  /**
   * Emits one output row.
   */
  protected void forward(Object... outs) throws UDFException {
    // Forwarding before setCollector fails with a UDFException instead of a NullPointerException.
    if (collector == null) {
      throw new UDFException("UDTF has no collector to forward to");
    }
    // The varargs array itself becomes the row: forward(a, b) collects [a, b], and forward()
    // collects an empty row.
    collector.collect(outs);
  }
}
