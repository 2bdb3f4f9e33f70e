/*
 * Loads a sub-task configuration: it checks through the given FsTool that the file exists, reads
 * the file as text, logs it and passes it to ConfigBuilderTool.build.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.task.SubTaskInitConfig;
import com.alibaba.dt.wuliang.common.tool.ConfigBuilderTool;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WuliangConfigUtils {

    private static final Logger LOG = LoggerFactory.getLogger(WuliangConfigUtils.class);

    public static SubTaskInitConfig buildConfig(FsTool fsTool, String configPath) throws WuliangException{

        // The short-circuit keeps a null fsTool from being dereferenced; a null tool and a missing
        // file both fail with a WuliangException before any read.
        if(fsTool == null || !fsTool.fileExist(configPath)) {
            LOG.error("Config file {} not exist or fs tool not init!", configPath);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "配置文件" + configPath + "不存在");
        }
        // 读取配置文件内容
        String context = fsTool.readToString(configPath);
        LOG.info("Config context: {}", context);
        SubTaskInitConfig subTaskInitConfig = ConfigBuilderTool.build(context);

        return subTaskInitConfig;
    }
}
