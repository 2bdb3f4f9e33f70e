/*
 * Output cursor contract: next is asked for requestedCount rows and returns a status as a long,
 * and getBuffer then exposes column buffers by column index and buffer ordinal.
 */
package com.aliyun.odps.runtime.jni;

import java.nio.ByteBuffer;

public interface JNIOutputCursor {

  long next(int requestedCount) throws Exception;

  ByteBuffer getBuffer(int idx, int ordinal);

}
