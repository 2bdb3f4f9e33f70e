/*
 * Contract for reading at an absolute position into a byte array slice or a whole array.
 */
package com.alibaba.alsario.pangu;

import java.io.IOException;

public interface PositionedReadable
{
    public int read(long position, byte[] buf, int offset, int length) throws IOException;

    public void readFully(long position, byte[] buf, int offset, int length) throws IOException;

    public void readFully(long position, byte[] buf) throws IOException;
}
