package com.aliyun.common.utils;

/**
 * 参数检查的工具类
 */
public class CodingUtils {

    private static final ResourceManager RM = ResourceManager.getInstance(ServiceConstants.RESOURCE_NAME_COMMON);

    public static void assertParameterNotNull(Object param, String paramName) {
        if (param == null) {
            throw new NullPointerException(RM.getFormattedString("ParameterIsNull", paramName));
        }
    }

    public static void assertStringNotNullOrEmpty(String param, String paramName) {
        assertParameterNotNull(param, paramName);
        if (param.length() == 0) {
            throw new IllegalArgumentException(RM.getFormattedString("ParameterStringIsEmpty", paramName));
        }
    }
}
