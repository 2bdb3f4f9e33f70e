// Stand-in for the middleware logger's LoggerFactory (com.taobao.middleware.logger): hands out
// Loggers that write through slf4j.
package com.taobao.middleware.logger;

public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
