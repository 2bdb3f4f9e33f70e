/*
 * Holds an online query request: type, user id, raw body text and data set role, with Lombok
 * accessors.
 */
package com.alibaba.dt.wuliang.api.dto.online;

import com.alibaba.dt.wuliang.common.enums.DataSetRole;
import com.alibaba.dt.wuliang.common.enums.OnLineType;

import lombok.Data;

@Data
public class BaseOnlineRequest {

    private OnLineType onLineType;

    private String userId;

    private String body;

    private DataSetRole dataSetRole;

}
