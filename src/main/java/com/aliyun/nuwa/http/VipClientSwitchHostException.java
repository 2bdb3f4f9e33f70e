/*
 * IOException subtype signalling that a domain could not be resolved to a host, so it passes
 * through methods that declare IOException.
 */
package com.aliyun.nuwa.http;

import java.io.IOException;

public class VipClientSwitchHostException extends IOException {
    public VipClientSwitchHostException() {
    }

    public VipClientSwitchHostException(String message) {
        super(message);
    }

    public VipClientSwitchHostException(String message, Throwable cause) {
        super(message, cause);
    }

    public VipClientSwitchHostException(Throwable cause) {
        super(cause);
    }
}
