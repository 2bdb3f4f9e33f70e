/*
 * Carries the inputs for sharing several source tables into one target project in a single call: a
 * list of source/target pairs, the target project id and a project type. The pair list is held
 * twice, as a typed list marked AmpIgnore and as a JSON string exposed through AmpParam under the
 * name SourceTargetList in repeatList style. Each setter writes only its own field, so setting one
 * form leaves the other unchanged. equals, hashCode and toString read all four declared fields
 * through their getters.
 */
package com.alibaba.dt.wuliang.api.dto.datacenter;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;
import com.alibaba.dt.wuliang.api.dto.meta.ShareMetaDto;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 批量分享
 */
@ApiModel(value = "ShareBatchPrivateDataRequest", description = "批量添加项目数据")
public class ShareBatchPrivateDataRequest extends CommonRequest {
    /**
     * 来源表ID及目标表名称
     */
    @ApiModelProperty(value = "来源表ID及目标表名称")
    @AmpIgnore
    List<ShareMetaDto> sourceTargetList;

    /**
     * 目标项目ID
     */
    @ApiModelProperty(value = "目标项目ID")
    Long targetProjectId;

    /**
     * 项目类型
     */
    @ApiModelProperty(value = "项目类型")
    Integer projectType;

    /**
     * 来源表ID及目标表名称的json串
     */
    @ApiModelProperty(value = "来源表ID及目标表名称")
    @AmpParam(name = "SourceTargetList", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.meta.ShareMetaDto>", style = "repeatList")
    String sourceTargetListJson;

    /**
     * Getter method for property <tt>sourceTargetList</tt>.
     *
     * @return property value of sourceTargetList
     */
    public List<ShareMetaDto> getSourceTargetList() {
        // Returns the stored list itself, not a copy, so changes made through the returned
        // reference also change this request's equals and hashCode results.
        return sourceTargetList;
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
     * Getter method for property <tt>projectType</tt>.
     *
     * @return property value of projectType
     */
    public Integer getProjectType() {
        return projectType;
    }

    /**
     * Getter method for property <tt>sourceTargetListJson</tt>.
     *
     * @return property value of sourceTargetListJson
     */
    public String getSourceTargetListJson() {
        return sourceTargetListJson;
    }

    /**
     * Setter method for property <tt>sourceTargetList</tt>.
     *
     * @param sourceTargetList value to be assigned to property sourceTargetList
     */
    public void setSourceTargetList(final List<ShareMetaDto> sourceTargetList) {
        // Stores the caller's list by reference and does not touch sourceTargetListJson, so the
        // typed list and the JSON string can disagree.
        this.sourceTargetList = sourceTargetList;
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
     * Setter method for property <tt>projectType</tt>.
     *
     * @param projectType value to be assigned to property projectType
     */
    public void setProjectType(final Integer projectType) {
        this.projectType = projectType;
    }

    /**
     * Setter method for property <tt>sourceTargetListJson</tt>.
     *
     * @param sourceTargetListJson value to be assigned to property sourceTargetListJson
     */
    public void setSourceTargetListJson(final String sourceTargetListJson) {
        // No parsing or validation happens here; the string is kept as given, including null or
        // empty text.
        this.sourceTargetListJson = sourceTargetListJson;
    }

    /**
     * Only the four fields declared in this class take part, compared null-safely in declaration
     * order and stopping at the first mismatch; super.equals is not called, so state held in
     * CommonRequest does not affect the result.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShareBatchPrivateDataRequest)) {
            return false;
        }
        ShareBatchPrivateDataRequest other = (ShareBatchPrivateDataRequest) o;
        // Asking the other object whether it accepts this one keeps equals symmetric: if a
        // subclass narrows canEqual to reject plain ShareBatchPrivateDataRequest objects, the
        // comparison is false from either side.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$sourceTargetList = getSourceTargetList();
        Object other$sourceTargetList = other.getSourceTargetList();
        // Null matches only null; otherwise List.equals decides, comparing elements pairwise in
        // order, so the same pairs in a different order are unequal.
        if (this$sourceTargetList == null ? other$sourceTargetList != null : !this$sourceTargetList.equals(other$sourceTargetList)) {
            return false;
        }
        Object this$targetProjectId = getTargetProjectId();
        Object other$targetProjectId = other.getTargetProjectId();
        if (this$targetProjectId == null ? other$targetProjectId != null : !this$targetProjectId.equals(other$targetProjectId)) {
            return false;
        }
        Object this$projectType = getProjectType();
        Object other$projectType = other.getProjectType();
        if (this$projectType == null ? other$projectType != null : !this$projectType.equals(other$projectType)) {
            return false;
        }
        Object this$sourceTargetListJson = getSourceTargetListJson();
        Object other$sourceTargetListJson = other.getSourceTargetListJson();
        return this$sourceTargetListJson == null ? other$sourceTargetListJson == null : this$sourceTargetListJson.equals(other$sourceTargetListJson);
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ShareBatchPrivateDataRequest;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals, multiplying by 59 and adding 43 for a null
        // field, so equal objects hash alike; with all four fields null the running value goes
        // 102, 6061, 357642 and ends at 21100921, and large field hashes wrap under int overflow
        // without error.
        int PRIME = 59;
        int result = 1;
        Object $sourceTargetList = getSourceTargetList();
        result = result * PRIME + ($sourceTargetList == null ? 43 : $sourceTargetList.hashCode());
        Object $targetProjectId = getTargetProjectId();
        result = result * PRIME + ($targetProjectId == null ? 43 : $targetProjectId.hashCode());
        Object $projectType = getProjectType();
        result = result * PRIME + ($projectType == null ? 43 : $projectType.hashCode());
        Object $sourceTargetListJson = getSourceTargetListJson();
        result = result * PRIME + ($sourceTargetListJson == null ? 43 : $sourceTargetListJson.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints both the list and its JSON string, so when both are set the pairs appear twice in
        // the output.
        return "ShareBatchPrivateDataRequest(sourceTargetList=" + getSourceTargetList() + ", targetProjectId=" + getTargetProjectId() + ", projectType=" + getProjectType() + ", sourceTargetListJson=" + getSourceTargetListJson() + ")";
    }
}
