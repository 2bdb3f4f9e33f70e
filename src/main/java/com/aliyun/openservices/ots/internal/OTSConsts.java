/*
 * Holds the fixed values every request relies on: the API version, the names of the x-ots- headers
 * and the byte order of fixed-size cells.
 */
package com.aliyun.openservices.ots.internal;

import java.nio.ByteOrder;

/**
 * OTS协议中的常量
 */
public class OTSConsts {

    /**
     * Byte order of the fixed-size cells (integers, doubles) in a data block.
     */
    public static final ByteOrder OTS_SERVICE_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

    public static final String RESOURCE_NAME_OTS = "ots";

    /**
     * OTSOperation.buildRequest sends this value in the x-ots-apiversion header on every request.
     */
    public static final String API_VERSION = "2013-05-10";

    /**
     * Every header name below starts with this prefix.
     */
    public static final String OTS_HEADER_PREFIX = "x-ots-";
    /**
     * buildRequest sets date, apiversion, accesskeyid, instancename (only when an instance name is
     * set), contentmd5 and traceid before it signs, then adds the signature last.
     */
    public static final String OTS_HEADER_DATE = "x-ots-date";
    public static final String OTS_HEADER_API_VERSION = "x-ots-apiversion";
    public static final String OTS_HEADER_ACCESS_KEY_ID = "x-ots-accesskeyid";
    public static final String OTS_HEADER_INSTANCE_NAME = "x-ots-instancename";
    public static final String OTS_HEADER_CONTENT_MD5 = "x-ots-contentmd5";
    public static final String OTS_HEADER_SIGNATURE = "x-ots-signature";
    public static final String OTS_HEADER_TRACE_ID = "x-ots-traceid";
    public static final String OTS_HEADER_REQUEST_ID = "x-ots-requestid";
    public static final String OTS_HEADER_HOST_ID = "x-ots-hostid";
    public static final String OTS_HEADER_NEXT_TOKEN = "x-ots-nexttoken";
}
