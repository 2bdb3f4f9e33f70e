/*
 * Mutable holder that pairs a FileVersion with a NuwaSessionId; both stay null until set.
 * NuwaClient's ephemeral-file methods return it.
 */
package com.aliyun.nuwa;

public class FileInfo {

    private FileVersion fileVersion;
    private NuwaSessionId sessionId;

    public FileVersion getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(FileVersion fileVersion) {
        this.fileVersion = fileVersion;
    }

    public NuwaSessionId getSessionId() {
        return sessionId;
    }

    public void setSessionId(NuwaSessionId sessionId) {
        this.sessionId = sessionId;
    }
}
