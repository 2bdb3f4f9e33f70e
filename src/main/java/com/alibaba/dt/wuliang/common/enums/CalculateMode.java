/*
 * Ways a computation can be carried out; the constants carry no extra data.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CalculateMode {

    MAPREDUCE, UDF, UDAF, CONFIG, LOCAL

}
