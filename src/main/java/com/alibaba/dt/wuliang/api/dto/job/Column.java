/*
 * Describes one result column: the output name and description, the input column it comes from
 * with that column's description and data set role, a computation data type, an output data type
 * and an integer security setting. It is a plain holder with no validation, so any field may be
 * null and each setter stores its value as given. equals and hashCode compare and fold all eight
 * fields. Column extends only Object, so its canEqual is declared here rather than overridden, and
 * subclasses can narrow it.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import io.swagger.annotations.ApiModel;

/**
 * 结果数据列
 */
@ApiModel(value = "OutputColumn", description = "输出字段")
public class Column {
    /**
     * 结果数据列名称 {Key:String}
     */
    private String outputColumnName;
    /**
     * 结果数据描述 {Key:String}
     */
    private String outputColumnDesc;
    /**
     * 输入数据所属数据集 {Key:Integer}
     */
    private Integer dataSetRole;
    /**
     * 输入数据列名称
     */
    private String inputColumnName;
    /**
     * 输入数据列描述
     */
    private String inputColumnDesc;
    /**
     * 数据计算类型
     */
    private String dataType;
    /**
     * 结果输出数据类型
     */
    private String transDataType;

    /**
     * 安全配置
     */
    private Integer securitySetting;

    public String getOutputColumnName() {
        return outputColumnName;
    }

    public String getOutputColumnDesc() {
        return outputColumnDesc;
    }

    /**
     * The role is an Integer, so a caller that unboxes it to int gets a NullPointerException when
     * it was never set.
     */
    public Integer getDataSetRole() {
        return dataSetRole;
    }

    public String getInputColumnName() {
        return inputColumnName;
    }

    public String getInputColumnDesc() {
        return inputColumnDesc;
    }

    public String getDataType() {
        return dataType;
    }

    public String getTransDataType() {
        return transDataType;
    }

    /**
     * Same unboxing caveat as dataSetRole: a security setting that was never set comes back as
     * null.
     */
    public Integer getSecuritySetting() {
        return securitySetting;
    }

    /**
     * No trimming or checks happen here; an empty or null name is kept and still takes part in
     * equals and hashCode.
     */
    public void setOutputColumnName(final String outputColumnName) {
        this.outputColumnName = outputColumnName;
    }

    public void setOutputColumnDesc(final String outputColumnDesc) {
        this.outputColumnDesc = outputColumnDesc;
    }

    public void setDataSetRole(final Integer dataSetRole) {
        this.dataSetRole = dataSetRole;
    }

    public void setInputColumnName(final String inputColumnName) {
        this.inputColumnName = inputColumnName;
    }

    public void setInputColumnDesc(final String inputColumnDesc) {
        this.inputColumnDesc = inputColumnDesc;
    }

    public void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    public void setTransDataType(final String transDataType) {
        this.transDataType = transDataType;
    }

    public void setSecuritySetting(final Integer securitySetting) {
        this.securitySetting = securitySetting;
    }

    /**
     * Compares all eight fields null-safely in declaration order and returns false at the first
     * difference; the Integer fields use Integer.equals, so equal values held in separate Integer
     * objects still match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Column)) {
            return false;
        }
        Column other = (Column) o;
        // If a subclass overrides canEqual to reject plain Column instances, this check makes
        // equality false from both sides.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$outputColumnName = getOutputColumnName();
        Object other$outputColumnName = other.getOutputColumnName();
        if (this$outputColumnName == null ? other$outputColumnName != null : !this$outputColumnName.equals(other$outputColumnName)) {
            return false;
        }
        Object this$outputColumnDesc = getOutputColumnDesc();
        Object other$outputColumnDesc = other.getOutputColumnDesc();
        if (this$outputColumnDesc == null ? other$outputColumnDesc != null : !this$outputColumnDesc.equals(other$outputColumnDesc)) {
            return false;
        }
        Object this$dataSetRole = getDataSetRole();
        Object other$dataSetRole = other.getDataSetRole();
        if (this$dataSetRole == null ? other$dataSetRole != null : !this$dataSetRole.equals(other$dataSetRole)) {
            return false;
        }
        Object this$inputColumnName = getInputColumnName();
        Object other$inputColumnName = other.getInputColumnName();
        if (this$inputColumnName == null ? other$inputColumnName != null : !this$inputColumnName.equals(other$inputColumnName)) {
            return false;
        }
        Object this$inputColumnDesc = getInputColumnDesc();
        Object other$inputColumnDesc = other.getInputColumnDesc();
        if (this$inputColumnDesc == null ? other$inputColumnDesc != null : !this$inputColumnDesc.equals(other$inputColumnDesc)) {
            return false;
        }
        Object this$dataType = getDataType();
        Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) {
            return false;
        }
        Object this$transDataType = getTransDataType();
        Object other$transDataType = other.getTransDataType();
        if (this$transDataType == null ? other$transDataType != null : !this$transDataType.equals(other$transDataType)) {
            return false;
        }
        Object this$securitySetting = getSecuritySetting();
        Object other$securitySetting = other.getSecuritySetting();
        return this$securitySetting == null ? other$securitySetting == null : this$securitySetting.equals(other$securitySetting);
    }

    protected boolean canEqual(final Object other) {
        return other instanceof Column;
    }

    @Override
    public int hashCode() {
        // Same 59/43 fold over eight fields: with only outputColumnName set to "a" (String hash
        // 97) the first step gives 1*59+97 = 156, and each later null field multiplies by 59 and
        // adds 43, wrapping under int overflow.
        int PRIME = 59;
        int result = 1;
        Object $outputColumnName = getOutputColumnName();
        result = result * PRIME + ($outputColumnName == null ? 43 : $outputColumnName.hashCode());
        Object $outputColumnDesc = getOutputColumnDesc();
        result = result * PRIME + ($outputColumnDesc == null ? 43 : $outputColumnDesc.hashCode());
        Object $dataSetRole = getDataSetRole();
        result = result * PRIME + ($dataSetRole == null ? 43 : $dataSetRole.hashCode());
        Object $inputColumnName = getInputColumnName();
        result = result * PRIME + ($inputColumnName == null ? 43 : $inputColumnName.hashCode());
        Object $inputColumnDesc = getInputColumnDesc();
        result = result * PRIME + ($inputColumnDesc == null ? 43 : $inputColumnDesc.hashCode());
        Object $dataType = getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        Object $transDataType = getTransDataType();
        result = result * PRIME + ($transDataType == null ? 43 : $transDataType.hashCode());
        Object $securitySetting = getSecuritySetting();
        result = result * PRIME + ($securitySetting == null ? 43 : $securitySetting.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, so an unset column shows every field as null rather
        // than being left out.
        return "Column(outputColumnName=" + getOutputColumnName() + ", outputColumnDesc=" + getOutputColumnDesc() + ", dataSetRole=" + getDataSetRole() + ", inputColumnName=" + getInputColumnName() + ", inputColumnDesc=" + getInputColumnDesc() + ", dataType=" + getDataType() + ", transDataType=" + getTransDataType() + ", securitySetting=" + getSecuritySetting() + ")";
    }
}
