/*
 * Extends SdfJobDto with extra job settings: a data set list, a plan list for user-defined
 * containers and an elliptic curve name for the job. Each list is held twice, as a typed list
 * marked AmpIgnore and as a JSON string exposed through AmpParam (DataSetDtos in repeatList style,
 * PlanList with no style given). The two forms are stored in separate fields, and nothing here
 * keeps them in step. equals, hashCode and toString cover only the five fields declared in this
 * class, read through their getters.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * 拓展SdfJobDto 业务字段
 */

@ApiModel(value = "TrustBaseDto", description = "通用数据集配置", parent = SdfJobDto.class)
public class BaseDto extends SdfJobDto {

    /**
     * 数据集列表
     */
    @ApiModelProperty("数据集")
    @AmpIgnore
    private List<DataSetDto> dataSetDtos;
    /**
     * 用户自定义容器的执行计划
     */
    @ApiModelProperty("用户自定义容器的执行计划")
    @AmpIgnore
    private List<String> planList;

    /**
     * 数据集列表json串
     */
    @ApiModelProperty("数据集")
    @AmpParam(name = "DataSetDtos", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.job.DataSetDto>", style = "repeatList")
    private String dataSetDtosJson;

    /**
     * 配置执行计划json串
     */
    @ApiModelProperty("用户自定义容器的执行计划")
    @AmpParam(name = "PlanList", className = "java.util.List<java.lang.String>")
    private String planListJson;
    /**
     * 椭圆曲线名称
     */
    @ApiModelProperty("任务配置的椭圆曲线名称")
    private String jobEllipticCurveName;

    /**
     * Returned as stored, without a copy; altering the list through this reference changes this
     * object's equals and hashCode results.
     */
    public List<DataSetDto> getDataSetDtos() {
        return dataSetDtos;
    }

    public List<String> getPlanList() {
        return planList;
    }

    public String getDataSetDtosJson() {
        return dataSetDtosJson;
    }

    public String getPlanListJson() {
        return planListJson;
    }

    public String getJobEllipticCurveName() {
        return jobEllipticCurveName;
    }

    /**
     * Setting the typed list leaves dataSetDtosJson untouched, and setDataSetDtosJson likewise
     * leaves this list alone, so the two can disagree.
     */
    public void setDataSetDtos(final List<DataSetDto> dataSetDtos) {
        this.dataSetDtos = dataSetDtos;
    }

    public void setPlanList(final List<String> planList) {
        this.planList = planList;
    }

    public void setDataSetDtosJson(final String dataSetDtosJson) {
        this.dataSetDtosJson = dataSetDtosJson;
    }

    public void setPlanListJson(final String planListJson) {
        this.planListJson = planListJson;
    }

    public void setJobEllipticCurveName(final String jobEllipticCurveName) {
        this.jobEllipticCurveName = jobEllipticCurveName;
    }

    /**
     * Only the five fields declared here take part, compared null-safely in declaration order;
     * state inherited from SdfJobDto is not compared because super.equals is not called.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseDto)) {
            return false;
        }
        BaseDto other = (BaseDto) o;
        // other.canEqual(this) lets a subclass that narrows canEqual refuse the match, so
        // a.equals(b) and b.equals(a) agree.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$dataSetDtos = getDataSetDtos();
        Object other$dataSetDtos = other.getDataSetDtos();
        if (this$dataSetDtos == null ? other$dataSetDtos != null : !this$dataSetDtos.equals(other$dataSetDtos)) {
            return false;
        }
        Object this$planList = getPlanList();
        Object other$planList = other.getPlanList();
        if (this$planList == null ? other$planList != null : !this$planList.equals(other$planList)) {
            return false;
        }
        Object this$dataSetDtosJson = getDataSetDtosJson();
        Object other$dataSetDtosJson = other.getDataSetDtosJson();
        if (this$dataSetDtosJson == null ? other$dataSetDtosJson != null : !this$dataSetDtosJson.equals(other$dataSetDtosJson)) {
            return false;
        }
        Object this$planListJson = getPlanListJson();
        Object other$planListJson = other.getPlanListJson();
        if (this$planListJson == null ? other$planListJson != null : !this$planListJson.equals(other$planListJson)) {
            return false;
        }
        Object this$jobEllipticCurveName = getJobEllipticCurveName();
        Object other$jobEllipticCurveName = other.getJobEllipticCurveName();
        // The curve name is compared as a plain string, so any difference in case or spacing makes
        // the objects unequal.
        return this$jobEllipticCurveName == null ? other$jobEllipticCurveName == null : this$jobEllipticCurveName.equals(other$jobEllipticCurveName);
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof BaseDto;
    }

    @Override
    public int hashCode() {
        // Five fields are folded with multiplier 59 and 43 for a null field; with all of them null
        // the running value goes 102, 6061, 357642, 21100921 and ends at 1244954382, while
        // non-null fields add their own hash codes and overflow wraps silently.
        int PRIME = 59;
        int result = 1;
        Object $dataSetDtos = getDataSetDtos();
        result = result * PRIME + ($dataSetDtos == null ? 43 : $dataSetDtos.hashCode());
        Object $planList = getPlanList();
        result = result * PRIME + ($planList == null ? 43 : $planList.hashCode());
        Object $dataSetDtosJson = getDataSetDtosJson();
        result = result * PRIME + ($dataSetDtosJson == null ? 43 : $dataSetDtosJson.hashCode());
        Object $planListJson = getPlanListJson();
        result = result * PRIME + ($planListJson == null ? 43 : $planListJson.hashCode());
        Object $jobEllipticCurveName = getJobEllipticCurveName();
        result = result * PRIME + ($jobEllipticCurveName == null ? 43 : $jobEllipticCurveName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints both the typed lists and their JSON strings, so when both forms are set the
        // output shows the same data twice.
        return "BaseDto(dataSetDtos=" + getDataSetDtos() + ", planList=" + getPlanList() + ", dataSetDtosJson=" + getDataSetDtosJson() + ", planListJson=" + getPlanListJson() + ", jobEllipticCurveName=" + getJobEllipticCurveName() + ")";
    }
}
