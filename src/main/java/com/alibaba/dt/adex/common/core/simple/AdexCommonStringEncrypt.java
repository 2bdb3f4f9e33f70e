package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用字符串加密（ab****gh)
 */
public class AdexCommonStringEncrypt {

    /**
     * Keeps a quarter of the characters (at least one) at each end and replaces the middle with
     * one '*' per character. One character gives "*", two keep the first. Null and empty values
     * are returned as they are.
     */
    public static String encrypt(String str) {
        if (StringUtils.isEmpty(str)) {
            return str;
        }
        if (str.length() == 1) {
            return "*";
        }
        if (str.length() == 2) {
            return str.charAt(0) + "*";
        }
        // length / 4 is at most half, so the middle is never negative. Length 8 keeps 2 per end
        // ("ab****gh"); length 3 keeps 1 ("a*c").
        int keep = Math.max(1, str.length() / 4);
        return str.substring(0, keep) + StringUtils.repeat('*', str.length() - 2 * keep)
                + str.substring(str.length() - keep);
    }
}
