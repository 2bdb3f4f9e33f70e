/*
 * Shared sizes and names: a one-megabyte buffer size, plus format patterns and prefixes for
 * intermediate files covering binning, splitting, OPRF queries and responses, cuckoo hash keys,
 * BFV keys and UPSI queries and responses.
 */
package com.alibaba.dt.wuliang.core.mpc4j.wuliang;

/**
 * @Description: Constants
 *
 */
public class Constants {

    /**
     * 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    public static final Integer BUFFER_SIZE = 1 * 1024 * 1024;

    /**
     * Takes two %s arguments, e.g. String.format with "data" and 3 gives "data_BIN_3".
     */
    public static final String BINNED_PROCESS_FILE_NAME_FMT = "%s_BIN_%s";

    /**
     * Same two-argument shape as the binned pattern, e.g. "data" and 3 give "data_SPLIT_3".
     */
    public static final String SPLIT_PROCESS_FILE_NAME_FMT = "%s_SPLIT_%s";

    public static final String OPRF_QUERY_FILE_NAME_PREFIX = "OprfClientQuery";

    public static final String OPRF_BETA_FILE_NAME_PREFIX = "OprfClientBeta";
    public static final String OPRF_INVERSE_BETA_FILE_NAME_PREFIX = "OprfClientInverseBeta";

    public static final String OPRF_CLIENT_RESULT_FILE_NAME_PREFIX = "OprfClientResult";

    public static final String OPRF_RESPONSE_FILE_FOR_CLIENT_NAME_PREFIX = "OprfServerResponseForClient";

    public static final String OPRF_RESPONSE_FILE_FOR_SELF_NAME_PREFIX = "OprfServerResponseForSelf";

    public static final String OPRF_QUERY_FILES_ZIP_NAME_PREFIX = "OprfClientStep0Zip";

    public static final String CUCKOO_HASH_KEY_FILE_NAME_PREFIX = "UpsiClientCuckooHashKey";

    public static final String BFV_KEY_WITH_SK_FILE_NAME_PREFIX = "UpsiClientBfvKeyWSk";

    public static final String BFV_KEY_WO_SK_FILE_NAME_PREFIX = "UpsiClientBfvKeyWoSk";

    public static final String UPSI_QUERY_FILE_NAME_PREFIX = "UpsiClientQuery";

    public static final String UPSI_RESPONSE_FILE_NAME_PREFIX = "UpsiServerResponse";

    public static final String UPSI_OPRF_MAP_FILE_NAME_PREFIX = "UpsiClientOprfMap";

    public static final String BIN_SUB_SPLIT_COUNT_NAME_PREFIX = "BinSubSplitCount";

    public static final String UPSI_QUERY_FILES_ZIP_NAME_PREFIX = "UpsiClientStep0Zip";

}
