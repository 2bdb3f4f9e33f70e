/*
 * Catalog of approval kinds, each with a numeric type, a display name, an optional JobType and a
 * sort order. Most names are taken from their JobType's classify name while this enum is
 * initialized, so initializing it also initializes JobType. getByType resolves a stored type code,
 * and getByJobType resolves the approval kind linked to a job type code.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum ApprovalType {
    /**
     * 审批类型
     */
    MPC_PSI(1, JobType.TRUST_DA_MPC_PSI.getJobClassify().getName(), JobType.TRUST_DA_MPC_PSI, 100),
    /**
     * The project approvals (join, quit, delete) have no JobType, so getByJobType never returns
     * them.
     */
    PJ_JOIN(6, "项目加入", null, 1400),
    FL_TRAINING(7, JobType.TRUST_ML_FL_TRAINING.getJobClassify().getName(), JobType.TRUST_ML_FL_TRAINING, 500),
    FL_PREDICTION(8, JobType.TRUST_ML_FL_PREDICTION.getJobClassify().getName(), JobType.TRUST_ML_FL_PREDICTION, 600),
    PJ_QUIT(9, "项目退出", null, 1500),
    PJ_DELETE(10, "项目删除", null, 1600),

    PRIVATE_ID(12, JobType.TRUST_SANDBOX_PRIVATE_ID.getJobClassify().getName(), JobType.TRUST_SANDBOX_PRIVATE_ID, 1300),
    PSI_PRE_CACHE(15, JobType.TRUST_DA_MPC_PSI_PRE_CACHE.getJobClassify().getName(), JobType.TRUST_DA_MPC_PSI_PRE_CACHE, 300),
    MPC_SQL(16, JobType.TRUST_DA_MPC_SQL.getJobClassify().getName(), JobType.TRUST_DA_MPC_SQL, 400),
    MPC_PRIVATE_ID(17, JobType.TRUST_DA_MPC_PRIVATE_ID.getJobClassify().getName(), JobType.TRUST_DA_MPC_PRIVATE_ID, 200),

    /**
     * Order does not follow the type code: type 18 sorts at 101, just after MPC_PSI at 100.
     */
    MPC_UNBALANCE_PSI(18, JobType.TRUST_DA_MPC_UNBALANCE_PSI.getJobClassify().getName(), JobType.TRUST_DA_MPC_UNBALANCE_PSI, 101),
    MPC_ID2PARTNER_ENCID(19, JobType.TRUST_DA_MPC_ID2PARTNER_ENCID.getJobClassify().getName(), JobType.TRUST_DA_MPC_ID2PARTNER_ENCID, 102),
    FL_TEST(20, JobType.TRUST_ML_FL_TEST.getJobClassify().getName(), JobType.TRUST_ML_FL_TEST, 550),
    FL_ANALYSIS(21, JobType.TRUST_ML_FL_ANALYSIS.getJobClassify().getName(), JobType.TRUST_ML_FL_ANALYSIS, 610),
    FL_PREDICTION_ONLINE(100, JobType.TRUST_ML_FL_PREDICTION_ONLINE.getJobClassify().getName(), JobType.TRUST_ML_FL_PREDICTION_ONLINE, 1200)
    ;

    private Integer type;
    private String name;

    private JobType jobType;

    /**
     * Ordering weight, independent of type; e.g. PJ_DELETE (type 10) has 1600, the largest.
     */
    private Integer order;


    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    ApprovalType(Integer type, String name, JobType jobType, Integer order) {
        this.type = type;
        this.name = name;
        this.jobType = jobType;
        this.order = order;
    }

    /**
     * Linear scan by type code; returns null for an unknown or null code.
     */
    public static ApprovalType getByType(Integer type) {
        for (ApprovalType approvalType : ApprovalType.values()) {
            if (approvalType.getType().equals(type)) {
                return approvalType;
            }
        }
        return null;
    }

    /**
     * Null input returns null early; otherwise the first constant whose JobType type code equals
     * the argument wins, and constants without a JobType are skipped. E.g. passing the type of
     * TRUST_DA_MPC_SQL yields MPC_SQL.
     */
    public static ApprovalType getByJobType(Integer jobType) {
        if (jobType == null) {
            return null;
        }
        for (ApprovalType approvalType : ApprovalType.values()) {
            if (approvalType.getJobType() != null && approvalType.getJobType().getType().equals(jobType)) {
                return approvalType;
            }
        }
        return null;
    }
}
