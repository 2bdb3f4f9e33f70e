/*
 * Defines each job type as a numeric code tied to a job classification and a job mode, plus a flag
 * marking online serving. Static lookups resolve a code to one type, a classification code to all
 * matching types, or a classification and mode pair to one type; each scans the constants in
 * declaration order. The setters change the shared constants that those lookups read.
 */
package com.alibaba.dt.wuliang.common.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务类型定义
 *
 */
public enum JobType {

    TRUST_DA_MPC_PSI(1, JobClassifyEnum.TRUST_DA_PSI, JobModeEnum.MPC),
    TRUST_ML_FL_TRAINING(7, JobClassifyEnum.TRUST_ML_TRAINING, JobModeEnum.FL),
    TRUST_ML_FL_PREDICTION(8, JobClassifyEnum.TRUST_ML_PREDICTION, JobModeEnum.FL),
    TRUST_SANDBOX_PRIVATE_ID(10, JobClassifyEnum.PRIVATE_ID_ENC_DATA, JobModeEnum.SANDBOX),
    TRUST_DA_MPC_PSI_PRE_CACHE(15, JobClassifyEnum.TRUST_DA_PSI_PRE_CACHE, JobModeEnum.MPC),
    TRUST_DA_MPC_SQL(16, JobClassifyEnum.TRUST_DA_MPC_SQL, JobModeEnum.MPC),
    TRUST_DA_MPC_PRIVATE_ID(17, JobClassifyEnum.TRUST_DA_PRIVATE_ID, JobModeEnum.MPC),

    TRUST_DA_MPC_UNBALANCE_PSI(18, JobClassifyEnum.TRUST_DA_UNBALANCE_PSI,JobModeEnum.MPC),

    TRUST_DA_MPC_ID2PARTNER_ENCID(19, JobClassifyEnum.TRUST_DA_ID2PARTNER_ENCID,JobModeEnum.MPC),
    TRUST_ML_FL_TEST(20, JobClassifyEnum.TRUST_ML_TEST, JobModeEnum.FL),
    TRUST_ML_FL_ANALYSIS(21, JobClassifyEnum.TRUST_ML_ANALYSIS, JobModeEnum.FL),
    /**
     * The only constant built with the four-argument constructor, so the only one whose online
     * flag is true.
     */
    TRUST_ML_FL_PREDICTION_ONLINE(100, JobClassifyEnum.TRUST_ML_PREDICTION, JobModeEnum.FL, true),

    ;


    /**
     * 类型
     */
    private Integer type;

    /**
     * 任务分类
     */
    private JobClassifyEnum jobClassify;


    /**
     * JobType meta 模型
     */
    private JobModeEnum jobMode;

    private Boolean isOnlineService;

    JobType(Integer type, JobClassifyEnum jobClassify, JobModeEnum jobMode) {
        this.type = type;
        this.jobClassify = jobClassify;
        this.jobMode = jobMode;
        // Three-argument constants default to not being an online service, so isOnlineService
        // never returns null for them.
        this.isOnlineService = false;
    }

    JobType(Integer type, JobClassifyEnum jobClassify, JobModeEnum jobMode, Boolean isOnlineService) {
        this.type = type;
        this.jobClassify = jobClassify;
        this.jobMode = jobMode;
        this.isOnlineService = isOnlineService;
    }

    public JobModeEnum getJobMode() {
        return jobMode;
    }

    public void setJobMode(JobModeEnum jobMode) {
        this.jobMode = jobMode;
    }


    /**
     * 通过类型编码获得对应的任务类型
     *
     * @param type 类型编码
     * @return 任务类型
     */
    public static JobType getByType(Integer type) {
        for (JobType jobType : JobType.values()) {
            if (jobType.getType().equals(type)) {
                return jobType;
            }
        }
        // Null for an unknown code, for example 2.
        return null;
    }

    /**
     * 通过任务分类获得任务类型
     *
     * @param type 任务分类
     * @return 任务类型
     */
    public static List<JobType> getByJobClassifyType(Integer type) {
        // Collects every type whose classification code equals the argument, in declaration order;
        // an unknown code yields an empty list rather than null.
        List<JobType> list = new ArrayList<>();
        for (JobType jobType : JobType.values()) {
            if (jobType.getJobClassify().getType().equals(type)) {
                list.add(jobType);
            }
        }
        return list;
    }

    /**
     * First match in declaration order wins, so the prediction classification with FL mode returns
     * TRUST_ML_FL_PREDICTION (8), never the online type (100) that shares both.
     */
    public static JobType getByType(JobClassifyEnum classifyEnum, JobModeEnum modeEnum) {
        for (JobType jobType : JobType.values()) {
            if (jobType.getJobClassify().equals(classifyEnum) && jobType.getJobMode().equals(modeEnum)) {
                return jobType;
            }
        }
        return null;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public JobClassifyEnum getJobClassify() {
        return jobClassify;
    }

    public void setJobClassify(JobClassifyEnum jobClassify) {
        this.jobClassify = jobClassify;
    }

    /**
     * Delegates to the classification's name, so the two prediction types report the same name.
     */
    public String getName() {
        return this.jobClassify.getName();
    }

    public Boolean isOnlineService() {
        return isOnlineService;
    }
}
