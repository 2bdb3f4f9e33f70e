package com.alibaba.dt.wuliang.common.entity.transport.hook;

/**
 * @Description: 结果下载Hook
 */
public interface PreDownloadHook {

    /**
     *  处理原任务执行结果的返回
     * @param origin 原始结果
     */
    String handler(Object origin);

}
