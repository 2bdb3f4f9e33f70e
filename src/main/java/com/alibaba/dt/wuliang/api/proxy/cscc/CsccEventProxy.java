/*
 * Declares the lookup of a job's events, returning a plain list with no RCode wrapper.
 */
package com.alibaba.dt.wuliang.api.proxy.cscc;

import com.alibaba.dt.wuliang.api.dto.event.Event;

import java.util.List;

/**
 * 作业事件代理
 */
public interface CsccEventProxy {

    public List<Event> list(Long jobId);
}
