/*
 * Static helpers used across the engine. They cover size and bit-length checks on inputs, bit
 * reads and writes on byte arrays, bit and byte length arithmetic, XOR inner products of
 * BigIntegers, random hex task names, Base64 and hex encoding, and finding a step in a location
 * path. The class keeps no mutable state: besides a logger, its only static fields are two
 * constant mask tables read by the bit accessors.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.entity.task.SetLocation;
import com.alibaba.dt.wuliang.common.enums.SetType;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonUtils {


    private static final Logger log = LoggerFactory.getLogger(CommonUtils.class);

    /**
     * Not to be instantiated
     */
    private CommonUtils() {
    }

    /**
     * 验证输入数据的大小
     */
    public enum Relation {
        LESS_THAN,
        LESS_OR_EQUAL_THAN,
        EQUAL,
        GREATER_OR_EQUAL_THAN,
        GREATER_THAN,
        NOT_EQUAL,
    }

    /**
     * Throws IllegalArgumentException unless size stands in the given relation to givenSize, with
     * the Chinese condition word used only in the message. For example, verifyRelation(5, 3,
     * LESS_THAN) fails, while GREATER_THAN passes. A null relation makes the switch throw
     * NullPointerException.
     */
    public static void verifyRelation(long size, long givenSize, Relation relation) {
        boolean satisfied;
        String condition;
        switch (relation) {
            case LESS_THAN:
                satisfied = size < givenSize;
                condition = "小于";
                break;
            case LESS_OR_EQUAL_THAN:
                satisfied = size <= givenSize;
                condition = "小于等于";
                break;
            case EQUAL:
                satisfied = size == givenSize;
                condition = "等于";
                break;
            case GREATER_OR_EQUAL_THAN:
                satisfied = size >= givenSize;
                condition = "大于等于";
                break;
            case GREATER_THAN:
                satisfied = size > givenSize;
                condition = "大于";
                break;
            case NOT_EQUAL:
                satisfied = size != givenSize;
                condition = "不等于";
                break;
            // No current constant reaches this branch; it leaves satisfied false, so the check
            // fails rather than passes.
            default:
                satisfied = false;
                condition = "";
        }
        if (!satisfied) {
            String errorMessage = "数据大小不满足要求。输入数据 = " + size + " " + condition + " 要求大小 = " + givenSize;
            throw new IllegalArgumentException(errorMessage);
        }
    }

    /**
     * 对消息数据进行差异化验证:总量、单条长度
     * 数据格式必须为BigInteger
     */
    public static void checkMessageArraysSize(BigInteger[][] messagesArray, int size) {

        // An empty outer array is rejected, and then every inner array must hold exactly size
        // elements.
        Preconditions.checkArgument(messagesArray.length > 0);
        Arrays.stream(messagesArray).forEach(messageArray -> {
            Preconditions.checkArgument(messageArray.length == size);
        });
    }

    public static void checkMessageArraysBitLength(BigInteger[][] messagesArray, int maxMessageBitLength) {
        Arrays.stream(messagesArray).forEach(messages -> {
            checkMessageArrayBitLength(messages, maxMessageBitLength);
        });
    }

    public static void checkMessageArrayBitLength(BigInteger[] messageArray, int maxMessageBitLength) {
        Arrays.stream(messageArray).forEach(message -> {
            // bitLength ignores the sign, so both 255 and -256 have bit length 8 and pass a limit
            // of 8.
            Preconditions.checkArgument(message.bitLength() <= maxMessageBitLength);
        });
    }

    /**
     * get the target byte length
     */
    public static int getByteLength(int bitLength) {
        // Rounds up to whole bytes: 1 to 8 bits give 1, 9 bits give (9 + 7) / 8 = 2, and 0 gives
        // 0.
        return (bitLength + Byte.SIZE - 1) / Byte.SIZE;
    }

    public static int getByteLength(Long bitLength) {
        // The Long is cut to int before rounding, and a null argument throws NullPointerException
        // on unboxing.
        return (bitLength.intValue() + Byte.SIZE - 1) / Byte.SIZE;
    }

    /**
     * 二进制读取工具
     */

    private static final int[] BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK = {
            0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
    /**
     * The true mask at index i has only bit i set, and the false mask at the same index is its
     * complement within the byte, so OR sets and AND clears exactly that one bit.
     */
    private static final int[] BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK = {
            0xfe, 0xfd, 0xfb, 0xf7, 0xef, 0xdf, 0xbf, 0x7f};

    public static boolean getBoolean(byte[] byteArray, final int position) {
        return getBooleanInt(byteArray, position) == 1;
    }

    private static int getBooleanInt(byte[] byteArray, final int position) {
        Preconditions.checkElementIndex(position, byteArray.length * Byte.SIZE);
        // position 0 is the lowest bit of the last byte
        int byteArrayIndex = byteArray.length - 1 - (position / Byte.SIZE);
        int bytePosition = position % Byte.SIZE;
        // The mask keeps only the wanted bit and the shift moves it to bit 0, giving 0 or 1. In a
        // 3-byte array, position 10 reads bit 2 of byteArray[1].
        return (byteArray[byteArrayIndex] & BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[bytePosition]) >> bytePosition;
    }

    public static void setBoolean(byte[] byteArray, final int position, boolean booleanValue) {
        // Same bounds as the read, but reported as IllegalArgumentException; the array is changed
        // in place.
        Preconditions.checkArgument(position >= 0);
        Preconditions.checkArgument(position < byteArray.length * Byte.SIZE);
        int byteArrayIndex = byteArray.length - 1 - position / Byte.SIZE;
        int bytePosition = position % Byte.SIZE;
        if (booleanValue) {
            byteArray[byteArrayIndex] |= BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[bytePosition];
        } else {
            byteArray[byteArrayIndex] &= BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK[bytePosition];
        }
    }

    public static void setBoolean(byte[] byteArray, final long position, boolean booleanValue) {
        Preconditions.checkArgument(position >= 0);
        Preconditions.checkArgument(position < byteArray.length * Byte.SIZE);
        // The bounds checks above keep both long results within int range, so narrowing them with
        // intValue for array access loses nothing.
        Long byteArrayIndex = byteArray.length - 1 - position / Byte.SIZE;
        Long bytePosition = position % Byte.SIZE;
        if (booleanValue) {
            byteArray[byteArrayIndex.intValue()] |= BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[bytePosition.intValue()];
        } else {
            byteArray[byteArrayIndex.intValue()] &= BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK[bytePosition.intValue()];
        }
    }


    /**
     * 生成一个随机的task name
     */
    public static String getRandomTaskName() {
        SecureRandom secureRandom = new SecureRandom();
        // The name holds STATISTICAL_SECURITY_PARAMETER bits rounded up to whole bytes, each byte
        // written as two uppercase hex digits.
        byte[] taskNameByteArray = new byte[getByteLength(Constants.STATISTICAL_SECURITY_PARAMETER.intValue())];
        secureRandom.nextBytes(taskNameByteArray);
        // 返回大写的str
        return Hex.toHexString(taskNameByteArray).toUpperCase();
    }


    /**
     * 计算log2(n)向上取整数
     */
    public static int getCeilLog2(int n) {
        Preconditions.checkArgument(n > 0);
        if (n == 1) {
            // n 为 1 时返回 1
            return 1;
        }
        int k = 0;
        // Doubles p until it reaches n, giving the smallest k with 2^k >= n. For n = 5, p walks
        // through 1, 2 and 4, stops at 8, and k = 3; n = 8 also gives 3.
        for (int p = 1; p < n; p <<= 1) {
            k++;
        }
        return k;
    }

    public static int getCeilLog2(long n) {
        Preconditions.checkArgument(n > 0);
        if (n == 1) {
            // n 为 1 时返回 1
            return 1;
        }
        int k = 0;
        for (long p = 1L; p < n; p <<= 1) {
            k++;
        }
        return k;
    }


    /**
     * Uses x as a bit vector and XORs the selected BigIntegers. For example, x = {true, false,
     * true} returns matrix[0] xor matrix[2], and an all-false x returns zero.
     */
    public static BigInteger innerProduct(boolean[] x, BigInteger[] matrix) {
        Preconditions.checkArgument(x.length == matrix.length);
        BigInteger valueBigInteger = BigInteger.ZERO;
        for (int i = 0; i < x.length; i++) {
            if (x[i]) {
                valueBigInteger = valueBigInteger.xor(matrix[i]);
            }
        }
        return valueBigInteger;
    }


    public static String getUID() {
        StringBuilder sb = new StringBuilder();
        try {
            String userName = System.getProperty("user.name");
            String command = "id -u " + userName;
            // Runs the external id -u command for the JVM's user.name and collects its standard
            // output one byte at a time as characters.
            Process child = Runtime.getRuntime().exec(command);
            InputStream in = child.getInputStream();
            int c;
            while ((c = in.read()) != -1) {
                sb.append((char) c);
            }
            in.close();
        } catch (IOException e) {

        }
        // An IOException is swallowed, so the result is whatever was read before it, trimmed, and
        // may be an empty string.
        return StringUtils.trim(sb.toString());
    }


    /**
     * Returns the key of the first entry, in the map's own iteration order, whose SetType matches
     * by identity. When several steps match, that order decides which one is returned.
     */
    public static Integer getStepBySetType(final Map<Integer, SetLocation> locationPath, SetType setType) {
        for (Map.Entry<Integer, SetLocation> entry : locationPath.entrySet()) {
            Integer step = entry.getKey();
            SetLocation setLocation = entry.getValue();
            if (setType == setLocation.getSetType()) {
                return step;
            }
        }
        log.error("Unable to find setType '{}' in locationPath {}", setType.name(), new Gson().toJson(locationPath));
        // -1 means not found. It is returned after the whole path is logged as JSON, so callers
        // must test for it instead of expecting an exception.
        return -1;
    }


    /**
     * 将字节数组转成一个 Base64 字符串
     *
     * @param byteArray 字节数组
     * @return Base64 字符串
     */
    public static String encodeToBase64Str(byte[] byteArray) {
        return Base64.encodeBase64String(byteArray);
    }

    /**
     * 将编码后的字符串进行解码   base64转好的字符串
     *
     * @param base64EncodedString base64编码后的字符串
     * @return 字节数组
     */
    public static byte[] decodeFromBase64Str(String base64EncodedString) {
        return Base64.decodeBase64(base64EncodedString);
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff keeps negative bytes from sign-extending, so byte -1 prints as ff;
            // the output is lowercase, unlike task names.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

}
