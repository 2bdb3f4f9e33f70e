/*
 * Maps a SubTaskType to the class com.alibaba.dt.wuliang.protocol.task.subtask.<name>SubTask by
 * reflection. When the class cannot be loaded, it logs the error and returns null instead of
 * throwing.
 */
package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.enums.SubTaskType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use SubTaskType for get corresponding class.
 */
public class SubTaskFactory {
    public static final Logger LOG  = LoggerFactory.getLogger(SubTaskFactory.class);

    public static final Class getClass(SubTaskType subTaskType) {
        StringBuilder classPathBuilder = new StringBuilder();
        classPathBuilder.append("com.alibaba.dt.wuliang.protocol.task.subtask");
        classPathBuilder.append(".");
        classPathBuilder.append(subTaskType.getName());
        classPathBuilder.append("SubTask");
        String className = classPathBuilder.toString();

        try {
            return Class.forName(className);
        } catch (Exception e) {
            LOG.error("No class for {}", className, e);
        }

        // Null is the not-found signal, so callers must check for it; ConfigBuilderTool skips such
        // sub-tasks.
        return null;
    }
}
