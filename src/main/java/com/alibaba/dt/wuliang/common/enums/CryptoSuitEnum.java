/*
 * Choice between two cryptographic suites, with no attached data or lookup.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum CryptoSuitEnum {
    INLAND,
    OPT
}
