package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 身份证号加密（110101********1234)
 */
public class IDNumberEncrypt {

    /**
     * Spaces are removed. A 15- or 18-character resident ID keeps its first six (the region) and
     * last four characters, so the birth date is masked. Other identity numbers keep only the
     * first and last character; one of two or fewer characters is masked completely. Null and
     * blank values are returned as they are.
     */
    public static String encrypt(String idNumber) {
        if (StringUtils.isBlank(idNumber)) {
            return idNumber;
        }
        idNumber = idNumber.replaceAll(" ", "");
        int length = idNumber.length();
        if (length == 15 || length == 18) {
            // 18 characters give 6 + 8 stars + 4; 15 give 6 + 5 stars + 4.
            return idNumber.substring(0, 6) + StringUtils.repeat('*', length - 10) + idNumber.substring(length - 4);
        }
        if (length <= 2) {
            return StringUtils.repeat('*', length);
        }
        // "abc" gives "a*c".
        return idNumber.charAt(0) + StringUtils.repeat('*', length - 2) + idNumber.charAt(length - 1);
    }
}
