/*
 * Holds an export job's data source type and write type, each as a numeric code with a display
 * name.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;

@Data
public class DataExportDto extends BaseDto {
    // 数据源类型
    private Integer dataSourceType;
    private String dataSourceTypeAlias;
    // 写入方式
    private Integer writeType;
    private String writeTypeName;
}
