/*
 * The two file kinds passed to NuwaClient's createFile, updateFile, conditionalUpdateFile,
 * replaceFile and deleteFile.
 */
package com.aliyun.nuwa;

/**
 * 文件类型
 */
public enum FileType {
    NORMAL,
    EPHEMERAL
}
