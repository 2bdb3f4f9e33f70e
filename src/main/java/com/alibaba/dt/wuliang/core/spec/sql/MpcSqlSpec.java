/*
 * Holds MPC SQL details as a serializable BaseSpec subclass with no fields of its own.
 */
package com.alibaba.dt.wuliang.core.spec.sql;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * MPC sql详情
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class MpcSqlSpec extends BaseSpec implements Serializable {

    /**
     * Output wraps only the parent's toString, since no own state exists.
     */
    @Override
    public String toString() {
        return "MpcSqlSpec{" +
            "super=" + super.toString() +
            '}';
    }
}
