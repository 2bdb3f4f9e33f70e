/*
 * Builds a path string by turning every underscore in taskName into a dot and appending other; for
 * example, "my_task" and "/out" give "my.task/out".
 */
package com.alibaba.dt.wuliang.core.tool;

public class NameUtil {
    private static final String REPLACE_FROM_STR = "_";
    private static final String REPLACE_TO_STR = ".";

    public static String generatePath(String taskName, String other) {
        String prefix = taskName.replaceAll(REPLACE_FROM_STR, REPLACE_TO_STR);
        String all = prefix + other;
        return all;
    }
}
