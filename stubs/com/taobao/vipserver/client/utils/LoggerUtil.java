// Stand-in for the service-discovery client's LoggerUtil (com.taobao.vipserver.client.utils). The
// middleware logger stand-in writes through slf4j, whose backend decides whether writing is
// asynchronous, so turning on an asynchronous appender only leaves a line in the log.
package com.taobao.vipserver.client.utils;

import com.taobao.middleware.logger.Logger;

public class LoggerUtil {

    public static void activateAsync(Logger logger, int queueSize, int discardingThreshold,
                                     boolean includeCallerData, int maxFlushTime, boolean neverBlock) {
        logger.debug("asynchronous appender (queue " + queueSize + ") is left to the slf4j backend");
    }
}
