/*
 * Contract for moving to, and reporting, a stream position.
 */
package com.alibaba.alsario.pangu;

import java.io.IOException;

public interface Seekable
{
    void seek(long pos) throws IOException;

    long getPos() throws IOException;
}
