/*
 * Connection settings for a project and endpoint with an access id and key. The key is kept out of
 * toString, and equals includes the parent's fields.
 */
package com.alibaba.dt.wuliang.common.entity.ds;

import com.alibaba.dt.wuliang.common.enums.DataSourceType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 计算服务表数据源
 */
@Data
@ToString(callSuper = true, exclude = "accessKey")
@EqualsAndHashCode(callSuper = true)
public class OdpsConnection extends Connection {
    private String project;
    private String endPoint;
    private String accessId;
    private String accessKey;

    public OdpsConnection() {
        super(DataSourceType.ODPS);
    }
}
