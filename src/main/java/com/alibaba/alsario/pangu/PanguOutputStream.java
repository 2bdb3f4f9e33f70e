/*
 * Writes bytes to the store through a native writer handle. Constructors open a regular file using
 * PanguFileSystem's current default app and part names, open a temp file in a file group, or adopt
 * a handle already opened in a batch. Every write goes to the native writeToPangu with a flag that
 * requests a flush about every 64 MiB. close() closes natively once, zeroes the handle, and
 * removes the stream from PanguFileSystem's write map, so a handle of 0 makes close a no-op.
 */
package com.alibaba.alsario.pangu;

import java.io.IOException;
import java.io.OutputStream;

public class PanguOutputStream extends OutputStream {

    private String src;

    private boolean overwrite = false;

    /**
     * 0 means not open or already closed, which close() treats as nothing to do.
     */
    private long nativeOutputStreamHandle = 0;

    /**
     * When set, every write and close throws "StreamCorrupted".
     */
    private boolean corrupted = false;

    private short replication;

    private short panguMinReplication;

    /**
     * Bytes written since the last flush request, compared against COMMIT_SIZE.
     */
    private long pgstreamBuffer = 0;

    private static final long COMMIT_SIZE = 64L * 1024 * 1024;
    
    private boolean isTempFile = false; 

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
        // Defaults to overwrite true and replication 3, used as both minimum and target.
        this(src, true, (short) 3);
    }

    public PanguOutputStream(String src, boolean overwrite, short replication)
        throws IOException {
      	this(src, overwrite, replication, replication);
    }
    
    public PanguOutputStream(String src, boolean overwrite, short panguMinReplication,short replication)
    	        throws IOException {
    	 	this.src = src;
            this.overwrite = overwrite;
            this.replication = replication;
            this.panguMinReplication=panguMinReplication;
            // Opened in the constructor, so a native failure throws before the object exists; app
            // and part names are read from PanguFileSystem's static state at this moment.
            this.nativeOutputStreamHandle = open(this.src, this.overwrite,
                    this.panguMinReplication, this.replication, PanguFileSystem.getDefaultAppName(),
                    PanguFileSystem.getDefaultPartName());      
     
    }
    
    
   
    public PanguOutputStream(String chunkServer, String fileGroup, String index, String securityToken,
                             int maxCopy)
        throws IOException {
        // For chunkServer "cs", fileGroup "g" and index "7", src becomes "csg/7"; close() uses it
        // for the native close and the map removal.
        this.src = chunkServer + fileGroup + "/" + index;
        this.nativeOutputStreamHandle = openTempFile(chunkServer, fileGroup, index, securityToken,
                                                     maxCopy);
        this.isTempFile = true;
    }
    public PanguOutputStream(String src, long handle) throws IOException {
        // Adopts a handle opened elsewhere, such as a batch open; overwrite and replication keep
        // their field defaults.
        this.src = src;
        this.nativeOutputStreamHandle = handle;
    }

    public long getHandle() {
        return this.nativeOutputStreamHandle;
    }

    public void setHandle(long newHandle) {
        this.nativeOutputStreamHandle = newHandle;
    }

    public void write(int b) throws IOException {
        // A single byte goes through a one-element array so it shares the flush accounting below.
        byte[] bo = new byte[1];
        bo[0] = (byte) b;
        writeToPangu(bo, 0, 1);
    }

    public void write(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }
        // Checking (off + len) < 0 also rejects int overflow, which would slip past the length
        // check.
        if ((off < 0) || (off > b.length) || (len < 0)
            || ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return;
        }

        this.writeToPangu(b, off, len);
    }

    private void writeToPangu(byte[] b, int off, int len)
        throws IOException {
        if (corrupted) {
            throw new IOException("StreamCorrupted");
        }
        // With writes of 40 MiB and then 30 MiB, the counter reaches 40 MiB with no flush and then
        // 70 MiB, so the second write requests a flush and the counter restarts at 0 rather than 6
        // MiB.
        pgstreamBuffer += len;
        boolean needFlush = false;
        if (pgstreamBuffer >= COMMIT_SIZE) {
            needFlush = true;
            pgstreamBuffer = 0;
        }
        writeToPangu(b, off, len, needFlush);
    }

    public void close() throws IOException {
        // The corruption check runs before the handle check, so a corrupted stream throws even
        // after being closed.
        if (corrupted) {
            throw new IOException("StreamCorrupted");
        }
        if (this.nativeOutputStreamHandle == 0) {
          return;
        }
        this.close(this.src);
        // Zeroing the handle before removal means a repeated close returns early without a second
        // native close.
        this.nativeOutputStreamHandle = 0;
        PanguFileSystem.removeOutputStream(src);
    }

    private native void close(String path) throws IOException;

    public native void writeToPangu(byte[] b, int off, int len, boolean needFlush)
        throws IOException;

    /**
     * Uses the single replication value as both the minimum and the target.
     */
    private long open(String path, boolean overwrite, short replication, String app,
                      String part) throws IOException {
        return open(path, overwrite,replication, replication, app, part);
    }

    private native long open(String path, boolean overwrite,short panguMinReplication, short replication, String app,
                             String part) throws IOException;
    
     
    // Temp files
    private native long openTempFile(String chunkServer, String fileGroup,
                                     String index, String securityToken, int maxCopy)
        throws IOException;

    /**
     * Called by sync() in the Syncable subclass to commit data written so far.
     */
    protected native void commitToPangu() throws IOException;
}
