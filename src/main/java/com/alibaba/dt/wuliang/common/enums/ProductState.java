package com.alibaba.dt.wuliang.common.enums;

/**
 * DataTrust产品状态
 *
 */
public enum  ProductState {
    // 未购买
    UnPurchased,
    // 试用
    Trial,
    // 生效中
    Normal,
    // 过期
    Expired,
    // 欠费
    Overdue
}
