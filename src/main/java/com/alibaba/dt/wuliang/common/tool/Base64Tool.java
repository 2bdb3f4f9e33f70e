/*
 * Converts between text or raw bytes and standard Base64 (basic alphabet, with padding, no line
 * breaks) using one shared JDK encoder and decoder. Text is turned into UTF-8 bytes before
 * encoding, and decoded bytes are read back as UTF-8. Every method returns null for null input
 * rather than throwing.
 */
package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 tool.
 */
public class Base64Tool {
    /**
     * JDK Base64 encoders and decoders are thread-safe, so one static instance of each serves all
     * callers; for example, "hi" becomes the bytes 0x68 0x69 and encodes to "aGk=".
     */
    private static Base64.Encoder encoder = Base64.getEncoder();
    private static Base64.Decoder decoder = Base64.getDecoder();

    /**
     * Description: do encode
     * 
     * @param input
     * @return
     */
    public static String encode(String input) throws WuliangException {
        if (input == null) {
            return null;
        }
        byte[] convert = encoder.encode(input.getBytes(StandardCharsets.UTF_8));
        // UTF-8 is a charset every Java platform must support, so this catch exists only to
        // satisfy the checked exception.
        try {
            return new String(convert, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Encode " + input + " error!");
        }
    }

    /**
     * Description: do encode
     *
     * @param bytes
     * @return
     */
    public static String encode(byte[] bytes) throws WuliangException {
        if (bytes == null) {
            return null;
        }
        byte[] convert = encoder.encode(bytes);
        try {
            return new String(convert, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Encode input bytes error!");
        }
    }

    /**
     * Description: do decode
     * 
     * @param input
     * @return
     */
    public static String decode(String input) throws WuliangException {
        if (input == null) {
            return null;
        }
        byte[] convert = input.getBytes();
        // Malformed Base64 makes decode throw IllegalArgumentException, which is not wrapped in
        // WuliangException and reaches the caller unchanged.
        byte[] inputBytes = decoder.decode(convert);
        try {
            return new String(inputBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Decode " + input + " error!");
        }
    }

    /**
     * Returns the decoded bytes without reading them as text, for binary payloads; invalid Base64
     * throws IllegalArgumentException here too.
     */
    public static byte[] decode2bytes(String input) {
        if (input == null) {
            return null;
        }
        byte[] convert = input.getBytes();
        return decoder.decode(convert);
    }
}
