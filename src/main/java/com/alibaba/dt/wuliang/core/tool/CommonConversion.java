/*
 * Converts values between BigInteger, byte arrays, bit arrays, digit arrays, finite-field
 * polynomials, strings, Base64 lists and Java-serialized bytes, using static helpers except for
 * the deserializer. Most numeric paths go through bigIntegerToByteArray and byteArrayToBigInteger,
 * which treat bytes as an unsigned big-endian magnitude. The fixed-width variants then pad with
 * leading zeros, or keep only the low-order end. Two bit orders coexist: byteArrayToBinary,
 * binaryToByteArray and binaryToByte put the most significant bit first, while
 * booleanArrayToByteArray and booleanArrayToByte put the least significant bit first. No state is
 * shared beyond the constant mask tables.
 */
package com.alibaba.dt.wuliang.core.tool;

import cc.redberry.rings.poly.FiniteField;
import cc.redberry.rings.poly.univar.UnivariatePolynomialZp64;

import com.alibaba.dt.wuliang.core.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.Conversion;
import org.bouncycastle.util.encoders.Hex;

import static com.alibaba.dt.wuliang.common.Constants.DEFAULT_CHARSET;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static org.apache.commons.lang3.StringUtils.isNoneEmpty;

/**
 * @DESC 转换工具类
 */
public class CommonConversion {

    /**
     * Blocks construction from outside the class.
     */
    private CommonConversion() {
    }

    /**
     * 将BigInteger转换为二进制数组
     *
     * @param bigInteger    存储数字的BigInteger
     * @param resultByteNum 转换为二进制后的比特长度
     * @return 存储转换为二进制后结果的boolean数组
     */
    public static boolean[] bigIntegerToBinary(BigInteger bigInteger, int resultByteNum) {
        checkNotNull(bigInteger);
        checkArgument(resultByteNum > 0);

        // Goes through the minimal unsigned byte form, so the result is the magnitude
        // right-aligned to resultByteNum bits (a bit count, not a byte count): 5 with 4 gives
        // {false,true,false,true}.
        byte[] byteArray = bigIntegerToByteArray(bigInteger);
        return byteArrayToBinary(byteArray,resultByteNum);
    }

    /**
     * byte[]转boolean[]
     * @param byteArray
     * @param resultBitNum
     * @return
     */
    public static boolean[] byteArrayToBinary(byte[] byteArray, int resultBitNum){
        checkNotNull(byteArray);
        checkArgument(byteArray.length > 0);
        checkArgument(resultBitNum > 0);

        // Expands each byte most significant bit first, so 0x80 becomes true followed by seven
        // false.
        boolean[] tmpResultBinary = new boolean[byteArray.length * 8];
        boolean[] resultBinary = new boolean[resultBitNum];

        for (int i = 0; i < byteArray.length; i++) {
            for (int j = 0; j < 8; j++) {
                // The mask at index 7-j isolates bit 7-j; the sign extension of a negative byte
                // does not matter because the mask keeps only the low eight bits.
                tmpResultBinary[i * 8 + j] = ((byteArray[i] & BYTE_BINARY_TRUE_MASK[7 - j]) >> (7 - j)) == 1;
            }
        }

        // Right-aligns the bits: a longer target gets leading false, a shorter one keeps only the
        // low-order bits, e.g. 0x05 into 4 bits gives 0101 and into 10 bits gives 0000000101.
        if (resultBinary.length >= tmpResultBinary.length) {
            System.arraycopy(tmpResultBinary, 0, resultBinary, resultBinary.length - tmpResultBinary.length,
                tmpResultBinary.length);
        } else {
            System.arraycopy(tmpResultBinary, tmpResultBinary.length - resultBinary.length, resultBinary, 0,
                resultBinary.length);
        }
        return resultBinary;
    }

    /**
     * 将二进制数组转换为BigInteger
     *
     * @param binaryArray 待转换的二进制数组
     * @return 转换后的十进制数结果
     */
    public static BigInteger binaryToBigInteger(boolean[] binaryArray) {
        Objects.requireNonNull(binaryArray);
        checkArgument(binaryArray.length > 0);

        // Signum 1 reads the packed bytes as a non-negative magnitude, so a leading true never
        // makes the result negative; {true,false,true} gives 5.
        return new BigInteger(1, binaryToByteArray(binaryArray));
    }

