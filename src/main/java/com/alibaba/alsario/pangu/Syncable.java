package com.alibaba.alsario.pangu;

import java.io.IOException;

/**
 * Implemented by outputs that can force buffered data down to storage.
 */
public interface Syncable {
 /**
  * Synchronize all buffers with the underlying devices.
  * @throws IOException
  */
 void sync() throws IOException;
}
