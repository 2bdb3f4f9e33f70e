/*
 * Classifies jobs by a numeric type code, a slash-separated category path and an order value, and
 * looks up a class from its code.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * Job 分类
 *
 */
public enum JobClassifyEnum {
    TRUST_DA_PSI(1, "TrustDA/PSI",100),
    TRUST_ML_TRAINING(3, "TrustML/Training",500),
    TRUST_ML_PREDICTION(4, "TrustML/Prediction",600),

    PRIVATE_ID_ENC_DATA(12, "SandBox/PrivateId",1000),
    TRUST_DA_PSI_PRE_CACHE(15, "TrustDA/PSIPreCache",300),
    TRUST_DA_MPC_SQL(16, "TrustDA/MpcSql",400),
    TRUST_DA_PRIVATE_ID(17, "TrustDA/PrivateId",200),
    TRUST_DA_UNBALANCE_PSI(18, "TrustDA/UnbalancePSI",101),
    TRUST_DA_ID2PARTNER_ENCID(19, "TrustDA/ID2PartnerEncID",102),
    TRUST_ML_TEST(20, "TrustML/ModelEvaluation",550),
    TRUST_ML_ANALYSIS(21, "TrustML/PreAnalysis",610);
    private Integer type;

    private String name;

    /**
     * Independent of the type code: TRUST_DA_UNBALANCE_PSI has type 18 but order 101, so ordering
     * by this value puts it right after TRUST_DA_PSI (100); no two constants share an order.
     */
    private Integer order;

    JobClassifyEnum(Integer type, String name, Integer order) {
        this.type = type;
        this.name = name;
        this.order = order;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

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

    /**
     * Matches with Integer.equals over values(); the codes are sparse, so getByType(2) or
     * getByType(13) returns null.
     */
    public static JobClassifyEnum getByType(Integer type) {
        for (JobClassifyEnum jobClassifyEnum : JobClassifyEnum.values()) {
            if (jobClassifyEnum.getType().equals(type)) {
                return jobClassifyEnum;
            }
        }
        return null;
    }
}
