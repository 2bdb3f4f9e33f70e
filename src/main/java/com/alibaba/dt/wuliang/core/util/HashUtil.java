/*
 * Hashes a string's UTF-8 bytes with SHA-256 or MD5 through HashTool and renders the digest as hex
 * text; a null string throws NullPointerException.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.core.tool.HashTool;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * 摘要工具, 结果为小写十六进制, 双方据此得到相同的密钥
 */
public class HashUtil {

    public static String getSHA256(String str) {
        return Hex.toHexString(HashTool.getSHA256(str.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMD5(String str) {
        return Hex.toHexString(HashTool.getMD5(str.getBytes(StandardCharsets.UTF_8)));
    }
}
