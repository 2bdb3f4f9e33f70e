/*
 * An event record: its id, its EventType and its creation time as a Long.
 */
package com.alibaba.dt.wuliang.api.dto.event;

import com.alibaba.dt.wuliang.common.enums.EventType;

import lombok.Data;

/**
 * 事件
 */
@Data
public class Event {
    private Long id;
    private EventType eventType;
    private Long gmtCreate;
}
