/*
 * Catalogs the cryptographic and learning protocols, each with a numeric type code, an author
 * label, a short code and a base type shared by related protocols such as "ot", "psi" or "fl".
 * Three lookups resolve a constant by type code, by enum name or by short code, each scanning in
 * declaration order and returning null on no match. Type codes group by family in blocks: OT from
 * 1, OTE at 1000, OPRF at 2000, PSI at 3000, FL training at 5000 and FL prediction at 6000.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum ProtocolType {
    IKNP_OT(1, "IshaiKilianNissimPetrankObliviousTransfer", "IknpOt", "ot"),

    NP_OT(2, "NaroPinkasObliviousTransfer", "NpOt", "ot"),

    ALSZ_OTE(1000, "Asharov-Lindell-Schneider-Zohne-OTE", "AlszOte", "ote"),

    FIPR_OPRF(2000, "Freeman-Ishai-Pinkas-Reingold", "FiprOprf", "oprf"),

    RA17_OPRF(2001, "Resende-Aranha", "Ra17Oprf", "oprf"),

    DH_PSI(3000, "DiffieHellman", "DhPsi", "psi"),
    HL_PSI(3001, "Hazay-Lindell", "HlPsi", "psi"),
    /**
     * PRTY_PSI and PRTY2_PSI share the author label, so getAuthor cannot tell them apart; use the
     * type code or short code instead.
     */
    PRTY_PSI(3002, "Pinkas-Rosulek-Trieu-Yanai", "PrtyPsi", "psi"),
    PRTY2_PSI(3003, "Pinkas-Rosulek-Trieu-Yanai", "PrtyPsi2", "psi"),
    CM_PSI(3004, "Chase-Miao-Psi", "CmPsi", "psi"),
    MOBILE_PSI(3005, "Mobile-Psi", "MobilePsi", "psi"),
    CMG21_UPSI(3006, "Cong-Moreno-Gama", "Cmg21Upsi", "psi"),

    /**
     * Grouped with the psi family by base type even though its name does not say PSI.
     */
    ID2PARTNER_ENCID(3007, "ID2Partner-EncID", "Id2PartnerEncId", "psi"),


    FL_TRAINING(5000, "Fl-Training", "FlTraining", "fl"),

    FL_TRAINING_XGBOOST_WITH_DP(5001, "FL-Training-XgBoost-With-Dp", "XGBoostWithDp", "fl"),

    FL_TRAINING_GBDT_WITH_DP(5002, "FL-Training-GBDT-With-Dp", "GBDTWithDp", "fl"),

    FL_TRAINING_LOGISTIC_REGRESSION_WITH_HE(5003, "FL-Training-Logistic-Regression-With-He", "LogisticRegressionWithHe", "fl"),

    FL_TRAINING_LINEAR_REGRESSION_WITH_HE(5004, "FL-Training-Linear-Regression-With-He", "LinearRegressionWithHe", "fl"),

    FL_TRAINING_MLP(5005, "Fl-Training-Mlp", "Mlp", "fl"),

    FL_TRAINING_LOGISTIC_REGRESSION_WITH_MPC(5006, "FL-Training-Logistic-Regression-With-Mpc",
        "LogisticRegressionWithMpc", "fl"),
    FL_TRAINING_LINEAR_REGRESSION_WITH_MPC(5007, "FL-Training-Linear-Regression-With-Mpc", "LinearRegressionWithMpc",
        "fl"),

    FL_PREDICT(6000, "Fl-Predict", "FlPredict", "fl"),
    FL_PREDICT_ONLINE(6001, "Fl-Predict-Online", "FlPredictOnline", "fl"),
    FL_TEST(6002, "Fl-Test", "FlTest", "fl"),
    FL_ANALYSIS(6003, "Fl-Analysis", "FlAnalysis", "fl"),
    TEE_UPLOAD(7000, "Tee-Upload", "TeeUpload", "tee"),
    TEE_DOWNLOAD(7001, "Tee-Download", "TeeDownload", "tee"),
    /**
     * Its base type "sandbox" matches the model name of the sandbox job mode.
     */
    DH_ENC_DATA(8000, "DhEncData", "DhEncData", "sandbox"),
    PSI_PRE_CACHE(10000, "PsiPreCache", "PsiPreCache", "psi"),
    MPC_SQL(12000, "MpcSql", "MpcSql", "sql"),
    PRIVATE_ID(14000, "PrivateId", "PrivateId", "pid"),
    PRIVATE_JOIN(15000, "PrivateJoin", "PrivateJoin", "pjc"),
    ;


    /**
     * 类型Code
     */
    private Integer type;

    /**
     * 开发团队或者作者
     */
    private String author;

    /**
     * 类型Code
     */
    private String code;

    /**
     * 基础协议类型，多个模式共享同一协议
     */
    private String baseType;
    /**
     * 模式
     */
    private String mode;

    /**
     * The second argument is stored as the author label, and the code is what getByCode matches.
     */
    ProtocolType(Integer      type, String name,
                              String code,
                              String baseType) {
        this.type = type;
        this.author = name;
        this.code = code;
        this.baseType = baseType;
    }

    /**
     * 通过类型code获得对应类型
     *
     * @param type
     * @return
     */
    public static ProtocolType getByType(Integer type) {
        for (ProtocolType protocolType : ProtocolType.values()) {
            // For example 5003 gives FL_TRAINING_LOGISTIC_REGRESSION_WITH_HE; an unlisted code
            // such as 4000 gives null.
            if (protocolType.getType().equals(type)) {
                return protocolType;
            }
        }
        return null;
    }

    /**
     * 通过枚举的name获得对应类型
     *
     * @param enumName
     * @return
     */
    public static ProtocolType getByEnumName(String enumName) {
        for (ProtocolType protocolType : ProtocolType.values()) {
            // Exact, case-sensitive match on the constant name, so "DH_PSI" matches and "dh_psi"
            // gives null.
            if (protocolType.name().equals(enumName)) {
                return protocolType;
            }
        }
        return null;
    }

    /**
     * 通过协议代号获取对应的枚举
     *
     * @param code 协议代号
     * @return 枚举对象
     */
    public static ProtocolType getByCode(String code) {
        for (ProtocolType protocolType : ProtocolType.values()) {
            // Matches the mixed-case short code, so "DhPsi" gives DH_PSI (3000); a null code gives
            // null because equals is called on the stored code.
            if (protocolType.getCode().equals(code)) {
                return protocolType;
            }
        }
        return null;
    }

    public Integer getType() {
        return type;
    }


    /**
     * @return the author
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @return the baseType
     */
    public String getBaseType() {
        return this.baseType;
    }
}
