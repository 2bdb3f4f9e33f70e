/*
 * Holds one output column's name, plus flags for whether it is local and whether it is a mapping
 * key.
 */
package com.alibaba.dt.wuliang.common.conf;

import lombok.Data;

/**
 * @Description output column info
 */
@Data
public class OutputInfo {

    private Boolean isLocal;
    private String columnName;
    private Boolean isMappingKey;

    public OutputInfo() {
    }
}
