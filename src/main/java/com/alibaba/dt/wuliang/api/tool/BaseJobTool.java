/*
 * Declares job-level helpers for listing events, fetching job info and reporting instance
 * progress. Only listJobEvents declares WuliangException.
 */
package com.alibaba.dt.wuliang.api.tool;

import com.alibaba.dt.wuliang.api.dto.event.Event;
import com.alibaba.dt.wuliang.api.dto.job.SdfJobDto;
import com.alibaba.dt.wuliang.api.dto.system.JobInstanceProgress;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.util.List;

/**
 * 作业相关接口
 * 提供给接口或者SDK调用
 */
public interface BaseJobTool {

    List<Event> listJobEvents(String engine, String key) throws WuliangException;

    /**
     * The user id is a String while the job and project ids are Long.
     */
    SdfJobDto getJobInfo(Long jobId, Long projectId, String userId);

    /**
     * Progress for many instances goes in one call, scoped by project name rather than id.
     */
    boolean reportInstanceProgress(List<JobInstanceProgress> progressList, String projectName);
}
