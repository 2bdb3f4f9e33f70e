/*
 * Wraps a job's Long id, with constructors for no fields or all fields.
 */
package com.alibaba.dt.wuliang.common.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 作业标识
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class JobId {
    private Long id;
}