    /**
     * 将二进制数组转换为byte[]
     *
     * @param binaryArray 待转换的二进制数组
     * @return 转换后的byte数组
     */
    public static byte[] binaryToByteArray(boolean[] binaryArray) {
        checkNotNull(binaryArray);
        checkArgument(binaryArray.length > 0);

        final int byteLength = CommonUtils.getByteLength(binaryArray.length);

        final boolean[] binaryArrayNew = new boolean[byteLength * 8];
        // Pads on the left with false up to whole bytes, so the last element stays the least
        // significant bit: {true,false,true} becomes 00000101. The copy needs byteLength*8 to be
        // at least the input length.
        System.arraycopy(binaryArray, 0, binaryArrayNew, binaryArrayNew.length - binaryArray.length, binaryArray.length);

        ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
        // Each 8-element slice is packed most significant bit first and the bytes are written in
        // order, so the output is big-endian.
        for (int i = 0; i < byteLength; i++) {
            byteBuffer.put(binaryToByte(Arrays.copyOfRange(binaryArrayNew, i * 8, (i + 1) * 8)));
        }

        return byteBuffer.array();
    }

    /**
     * 将二进制数组（长度必须<=8）转换为Byte
     *
     * @param binaryArray
     * @return 转换结果
     */
    private static byte binaryToByte(boolean[] binaryArray) {
        checkNotNull(binaryArray);
        checkArgument(binaryArray.length > 0);
        checkArgument(binaryArray.length <= 8);
        Objects.requireNonNull(binaryArray);

        // Element i sets bit 7-i, so a short array fills the high bits: {true} yields 0x80, not
        // 0x01.
        byte result = 0;
        for (int i = 0; i < binaryArray.length; i++) {
            if (binaryArray[i]) {
                result = (byte) (result | BYTE_BINARY_TRUE_MASK[7 - i]);
            }
        }

        return result;
    }

    /**
     * 将(>=0)int类型转换为byte[]
     *
     * @param value 待转换的int，必须>=0
     * @return 转换结果
     */
    public static byte[] intToByteArray(int value) {
        // Negative values are rejected, so the top bit of the first output byte is never set.
        checkArgument(value >= 0);

        byte[] tmp = new byte[4];
        // The commons-lang3 call writes the int least significant byte first; the loop below
        // reverses it into big-endian order, so 258 becomes {0,0,1,2}.
        tmp = Conversion.intToByteArray(value, 0, tmp, 0, tmp.length);
        byte[] result = new byte[4];

        for (int i = 0; i < result.length; i++) {
            result[i] = tmp[result.length - 1 - i];
        }

        return result;
    }

    /**
     * 将int类型（>=0）转换为byte[]
     *
     * @param value 待转换的int（必须>=0）
     * @param resultByteNum 转换结果的字节数
     * @return 转换后的byte数组
     */
    public static byte[] intToByteArray(int value, int resultByteNum) {
        checkArgument(resultByteNum > 0);

        byte[] tmp = intToByteArray(value);
        byte[] result = new byte[resultByteNum];

        // Right-aligns the four big-endian bytes: 258 with 2 gives {1,2}, with 1 keeps only {2},
        // and with 6 gives {0,0,0,0,1,2}.
        if (result.length >= tmp.length) {
            System.arraycopy(tmp, 0, result, result.length - tmp.length, tmp.length);
        } else {
            System.arraycopy(tmp, tmp.length - result.length, result, 0, result.length);
        }

        return result;
    }

    /**
     * byte[] 转换为int类型
     *
     * @param value 待转换的byte[]
     * @return 转换后的int类型数字
     */
    public static int byteArrayToInt(byte[] value) {
        // Reads the bytes as an unsigned big-endian number and keeps only its low 32 bits, so
        // {0x80,0,0,0} gives Integer.MIN_VALUE and any leading fifth byte is ignored; an empty
        // array is rejected.
        return byteArrayToBigInteger(value).intValue();
    }

