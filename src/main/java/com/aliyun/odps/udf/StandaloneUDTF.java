package com.aliyun.odps.udf;

/**
 * A UDTF that drives itself: {@link #run()} pulls its input rows with {@link #getNextRow()} and
 * forwards output rows, instead of being handed one row per {@link #process(Object[])} call.
 */
public abstract class StandaloneUDTF extends UDTF {

  private UDTFPuller puller;

  public void init(UDTFPuller puller) {
    // init must run before run(), since getNextRow reads through the puller and a missing puller
    // gives a NullPointerException.
    this.puller = puller;
  }

  /**
   * Reads all input through {@link #getNextRow()} and forwards the results.
   */
  public abstract void run() throws UDFException;

  /**
   * The next input row, or null after the last one.
   */
  protected Object[] getNextRow() {
    return puller.getNextRow();
  }

  /**
   * Rows reach a standalone UDTF only through {@link #getNextRow()}.
   */
  @Override
  public void process(Object[] args) throws UDFException {
    // Throwing here makes any per-row call fail at once instead of silently dropping the row.
    throw new UDFException("A standalone UDTF takes its rows in run(), not in process()");
  }
}
