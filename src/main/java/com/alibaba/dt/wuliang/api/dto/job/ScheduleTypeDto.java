/*
 * Pairs a schedule type code with its name.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;

/**
 * 调度类型Dto
 *
 */
@Data
public class ScheduleTypeDto {

    private Integer scheduleType;
    private String scheduleName;

    /**
     * With this constructor present, Lombok generates no no-arg constructor.
     */
    public ScheduleTypeDto(Integer type, String name) {
        this.scheduleType = type;
        this.scheduleName = name;
    }
}
