/*
 * Defines the store that TempFileSystem keeps file data in, keyed by paths without a leading
 * slash. TempFileSystem.create picks a bufferSize overload only for a non-negative size.
 */
package com.aliyun.odps.udf.impl;

import com.aliyun.odps.volume.FSDataInputStream;
import com.aliyun.odps.volume.FSDataOutputStream;
import com.aliyun.odps.volume.FileStatus;

import java.io.IOException;

public interface UserTempFileProvider {

    FileStatus getTempFileStatus(String tempFileName) throws IOException;

    FSDataOutputStream createTempFile(String tempFileName) throws IOException;

    FSDataOutputStream createTempFile(String tempFileName, int bufferSize) throws IOException;

    FSDataInputStream openTempFile(String tempFileName) throws IOException;

    FSDataInputStream openTempFile(String tempFileName, int bufferSize) throws IOException;

    void deleteTempFile(String tempFileName) throws IOException;
}
