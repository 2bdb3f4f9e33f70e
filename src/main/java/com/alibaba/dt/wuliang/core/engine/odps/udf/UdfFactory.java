/*
 * Picks an ExtendUdf for a protocol and method; both paths return null, so callers use built-in
 * encryption.
 */
package com.alibaba.dt.wuliang.core.engine.odps.udf;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;

public class UdfFactory {
    public static ExtendUdf createExtendUdf(ProtocolType protocolType, String methodName) {
        if (protocolType == null) {
            return null;
        }
        return null;
    }
}
