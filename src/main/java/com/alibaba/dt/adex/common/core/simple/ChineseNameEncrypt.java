package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 姓名加密（张**)
 */
public class ChineseNameEncrypt {

    /**
     * Keeps the first character (the surname) and replaces every other one with '*'; a single
     * character gives "*". Surrounding spaces are removed. Null and blank values are returned as
     * they are.
     */
    public static String encrypt(String name) {
        if (StringUtils.isBlank(name)) {
            return name;
        }
        // Trimmed before the length check, so " 张 " counts as one character and gives "*".
        name = name.trim();
        if (name.length() == 1) {
            return "*";
        }
        return name.charAt(0) + StringUtils.repeat('*', name.length() - 1);
    }
}
