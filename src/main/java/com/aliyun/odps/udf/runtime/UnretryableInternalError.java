/*
 * An InternalError tagged with the Unretryable marker, built from a message or a wrapped cause.
 */
package com.aliyun.odps.udf.runtime;

public class UnretryableInternalError extends com.aliyun.odps.InternalError implements Unretryable {
  public UnretryableInternalError(String e){
    super(e);
  }
  
  public UnretryableInternalError(Throwable e){
    super(e);
  }

}