    /**
     * 将longArray内存储的数字表示为r进制数的结果转换为BigInteger类型
     *
     * @param longArray 存储r进制表示的数字的数组
     * @param radix 表示数字时使用的进制数
     * @return 转换后的BigInteger
     */
    public static BigInteger longArrayToBigInteger(long[] longArray, int radix) {
        checkNotNull(longArray);
        checkArgument(longArray.length > 0);
        checkArgument(radix >= 2);
        checkArgument(radix <= 36);

        // Element 0 is the most significant digit; each value is mapped to its 0-9 or A-Z
        // character so BigInteger can parse the string, e.g. {1,0,1} in radix 2 gives 5 and
        // {15,15} in radix 16 gives 255.
        StringBuilder result = new StringBuilder();

        for (long aLongArray : longArray) {
            switch ((int) aLongArray) {
                case 0:
                    result.append('0');
                    break;
                case 1:
                    result.append('1');
                    break;
                case 2:
                    result.append('2');
                    break;
                case 3:
                    result.append('3');
                    break;
                case 4:
                    result.append('4');
                    break;
                case 5:
                    result.append('5');
                    break;
                case 6:
                    result.append('6');
                    break;
                case 7:
                    result.append('7');
                    break;
                case 8:
                    result.append('8');
                    break;
                case 9:
                    result.append('9');
                    break;
                case 10:
                    result.append('A');
                    break;
                case 11:
                    result.append('B');
                    break;
                case 12:
                    result.append('C');
                    break;
                case 13:
                    result.append('D');
                    break;
                case 14:
                    result.append('E');
                    break;
                case 15:
                    result.append('F');
                    break;
                case 16:
                    result.append('G');
                    break;
                case 17:
                    result.append('H');
                    break;
                case 18:
                    result.append('I');
                    break;
                case 19:
                    result.append('J');
                    break;
                case 20:
                    result.append('K');
                    break;
                case 21:
                    result.append('L');
                    break;
                case 22:
                    result.append('M');
                    break;
                case 23:
                    result.append('N');
                    break;
                case 24:
                    result.append('O');
                    break;
                case 25:
                    result.append('P');
                    break;
                case 26:
                    result.append('Q');
                    break;
                case 27:
                    result.append('R');
                    break;
                case 28:
                    result.append('S');
                    break;
                case 29:
                    result.append('T');
                    break;
                case 30:
                    result.append('U');
                    break;
                case 31:
                    result.append('V');
                    break;
                case 32:
                    result.append('W');
                    break;
                case 33:
                    result.append('X');
                    break;
                case 34:
                    result.append('Y');
                    break;
                case 35:
                    result.append('Z');
                    break;
                default:
                    // Negative values and values above 35 have no character; a value that has one
                    // but is not below radix instead makes the BigInteger constructor throw
                    // NumberFormatException.
                    throw new RuntimeException("转换进制表示符" + aLongArray + "超过了" + 36 + "表示范围");
            }
        }

        return new BigInteger(result.toString(), radix);
    }

