/*
 * Lists the client's result codes as enum constants with numeric values 0 through 11, NUWA_OK
 * being 0; ReturnCodeUtil translates driver and proxy codes into these numbers.
 */
package com.aliyun.alsario.nuwa.client.common;

public enum NuwaErrorCode {
    NUWA_OK(0),
    NUWA_INVALID_CLUSTER(1),
    NUWA_INVALID_PATH(2),
    NUWA_EXIST(3),
    NUWA_NOT_EXIST(4),
    NUWA_NOAUTH(5),
    NUWA_NOPERMISSION(6),
    NUWA_TIMEDOUT(7),
    NUWA_CONNECTION_LOST(8),
    NUWA_INVALID_SESSION(9),
    NUWA_BAD_VERSION(10),
    NUWA_ERROR(11);

    /**
     * Plain int copies of the enum values, usable as compile-time constants in switch labels and
     * int returns; each must match its enum value, e.g. NUWA_EXIST(3) and NUWA_EXIST_VALUE = 3.
     */
    public static final int NUWA_OK_VALUE              = 0;
    public static final int NUWA_INVALID_CLUSTER_VALUE = 1;
    public static final int NUWA_INVALID_PATH_VALUE    = 2;
    public static final int NUWA_EXIST_VALUE           = 3;
    public static final int NUWA_NOT_EXIST_VALUE       = 4;
    public static final int NUWA_NOAUTH_VALUE          = 5;
    public static final int NUWA_NOPERMISSION_VALUE    = 6;
    public static final int NUWA_TIMEDOUT_VALUE        = 7;
    public static final int NUWA_CONNECTION_LOST_VALUE = 8;
    public static final int NUWA_INVALID_SESSION_VALUE = 9;
    public static final int NUWA_BAD_VERSION_VALUE     = 10;
    public static final int NUWA_ERROR_VALUE           = 11;

    private int             value;

    private NuwaErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
