/*
 * Holds fixed English warning texts for ending a task early when the input is empty or a partition
 * is missing, and for transfer progress and transport errors.
 */
package com.alibaba.dt.wuliang.common;

public class WarnCode {

    // 输入表或分区记录条数为0
    public static final String RECORD_COUNT_ZERO_MSG = "input table or partition has no record , task end";
    // 指定的分区不存在
    public static final String SPEC_NOT_EXIST = "spec partition not exists,task end.";

    /**
     * 数据传输中
     */
    public static final String DATA_TRANSFER = "data is being transferred.";

    /**
     * 传输层服务异常告警
     */
    public static final String TRANSPORT_SERVICE_ERROR = "transport service error.";
}
