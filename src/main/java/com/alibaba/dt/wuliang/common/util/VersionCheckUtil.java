/*
 * Reports an update as needed only when both versions are non-null and their strings differ,
 * without comparing order.
 */
package com.alibaba.dt.wuliang.common.util;

public class VersionCheckUtil {

    public static boolean needUpdate(String currentVersion,String nextVersion){
        if(null == currentVersion || null == nextVersion){
            return false;
        }
        if(currentVersion.equals(nextVersion)){
            return false;
        }
        return true;
    }
}
