package com.alibaba.dt.wuliang.common.enums;

/**
 * 协议运行过程中使用的数据集合类型
 */
public enum SetType {
    INIT,
    /**
     * 值为 rowId, elemHash[elem], 值为 rowId, hash[0], hash[1],... 值为 rowId, gid[colDat]
     */
    TEMP,
    /**
     * 值为 rowId, elem。 未来可能会存在值为 rowId, elemHashes
     */
    SEND,
    /**
     * 值为 rowId, elem，当前为本地存储， 值为 rowId 为远端存储
     */
    LOCAL_FINAL,
    /**
     * 值为 rowId， 当前为远端存储
     */
    REMOTE_FINAL,
    /**
     * 临时最终集合，查表结果集
     */
    TMP_LOCAL_FINAL,
    /**
     * 输出的元数据
     */
    OUTPUT,

    /**
     * 内存里的数据暂存
     */
    MEM_BUFFER,

    PSI_ACTIVE_INTERSECTION_INDEX,

    /**
     * fl 训练时原始集合
     */
    FL_TRAINING_RAW_SET,

    /**
     * fl 训练时被合并过元数据列的集合
     */
    FL_TRAINING_PROCESSED_SET,

    /**
     * fl 对方的训练集合
     */
    FL_TRAINING_PROCESSED_OTHER_PARTY_SET,

    /**
     * 训练的部分结果集合
     */
    FL_TRAIN_PARTIAL_OUTPUT,

    /**
     * 训练的结果集合
     */
    FL_TRAIN_OUTPUT,

    /**
     * The test and predict groups mirror the training set names, each with an extra active
     * partial-output stage.
     */
    FL_TEST_RAW_SET,
    FL_TEST_PROCESSED_SET,
    FL_TEST_PROCESSED_OTHER_PARTY_SET,
    FL_TEST_ACTIVE_PARTIAL_OUTPUT,
    FL_TEST_PARTIAL_OUTPUT,
    FL_TEST_OUTPUT,

    FL_PREDICT_RAW_SET,
    FL_PREDICT_PROCESSED_SET,
    FL_PREDICT_PROCESSED_OTHER_PARTY_SET,
    FL_PREDICT_ACTIVE_PARTIAL_OUTPUT,
    FL_PREDICT_PARTIAL_OUTPUT,
    FL_PREDICT_OUTPUT,

    FL_ANALYSIS_RAW_SET,
    FL_ANALYSIS_PROCESSED_SET,
    LOCAL_FILE,
    LEFT_SET,
    RIGHT_SET,
    /**
     * Holds output from the first step of the OPRF receiver, separate from its final output.
     */
    OPRF_RECEIVER_STEP_0_OUTPUT,
    OPRF_SENDER_OUTPUT,
    OPRF_RECEIVER_OUTPUT,
    UPSI_RECEIVER_STEP_0_OUTPUT,
    UPSI_SENDER_OUTPUT,
    UPSI_RECEIVER_OUTPUT,
    BUCKET,
    BLOCK_ENC_INPUT,
    BLOCK_ENC_OUTPUT,
}
