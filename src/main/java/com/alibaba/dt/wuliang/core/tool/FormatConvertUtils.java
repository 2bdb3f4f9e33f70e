/*
 * Converts between several forms of one unsigned value: BigInteger, big-endian byte arrays,
 * little-endian boolean bit arrays where index 0 is the least significant bit, and digit arrays in
 * a chosen radix. BigInteger-to-bytes goes through bigIntegerToByteArray, which yields the
 * magnitude without a sign byte. Byte-to-bit conversion uses byteArrayToBooleanArray, and
 * bit-to-byte conversion uses booleanArrayToByteArray, which writes the same bit order back.
 * getBoolean and setBoolean address single bits of a byte array with that same numbering, and the
 * shared mask tables are their only state. Strings and lists are handled by first turning each
 * value into bytes through objectToByteArray or String.getBytes.
 */
package com.alibaba.dt.wuliang.core.tool;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 格式转换工具
 *
 */
@SuppressWarnings("unchecked")
public class FormatConvertUtils {
    /**
     * Entry j has only bit j set, e.g. entry 3 is 0x08; index j is the bit position counted from
     * the least significant bit of a byte.
     */
    private static final int[] BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK = new int[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
    /**
     * Entry j is the complement within one byte of the matching true mask, e.g. 0xF7 clears bit 3;
     * setBoolean ANDs with it to clear one bit.
     */
    private static final int[] BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK = new int[]{0xFE, 0xFD, 0xFB, 0xF7, 0xEF, 0xDF, 0xBF, 0x7F};

    /**
     * 转换boolean数组为对应的BigInteger
     *
     * @param booleanArray boolean数组，小端序
     * @return BigInteger
     */
    public static BigInteger booleanArrayToBigInteger(boolean[] booleanArray) {
        // Signum 1 reads the big-endian bytes as an unsigned magnitude, so a set top bit never
        // makes the result negative; for example {true, false, true} becomes the byte 0x05 and
        // then 5.
        return new BigInteger(1, booleanArrayToByteArray(booleanArray));
    }

    /**
     * 转换BigInteger为对应的boolean数组
     *
     * @param bigInteger BigInteger
     * @param bitLength  要转换的二进制位数
     * @return boolean数组，小端序
     */
    public static boolean[] bigIntegerToBooleanArray(BigInteger bigInteger, int bitLength) {
        // The magnitude bytes carry no sign byte, so bit numbering starts at the least significant
        // bit of the last byte; 5 with bitLength 4 gives {true, false, true, false}. Bits above
        // bitLength are dropped, and positions beyond the bytes stay false.
        byte[] byteArray = bigIntegerToByteArray(bigInteger);
        return byteArrayToBooleanArray(byteArray, bitLength);
    }

    /**
     * 转换BigInteger为byte数组
     *
     * @param data BigInteger
     * @return byte数组，大端序
     */
    public static byte[] bigIntegerToByteArray(BigInteger data) {
        byte[] byteArray;
        // Negative input is negated first, so the sign is dropped and -5 gives the same bytes as
        // 5.
        if (data.compareTo(BigInteger.ZERO) < 0) {
            byteArray = data.negate().toByteArray();
        } else {
            byteArray = data.toByteArray();
        }
        // toByteArray prepends a 0x00 sign byte exactly when the magnitude's bitLength is a
        // multiple of 8; for 255 it returns {0x00, 0xFF} and this strips it to {0xFF}, while 256
        // (bitLength 9) stays {0x01, 0x00}. Zero has bitLength 0 and keeps its single 0x00 byte.
        if (data.abs().bitLength() > 0 && data.abs().bitLength() % 8 == 0) {
            return Arrays.copyOfRange(byteArray, 1, byteArray.length);
        }
        return byteArray;
    }

    /**
     * 转换byte数组为对应的BigInteger
     *
     * @param byteArray byte数组
     * @return BigInteger
     */
    public static BigInteger byteArrayToBigInteger(byte[] byteArray) {
        // Signum 1 treats the array as an unsigned big-endian magnitude, so {0xFF} gives 255
        // rather than -1, and an empty array gives zero.
        return new BigInteger(1, byteArray);
    }

    /**
     * 转换byte数组为对应的boolean数组
     *
     * @param data      byte数组
     * @param bitLength 要转换的二进制位数
     * @return boolean数组, 小端序
     */
    public static boolean[] byteArrayToBooleanArray(byte[] data, int bitLength) {
        // Positions that no input byte reaches stay false, so a bitLength above data.length * 8
        // pads with zeros at the high end.
        boolean[] dataBooleanArray = new boolean[bitLength];
        // Byte i is counted from the end of the array, so the last byte supplies bits 0 to 7; for
        // {0x01, 0x02} with bitLength 10, 0x02 sets index 1 and 0x01 sets index 8.
        for (int i = 0; i < data.length; ++i) {
            // The bitLength bound stops filling partway through a byte and leaves later bytes
            // unread, so higher bits are dropped without any error.
            for (int j = 0; j < 8 && i * 8 + j < bitLength; ++j) {
                // Masking and then shifting by j leaves 0 or 1 even for bit 7 of a negative byte,
                // because the int mask clears the sign-extended bits.
                dataBooleanArray[i * 8 + j] = ((data[data.length - i - 1] & BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[j]) >> j == 1);
            }
        }
        return dataBooleanArray;
    }

    /**
     * 转换boolean数组为对应的byte数组
     *
     * @param booleanArray boolean数组
     * @return byte数组
     */
    public static byte[] booleanArrayToByteArray(boolean[] booleanArray) {
        // Rounds up to whole bytes; the copy below pads the unused high positions with false, so
        // 10 bits become 2 bytes whose top 6 bits are zero.
        int byteLength = getByteLength(booleanArray.length);
        boolean[] normalizeBooleanArray = new boolean[byteLength * 8];
        System.arraycopy(booleanArray, 0, normalizeBooleanArray, 0, booleanArray.length);
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
        // Groups are written from the highest index down, so the most significant byte comes
        // first; this gives big-endian output that byteArrayToBooleanArray reads back in the same
        // bit order.
        for (int i = byteLength - 1; i >= 0; --i) {
            byteBuffer.put(booleanArrayToByte(Arrays.copyOfRange(normalizeBooleanArray, i * 8, (i + 1) * 8)));
        }
        return byteBuffer.array();
    }

    /**
     * 转换int类型数据为对应的BigInteger
     *
     * @param data int类型数据
     * @return BigInteger
     */
    public static BigInteger intToBigInteger(int data) {
        return BigInteger.valueOf(data);
    }

    /**
     * 转换BigInteger为对应的int类型数据
     *
     * @param data BigInteger类型数据
     * @return int
     */
    public static int bigIntegerToInt(BigInteger data) {
        // intValue keeps only the low 32 bits, so larger values wrap; 2^32 + 1 becomes 1.
        return data.intValue();
    }

    /**
     * 转换boolean类型数据为对应的BigInteger
     *
     * @param data boolean类型数据
     * @return BigInteger
     */
    public static BigInteger booleanToBigInteger(boolean data) {
        if (data) {
            return BigInteger.ONE;
        }
        return BigInteger.ZERO;
    }

    /**
     * 转换BigInteger类型数据为对应的boolean类型数据
     *
     * @param data BigInteger类型数据
     * @return boolean
     */
    public static boolean bigIntegerToBoolean(BigInteger data) {
        // Only exactly zero or one is accepted, mirroring booleanToBigInteger; any other value,
        // such as 2 or -1, throws IllegalArgumentException.
        if (data.equals(BigInteger.ZERO)) {
            return false;
        }
        if (data.equals(BigInteger.ONE)) {
            return true;
        }
        throw new IllegalArgumentException("输入的BigInteger为" + data + "，无法转换为boolean类型数据");
    }

    /**
     * 转换int为4个字节byte数组(大端序)
     *
     * @param data int
     * @return byte数组
     */
    public static byte[] intToByteArray(int data) {
        // ByteBuffer defaults to big-endian, so 1 becomes {0, 0, 0, 1} and -1 becomes four 0xFF
        // bytes.
        return ByteBuffer.allocate(Integer.BYTES).putInt(data).array();
    }

    /**
     * 转换list为boolean数组链表
     *
     * @param list             list
     * @param messageBitLength 消息二进制长度
     * @param <Z>              转换类型
     * @return boolean数组链表(小端序)
     */
    public static <Z> List<boolean[]> listToBooleanArrayList(List<Z> list, final int messageBitLength) {
        List<boolean[]> booleanArrayList = new ArrayList<>();
        for (Z data : list) {
            // Each element must be a non-null BigInteger, String or byte[]. Every resulting array
            // has exactly messageBitLength entries, either truncated or padded with false.
            byte[] byteArray = objectToByteArray(data);
            booleanArrayList.add(byteArrayToBooleanArray(byteArray, messageBitLength));
        }
        return booleanArrayList;
    }

    /**
     * 获取byte的数量
     *
     * @param bitLength 二进制位数量
     * @return byte的数量
     */
    public static int getByteLength(int bitLength) {
        // Ceiling division: 0 bits give 0 bytes, 8 bits give 1 byte, and 9 bits give 2 bytes.
        return (bitLength + Byte.SIZE - 1) / Byte.SIZE;
    }

    /**
     * 从byte数组中指定位置取出boolean
     *
     * @param byteArray byte数组(大端序)
     * @param position  指定位置
     * @return boolean
     */
    public static boolean getBoolean(byte[] byteArray, final int position) {
        // The position must lie in [0, byteArray.length * 8) before it is used as an index.
        ParamsVerifyUtils.verifyRelation(position, byteArray.length * Byte.SIZE, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(position, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);
        // Position 0 is the least significant bit of the last byte; position 9 in a 2-byte array
        // maps to byte 0, bit 1.
        int byteArrayIndex = byteArray.length - 1 - position / Byte.SIZE;
        int bytePosition = position % Byte.SIZE;
        return ((byteArray[byteArrayIndex] & BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[bytePosition]) >> bytePosition) == 1;
    }

    /**
     * 给byte数组中指定位置设置boolean
     *
     * @param byteArray    byte数组(大端序)
     * @param position     指定位置
     * @param booleanValue boolean值(0或者1)
     */
    public static void setBoolean(byte[] byteArray, final int position, boolean booleanValue) {
        // Uses the same range and bit numbering as getBoolean; the array is modified in place.
        ParamsVerifyUtils.verifyRelation(position, byteArray.length * Byte.SIZE, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(position, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);
        int byteArrayIndex = byteArray.length - 1 - position / Byte.SIZE;
        int bytePosition = position % Byte.SIZE;
        if (booleanValue) {
            // OR sets the bit and AND with the complement mask clears it, leaving the other seven
            // bits unchanged; the compound assignment narrows the int result back to a byte.
            byteArray[byteArrayIndex] |= BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[bytePosition];
        } else {
            byteArray[byteArrayIndex] &= BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK[bytePosition];
        }
    }

    /**
     * 转换boolean数组为对应的byte
     *
     * @param booleanArray boolean数组
     * @return byte
     */
    private static byte booleanArrayToByte(boolean[] booleanArray) {
        // Takes at most 8 elements; fewer leave the high bits zero, so {true, true} gives 0x03.
        ParamsVerifyUtils.verifyRelation(booleanArray.length, Byte.SIZE, ParamsVerifyUtils.Relation.LESS_OR_EQUAL_THAN);
        byte byteValue = 0;
        for (int i = 0; i < booleanArray.length; ++i) {
            // Element i controls bit i, which is the order byteArrayToBooleanArray reads back.
            byteValue |= booleanArray[i] ? BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[i] : 0;
        }
        return byteValue;
    }

    /**
     * 转换对象为byte数组
     *
     * @param object 要转换的对象
     * @return 对应的byte数组
     */
    public static byte[] objectToByteArray(Object object) {
        // Null passes through as null rather than throwing.
        if (object == null) {
            return null;
        }
        if (object instanceof BigInteger) {
            BigInteger bigInteger = (BigInteger) object;
            // Goes through bigIntegerToByteArray, so the sign is dropped and no leading sign byte
            // appears.
            return bigIntegerToByteArray(bigInteger);
        }
        if (object instanceof String) {
            String string = (String) object;
            // getBytes uses the platform default charset, so the bytes for non-ASCII text can
            // differ between JVMs.
            return string.getBytes();
        }
        if (object instanceof byte[]) {
            // The caller's own array is returned, so changes to the result also change the input.
            return (byte[]) object;
        }
        // Any other type is rejected, with its simple class name in the message.
        throw new IllegalArgumentException("不支持将" + object.getClass().getSimpleName() + "转换为byte[]");
    }

    /**
     * 转换String为BigInteger
     *
     * @param string String
     * @return BigInteger
     */
    public static BigInteger stringToBigInteger(String string) {
        // The default-charset bytes are read as an unsigned big-endian number, and leading zero
        // bytes do not survive. The string therefore round-trips through bigIntegerToString only
        // when it is non-empty and its first byte is non-zero.
        return byteArrayToBigInteger(string.getBytes());
    }

    /**
     * 转换BigInteger为String
     *
     * @param bigInteger BigInteger
     * @return String
     */
    public static String bigIntegerToString(BigInteger bigInteger) {
        // Decodes the magnitude bytes with the default charset; zero yields the single byte 0x00
        // and therefore a one-character string.
        return new String(bigIntegerToByteArray(bigInteger));
    }

    /**
     * 将list中的BigInteger转换为Map<BigInteger, Object></>
     *
     * @param bigIntegerList list
     * @return Map<BigInteger, Object></>
     */
    public static Map<BigInteger, Object> bigIntegerListToBigIntegerMap(List<BigInteger> bigIntegerList) {
        // Each key comes from the list and gets a fresh placeholder Object; duplicate BigIntegers
        // collapse to one key, so the map can be smaller than the list.
        Map<BigInteger, Object> bigIntegerMap = new HashMap(bigIntegerList.size());
        for (BigInteger bigInteger : bigIntegerList) {
            bigIntegerMap.put(bigInteger, new Object());
        }
        return bigIntegerMap;
    }

    /**
     * 以@param radix进制将long数组(每个元素存储的为radix进制下表示符(大于等于0))转换为BigInteger
     *
     * @param longArray 源long数组
     * @param radix     进制
     * @return BigInteger
     */
    public static BigInteger longArrayToBigInteger(long[] longArray, int radix) {
        StringBuilder stringBuilder = new StringBuilder();
        // Element 0 is the least significant digit, and each value from 0 to 35 maps to one digit
        // character.
        for (long longValue : longArray) {
            switch ((int) longValue) {
                case 0:
                    stringBuilder.append('0');
                    break;
                case 1:
                    stringBuilder.append('1');
                    break;
                case 2:
                    stringBuilder.append('2');
                    break;
                case 3:
                    stringBuilder.append('3');
                    break;
                case 4:
                    stringBuilder.append('4');
                    break;
                case 5:
                    stringBuilder.append('5');
                    break;
                case 6:
                    stringBuilder.append('6');
                    break;
                case 7:
                    stringBuilder.append('7');
                    break;
                case 8:
                    stringBuilder.append('8');
                    break;
                case 9:
                    stringBuilder.append('9');
                    break;
                case 10:
                    stringBuilder.append('A');
                    break;
                case 11:
                    stringBuilder.append('B');
                    break;
                case 12:
                    stringBuilder.append('C');
                    break;
                case 13:
                    stringBuilder.append('D');
                    break;
                case 14:
                    stringBuilder.append('E');
                    break;
                case 15:
                    stringBuilder.append('F');
                    break;
                case 16:
                    stringBuilder.append('G');
                    break;
                case 17:
                    stringBuilder.append('H');
                    break;
                case 18:
                    stringBuilder.append('I');
                    break;
                case 19:
                    stringBuilder.append('J');
                    break;
                case 20:
                    stringBuilder.append('K');
                    break;
                case 21:
                    stringBuilder.append('L');
                    break;
                case 22:
                    stringBuilder.append('M');
                    break;
                case 23:
                    stringBuilder.append('N');
                    break;
                case 24:
                    stringBuilder.append('O');
                    break;
                case 25:
                    stringBuilder.append('P');
                    break;
                case 26:
                    stringBuilder.append('Q');
                    break;
                case 27:
                    stringBuilder.append('R');
                    break;
                case 28:
                    stringBuilder.append('S');
                    break;
                case 29:
                    stringBuilder.append('T');
                    break;
                case 30:
                    stringBuilder.append('U');
                    break;
                case 31:
                    stringBuilder.append('V');
                    break;
                case 32:
                    stringBuilder.append('W');
                    break;
                case 33:
                    stringBuilder.append('X');
                    break;
                case 34:
                    stringBuilder.append('Y');
                    break;
                case 35:
                    stringBuilder.append('Z');
                    break;
                default:
                    // Values above 35, and negative values, have no digit character, so conversion
                    // stops with a RuntimeException.
                    throw new RuntimeException("转换进制表示符" + longValue + "超过了" + Character.MAX_RADIX + "表示范围");
            }
        }
        // Reversal puts the most significant digit first, as the BigInteger constructor expects;
        // in radix 10, {5, 1} builds "51", which becomes "15", i.e. 15. A digit not below radix,
        // or an empty array, makes the constructor throw NumberFormatException.
        stringBuilder.reverse();
        return new BigInteger(stringBuilder.toString(), radix);
    }

    /**
     * 以@param radix进制将BigInteger转换为long数组(每个元素存储的为radix进制下表示符(大于等于0))
     *
     * @param bigInteger BigInteger
     * @param radix      进制
     * @return long数组
     */
    public static long[] bigIntegerToLongArray(BigInteger bigInteger, int radix) {
        // The sign is dropped and the digits are upper-cased to match the case labels; zero gives
        // "0" and so the one-element array {0}.
        String stringBigInteger = bigInteger.abs().toString(radix).toUpperCase();
        long[] longArray = new long[stringBigInteger.length()];
        for (int i = 0; i < stringBigInteger.length(); ++i) {
            // Reading from the end stores the least significant digit at index 0, the order
            // longArrayToBigInteger expects; 26 in radix 16 is "1A" and becomes {10, 1}.
            switch (stringBigInteger.charAt(stringBigInteger.length() - 1 - i)) {
                case '0':
                    longArray[i] = 0;
                    break;
                case '1':
                    longArray[i] = 1;
                    break;
                case '2':
                    longArray[i] = 2;
                    break;
                case '3':
                    longArray[i] = 3;
                    break;
                case '4':
                    longArray[i] = 4;
                    break;
                case '5':
                    longArray[i] = 5;
                    break;
                case '6':
                    longArray[i] = 6;
                    break;
                case '7':
                    longArray[i] = 7;
                    break;
                case '8':
                    longArray[i] = 8;
                    break;
                case '9':
                    longArray[i] = 9;
                    break;
                case 'A':
                    longArray[i] = 10;
                    break;
                case 'B':
                    longArray[i] = 11;
                    break;
                case 'C':
                    longArray[i] = 12;
                    break;
                case 'D':
                    longArray[i] = 13;
                    break;
                case 'E':
                    longArray[i] = 14;
                    break;
                case 'F':
                    longArray[i] = 15;
                    break;
                case 'G':
                    longArray[i] = 16;
                    break;
                case 'H':
                    longArray[i] = 17;
                    break;
                case 'I':
                    longArray[i] = 18;
                    break;
                case 'J':
                    longArray[i] = 19;
                    break;
                case 'K':
                    longArray[i] = 20;
                    break;
                case 'L':
                    longArray[i] = 21;
                    break;
                case 'M':
                    longArray[i] = 22;
                    break;
                case 'N':
                    longArray[i] = 23;
                    break;
                case 'O':
                    longArray[i] = 24;
                    break;
                case 'P':
                    longArray[i] = 25;
                    break;
                case 'Q':
                    longArray[i] = 26;
                    break;
                case 'R':
                    longArray[i] = 27;
                    break;
                case 'S':
                    longArray[i] = 28;
                    break;
                case 'T':
                    longArray[i] = 29;
                    break;
                case 'U':
                    longArray[i] = 30;
                    break;
                case 'V':
                    longArray[i] = 31;
                    break;
                case 'W':
                    longArray[i] = 32;
                    break;
                case 'X':
                    longArray[i] = 33;
                    break;
                case 'Y':
                    longArray[i] = 34;
                    break;
                case 'Z':
                    longArray[i] = 35;
                    break;
                default:
                    throw new RuntimeException("转换进制表示符" + stringBigInteger.charAt(i) + "超过了" + Character.MAX_RADIX + "表示范围");
            }
        }
        return longArray;
    }
}
