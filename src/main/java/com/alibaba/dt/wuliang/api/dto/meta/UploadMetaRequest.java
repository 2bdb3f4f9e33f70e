/*
 * Carries a request to upload one table's metadata, namely its id, name, description and columns,
 * on top of what CommonRequest holds. Columns live in two forms: a typed list of
 * UploadMetaColumnInfo marked AmpIgnore, and a JSON string that AmpParam names SourceTargetList
 * with the list's type as className. No code here parses the string into the list or keeps the two
 * in step, so callers must fill whichever form the receiving side reads. Equality, hashing and
 * toString cover only the five fields declared here.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;
import com.aliyun.amp.plugin.annotation.AmpIgnore;
import com.aliyun.amp.plugin.annotation.AmpParam;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "UploadMetaRequest", description = "上传表元数据到CSCC")
public class UploadMetaRequest extends CommonRequest {

    /**
     * Boxed Long, so a request without an id keeps null, and equals then matches it only against
     * another null id.
     */
    @ApiModelProperty("表在LSCC的Id")
    private Long lsccTableId;

    @ApiModelProperty("表名称")
    private String lsccTableName;

    @ApiModelProperty("表描述信息")
    private String lsccTableDesc;

    @ApiModelProperty("字段信息")
    @AmpIgnore
    private List<UploadMetaColumnInfo> columnInfos;

    @ApiModelProperty("字段信息")
    @AmpParam(name = "SourceTargetList", className = "java.util.List<com.alibaba.dt.wuliang.api.dto.meta.UploadMetaColumnInfo>")
    private String columnInfosJson;

    public Long getLsccTableId() {
        return lsccTableId;
    }

    public String getLsccTableName() {
        return lsccTableName;
    }

    public String getLsccTableDesc() {
        return lsccTableDesc;
    }

    public List<UploadMetaColumnInfo> getColumnInfos() {
        return columnInfos;
    }

    public String getColumnInfosJson() {
        return columnInfosJson;
    }

    public void setLsccTableId(final Long lsccTableId) {
        this.lsccTableId = lsccTableId;
    }

    public void setLsccTableName(final String lsccTableName) {
        this.lsccTableName = lsccTableName;
    }

    public void setLsccTableDesc(final String lsccTableDesc) {
        this.lsccTableDesc = lsccTableDesc;
    }

    public void setColumnInfos(final List<UploadMetaColumnInfo> columnInfos) {
        this.columnInfos = columnInfos;
    }

    public void setColumnInfosJson(final String columnInfosJson) {
        this.columnInfosJson = columnInfosJson;
    }

    @Override
    public boolean equals(final Object o) {
        // Never calls super.equals, so two requests that differ only in fields inherited from
        // CommonRequest still compare equal.
        if (o == this) return true;
        if (!(o instanceof UploadMetaRequest)) return false;
        UploadMetaRequest other = (UploadMetaRequest) o;
        if (!other.canEqual((Object) this)) return false;
        Object this$lsccTableId = this.getLsccTableId();
        Object other$lsccTableId = other.getLsccTableId();
        if (this$lsccTableId == null ? other$lsccTableId != null : !this$lsccTableId.equals(other$lsccTableId))
            return false;
        Object this$lsccTableName = this.getLsccTableName();
        Object other$lsccTableName = other.getLsccTableName();
        if (this$lsccTableName == null ? other$lsccTableName != null : !this$lsccTableName.equals(other$lsccTableName))
            return false;
        Object this$lsccTableDesc = this.getLsccTableDesc();
        Object other$lsccTableDesc = other.getLsccTableDesc();
        if (this$lsccTableDesc == null ? other$lsccTableDesc != null : !this$lsccTableDesc.equals(other$lsccTableDesc))
            return false;
        Object this$columnInfos = this.getColumnInfos();
        Object other$columnInfos = other.getColumnInfos();
        // List equality follows the List contract, comparing elements pairwise in order with
        // UploadMetaColumnInfo.equals, so the same columns in another order make the requests
        // unequal.
        if (this$columnInfos == null ? other$columnInfos != null : !this$columnInfos.equals(other$columnInfos))
            return false;
        Object this$columnInfosJson = this.getColumnInfosJson();
        Object other$columnInfosJson = other.getColumnInfosJson();
        if (this$columnInfosJson == null ? other$columnInfosJson != null : !this$columnInfosJson.equals(other$columnInfosJson))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        // Overrides the parent's canEqual so that only UploadMetaRequest instances pass; equals
        // already rejects a plain CommonRequest at its instanceof check, before this is reached.
        return other instanceof UploadMetaRequest;
    }

    @Override
    public int hashCode() {
        // Same fold as the column class: result*59 plus each field hash, with 43 for null. With
        // all five null it runs 1, 102, 6061, 357642, 21100921, 1244954382 and stays within int.
        // Inherited fields are left out, matching equals.
        final int PRIME = 59;
        int result = 1;
        Object $lsccTableId = this.getLsccTableId();
        result = result * PRIME + ($lsccTableId == null ? 43 : $lsccTableId.hashCode());
        Object $lsccTableName = this.getLsccTableName();
        result = result * PRIME + ($lsccTableName == null ? 43 : $lsccTableName.hashCode());
        Object $lsccTableDesc = this.getLsccTableDesc();
        result = result * PRIME + ($lsccTableDesc == null ? 43 : $lsccTableDesc.hashCode());
        Object $columnInfos = this.getColumnInfos();
        result = result * PRIME + ($columnInfos == null ? 43 : $columnInfos.hashCode());
        Object $columnInfosJson = this.getColumnInfosJson();
        result = result * PRIME + ($columnInfosJson == null ? 43 : $columnInfosJson.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints columnInfos through the list's own toString and also the raw JSON string, so the
        // same column data can show twice in logs.
        return "UploadMetaRequest(lsccTableId=" + this.getLsccTableId() + ", lsccTableName=" + this.getLsccTableName() + ", lsccTableDesc=" + this.getLsccTableDesc() + ", columnInfos=" + this.getColumnInfos() + ", columnInfosJson=" + this.getColumnInfosJson() + ")";
    }
}
