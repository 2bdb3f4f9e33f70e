/*
 * Normalises work numbers by left-padding an all-digit value with zeros to six characters and
 * returning anything else unchanged. main prints those cases and a UUID byte conversion.
 */
package com.alibaba.dt.adex.common.udf;

import com.aliyun.odps.udf.UDF;

import java.util.Arrays;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class Get6DigitWorkNo extends UDF {
    public String evaluate(String workNumber) {
        try {
            // isDigits is false for null and for the empty string, so both come back as given.
            if (!NumberUtils.isDigits(workNumber)) {
                return workNumber;
            }
            // Padding never truncates: 4639 becomes 004639, while 1234567 stays seven digits.
            return StringUtils.leftPad(workNumber, 6, '0');
        } catch (Exception e) {
            return workNumber;
        }
    }

    public static void main(String[] args) {
        Get6DigitWorkNo get6DigitWorkNo = new Get6DigitWorkNo();
        System.out.println(get6DigitWorkNo.evaluate("204639"));
        System.out.println(get6DigitWorkNo.evaluate("4639"));
        System.out.println(get6DigitWorkNo.evaluate("WB924195"));
        System.out.println(get6DigitWorkNo.evaluate("I0001"));

        UUID uuid = UUID.randomUUID();
        System.out.println(Arrays.toString(toBytes(uuid)));
    }

    // UUID 转 16 字节数组（高位在前）
    private static byte[] toBytes(UUID uuid) {
        byte[] bytes = new byte[16];
        long hi = uuid.getMostSignificantBits();
        long lo = uuid.getLeastSignificantBits();
        for(int i = 0; i < 8; i++) {
            // For i = 0 the shift is 56, which puts the top byte of each half first, and the byte
            // cast keeps only the low 8 bits.
            bytes[i] = (byte) (hi >>> 8 * (7 - i));
            bytes[i + 8] = (byte) (lo >>> 8 * (7 - i));
        }

        return bytes;
    }

}
