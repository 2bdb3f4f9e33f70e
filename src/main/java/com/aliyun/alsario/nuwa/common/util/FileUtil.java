/*
 * Reads a whole file into a byte array sized from the file's length, logging I/O failures instead
 * of throwing them.
 */
package com.aliyun.alsario.nuwa.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件相关的工具类
 * 
 * 
 */
public class FileUtil {
    private static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

    /**
     * 读取配置文件内容
     * 
     * @param configFilePath
     * @return 配置文件的字节数组
     */
    public static byte[] readFileContent(final String configFilePath) {

        byte[] buf = null;
        FileInputStream reader = null;

        try {
            // 得到配置文件的大小
            File file = new File(configFilePath);
            // File.length returns 0 for a missing file, so the buffer is then empty and the
            // FileNotFoundException path returns a zero-length array rather than null. A null path
            // throws NullPointerException here, which is not caught.
            Long length = file.length();
            // intValue narrows the long length to an int.
            buf = new byte[length.intValue()];

            reader = new FileInputStream(configFilePath);
            reader.read(buf);
        } catch (FileNotFoundException e) {
            logger.warn("config file not found: {}", configFilePath);
        } catch (IOException e) {
            logger.warn("load config file exception: {} {}", configFilePath,
                    e);
        } finally {
            if (null != reader) {
                try {
                    // A failure while closing is ignored so it cannot replace the bytes already
                    // read.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return buf;
    }
}
