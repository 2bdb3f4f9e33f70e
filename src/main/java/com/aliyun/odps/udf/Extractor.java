package com.aliyun.odps.udf;

import com.aliyun.odps.data.Record;
import com.aliyun.odps.io.InputStreamSet;

import java.io.IOException;

/**
 * Extractor is the basic unit of ODPS input data retrieving.
 * 
 * <p>
 * IO of Extractor.
 * <br />
 * Extractor extracts Record object each time extract() method is called.
 * </p>
 *
 * Lifecycle:
 *
 * <ul>
 *   <li> {@link #setup(ExecutionContext, com.aliyun.odps.io.InputStreamSet, DataAttributes)} will be called once before class instance run;</li>
 *   <li> {@link #extract()} will be called iteratvielly until NULL (end of data) returned.</li>
 *   <li> {@link #close()} will be called once after setup.</li>
 * </ul>
 *
 */
public abstract class Extractor {

  /**
   * Implement this method to setup the extractor, open files, resource initialization.
   * @param ctx ODPS Execution Context.
   * @param inputs input files, see {@linkplain InputStreamSet}
   * @param executionContext attributes
   * @throws IOException IOException
   */
  public abstract void setup(ExecutionContext ctx, InputStreamSet inputs, DataAttributes executionContext) throws IOException;

  /**
   * Extract a record from input.
   * @return extracted {@linkplain Record} from current input, null if end of input.
   * @throws IOException IOException
   */
  public abstract Record extract() throws IOException;

  /**
   * needs to implement this, to close and release resource, invoked after extractor returns.
   * @throws IOException IOException
   */
  public abstract void close() throws IOException;
}
