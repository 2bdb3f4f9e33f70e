package com.aliyun.odps.udf.generic;

import com.aliyun.odps.serde.objectinspector.ObjectInspector;
import com.aliyun.odps.udf.ContextFunction;
import com.aliyun.odps.udf.ExecutionContext;
import com.aliyun.odps.udf.UDFException;

/**
 * Generic UDFs don't have knowledge of argument types ahead, and need to
 * determine the return types at runtime by resolve(ObjectInspector[]), so
 * they are called generic. They work with conventional
 * {@link com.aliyun.odps.udf.ExecutionContext}.
 * 
 */
public abstract class GenericUDF implements ContextFunction {
  // called when job is being set up; delegates to the deprecated init()
  		@Override
  public void setup(ExecutionContext context) throws UDFException {
    // Calls the deprecated hook so that subclasses overriding only init() still get set up.
    init();
  }

  // called when job is done for cleaning up work; delegates to the deprecated finalize()
  		@Override
  public void close() throws UDFException {
    // Routes cleanup through the deprecated finalize() so that older subclasses overriding only
    // finalize() still clean up.
    finalize();
  };

  /** called to determine the return type from the argument types */
  public abstract ObjectInspector resolve(ObjectInspector[] argOIs)
      throws UDFException;

  // called when a row is being processed
  				public abstract Object evaluate(Object[] args)
      throws UDFException;

  /**
   * @deprecated You should use
   *             {@link GenericUDF#setup(ExecutionContext context)} instead.
   */
  @Deprecated
  // called when job is being set up
  public void init() throws UDFException {
  }

  /**
   * @deprecated You should use
   *             {@link GenericUDF#close} instead.
   */
  @Override
  @Deprecated
  // called when job is done for cleaning up work.
  public void finalize() {
  };
}
