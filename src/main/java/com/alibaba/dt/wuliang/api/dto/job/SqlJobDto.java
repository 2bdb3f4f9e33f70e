/*
 * Carries one SQL task as a mutable bean: the statement text, two Sets of table names, a protocol
 * list, parse details and an operator name. The input and output tables are held twice, once as
 * Sets marked @AmpIgnore and once as strings exposed through @AmpParam under Inputs and Outputs.
 * Each pair is set independently, and nothing here keeps the two forms in step. Swagger
 * annotations describe each field with BaseDto as parent. equals, hashCode and toString are built
 * only from the eight fields declared here.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * @Description: CSCC 任务对象，TrustDA任务数据
 */
@ApiModel(value = "SqlJobDto", description = "CSCC-任务管理-TrustDA-SQL", parent = BaseDto.class)
public class SqlJobDto extends BaseDto {
    /**
     * 任务信息
     */
    @ApiModelProperty("SQL")
    private String sql;

    /**
     * No default, so getInputs returns null until setInputs is called; Set equality ignores
     * element order and duplicates collapse.
     */
    @ApiModelProperty("输入表[select]")
    @AmpIgnore
    private Set<String> inputs;

    /**
     * Same shape as inputs for the output side, also null until set.
     */
    @ApiModelProperty("输出表[insert,create]")
    @AmpIgnore
    private Set<String> outputs;

    /**
     * Each instance starts with its own mutable ArrayList holding MPC_SQL, so adding to one
     * object's list leaves other instances alone; setProtocolTypeList replaces the list outright
     * and may set null, which equals and hashCode accept.
     */
    @ApiModelProperty("协议集")
    private List<ProtocolType> protocolTypeList = new ArrayList<>(Collections.singletonList(ProtocolType.MPC_SQL));

    @ApiModelProperty("sql解析信息")
    private String parseInfo;

    @ApiModelProperty("sql操作名称")
    private String operatorName;

    /**
     * String counterpart of inputs: the AmpParam className declares Set<String> although the field
     * is a String, and setting it leaves inputs unchanged.
     */
    @ApiModelProperty("输入表[select]")
    @AmpParam(name = "Inputs", className = "java.util.Set<java.lang.String>")
    private String inputsJson;

    /**
     * Paired with outputs the same way; equals compares it as exact text, so any textual
     * difference makes two objects unequal even if the named tables match.
     */
    @ApiModelProperty("输出表[insert,create]")
    @AmpParam(name = "Outputs", className = "java.util.Set<java.lang.String>")
    private String outputsJson;

    public String getSql() {
        return sql;
    }

    public Set<String> getInputs() {
        return inputs;
    }

