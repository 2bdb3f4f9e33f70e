/*
 * Lists two event kinds, instance execution and approval, tagged with codes 0 and 1.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum EventType {
    EXEC_INSTANCE(0),
    APPROVAL(1);

    private Integer type;

    EventType(Integer type){
        this.type = type;
    }
}
