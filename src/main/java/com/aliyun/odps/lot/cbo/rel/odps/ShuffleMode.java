package com.aliyun.odps.lot.cbo.rel.odps;

/**
 * Shuffle strategies: one default mode and three low-load modes that differ in where map output
 * lands.
 */
public enum ShuffleMode {
    DEFAULT,  //非lowloadMode下的默认模式
    NETWORK,  //LowLoad下，Map侧落盘，Reduce侧网络传输
    PARTIAL, //LowLoad下，Map侧的每个FM都落盘成partial文件，Reduce侧本地读partial文件
    PAIR_WISE //LowLoad下，Map侧的每个FM都落盘成pair-wise文件，Reduce侧选择一个FM将pair文件合并成partial文件，Reduce本地读partial文件
}
