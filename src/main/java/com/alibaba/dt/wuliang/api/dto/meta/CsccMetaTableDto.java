/*
 * Carries one table's metadata record as a plain mutable bean of thirteen nullable fields, each
 * with a getter and setter, and Swagger annotations that describe the fields in the API
 * documentation. Nothing is validated or derived: every field is only stored and returned. equals,
 * hashCode and toString all read the fields through the getters in the same declaration order. A
 * field added to the class must be added to all three so that equal objects keep hashing alike.
 * equals consults canEqual on the other object, so that object's class can refuse the comparison.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 *
 * table meta dto
 *
 *
 */
@ApiModel(value = "CsccMetaTableDto", description = "元数据-表")
public class CsccMetaTableDto {
    /**
     * Kept separate from tableId further down; this class never reconciles the two, and equals
     * compares each one on its own.
     */
    @ApiModelProperty("ID")
    private Long id;
    /**
     * gmtCreate and gmtModified are java.util.Date objects, which are mutable. Their setters keep
     * the caller's instance itself, so changing that Date afterwards also changes this object's
     * equals and hashCode results.
     */
    @ApiModelProperty("创建时间")
    private Date gmtCreate;
    @ApiModelProperty("最后修改时间")
    private Date gmtModified;
    @ApiModelProperty("项目名称")
    private String prj;
    @ApiModelProperty("表名称")
    private String tab;
    @ApiModelProperty("注释")
    private String comment;
    @ApiModelProperty("负责人ID")
    private Long ownerId;
    @ApiModelProperty("负责人名称")
    private String ownerName;
    /**
     * srcType and metaStatus are boxed Integer codes whose values are not interpreted anywhere in
     * this class; null is allowed and compares unequal to every code, including 0.
     */
    @ApiModelProperty("来源类型")
    private Integer srcType;
    @ApiModelProperty("同步状态")
    private Integer metaStatus;
    @ApiModelProperty("Tee数据集ID")
    private String dataSetId;
    @ApiModelProperty("表Id")
    private Long tableId;
    @ApiModelProperty("表别名")
    private String tableAlias;
    public Long getId() {
        return this.id;
    }
    public Date getGmtCreate() {
        return this.gmtCreate;
    }
    public Date getGmtModified() {
        return this.gmtModified;
    }
    public String getPrj() {
        return this.prj;
    }
    public String getTab() {
        return this.tab;
    }
    public String getComment() {
        return this.comment;
    }
    public Long getOwnerId() {
        return this.ownerId;
    }
    public String getOwnerName() {
        return this.ownerName;
    }
    public Integer getSrcType() {
        return this.srcType;
    }
    public Integer getMetaStatus() {
        return this.metaStatus;
    }
    public String getDataSetId() {
        return this.dataSetId;
    }
    public Long getTableId() {
        return this.tableId;
    }
    public String getTableAlias() {
        return this.tableAlias;
    }
    public void setId(final Long id) {
        this.id = id;
    }
    public void setGmtCreate(final Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }
    public void setGmtModified(final Date gmtModified) {
        this.gmtModified = gmtModified;
    }
    public void setPrj(final String prj) {
        this.prj = prj;
    }
    public void setTab(final String tab) {
        this.tab = tab;
    }
    public void setComment(final String comment) {
        this.comment = comment;
    }
    public void setOwnerId(final Long ownerId) {
        this.ownerId = ownerId;
    }
    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }
    public void setSrcType(final Integer srcType) {
        this.srcType = srcType;
    }
    public void setMetaStatus(final Integer metaStatus) {
        this.metaStatus = metaStatus;
    }
    public void setDataSetId(final String dataSetId) {
        this.dataSetId = dataSetId;
    }
    public void setTableId(final Long tableId) {
        this.tableId = tableId;
    }
    public void setTableAlias(final String tableAlias) {
        this.tableAlias = tableAlias;
    }

    /**
     * Returns true only when the argument is a CsccMetaTableDto, its canEqual accepts this object,
     * and all thirteen fields match pairwise in declaration order; the first mismatch returns
     * false without checking the rest.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CsccMetaTableDto)) {
            return false;
        }
        final CsccMetaTableDto other = (CsccMetaTableDto) o;
        // Asks the other object rather than this one, so a subclass that narrows canEqual can
        // refuse to equal a plain CsccMetaTableDto even when every field matches.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison used for every field: two nulls match, a null and a value do not,
        // otherwise Object.equals decides; for example id 7L against 7L passes, while null against
        // 7L returns false.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        final Object this$gmtCreate = this.getGmtCreate();
        final Object other$gmtCreate = other.getGmtCreate();
        // Date equality compares the millisecond instant, so two distinct Date objects for the
        // same moment still match.
        if (this$gmtCreate == null ? other$gmtCreate != null : !this$gmtCreate.equals(other$gmtCreate)) {
            return false;
        }
        final Object this$gmtModified = this.getGmtModified();
        final Object other$gmtModified = other.getGmtModified();
        if (this$gmtModified == null ? other$gmtModified != null : !this$gmtModified.equals(other$gmtModified)) {
            return false;
        }
        final Object this$prj = this.getPrj();
        final Object other$prj = other.getPrj();
        if (this$prj == null ? other$prj != null : !this$prj.equals(other$prj)) {
            return false;
        }
        final Object this$tab = this.getTab();
        final Object other$tab = other.getTab();
        if (this$tab == null ? other$tab != null : !this$tab.equals(other$tab)) {
            return false;
        }
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) {
            return false;
        }
        final Object this$ownerId = this.getOwnerId();
        final Object other$ownerId = other.getOwnerId();
        if (this$ownerId == null ? other$ownerId != null : !this$ownerId.equals(other$ownerId)) {
            return false;
        }
        final Object this$ownerName = this.getOwnerName();
        final Object other$ownerName = other.getOwnerName();
        if (this$ownerName == null ? other$ownerName != null : !this$ownerName.equals(other$ownerName)) {
            return false;
        }
        final Object this$srcType = this.getSrcType();
        final Object other$srcType = other.getSrcType();
        if (this$srcType == null ? other$srcType != null : !this$srcType.equals(other$srcType)) {
            return false;
        }
        final Object this$metaStatus = this.getMetaStatus();
        final Object other$metaStatus = other.getMetaStatus();
        if (this$metaStatus == null ? other$metaStatus != null : !this$metaStatus.equals(other$metaStatus)) {
            return false;
        }
        final Object this$dataSetId = this.getDataSetId();
        final Object other$dataSetId = other.getDataSetId();
        if (this$dataSetId == null ? other$dataSetId != null : !this$dataSetId.equals(other$dataSetId)) {
            return false;
        }
        final Object this$tableId = this.getTableId();
        final Object other$tableId = other.getTableId();
        if (this$tableId == null ? other$tableId != null : !this$tableId.equals(other$tableId)) {
            return false;
        }
        final Object this$tableAlias = this.getTableAlias();
        final Object other$tableAlias = other.getTableAlias();
        if (this$tableAlias == null ? other$tableAlias != null : !this$tableAlias.equals(other$tableAlias)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for any CsccMetaTableDto, including subclasses; it is protected so a subclass
     * can override it and pair it with its own equals.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof CsccMetaTableDto;
    }

    /**
     * Folds each field's hash into result with the prime 59, in the same order equals checks them,
     * so equal objects always get equal hashes; int overflow simply wraps around.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // A null field adds the constant 43 in place of a hash. An object with only id set to 7L
        // starts as 1*59+7 = 66, and each later null field turns result into result*59+43.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $gmtCreate = this.getGmtCreate();
        result = result * PRIME + ($gmtCreate == null ? 43 : $gmtCreate.hashCode());
        final Object $gmtModified = this.getGmtModified();
        result = result * PRIME + ($gmtModified == null ? 43 : $gmtModified.hashCode());
        final Object $prj = this.getPrj();
        result = result * PRIME + ($prj == null ? 43 : $prj.hashCode());
        final Object $tab = this.getTab();
        result = result * PRIME + ($tab == null ? 43 : $tab.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $ownerId = this.getOwnerId();
        result = result * PRIME + ($ownerId == null ? 43 : $ownerId.hashCode());
        final Object $ownerName = this.getOwnerName();
        result = result * PRIME + ($ownerName == null ? 43 : $ownerName.hashCode());
        final Object $srcType = this.getSrcType();
        result = result * PRIME + ($srcType == null ? 43 : $srcType.hashCode());
        final Object $metaStatus = this.getMetaStatus();
        result = result * PRIME + ($metaStatus == null ? 43 : $metaStatus.hashCode());
        final Object $dataSetId = this.getDataSetId();
        result = result * PRIME + ($dataSetId == null ? 43 : $dataSetId.hashCode());
        final Object $tableId = this.getTableId();
        result = result * PRIME + ($tableId == null ? 43 : $tableId.hashCode());
        final Object $tableAlias = this.getTableAlias();
        result = result * PRIME + ($tableAlias == null ? 43 : $tableAlias.hashCode());
        return result;
    }

    /**
     * Prints every field in declaration order through the getters; null fields appear as the text
     * null and Dates use Date.toString.
     */
    @Override
    public String toString() {
        return "CsccMetaTableDto(id=" + this.getId() + ", gmtCreate=" + this.getGmtCreate() + ", gmtModified=" + this.getGmtModified() + ", prj=" + this.getPrj() + ", tab=" + this.getTab() + ", comment=" + this.getComment() + ", ownerId=" + this.getOwnerId() + ", ownerName=" + this.getOwnerName() + ", srcType=" + this.getSrcType() + ", metaStatus=" + this.getMetaStatus() + ", dataSetId=" + this.getDataSetId() + ", tableId=" + this.getTableId() + ", tableAlias=" + this.getTableAlias() + ")";
    }
}
