package com.aliyun.odps.compiler.util;

import java.util.regex.Pattern;

public class PlatformUtil {
    public enum OsType {
        UNKNOWN,
        WINDOWS,
        LINUX,
        MAC_OS,
    }

    /**
     * Classifies by the os.name property; names not matching these patterns, including other case
     * spellings, yield UNKNOWN.
     */
    public static OsType getOsType() {
        String osName = System.getProperty("os.name");
        // Requires a space and a suffix, so a bare "Windows" is not matched.
        if (Pattern.matches("Windows .+", osName)) {
            return OsType.WINDOWS;
        } else if (Pattern.matches("Linux.*", osName)) {
            return OsType.LINUX;
        } else if (Pattern.matches("Mac OS .+", osName)) {
            return OsType.MAC_OS;
        } else {
            return OsType.UNKNOWN;
        }
    }
}
