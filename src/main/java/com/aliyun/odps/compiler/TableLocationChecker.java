package com.aliyun.odps.compiler;

import java.util.Map;

/**
 * Callback that decides whether a table location is acceptable, given its properties.
 */
public interface TableLocationChecker {

    /**
     * Checks the given table location.
     *
     * @param location table location
     * @param props properties
     * @return result of the check
     */
    boolean check(String location, Map<String, String> props);
}
