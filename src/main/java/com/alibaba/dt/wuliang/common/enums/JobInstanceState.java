/*
 * Defines the lifecycle states of a job instance, each with a status code, the code of a coarser
 * class from JobInstanceStateClassifyEnum and a log level string. Lookups go from a status code to
 * a state, and from a class code to all states in that class or to just their status codes.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 事务实例执行状态
 *
 */
public enum JobInstanceState {
    INIT(0, JobInstanceStateClassifyEnum.WAITING.getType(), "INFO"),
    INITED(1, JobInstanceStateClassifyEnum.RUNNING.getType(), "INFO"),
    READY(2, JobInstanceStateClassifyEnum.RUNNING.getType(), "INFO"),
    RUNNING(3, JobInstanceStateClassifyEnum.RUNNING.getType(), "INFO"),
    SUCCEEDED(4, JobInstanceStateClassifyEnum.SUCCEED.getType(), "INFO"),
    FAILED(5, JobInstanceStateClassifyEnum.FAILED.getType(), "ERROR"),
    KILLING(6, JobInstanceStateClassifyEnum.FAILED.getType(), "WARN"),
    KILLED(7, JobInstanceStateClassifyEnum.FAILED.getType(), "WARN"),
    TIMEOUT(8, JobInstanceStateClassifyEnum.FAILED.getType(), "ERROR"),
    EXPIRED(9, JobInstanceStateClassifyEnum.EXPIRED.getType(), "ERROR"),
    RESCHEDULE(10, JobInstanceStateClassifyEnum.RESCHEDULE.getType(), "INFO"),
    BREAKPOINT_RESUME(11, JobInstanceStateClassifyEnum.RESCHEDULE.getType(), "INFO");

    private Integer status;
    /**
     * Holds the class's integer code, copied when this enum initialises, so a later setType on the
     * class constant is not reflected here.
     */
    private Integer statusClassify;
    /**
     * One of INFO, WARN or ERROR; e.g. FAILED and TIMEOUT use ERROR, while KILLING and KILLED use
     * WARN.
     */
    private String level;

    JobInstanceState(Integer status, Integer statusClassify, String level) {
        this.status = status;
        this.statusClassify = statusClassify;
        this.level = level;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getStatusClassify() {
        return statusClassify;
    }

    public String getLevel() {
        return this.level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public static JobInstanceState getByStatus(Integer status) {
        for (JobInstanceState instanceState : JobInstanceState.values()) {
            if (instanceState.getStatus().equals(status)) {
                return instanceState;
            }
        }
        return null;
    }

    /**
     * Returns, in declaration order, the states whose class code equals the argument: class 99
     * gives FAILED, KILLING, KILLED and TIMEOUT, and an unknown code gives an empty list.
     */
    public static List<JobInstanceState> getJobInstanceStatesByStatusClassify(Integer statusClassify) {
        List<JobInstanceState> instanceStateList = new ArrayList<>();
        for (JobInstanceState instanceState : JobInstanceState.values()) {
            if (instanceState.getStatusClassify().equals(statusClassify)) {
                instanceStateList.add(instanceState);
            }
        }
        return instanceStateList;
    }

    /**
     * Projects the same selection to status codes, e.g. class 1 yields [1, 2, 3].
     */
    public static List<Integer> getStatusesByStatusClassify(Integer statusClassify) {
        return getJobInstanceStatesByStatusClassify(statusClassify).stream()
            .map(e -> e.getStatus()).collect(Collectors.toList());
    }
}
