/*
 * Writes a fixed 16-byte little-endian index record per split: first the current split info offset
 * taken from the shared context, then the split's info count, each as a long.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.io;

import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.InputSplit;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SplitIndexOutput extends SplitOutput {
  private static final Log LOG = LogFactory.getLog(SplitIndexOutput.class);

  /**
   * Reused for every call, so the array returned by generate is overwritten on the next call;
   * consume writes it out before that happens.
   */
  private ByteBuffer byteBuffer = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);

  public SplitIndexOutput(OutputStream outputStream) {
    super(outputStream);
  }

  /**
   * Formats each byte as two uppercase hex digits plus a space, e.g. {1, -1} gives "01 FF ".
   */
  public static String toBytesHexString(final byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02X ", b));
    }
    return sb.toString();
  }

  @Override
  protected byte[] generate(InputSplit inputSplit, OutputContext context) {
    byteBuffer.clear();
    byteBuffer.putLong(context.getSplitDataOffset());
    byteBuffer.putLong(inputSplit.getSplitInfos().size());
    byteBuffer.flip();
    byte[] data = byteBuffer.array();
    if (LOG.isDebugEnabled()) {
      LOG.debug(String.format("SplitIndex: %n%s", toBytesHexString(data)));
    }
    return data;
  }
}
