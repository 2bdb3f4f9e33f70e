/*
 * Holds the string keys a plugin uses for error-mapping fields: the success flag, error code and
 * message, their dynamic forms, the HTTP status code and an extended error code, all in lower
 * snake case.
 */
package com.aliyun.amp.plugin.constant;

public class ErrorMappingConstants {
    public final static String IS_SUCCESS = "is_success";
    public final static String ERROR_CODE = "error_code";
    public final static String ERROR_MESSAGE = "error_message";
    public final static String DYNAMIC_ERROR_CODE = "dynamic_error_code";
    public final static String DYNAMIC_ERROR_MESSAGE = "dynamic_error_message";
    public final static String HTTP_STATUS_CODE = "http_status_code";
    public final static String EXTENDED_ERROR_CODE = "extended_error_code";
}
