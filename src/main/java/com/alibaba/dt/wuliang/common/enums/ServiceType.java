package com.alibaba.dt.wuliang.common.enums;

/**
 * @description 服务类型  批量、在线
 */
public enum ServiceType {

    /**
     * Batch or online service.
     */
    BATCH,
    ONLINE
}
