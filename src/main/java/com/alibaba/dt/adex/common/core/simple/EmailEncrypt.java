package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 邮箱加密（z*******@example.com)
 */
public class EmailEncrypt {

    /**
     * Keeps the first character of the name before the last '@' and the whole domain; the rest
     * of the name becomes one '*' per character. A one-character name gives "*". A value without
     * '@' is masked the same way as a name. Null and blank values are returned as they are.
     */
    public static String encrypt(String email) {
        if (StringUtils.isBlank(email)) {
            return email;
        }
        email = email.trim();
        int at = email.lastIndexOf('@');
        String name = at < 0 ? email : email.substring(0, at);
        String domain = at < 0 ? "" : email.substring(at);
        if (name.length() <= 1) {
            return StringUtils.repeat('*', name.length()) + domain;
        }
        return name.charAt(0) + StringUtils.repeat('*', name.length() - 1) + domain;
    }
}
