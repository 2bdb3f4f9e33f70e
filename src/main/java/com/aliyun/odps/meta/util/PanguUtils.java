/*
 * Exposes native capability lookups for one path or a list of paths, each returning a string, and
 * a main method that prints a list lookup.
 */
package com.aliyun.odps.meta.util;

import com.google.common.collect.Lists;

import java.util.List;

public class PanguUtils {

    static {
        System.loadLibrary("");
    }

    public static native String getCapability(String path);

    public static native String getCapability(List<String> paths);

    public static void main(String[] args) {
        List<String> paths = Lists.newArrayList();
        paths.add("");
        paths.add("");
        System.out.println(getCapability(paths));
    }
}
