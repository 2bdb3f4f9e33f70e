/*
 * Lombok-generated data holder for one attribute: its name, its AttrType role, a data type string,
 * and its attached processing steps.
 */
package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.FlDataProcessEnum;

import java.util.List;

import lombok.Data;

@Data
public class AttrInfo {
    private String attrName;
    private AttrType attrType;
    private String attrDataType;
    private List<FlDataProcessEnum> flDataProcessEnums;
}
