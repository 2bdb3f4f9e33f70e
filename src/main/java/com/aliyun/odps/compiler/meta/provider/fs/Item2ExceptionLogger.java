/*
 * Turns compiler log output into failures. Any item whose severity number is at or below that of
 * ERROR is thrown as a RuntimeException carrying its message, and other items are dropped. A group
 * is checked item by item, so its first such item stops the rest.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogItemMessage;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

public class Item2ExceptionLogger implements Logger {
    @Override
    public void log(LogItem item) {

        if (item.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
            throw new RuntimeException(LogItemMessage.getMessage(item));
        }
    }

    @Override
    public void log(LogItemGroup e) {
        for (LogItem i : e.getItems()) {
            log(i);
        }
    }
}
