// Stand-in for the service-discovery client's StringUtils (com.taobao.vipserver.client.utils);
// hands on to commons-lang3.
package com.taobao.vipserver.client.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(String str) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(str);
    }
}
