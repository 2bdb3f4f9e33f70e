/*
 * Rejects tenant names of invalid length with ParameterInvalidException.
 */
package com.aliyun.alsario.nuwa.common.util;

import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

public class ValidUtil {
    private static final int MAX_TENANT_NAME_LENGTH = 80;
    public static void validTenantName(String tenantName) throws ParameterInvalidException {
        // An empty name or one over 80 characters is rejected, while exactly 80 passes. A null
        // name gets past the equals check and throws NullPointerException.
        if("".equals(tenantName) || tenantName.length() > MAX_TENANT_NAME_LENGTH) {
            throw new ParameterInvalidException("tenant size not valid:"+ tenantName);
        }
    }
}