    /**
     * BigInteger转换为longArray（>0）
     *
     * @param bigInteger 待转换的BigInteger
     * @param radix 解析bigInteger时使用的进制数
     * @param resultIntNum 转换后的longArray长度
     * @return 转换后的，用r进制表示bigInteger从左到右每一位的结果
     */
    public static long[] bigIntegerToLongArray(BigInteger bigInteger, int radix, int resultIntNum) {
        checkNotNull(bigInteger);
        checkArgument(radix >= 2);
        checkArgument(radix <= 36);
        checkArgument(resultIntNum > 0);

        // Works on the magnitude, so the sign is dropped; upper-casing is needed because toString
        // emits lowercase letters while the switch matches uppercase ones.
        String intStr = bigInteger.abs().toString(radix).toUpperCase();

        long[] tmp = new long[intStr.length()];

        for (int i = 0; i < intStr.length(); i++) {
            switch (intStr.charAt(i)) {
                case '0':
                    tmp[i] = 0L;
                    break;
                case '1':
                    tmp[i] = 1L;
                    break;
                case '2':
                    tmp[i] = 2L;
                    break;
                case '3':
                    tmp[i] = 3L;
                    break;
                case '4':
                    tmp[i] = 4L;
                    break;
                case '5':
                    tmp[i] = 5L;
                    break;
                case '6':
                    tmp[i] = 6L;
                    break;
                case '7':
                    tmp[i] = 7L;
                    break;
                case '8':
                    tmp[i] = 8L;
                    break;
                case '9':
                    tmp[i] = 9L;
                    break;
                case 'A':
                    tmp[i] = 10L;
                    break;
                case 'B':
                    tmp[i] = 11L;
                    break;
                case 'C':
                    tmp[i] = 12L;
                    break;
                case 'D':
                    tmp[i] = 13L;
                    break;
                case 'E':
                    tmp[i] = 14L;
                    break;
                case 'F':
                    tmp[i] = 15L;
                    break;
                case 'G':
                    tmp[i] = 16L;
                    break;
                case 'H':
                    tmp[i] = 17L;
                    break;
                case 'I':
                    tmp[i] = 18L;
                    break;
                case 'J':
                    tmp[i] = 19L;
                    break;
                case 'K':
                    tmp[i] = 20L;
                    break;
                case 'L':
                    tmp[i] = 21L;
                    break;
                case 'M':
                    tmp[i] = 22L;
                    break;
                case 'N':
                    tmp[i] = 23L;
                    break;
                case 'O':
                    tmp[i] = 24L;
                    break;
                case 'P':
                    tmp[i] = 25L;
                    break;
                case 'Q':
                    tmp[i] = 26L;
                    break;
                case 'R':
                    tmp[i] = 27L;
                    break;
                case 'S':
                    tmp[i] = 28L;
                    break;
                case 'T':
                    tmp[i] = 29L;
                    break;
                case 'U':
                    tmp[i] = 30L;
                    break;
                case 'V':
                    tmp[i] = 31L;
                    break;
                case 'W':
                    tmp[i] = 32L;
                    break;
                case 'X':
                    tmp[i] = 33L;
                    break;
                case 'Y':
                    tmp[i] = 34L;
                    break;
                case 'Z':
                    tmp[i] = 35L;
                    break;
                default:
                    throw new RuntimeException("转换进制表示符" + intStr.charAt(i) + "超过了" + 36 + "表示范围");
            }
        }

        long[] result = new long[resultIntNum];

        // Right-aligns the digits: 5 in radix 2 with 5 slots gives {0,0,1,0,1}, and with 2 slots
        // keeps only the low digits {0,1}.
        if (result.length >= tmp.length) {
            System.arraycopy(tmp, 0, result, result.length - tmp.length, tmp.length);
        } else {
            System.arraycopy(tmp, tmp.length - result.length, result, 0, result.length);
        }

        return result;
    }

    /**
     * 将UnivariatePolynomialZp64对象转换成BigInteger
     *
     * @param field 有限域
     * @param ringElement 待转换的有限域中的元素
     * @return 转换后的BigInteger
     */
    public static BigInteger univariatePolynomialZp64ToBigInteger(FiniteField<UnivariatePolynomialZp64> field,
                                                                  UnivariatePolynomialZp64 ringElement) {
        checkNotNull(field);
        checkNotNull(ringElement);
        checkArgument(field.degree() >= ringElement.degree());

        // Coefficient i goes to slot degree-1-i, so the leading coefficient becomes the most
        // significant digit and the modulus serves as radix, which must lie in 2..36 to pass
        // longArrayToBigInteger; with degree 3 and modulus 2, x+1 gives {0,1,1}, i.e. 3.
        long[] tmp = new long[field.degree()];
        for (int i = 0; i <= ringElement.degree(); i++) {
            tmp[(field.degree() - 1) - i] = ringElement.get(i);
        }

        return longArrayToBigInteger(tmp, (int) ringElement.modulus());
    }

    /**
     * 将BigInteger对象转换成UnivariatePolynomialZp64对象
     *
     * @param field 有限域
     * @param bigInteger 待转换的BigInteger
     * @return 转换后的有限域中的元素
     */
    public static UnivariatePolynomialZp64 bigIntegerToUnivariatePolynomialZp64(FiniteField<UnivariatePolynomialZp64> field,
                                                                                BigInteger bigInteger) {
        // The modulus of the field's one element gives the radix and the field degree gives the
        // digit count, mirroring univariatePolynomialZp64ToBigInteger.
        int radix = (int) field.getOne().modulus();
        int resultIntNum = field.degree();

        long[] longArray = bigIntegerToLongArray(bigInteger, radix, resultIntNum);
        long[] revLongArray = new long[resultIntNum];
        // Reverses the most-significant-first digits so index 0 becomes the constant coefficient:
        // 3 with modulus 2 and degree 3 gives {0,1,1}, reversed to {1,1,0}, i.e. 1+x. A value
        // needing more digits than the degree loses its high digits.
        for(int i = 0; i<resultIntNum; i++){
            revLongArray[i] = longArray[resultIntNum-1-i];
        }
        return UnivariatePolynomialZp64.create(radix,revLongArray);
    }

