/*
 * Carries the settings for one feature-data processing step: which dataset and owner it applies
 * to, its feature columns, the processing and analysis types, raw and processed values, binning
 * settings, a free-form parameter string and the columns used for VIF. Lombok @Data generates
 * getters, equals, hashCode and toString over all fifteen fields. The setters written below
 * replace the ones Lombok would generate, since Lombok skips any setter it finds already declared.
 */
package com.alibaba.dt.wuliang.common.conf;

import java.util.List;

import lombok.Data;

/**
 * 特征数据处理配置信息
 */
@Data
public class FlDataProcessConfig {

    /**
     * 数据集 ID
     * */
    private Long dataSetId;

    /**
     * 数据集名称
     * */
    private String dataSetName;

    /**
     * 数据集所属方名字
     * */
    private String dataOwnerName;

    /**
     * 数据集所属方ID
     * */
    private Long dataOwnerId;

    /**
     * 数据集作用
     * */
    private Integer dataSetUsage;

    /**
     * 特征列列表
     * */
    private List<FlFeatureColumnProperties> field;

    /**
     * Each setter assigns its argument directly, with no null or range check, so callers must
     * validate values themselves.
     */
    public void setDataSetId(Long dataSetId) {
        this.dataSetId = dataSetId;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public void setDataOwnerName(String dataOwnerName) {
        this.dataOwnerName = dataOwnerName;
    }

    public void setDataOwnerId(Long dataOwnerId) {
        this.dataOwnerId = dataOwnerId;
    }

    public void setDataSetUsage(Integer dataSetUsage) {
        this.dataSetUsage = dataSetUsage;
    }

    /**
     * The list reference is stored as passed, not copied, so later changes the caller makes to
     * that list show through this object.
     */
    public void setField(List<FlFeatureColumnProperties> field) {
        this.field = field;
    }

    /**
     * processType and the fields after it are declared below these setters; Java allows a method
     * to use a field declared later in the class.
     */
    public void setProcessType(Integer processType) {
        this.processType = processType;
    }

    public void setAnalysisTypes(List<Integer> analysisTypes) {
        this.analysisTypes = analysisTypes;
    }

    public void setRawValues(List<String> rawValues) {
        this.rawValues = rawValues;
    }

    public void setProcessedValue(String processedValue) {
        this.processedValue = processedValue;
    }

    public void setBinningType(Integer binningType) {
        this.binningType = binningType;
    }

    public void setBinningCount(Integer binningCount) {
        this.binningCount = binningCount;
    }

    public void setBinningInterval(String binningInterval) {
        this.binningInterval = binningInterval;
    }

    public void setProcessParam(String processParam) {
        this.processParam = processParam;
    }

    /**
     * Like setField, this keeps the caller's list itself rather than a copy.
     */
    public void setVifRelatedColumns(List<FlRelatedColumnProperties> vifRelatedColumns) {
        this.vifRelatedColumns = vifRelatedColumns;
    }

    /**
     * 数据处理类型
     * */
    private Integer processType;

    /**
     * 特征分析类型
     * */
    private List<Integer> analysisTypes;

    /**
     * 原始特征值
     * */
    private List<String> rawValues;

    /**
     * 处理后的特征值
     * */
    private String processedValue;

    /**
     * 分箱逻辑类型
     * */
    private Integer binningType;

    /**
     * 分箱数目
     * */
    private Integer binningCount;

    /**
     * 分箱间隔
     * */
    private String binningInterval;

    /**
     * 数据处理的参数
     * */
    private String processParam;

    /**
     * 相关的特征列信息，用于计算VIF指标
     * */
    private List<FlRelatedColumnProperties> vifRelatedColumns;
}
