/*
 * Translates raw return codes from two backends into NuwaErrorCode integers: proxyToNuwa for a
 * proxy's numeric codes and zkToNuwa for KeeperException.Code values. Both fall back to
 * NUWA_ERROR_VALUE, 11, for any code they do not list.
 */
package com.aliyun.alsario.nuwa.client.common;

import com.aliyun.nuwa.client.driver.KeeperException;

public class ReturnCodeUtil {

    /**
     * Proxy numbers differ from Nuwa's: proxy 3 becomes NUWA_NOAUTH_VALUE 5, not NUWA_EXIST 3, and
     * proxy 12 becomes 2; 1 and 6 through 9 fall to 11.
     */
    public static int proxyToNuwa(int rc) {
        switch (rc) {
            case 0:
                return NuwaErrorCode.NUWA_OK_VALUE;
            case 2:
                return NuwaErrorCode.NUWA_NOT_EXIST_VALUE;
            case 3:
                return NuwaErrorCode.NUWA_NOAUTH_VALUE;
            case 4:
                return NuwaErrorCode.NUWA_NOPERMISSION_VALUE;
            case 5:
                return NuwaErrorCode.NUWA_CONNECTION_LOST_VALUE;
            case 10:
                return NuwaErrorCode.NUWA_INVALID_SESSION_VALUE;
            case 11:
                return NuwaErrorCode.NUWA_INVALID_CLUSTER_VALUE;
            case 12:
                return NuwaErrorCode.NUWA_INVALID_PATH_VALUE;
            default:
                return NuwaErrorCode.NUWA_ERROR_VALUE;
        }
    }

    public static int zkToNuwa(int rc) {
        // The int is first turned into a KeeperException.Code so the switch can match by name;
        // NODEEXISTS, for example, returns 3, and SESSIONMOVED gives 11 just as the default does.
        KeeperException.Code code = KeeperException.Code.get(rc);
        switch (code) {
            case OK:
                return NuwaErrorCode.NUWA_OK_VALUE;
            case NONODE:
                return NuwaErrorCode.NUWA_NOT_EXIST_VALUE;
            case NODEEXISTS:
                return NuwaErrorCode.NUWA_EXIST_VALUE;
            case SETDATAFOREPHEMERALS:
                return NuwaErrorCode.NUWA_NOAUTH_VALUE;
            case INVALIDCAPABILITY:
                return NuwaErrorCode.NUWA_NOPERMISSION_VALUE;
            case OPERATIONTIMEOUT:
                return NuwaErrorCode.NUWA_TIMEDOUT_VALUE;
            case CONNECTIONLOSS:
                return NuwaErrorCode.NUWA_CONNECTION_LOST_VALUE;
            case SESSIONMOVED:
                return NuwaErrorCode.NUWA_ERROR_VALUE;
            default:
                return NuwaErrorCode.NUWA_ERROR_VALUE;
        }
    }
}
