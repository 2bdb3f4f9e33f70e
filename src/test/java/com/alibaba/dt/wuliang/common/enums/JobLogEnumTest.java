package com.alibaba.dt.wuliang.common.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The log entry built for a job instance state.
 */
public class JobLogEnumTest {

    @Test
    public void aFailureGetsItsReasonOrThePlainMessage() {
        assertEquals("任务运行失败！(io)", JobLogEnum.build(JobInstanceState.FAILED, 100, "io").getMsg());
        assertEquals("任务运行失败！", JobLogEnum.build(JobInstanceState.FAILED, 100).getMsg());
    }
}