    /**
     * 将字符串转换为BigInteger类型（使用默认编码）
     *
     * @param string 待转换的字符串
     * @return 转换后的BigInteger
     */
    public static BigInteger stringToBigInteger(String string) {
        // isNoneEmpty rejects both null and the empty string.
        if (!isNoneEmpty(string)) {
            throw new IllegalArgumentException("待转换的字符串为空");
        }

        // Encodes with DEFAULT_CHARSET and reads the bytes as unsigned, so leading zero bytes do
        // not survive a round trip through bigIntegerToString.
        byte[] mBytes = string.getBytes(DEFAULT_CHARSET);
        return CommonConversion.byteArrayToBigInteger(mBytes);
    }

    /**
     * 将BigInteger转换为字符串（使用默认编码）
     *
     * @param bigInteger 待转换的BigInteger
     * @return 转换后的字符串
     */
    public static String bigIntegerToString(BigInteger bigInteger) {
        Objects.requireNonNull(bigInteger);

        // Uses the minimal magnitude bytes, so zero decodes from the single byte 0x00 and the sign
        // of a negative value is dropped.
        byte[] mBytes = bigIntegerToByteArray(bigInteger);
        return new String(mBytes, DEFAULT_CHARSET);
    }

    /**
     * 将bigInteger转换为字节数组（高位在前，低位在后）
     *
     * @param bigInteger
     * @param resultByteNum 转换后的字节数组长度
     * @return
     */
    public static byte[] bigIntegerToByteArray(BigInteger bigInteger, int resultByteNum) {
        checkNotNull(bigInteger);
        checkArgument(resultByteNum > 0);

        byte[] result = new byte[resultByteNum];

        byte[] tmp = bigIntegerToByteArray(bigInteger);

        // Right-aligns the minimal bytes: 0x1234 with 3 gives {0x00,0x12,0x34}, and with 1 keeps
        // only {0x34}.
        if (result.length >= tmp.length) {
            System.arraycopy(tmp, 0, result, result.length - tmp.length, tmp.length);
        } else {
            System.arraycopy(tmp, tmp.length - result.length, result, 0, result.length);
        }

        return result;
    }

    /**
     * 将BigInteger转换为字节数组（最小存储长度）
     * 将BigInteger转换为字节数组，BigInteger中字节从高位到低位
     *
     * @param a
     * @return
     */
    public static byte[] bigIntegerToByteArray(BigInteger a) {
        Objects.requireNonNull(a);

        byte[] mBytes = null;
        // Negative input is negated first, so the result holds the magnitude only.
        if (a.compareTo(BigInteger.ZERO) < 0) {
            mBytes = a.negate().toByteArray();
        } else {
            mBytes = a.toByteArray();
        }

        // For a non-negative value toByteArray adds a zero sign byte when the top bit is set,
        // which happens when bitLength is a multiple of 8; dropping it turns 255 into {0xFF}
        // instead of {0x00,0xFF}. Zero has bitLength 0 and stays {0x00}.
        if (a.bitLength() > 0 && a.bitLength() % 8 == 0) {
            return Arrays.copyOfRange(mBytes, 1, mBytes.length);
        }
        return mBytes;
    }

    /**
     * 将BigInteger十六进制形式的字符串转换为BigInteger
     *
     * @param hexStr 十六进制形式的字符串
     * @return 转换后的BigInteger
     */
    public static BigInteger hexStringToBigInteger(String hexStr) {
        // Decodes two hex characters per byte and reads the bytes as unsigned, so "ff" gives 255,
        // not -1.
        return byteArrayToBigInteger(Hex.decode(hexStr));
    }

    /**
     * 将byte[]转换为BigInteger，BigInteger中字节从高位到低位（字节均大于等于0）
     *
     * @param bytes 待转换的字节数组
     * @return 转换后的BigInteger
     */
    public static BigInteger byteArrayToBigInteger(byte[] bytes) {
        checkNotNull(bytes);
        checkArgument(bytes.length > 0);

        // Signum 1 makes every byte array a non-negative value, so {0xFF} is 255; leading zero
        // bytes do not change the value.
        return new BigInteger(1, bytes);
    }

