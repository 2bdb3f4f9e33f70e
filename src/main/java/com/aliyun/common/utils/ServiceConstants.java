package com.aliyun.common.utils;

/**
 * Fields of an interface are implicitly public, static and final, so these are constants.
 */
public interface ServiceConstants {

    /**
     * Default encoding charset in the whole process of transmitting data between client
     * and server.
     */
    final static String DEFAULT_ENCODING = "utf-8";

    final static String RESOURCE_NAME_COMMON = "common";
}