    public Set<String> getOutputs() {
        return outputs;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object and in its
     * later hashCode.
     */
    public List<ProtocolType> getProtocolTypeList() {
        return protocolTypeList;
    }

    public String getParseInfo() {
        return parseInfo;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getInputsJson() {
        return inputsJson;
    }

    public String getOutputsJson() {
        return outputsJson;
    }

    public void setSql(final String sql) {
        this.sql = sql;
    }

    public void setInputs(final Set<String> inputs) {
        this.inputs = inputs;
    }

    public void setOutputs(final Set<String> outputs) {
        this.outputs = outputs;
    }

    public void setProtocolTypeList(final List<ProtocolType> protocolTypeList) {
        this.protocolTypeList = protocolTypeList;
    }

    public void setParseInfo(final String parseInfo) {
        this.parseInfo = parseInfo;
    }

    public void setOperatorName(final String operatorName) {
        this.operatorName = operatorName;
    }

    public void setInputsJson(final String inputsJson) {
        this.inputsJson = inputsJson;
    }

    public void setOutputsJson(final String outputsJson) {
        this.outputsJson = outputsJson;
    }

    /**
     * Compares field by field in declaration order and returns false at the first mismatch; a pair
     * counts as equal when both are null or equals holds, so a null field never throws. BaseDto's
     * state takes no part.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SqlJobDto)) {
            return false;
        }
        final SqlJobDto other = (SqlJobDto) o;
        // Asking the other object's canEqual keeps the result symmetric when a subclass narrows
        // canEqual to its own type.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$sql = this.getSql();
        final Object other$sql = other.getSql();
        if (this$sql == null ? other$sql != null : !this$sql.equals(other$sql)) {
            return false;
        }
        final Object this$inputs = this.getInputs();
        final Object other$inputs = other.getInputs();
        if (this$inputs == null ? other$inputs != null : !this$inputs.equals(other$inputs)) {
            return false;
        }
        final Object this$outputs = this.getOutputs();
        final Object other$outputs = other.getOutputs();
        if (this$outputs == null ? other$outputs != null : !this$outputs.equals(other$outputs)) {
            return false;
        }
        // List equality depends on order: [MPC_SQL, X] and [X, MPC_SQL] differ, unlike the Set
        // fields above.
        final Object this$protocolTypeList = this.getProtocolTypeList();
        final Object other$protocolTypeList = other.getProtocolTypeList();
        if (this$protocolTypeList == null ? other$protocolTypeList != null : !this$protocolTypeList.equals(other$protocolTypeList)) {
            return false;
        }
        final Object this$parseInfo = this.getParseInfo();
        final Object other$parseInfo = other.getParseInfo();
        if (this$parseInfo == null ? other$parseInfo != null : !this$parseInfo.equals(other$parseInfo)) {
            return false;
        }
        final Object this$operatorName = this.getOperatorName();
        final Object other$operatorName = other.getOperatorName();
        if (this$operatorName == null ? other$operatorName != null : !this$operatorName.equals(other$operatorName)) {
            return false;
        }
        final Object this$inputsJson = this.getInputsJson();
        final Object other$inputsJson = other.getInputsJson();
        if (this$inputsJson == null ? other$inputsJson != null : !this$inputsJson.equals(other$inputsJson)) {
            return false;
        }
        final Object this$outputsJson = this.getOutputsJson();
        final Object other$outputsJson = other.getOutputsJson();
        if (this$outputsJson == null ? other$outputsJson != null : !this$outputsJson.equals(other$outputsJson)) {
            return false;
        }
        return true;
    }

    /**
     * Overrides BaseDto's version so that only SqlJobDto instances and their subclasses pass.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof SqlJobDto;
    }

    /**
     * Folds each field as result*59 plus its hash, using 43 for null, in the same order as equals,
     * so equal objects get equal hashes. With sql null the first step gives 1*59+43 = 102;
     * products beyond int range wrap without error.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sql = this.getSql();
        result = result * PRIME + ($sql == null ? 43 : $sql.hashCode());
        final Object $inputs = this.getInputs();
        result = result * PRIME + ($inputs == null ? 43 : $inputs.hashCode());
        final Object $outputs = this.getOutputs();
        result = result * PRIME + ($outputs == null ? 43 : $outputs.hashCode());
        final Object $protocolTypeList = this.getProtocolTypeList();
        result = result * PRIME + ($protocolTypeList == null ? 43 : $protocolTypeList.hashCode());
        final Object $parseInfo = this.getParseInfo();
        result = result * PRIME + ($parseInfo == null ? 43 : $parseInfo.hashCode());
        final Object $operatorName = this.getOperatorName();
        result = result * PRIME + ($operatorName == null ? 43 : $operatorName.hashCode());
        final Object $inputsJson = this.getInputsJson();
        result = result * PRIME + ($inputsJson == null ? 43 : $inputsJson.hashCode());
        final Object $outputsJson = this.getOutputsJson();
        result = result * PRIME + ($outputsJson == null ? 43 : $outputsJson.hashCode());
        return result;
    }

    /**
     * Concatenates every declared field, printing null as the text null; the full SQL and parse
     * info appear verbatim, and BaseDto's fields are left out.
     */
    @Override
    public String toString() {
        return "SqlJobDto(sql=" + this.getSql() + ", inputs=" + this.getInputs() + ", outputs=" + this.getOutputs() + ", protocolTypeList=" + this.getProtocolTypeList() + ", parseInfo=" + this.getParseInfo() + ", operatorName=" + this.getOperatorName() + ", inputsJson=" + this.getInputsJson() + ", outputsJson=" + this.getOutputsJson() + ")";
    }
}
