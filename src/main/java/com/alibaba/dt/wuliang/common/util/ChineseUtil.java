package com.alibaba.dt.wuliang.common.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 中文名称解码: 文件与对象名中的中文以 URL 编码保存
 */
public class ChineseUtil {

    /**
     * Decodes URL-encoded UTF-8 text; text that is not valid URL encoding is returned as it is.
     */
    public static String decode(String str) {
        if (str == null) {
            return null;
        }
        try {
            return URLDecoder.decode(str.replace("+", "%2B"), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return str;
        }
    }
}
