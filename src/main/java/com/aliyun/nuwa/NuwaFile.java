/*
 * Mutable result of a file read: an existence flag, a FileVersion and the raw bytes. The no-arg
 * constructor builds the empty form, which is not existing, version (0,0) and a zero-length array,
 * so none of its getters returns null.
 */
package com.aliyun.nuwa;

public class NuwaFile {

    private boolean existed;
    private FileVersion version;
    private byte[] content;

    public NuwaFile() {
        super();
        this.version = new FileVersion(0, 0);
        this.content = new byte[0];
        this.existed = false;
    }

    public NuwaFile(boolean existed, FileVersion version, byte[] content) {
        super();
        this.existed = existed;
        // Keeps the given version and content references as passed, while setVersion makes a copy.
        this.version = version;
        this.content = content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public FileVersion getVersion() {
        return version;
    }

    public void setVersion(FileVersion version) {
        // Copies through FileVersion's copy constructor, so later changes to the argument do not
        // reach this file. A null argument throws NullPointerException.
        this.version = new FileVersion(version);
    }

    public boolean isExisted() {
        return existed;
    }

    public void setExisted(boolean existed) {
        this.existed = existed;
    }
}
