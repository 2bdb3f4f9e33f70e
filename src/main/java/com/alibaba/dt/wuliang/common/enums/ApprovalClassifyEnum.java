/*
 * Approval work-order classification that declares no constants, so values() is empty.
 */
package com.alibaba.dt.wuliang.common.enums;

/**
 * 工单分类
 */
public enum ApprovalClassifyEnum {
    ;

}
