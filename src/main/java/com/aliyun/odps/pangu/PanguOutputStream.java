/*
 * Writes bytes to a Pangu file through a native stream handle. The handle comes from the
 * constructor in one of three ways: by opening a path, by opening a temp file from chunk-server
 * parameters, or by adopting a handle the caller supplies. Every write goes through a running byte
 * counter, which asks the native writer to flush after each COMMIT_SIZE bytes. close releases the
 * native handle once and removes the stream from PanguFileSystem, using src as the key.
 */
package com.aliyun.odps.pangu;

import java.io.IOException;
import java.io.OutputStream;

public class PanguOutputStream extends OutputStream {

    private String src;
    private boolean overwrite = false;

    /**
     * Native stream handle; zero means the stream is not open or is already closed, and close then
     * does nothing.
     */
    private long nativeOutputStreamHandle = 0;

    private boolean corrupted = false;

    private short replication;

    private short panguMinReplication;

    /**
     * Bytes written since the last flush request, compared against COMMIT_SIZE on every write.
     */
    private long pgstreamBuffer = 0;

    /**
     * Flush threshold of 64 MiB, that is 67,108,864 bytes of cumulative writes.
     */
    public static final long COMMIT_SIZE = 64 * 1024 * 1024;


    public boolean isTempFile = false;

    public short getReplication() {
        return replication;
    }

    public void setReplication(short replication) {
        this.replication = replication;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public PanguOutputStream(String src) throws IOException {
        // Defaults to overwrite true and replication 3. The next constructor then uses 3 for both
        // the minimum and the target replication, with append set to true.
        this(src, true, (short) 3);
    }

    public PanguOutputStream(String src, boolean overwrite, short replication) throws IOException {
        this(src, overwrite, true, replication, replication);
    }

    public PanguOutputStream(String src, boolean overwrite, boolean append, short replication) throws IOException {
        this(src, overwrite, append, replication, replication);
    }

    public PanguOutputStream(String src, boolean overwrite, boolean append, short panguMinReplication, short replication)
            throws IOException {
        this.src = src;
        this.overwrite = overwrite;
        this.replication = replication;
        this.panguMinReplication = panguMinReplication;
        // Opens with the process-wide default app and part names from PanguFileSystem; the native
        // open declares IOException, which propagates out of the constructor.
        nativeOutputStreamHandle =
                open(this.src, this.overwrite, append,
                     this.panguMinReplication, this.replication,
                     PanguFileSystem.getDefaultAppName(),
                     PanguFileSystem.getDefaultPartName());
    }

    public PanguOutputStream(String chunkServer, String fileGroup, String index, String securityToken, int maxCopy) throws IOException {
        // src is built by plain concatenation, so chunk server "cs", group "g" and index "7" give
        // "csg/7"; close later passes this string to PanguFileSystem.removeOutputStream.
        src = chunkServer + fileGroup + "/" + index;
        nativeOutputStreamHandle = openTempFile(chunkServer, fileGroup, index, securityToken, maxCopy);
        isTempFile = true;
    }

    public PanguOutputStream(String src, long handle) throws IOException {
        this.src = src;
        // Adopts the given handle without opening anything; close releases it under this src.
        nativeOutputStreamHandle = handle;
    }

    public long getHandle() {
        return nativeOutputStreamHandle;
    }

    public void setHandle(long newHandle) {
        nativeOutputStreamHandle = newHandle;
    }

    @Override
    public void write(int b) throws java.io.IOException {
        // A single byte goes through the same counting path as array writes.
        byte[] bo = new byte[1];
        bo[0] = (byte) b;
        writeToPangu(bo, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0)
                || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            // An empty write returns before it touches the byte counter or the native stream.
            return;
        }
        writeToPangu(b, off, len);
    }

    private void writeToPangu(byte[] b, int off, int len)
            throws java.io.IOException {
        if (corrupted) throw new IOException("StreamCorrupted");
        // For example, 64 writes of 1 MiB set needFlush on the 64th write only. The counter then
        // restarts at zero, so bytes past the threshold are not carried into the next count.
        pgstreamBuffer = pgstreamBuffer + len;
        boolean needFlush = false;
        if (pgstreamBuffer >= COMMIT_SIZE) {
            needFlush = true;
            pgstreamBuffer = 0;
        }
        writeToPangu(b, off, len, needFlush);
    }

    @Override
    public void close() throws java.io.IOException {
        // Corruption is checked before the handle, so a corrupted stream throws even when it is
        // already closed.
        if (corrupted) throw new IOException("StreamCorrupted");
        if (nativeOutputStreamHandle == 0)
            return;
        close(src);
        // Zeroing the handle makes a second close return early instead of closing the native
        // stream again.
        nativeOutputStreamHandle = 0;
        PanguFileSystem.removeOutputStream(src);
    }

    private native void close(String path) throws IOException;

    /**
     * needFlush asks the native side to flush after writing this byte range.
     */
    public native void writeToPangu(byte[] b, int off, int len, boolean needFlush) throws IOException;

    private long open(String path, boolean overwrite, short replication, String app, String part) throws IOException {
        return open(path, overwrite, true, replication, replication, app, part);
    }

    private native long open(String path, boolean overwrite, boolean append, short panguMinReplication, short replication, String app, String part) throws IOException;

    private native long openTempFile(String chunkServer, String fileGroup, String index, String securityToken, int maxCopy) throws IOException;

    protected native void commitToPangu() throws IOException;

}
