/*
 * Holds static values shared across the program: crypto library and curve names, security and
 * sizing parameters, charset settings, file marker names, delimiters, configuration keys and
 * package prefixes. The final primitive and String fields are compile-time constants that Java
 * inlines into the classes that read them, so changing one means recompiling those users. Several
 * fields are plain static and not final. These are read at run time and can be reassigned, and any
 * new value is shared by every user of the class.
 */
package com.alibaba.dt.wuliang.common;

import com.alibaba.dt.wuliang.common.enums.TransportType;

import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Constants {

    /**
     * These upper-case identifiers differ from the lower-case curve names below, so an exact
     * equals check must match the case.
     */
    public static final String LIB_MCL = "MCL";
    public static final String LIB_BOUNCY_CASTLE = "BOUNCYCASTLE";
    public static final String LIB_SODIUM = "SODIUM";
    public static final String LIB_OPENSSL = "OPENSSL"; // 底层使用openssl实现

    // 椭圆曲线相关
    public static final String SEC_P256_K1_NAME = "secp256k1";
    public static final String SEC_P256_R1_NAME = "secp256r1";
    public static final String CURVE_25519_NAME = "curve25519";
    public static final String X25519_NAME = "x25519";
    public static final String EDWARDS_25519_NAME = "edwards25519";
    public static final String SM2_P256_V1_NAME = "sm2p256v1";

    /**
     * Not final, so code can switch it at run time.
     */
    public static boolean COUNT_IO = true;

    public static final String OFFICE_USER_ID = "alibaba-data-trust";

    public static final String DB_KEY_ENC_PREFIX = "enc_";

    /**
     * Not final, so the end marker can be replaced at run time.
     */
    public static String SOCKET_END_STR = "OK";

    public static final int NETWORK_RETRY_MILLISECOND = 10;

    /**
     * HALF_UP rounds ties away from zero: 2.5 becomes 3 and -2.5 becomes -3.
     */
    public static final RoundingMode DEFAULT_BIG_DECIMAL_ROUNDING_MODE = RoundingMode.HALF_UP;
    public static final int DEFAULT_BIG_DECIMAL_PRECISION = 20;

    public static final int UNIT_BIT_LENGTH = 256;

    /**
     * Evaluated at compile time: 256 / 8 = 32. Integer division drops any remainder, so a bit
     * length of 260 would also give 32.
     */
    public static final int UNIT_BYTE_LENGTH = UNIT_BIT_LENGTH / 8;

    /**
     * The name and the Charset object must name the same encoding.
     */
    public static final String DEFAULT_CHARSET_NAME = "UTF-8";
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final int COMPUTATIONAL_SECURITY_PARAMETER = 128;
    public static final Integer STATISTICAL_SECURITY_PARAMETER = 40;

    public static final int DEFAULT_HASH_NUM = 2;

    /**
     * This is the standard JCA digest name. Its 256-bit output is 32 bytes, which equals
     * UNIT_BYTE_LENGTH.
     */
    public static final String HASH_FUNCTION_NAME = "SHA-256";
    public static final int BLOCK_BIT_LENGTH = 128;

    /**
     * The standard JCA name of a SecureRandom algorithm.
     */
    public static final String SHA1PRNG = "SHA1PRNG";

    // 公共参数文件名
    public static final String FINITE_FIELD_GROUP_PARAMS_FILE_NAME = "FINITE_FIELD_DLP_PARAMS.txt";
    public static final String RIVEST_SHAMIR_ADLEMAN_GROUP_PARAMS_FILE_NAME = "RIVEST_SHAMIR_ADLEMAN_GROUP_PARAMS.txt";

    public static final String EXTERNAL_CLUSTER_MODE = "External";

    public static final String EXECUTE_PROP_PREFIX = "engine.";

    public static final String DEFAULT_COMMENT = "阿里巴巴-DT-安全多方计算-临时表";

    public static final String COLUMN_SPLITTER = ",";
    public static final String LINE_SPLITTER = "\n";

    // 用于存储行数据的分隔符
    public static final String LINE_SEPARATOR = "%%";

    /**
     * The enum value is referenced directly, so this field is not inlined like the String and int
     * constants.
     */
    public static final TransportType DEFAULT_TRANSPORT_TYPE = TransportType.OSS;

    public static final String DEFAULT_OSS_ENDPOINT = "oss-cn-beijing.aliyuncs.com";

    /**
     * Boxed Integer; compare it with equals, because 200 lies outside the range of small Integer
     * values that autoboxing caches.
     */
    public static final Integer HTTP_SUCCESS_CODE = 200;
    /**
     * 16 bytes is 128 bits, the same as BLOCK_BIT_LENGTH / 8.
     */
    public static final int KEY_BYTE_LENGTH = 16;

    /**
     * Holds the same value as DEFAULT_BIG_DECIMAL_ROUNDING_MODE but is a separate field, so
     * changing one leaves the other as it is.
     */
    public static final RoundingMode BIG_DECIMAL_ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Each hex literal equals the power of two in its name: 0x1000000 = 16777216 = 2^24. Each step
     * down divides by 4, ending at 0x100 = 256.
     */
    public static final int BASE_2_TO_THE_POWER_OF_24 = 0x1000000;
    public static final int BASE_2_TO_THE_POWER_OF_22 = 0x400000;
    public static final int BASE_2_TO_THE_POWER_OF_20 = 0x100000;
    public static final int BASE_2_TO_THE_POWER_OF_18 = 0x40000;
    public static final int BASE_2_TO_THE_POWER_OF_16 = 0x10000;
    public static final int BASE_2_TO_THE_POWER_OF_14 = 0x4000;
    public static final int BASE_2_TO_THE_POWER_OF_12 = 0x1000;
    public static final int BASE_2_TO_THE_POWER_OF_10 = 0x400;
    public static final int BASE_2_TO_THE_POWER_OF_8 = 0x100;

    public static final String CENTER_LINE = "-";

    public static final String MAPPING_ATTR_NAME = "mapping_id";

    public static final String PID_MAPPING_ATTR_NAME = "pid_mapping_id";

    public static final String SHUFFLE_MARK_ID = "shuffle_id";

    public static final String ROW_NUM_INDEX_INDEX = "smpc_index_uid";


    // package util
    public static final String PACKAGE_PATH_SPLITER = ".";
    /**
     * Joined as package, dot, name and suffix, a name Foo gives
     * com.alibaba.dt.wuliang.core.spec.FooSpec.
     */
    public static final String SPEC_UTIL_PACKAGE = "com.alibaba.dt.wuliang.core.spec";
    public static final String SPEC_UTIL_SUFFIX = "Spec";

    /**
     * The same joining with a name Foo gives
     * com.alibaba.dt.wuliang.protocol.task.subtask.FooSubTask.
     */
    public static final String SUB_TASK_PACKAGE = "com.alibaba.dt.wuliang.protocol.task.subtask";
    public static final String SUB_TASK_SUFFIX = "SubTask";

    // fl param
    public static final String FL_PREDICT_JOB_KEY = "fl_predict_job_config";
    public static final String FL_TRAIN_JOB_KEY = "fl_train_job_config";
    public static final String FL_TEST_JOB_KEY = "fl_test_job_config";
    public static final String FL_ANALYSIS_JOB_KEY = "fl_analysis_job_config";


    // 隐私集合交集任务
    public static final String PSI_JOB_DTO_KEY = "psi_job_dto";

    public static final String ALPHA = "alpha";
    public static final String BETA = "beta";

    public static final String ENC_COL_NAME = "-1";

    /**
     * 1024 * 1024 * 3 = 3145728 bytes. The field is a mutable int, unlike the final Integer
     * BUFFER_BYTE_SIZE below.
     */
    public static int BUFFER_SIZE = 1024 * 1024 * 3;

    // 函数计算集群的服务端口
    public static int K8S_FUNCTION_SERVICE_PORT = 31900;

    // 空值文本指代
    public static String DEFAULT_NULL_VALUE = "\\N";

    // 文件相关
    public static final String PATH_SPLITTER = "/";

    /**
     * These three marker names are mutable. The first two use underscores while TRANSFER-SUCCESS
     * uses a hyphen, so they are not built from a common pattern.
     */
    public static String SUCCESS_FILE = "_SUCCESS";

    public static String LOCAL_SUCCESS_FILE = "LOCAL_SUCCESS";

    public static String TRANSFER_SUCCESS_FILE = "TRANSFER-SUCCESS";

    public static final Integer SMALL_BUFFER_BYTE_SIZE = 1024;

    /**
     * 1024 * 1024 * 5 = 5242880 bytes, larger than the 3145728 of BUFFER_SIZE.
     */
    public static final Integer BUFFER_BYTE_SIZE = 1024 * 1024 * 5;

    // 临时文件存储必须上传项目前置路径
    public static final String INIT_PATH = "init";

    public static final Integer HASH_SPLIT_OUT_PUT_MAX_COUNT = 100;

    public static final Integer MAX_HASH_SPLIT = 40000;

    public static final String HASH_DIR = "hash";

    /**
     * A two-character delimiter, so splitting on it must match both characters in order.
     */
    public static final String MUL_COL_DELIMITER = "@#";


    // cross region transport constants
    public static final String DEFAULT_CROSS_REGION_TRANSPORT_PREFIX = "data-trust-cross";

    public static String NAME_FORWARD_LOGGER = "forwardLogger";

    /**
     * A mutable boxed Long, read at run time rather than inlined.
     */
    public static Long JOB_TMP_DATA_KEEY_DAYS = 1L;

}
