package com.alibaba.dt.wuliang.common.enums;

/**
 * Pairs each job instance state with a log level, a message template and a progress percentage,
 * where null means the progress is given by the caller.
 */
public enum JobLogEnum {
    /**
     * 任务开始
     */
    START(JobInstanceState.INITED, "INFO", "任务启动运行。", 0),


    /**
     * 任务运行中
     */
    RUNNING(JobInstanceState.RUNNING, "INFO", "任务中运行...", null),
    /**
     * 任务运行成功
     */
    SUCCEEDED(JobInstanceState.SUCCEEDED, "INFO", "任务运行成功！", 100),
    /**
     * 任务运行失败
     */
    FAILED(JobInstanceState.FAILED, "ERROR", "任务运行失败！", 100),
    FAILED_FOR(JobInstanceState.FAILED, "ERROR", "任务运行失败！(%s)", 100),
    /**
     * 任务被终止
     */
    KILLED(JobInstanceState.KILLED, "WARN", "任务被终止！", 100),
    /**
     * 任务超时
     */
    TIMEOUT(JobInstanceState.TIMEOUT, "ERROR", "任务超时！", 100);


    /**
     * 状态
     */
    private JobInstanceState state;

    /**
     * 日志等级
     */
    private String level;

    /**
     * 信息
     */
    private String msg;

    /**
     * 进度
     */
    private Integer progress;

    private final String template;

    public JobInstanceState getState() {
        return state;
    }

    public void setState(JobInstanceState state) {
        this.state = state;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    JobLogEnum(JobInstanceState state, String level, String msg, Integer progress) {
        this.state = state;
        this.level = level;
        this.msg = msg;
        this.template = msg;
        this.progress = progress;
    }

    /**
     * 可自定义日志、进度
     *
     * @param jobLogEnum JobLogEnum
     * @param params     自定义模板参数
     * @return JobLogEnum
     */
    public static JobLogEnum build(JobLogEnum jobLogEnum, Integer progress, Object... params) {
        // Enum constants are shared singletons, so these setters change the constant for every
        // later caller; the message is always formatted from the declared template.
        jobLogEnum.setProgress(progress);
        String msg = String.format(jobLogEnum.template, params);
        jobLogEnum.setMsg(msg);
        return jobLogEnum;
    }

    /**
     * 可自定义日志、进度
     *
     * @param jobLogStateEnum JobInstanceState
     * @param params          自定义模板参数
     * @return JobLogEnum
     */
    public static JobLogEnum build(JobInstanceState jobLogStateEnum, Integer progress, Object... params) {
        JobLogEnum jobLogEnum = null;
        for (JobLogEnum cur : values()) {
            // The first constant in declaration order wins, so a FAILED state resolves to FAILED
            // and never to FAILED_FOR.
            if (cur.getState().equals(jobLogStateEnum)) {
                jobLogEnum = cur;
                break;
            }
        }
        // Only a failure state gets a message; with a reason both FAILED and FAILED_FOR use the
        // "(%s)" template, so failing with reason "io" gives "任务运行失败！(io)", and without one
        // the plain FAILED message. A state with no matching constant leaves jobLogEnum null and
        // this check is skipped.
        if (params != null && (FAILED.equals(jobLogEnum) || FAILED_FOR.equals(jobLogEnum))) {
            String msg = String.format(params.length == 0 ? FAILED.template : FAILED_FOR.template, params);
            jobLogEnum.setMsg(msg);
        }
        // Progress is only overridden while running; START stays at 0 and the end states stay at
        // 100 unless changed elsewhere.
        if (RUNNING.equals(jobLogEnum)) {
            jobLogEnum.setProgress(progress);
        }
        return jobLogEnum;
    }
}
