/*
 * Lists the sub-task kinds, each with a CamelCase name and a default alias. The alias is spelled
 * exactly like the constant, so it always equals what name() returns.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum SubTaskType {

    LOAD("Load", "LOAD"),

    SEND("Send", "SEND"),

    ENCRYPT_LOAD("EncryptLoad", "ENCRYPT_LOAD"),

    ENCRYPT("Encrypt", "ENCRYPT"),

    RECEIVE("Receive", "RECEIVE"),

    INTERSECTION("Intersection", "INTERSECTION"),

    CLEAN("Clean", "CLEAN"),

    JOIN("Join", "JOIN"),

    SAVE("Save", "SAVE"),

    DIFF("Diff", "DIFF"),

    UNION("Union", "UNION"),

    SHUFFLE("Shuffle", "SHUFFLE"),

    BUCKET("Bucket", "BUCKET"),

    PRIVATE_ID_INTERSECTION("PrivateIdIntersection", "PRIVATE_ID_INTERSECTION"),

    PSI_WITH_PRECACHE_INTERSECTION("PsiWithPreCacheIntersection", "PSI_WITH_PRECACHE_INTERSECTION"),

    FL_TRAIN("FlTrain", "FL_TRAIN"),

    FL_TEST("FlTest", "FL_TEST"),

    FL_PREDICT("FlPredict", "FL_PREDICT"),

    CUSTOM("Custom", "CUSTOM"),

    PSI_INTERSECT("PsiIntersect", "PSI_INTERSECT"),

    PSI_JOIN("PsiJoin", "PSI_JOIN"),

    PID("Pid", "PID"),

    LOOP("Loop", "LOOP"),

    FL_DATA_PROCESS("FlDataProcess", "FL_DATA_PROCESS"),

    FL_FEATURE_EVALUATION("FlFeatureEvaluation", "FL_FEATURE_EVALUATION"),

    OPRF("Oprf", "OPRF"),

    UPSI("Upsi", "UPSI"),

    BLOCK_ENC("BlockEnc", "BLOCK_ENC"),

    COUNT("Count", "COUNT"),

    PHE_SUM("PheSum", "PHE_SUM"),

    AVG("Avg", "AVG"),

    RANK("Rank", "RANK"),

    MAX_MIN("MaxMin", "MAX_MIN"),

    JOIN_PAYLOAD("JoinPayload", "JOIN_PAYLOAD"),

    KEY_GEN("KeyGen", "KEY_GEN"),
    ;

    SubTaskType(String name, String defaultAlias) {
        this.name = name;
        this.defaultAlias = defaultAlias;
    }

    /**
     * Holds the CamelCase form, such as "PsiWithPreCacheIntersection". It is separate from
     * Enum.name(), which gives "PSI_WITH_PRECACHE_INTERSECTION".
     */
    private String name;

    private String defaultAlias;

    /**
     * Returns the CamelCase form, for example "FlTrain" for FL_TRAIN; callers wanting "FL_TRAIN"
     * need name() or getDefaultAlias() instead.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the upper-snake alias, identical to the constant's own name.
     */
    public String getDefaultAlias() {
        return defaultAlias;
    }
}