    /**
     * 将BigInteger转换为十六进制形式的字符串
     *
     * @param a 待转换的BigInteger
     * @return 转换后的十六进制形式的字符串
     */
    public static String bigIntegerToHexString(BigInteger a) {
        // Uses the minimal byte form, so the string has two lowercase hex characters per byte: 255
        // gives "ff" and 0 gives "00".
        return Hex.toHexString(bigIntegerToByteArray(a));
    }

    /**
     * 将Object转换为字节数组
     *
     * @param obj 待转换的数据
     * @return 转换后的字节数组
     */
    public static byte[] objectToByteArray(Object obj) {
        // Null passes through as null instead of throwing.
        if (obj == null) {
            return null;
        }

        if (obj instanceof BigInteger) {
            BigInteger bigInteger = (BigInteger) obj;
            return bigIntegerToByteArray(bigInteger);
        } else if (obj instanceof String) {
            String str = (String) obj;
            // Uses the platform default charset, unlike stringToBigInteger, which uses
            // DEFAULT_CHARSET.
            return str.getBytes();
        } else if (obj instanceof byte[]) {
            // Returns the same array instance, so later writes by the caller show through.
            return (byte[]) obj;
        }

        // Any other type, such as Integer or boolean[], is rejected.
        throw new IllegalArgumentException("不支持将" + obj.getClass().getSimpleName() + "转换为byte[]");
    }

    /**
     * 反转byte，高位变低位
     *
     * @param a
     * @return
     */
    public static byte reverseByte(byte a) {
        int result = 0;
        for (int i = 0; i < 8; i++) {
            // Each round shifts the current lowest bit of a into the bottom of result, so bit i
            // ends at bit 7-i: 0x01 gives 0x80 and 0x06 gives 0x60. Sign bits brought in by a >>=
            // 1 never reach the low bit within the eight rounds.
            result = (result << 1) | (a & 0x01);
            a >>= 1;
        }
        return (byte) result;
    }

    /**
     * 布尔值转BigInteger
     *
     * @param bool
     * @return
     */
    public static BigInteger booleanToBigInteger(boolean bool) {
        if (bool) {
            return BigInteger.ONE;
        }
        return BigInteger.ZERO;
    }

    /**
     * 将BigInteger转换为Boolean类型（如果传入的BigInteger不为0也不为1,抛出IllegalArgumentException）
     *
     * @param bigInteger
     * @return
     */
    public static boolean bigIntegerToBoolean(BigInteger bigInteger) {
        // A null argument throws NullPointerException from equals; any value other than 0 or 1,
        // such as 2 or -1, is rejected.
        if (bigInteger.equals(BigInteger.ZERO)) {
            return false;
        }
        if (bigInteger.equals(BigInteger.ONE)) {
            return true;
        }

        throw new IllegalArgumentException(
            "输入的BigInteger为" + bigInteger + "，无法转换为boolean类型数据");
    }

    /**
     * Integer转BigInteger
     *
     * @param v
     * @return
     */
    public static BigInteger intToBigInteger(int v) {
        return BigInteger.valueOf(v);
    }

    /**
     * BigInteger转int
     *
     * @param bigInteger
     * @return
     */
    public static int bigIntegerToInt(BigInteger bigInteger) {
        // Keeps only the low 32 bits, so 2^32+1 gives 1 without any error.
        return bigInteger.intValue();
    }

    /**
     * Entry k is the weight of bit k; the most-significant-first helpers index it with 7-i.
     */
    private static final int BYTE_BINARY_TRUE_MASK[] = {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};

    /**
     * 位数组转换为字节数组，booleanArray中的最低位在数组首位（即这里是按小端）
     *
     * @param booleanArray 待转换的位数组
     * @return 转换后的字节数组（高位字节在前）
     */
    public static byte[] booleanArrayToByteArray(boolean[] booleanArray) {

        final int byteLength = FormatConvertUtils.getByteLength(booleanArray.length);

        final boolean[] booleanArrayNew = new boolean[byteLength * 8];
        // Copies to the front and pads the end with false, so the padding lands in the high-order
        // bits because element 0 is the least significant bit.
        System.arraycopy(booleanArray, 0, booleanArrayNew, 0, booleanArray.length);

        ByteBuffer byteBuffer = ByteBuffer.allocate(byteLength);
        // 转换从列表最后8位开始，所以倒序遍历，可以将结果填入byteBuffer顺序遍历
        for (int i = byteLength - 1; i >= 0; i--) {
            // Slice i covers bits 8i to 8i+7; with bits 0 and 8 set and two bytes, the output is
            // {0x01,0x01}, i.e. 257 big-endian.
            byteBuffer.put(booleanArrayToByte(
                Arrays.copyOfRange(booleanArrayNew, i * 8, (i + 1) * 8)));
        }

        return byteBuffer.array();
    }

