/*
 * String names for operation types: read, write, and readAndWrite for both.
 */
package com.aliyun.amp.plugin.constant;

public class OperationTypeConstants {
    public final static String READ = "read";
    public final static String WRITE = "write";
    public final static String READ_AND_WRITE = "readAndWrite";
}
