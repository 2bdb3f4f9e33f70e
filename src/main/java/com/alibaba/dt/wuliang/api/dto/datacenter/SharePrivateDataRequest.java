package com.alibaba.dt.wuliang.api.dto.datacenter;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Single-table form of the share request: one source table ID and the name that table gets in the
 * target project. Unlike the batch request, no field here carries an AMP annotation.
 */
@ApiModel(value = "SharePrivateDataRequest", description = "添加项目数据")
public class SharePrivateDataRequest extends CommonRequest {
    /**
     * 来源表ID
     */
    @ApiModelProperty(value = "来源表ID")
    Long sourceTableId;

    /**
     * 目标项目ID
     */
    @ApiModelProperty(value = "目标项目ID")
    Long targetProjectId;

    /**
     * 目标表名称
     */
    @ApiModelProperty(value = "目标表名称")
    String targetTableName;

    /**
     * 项目类型
     */
    @ApiModelProperty(value = "项目类型")
    Integer projectType;

    /**
     * Getter method for property <tt>sourceTableId</tt>.
     *
     * @return property value of sourceTableId
     */
    public Long getSourceTableId() {
        return sourceTableId;
    }

    /**
     * Getter method for property <tt>targetProjectId</tt>.
     *
     * @return property value of targetProjectId
     */
    public Long getTargetProjectId() {
        return targetProjectId;
    }

    /**
     * Getter method for property <tt>targetTableName</tt>.
     *
     * @return property value of targetTableName
     */
    public String getTargetTableName() {
        return targetTableName;
    }

    /**
     * Getter method for property <tt>projectType</tt>.
     *
     * @return property value of projectType
     */
    public Integer getProjectType() {
        return projectType;
    }

    /**
     * Setter method for property <tt>sourceTableId</tt>.
     *
     * @param sourceTableId value to be assigned to property sourceTableId
     */
    public void setSourceTableId(final Long sourceTableId) {
        this.sourceTableId = sourceTableId;
    }

    /**
     * Setter method for property <tt>targetProjectId</tt>.
     *
     * @param targetProjectId value to be assigned to property targetProjectId
     */
    public void setTargetProjectId(final Long targetProjectId) {
        this.targetProjectId = targetProjectId;
    }

    /**
     * Setter method for property <tt>targetTableName</tt>.
     *
     * @param targetTableName value to be assigned to property targetTableName
     */
    public void setTargetTableName(final String targetTableName) {
        this.targetTableName = targetTableName;
    }

    /**
     * Setter method for property <tt>projectType</tt>.
     *
     * @param projectType value to be assigned to property projectType
     */
    public void setProjectType(final Integer projectType) {
        this.projectType = projectType;
    }

    /**
     * Equality covers sourceTableId, targetProjectId, targetTableName and projectType only, and
     * fields of CommonRequest are not compared. Boxed Long and Integer values are compared with
     * equals, so equal values held in distinct objects match.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SharePrivateDataRequest)) {
            return false;
        }
        SharePrivateDataRequest other = (SharePrivateDataRequest) o;
        // Checking canEqual on the other side keeps equality symmetric if a subclass narrows the
        // match.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$sourceTableId = getSourceTableId();
        Object other$sourceTableId = other.getSourceTableId();
        if (this$sourceTableId == null ? other$sourceTableId != null : !this$sourceTableId.equals(other$sourceTableId)) {
            return false;
        }
        Object this$targetProjectId = getTargetProjectId();
        Object other$targetProjectId = other.getTargetProjectId();
        if (this$targetProjectId == null ? other$targetProjectId != null : !this$targetProjectId.equals(other$targetProjectId)) {
            return false;
        }
        Object this$targetTableName = getTargetTableName();
        Object other$targetTableName = other.getTargetTableName();
        // Table names are compared case-sensitively by String.equals.
        if (this$targetTableName == null ? other$targetTableName != null : !this$targetTableName.equals(other$targetTableName)) {
            return false;
        }
        Object this$projectType = getProjectType();
        Object other$projectType = other.getProjectType();
        return this$projectType == null ? other$projectType == null : this$projectType.equals(other$projectType);
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof SharePrivateDataRequest;
    }

    @Override
    public int hashCode() {
        // Uses the same fold as the batch request: four fields, multiplier 59, 43 for null. An
        // all-null request hashes to 21100921, and overflow wraps silently. Any field added to
        // equals must also be added here, or equal objects could hash differently.
        int PRIME = 59;
        int result = 1;
        Object $sourceTableId = getSourceTableId();
        result = result * PRIME + ($sourceTableId == null ? 43 : $sourceTableId.hashCode());
        Object $targetProjectId = getTargetProjectId();
        result = result * PRIME + ($targetProjectId == null ? 43 : $targetProjectId.hashCode());
        Object $targetTableName = getTargetTableName();
        result = result * PRIME + ($targetTableName == null ? 43 : $targetTableName.hashCode());
        Object $projectType = getProjectType();
        result = result * PRIME + ($projectType == null ? 43 : $projectType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SharePrivateDataRequest(sourceTableId=" + getSourceTableId() + ", targetProjectId=" + getTargetProjectId() + ", targetTableName=" + getTargetTableName() + ", projectType=" + getProjectType() + ")";
    }
}