    /**
     * 将位数组（长度必须<=8）转换为Byte。booleanArray中的最低位为数组首位（即这里是按小端）
     *
     * @param booleanArray 长度<=8的位数组
     * @return 转换结果
     */
    private static byte booleanArrayToByte(boolean[] booleanArray) {
        // Only the upper bound is checked; an empty array yields 0.
        ParamsVerifyUtils.verifyRelation(booleanArray.length, 8,
                                         ParamsVerifyUtils.Relation.LESS_OR_EQUAL_THAN);

        byte result = 0;
        for (int i = 0; i < booleanArray.length; i++) {
            if (booleanArray[i]) {
                // Element i sets bit i, so {true,true} gives 0x03, and eight elements with only
                // the last true give 0x80.
                result = (byte) (result | BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK[i]);
            }
        }

        return result;
    }

    /**
     * Same weights as BYTE_BINARY_TRUE_MASK but indexed directly, matching the
     * least-significant-first order.
     */
    private static final int[] BYTE_TO_BOOLEAN_ARRAY_TRUE_MASK = new int[] {0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};

    private static final int[] BYTE_TO_BOOLEAN_ARRAY_FALSE_MASK = new int[] {0xFE, 0xFD, 0xFB, 0xF7, 0xEF, 0xDF, 0xBF, 0x7F};

    public static String byteArrayToString(byte[] bytes) {
        // Decodes with the platform default charset, so results can differ from the
        // DEFAULT_CHARSET helpers.
        return new String(bytes);
    }

    public static byte[] stringToByteArray(String str) {
        // Encodes with the platform default charset, not DEFAULT_CHARSET.
        return str.getBytes();
    }

    public static String booleanArrayToString(boolean[] booleans) {
        // Packs least-significant-bit-first into big-endian bytes, then decodes them with the
        // platform default charset.
        byte[] bytes = booleanArrayToByteArray(booleans);
        return new String(bytes);
    }

    /**
     *  字符串解析为字节数组的链表
     * */
    public static List<byte[]> stringToByteArrList(String msg){
        List<byte[]> byteArrayData = new LinkedList<>();
        // Splits on the separator written by byteArrListToString; Base64 output has no '%', so the
        // separator cannot occur inside an item. split also drops trailing empty pieces.
        String[] msgs = msg.split("%%");
        for (String line:
        msgs) {
            // Each piece is decoded on its own, giving one array per item in the original order.
            byte[] byteArray = Base64.decodeBase64(line);
            byteArrayData.add(byteArray);
        }
        return byteArrayData;
    }

    /**
     * 字节数组的链表String化
     * */
    public static String byteArrListToString(List<byte[]> msgs){
        StringBuilder sendMsg = new StringBuilder();
        for (byte[] byteArray:
        msgs) {
            String payloadString = Base64.encodeBase64String(byteArray);
            sendMsg.append(payloadString);
            sendMsg.append("%%");
        }
        // A separator follows every item and these two deletions remove the final one, so an empty
        // list makes them throw StringIndexOutOfBoundsException.
        sendMsg.deleteCharAt(sendMsg.length()-1);
        sendMsg.deleteCharAt(sendMsg.length()-1);
        return sendMsg.toString();
    }

    /**
     * Object类转换为byte[]
     * */
    public static byte[] convertToByteArrayFromObject(Object object) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        // Standard Java serialization: the object graph must be Serializable or writeObject throws
        // NotSerializableException.
        out.writeObject(object);
        // The flush pushes buffered block data into bos before its bytes are read.
        out.flush();
        return bos.toByteArray();
    }


    /**
     * byte[]转换为Object类
     **/
    public Object convertToObjectFromByteArray(byte[] bytes) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream in = new ObjectInputStream(bis);
        // Reads one object in the form written by convertToByteArrayFromObject; its class must be
        // loadable, or ClassNotFoundException is thrown.
        return in.readObject();
    }

}
