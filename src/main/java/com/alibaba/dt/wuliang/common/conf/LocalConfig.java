/*
 * Lombok @Data bean for one local configuration entry, tagged by a LocalConfigTypeEnum. It carries
 * source, service, metadata, filter and output settings. Every field stays null until it is set.
 */
package com.alibaba.dt.wuliang.common.conf;

import com.alibaba.dt.wuliang.common.enums.LocalConfigTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class LocalConfig {

    private LocalConfigTypeEnum localConfigTypeEnum;

    private String localConfigFile;

    private String dataId;

    private String groupId;

    private String serviceName;

    private String serviceVersion;

    private String serviceGroup;

    private String methodName;

    private Long lsccMetaId;

    private String filterStr;

    private String outputName;

    /**
     * This is kept separate from lsccMetaId, so the output metadata id can differ from the input
     * one.
     */
    private Long outputLsccMetaId;
    /**
     * 输出的列
     */
    private List<String> columns;

    /**
     * 输出的类型
     */
    private List<String> columnType;

    /**
     * 输出分区
     */
    private String partitionSpec;


    private String outputDs;
    private Integer dataSetUsage;
    private Integer writeType;
    private String orderByKey;
}
