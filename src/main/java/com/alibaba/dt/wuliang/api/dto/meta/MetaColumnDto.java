/*
 * Describes one column of a table's metadata as a mutable bean with ten nullable fields, each
 * reachable through a getter and setter and labelled for Swagger. Several fields are Integer flags
 * or positions that the class stores without checking, so any int or null can be set. equals,
 * hashCode and toString each walk the fields in declaration order through the getters. Keep the
 * three in step when a field is added, so that equal columns keep equal hashes.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 *
 * column meta dto
 *
 *
 */
@ApiModel(value = "MetaColumnDto", description = "元数据-字段")
public class MetaColumnDto {
    @ApiModelProperty("ID")
    private Long id;
    /**
     * dataSourceId is held apart from id, so two objects with the same col but a different id or
     * dataSourceId are unequal.
     */
    @ApiModelProperty("源数据ID")
    private Long dataSourceId;
    @ApiModelProperty("字段名称")
    private String col;
    @ApiModelProperty("数据类型")
    private String dataType;
    @ApiModelProperty("注释")
    private String comment;
    /**
     * The annotations document 0 and 1 for isPt and isPrimaryKey, but the setters accept any
     * Integer or null, and equals treats 1 and null as different.
     */
    @ApiModelProperty("是否是分区字段0否1是")
    private Integer isPt;
    /**
     * sn is stored as given; nothing in this class sorts columns by it or checks that its values
     * are unique.
     */
    @ApiModelProperty("字段顺序")
    private Integer sn;
    @ApiModelProperty("是否是主键0否1是")
    private Integer isPrimaryKey;
    /**
     * selected is also documented as 0 or 1 and is compared like any other field, so the same
     * column with selected 0 and with selected 1 gives two unequal objects.
     */
    @ApiModelProperty("是否选中，0=否，1=是")
    private Integer selected;
    /**
     * sqlType is an Integer kept apart from the String dataType; this class never derives one from
     * the other.
     */
    @ApiModelProperty("SQL字段类型")
    private Integer sqlType;

    public Long getId() {
        return this.id;
    }

    public Long getDataSourceId() {
        return this.dataSourceId;
    }

    public String getCol() {
        return this.col;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getComment() {
        return this.comment;
    }

    public Integer getIsPt() {
        return this.isPt;
    }

    public Integer getSn() {
        return this.sn;
    }

    public Integer getIsPrimaryKey() {
        return this.isPrimaryKey;
    }

    public Integer getSelected() {
        return this.selected;
    }

    public Integer getSqlType() {
        return this.sqlType;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setDataSourceId(final Long dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public void setCol(final String col) {
        this.col = col;
    }

    public void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setIsPt(final Integer isPt) {
        this.isPt = isPt;
    }

    public void setSn(final Integer sn) {
        this.sn = sn;
    }

    public void setIsPrimaryKey(final Integer isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    public void setSelected(final Integer selected) {
        this.selected = selected;
    }

    public void setSqlType(final Integer sqlType) {
        this.sqlType = sqlType;
    }

    /**
     * Returns true only for another MetaColumnDto whose canEqual accepts this object and whose ten
     * fields all match, with nulls matching only nulls; the first differing field ends the check.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MetaColumnDto)) {
            return false;
        }
        final MetaColumnDto other = (MetaColumnDto) o;
        // The other object's canEqual is consulted, so a subclass that narrows it can decline
        // equality.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        final Object this$dataSourceId = this.getDataSourceId();
        final Object other$dataSourceId = other.getDataSourceId();
        if (this$dataSourceId == null ? other$dataSourceId != null : !this$dataSourceId.equals(other$dataSourceId)) {
            return false;
        }
        final Object this$col = this.getCol();
        final Object other$col = other.getCol();
        if (this$col == null ? other$col != null : !this$col.equals(other$col)) {
            return false;
        }
        final Object this$dataType = this.getDataType();
        final Object other$dataType = other.getDataType();
        if (this$dataType == null ? other$dataType != null : !this$dataType.equals(other$dataType)) {
            return false;
        }
        final Object this$comment = this.getComment();
        final Object other$comment = other.getComment();
        if (this$comment == null ? other$comment != null : !this$comment.equals(other$comment)) {
            return false;
        }
        final Object this$isPt = this.getIsPt();
        final Object other$isPt = other.getIsPt();
        if (this$isPt == null ? other$isPt != null : !this$isPt.equals(other$isPt)) {
            return false;
        }
        final Object this$sn = this.getSn();
        final Object other$sn = other.getSn();
        if (this$sn == null ? other$sn != null : !this$sn.equals(other$sn)) {
            return false;
        }
        final Object this$isPrimaryKey = this.getIsPrimaryKey();
        final Object other$isPrimaryKey = other.getIsPrimaryKey();
        if (this$isPrimaryKey == null ? other$isPrimaryKey != null : !this$isPrimaryKey.equals(other$isPrimaryKey)) {
            return false;
        }
        final Object this$selected = this.getSelected();
        final Object other$selected = other.getSelected();
        if (this$selected == null ? other$selected != null : !this$selected.equals(other$selected)) {
            return false;
        }
        final Object this$sqlType = this.getSqlType();
        final Object other$sqlType = other.getSqlType();
        if (this$sqlType == null ? other$sqlType != null : !this$sqlType.equals(other$sqlType)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any MetaColumnDto or subclass; it is protected so a subclass can override it
     * together with equals.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MetaColumnDto;
    }

    /**
     * Starts at 1, and for each field in turn multiplies by 59 and adds the field's hash, or 43
     * for null. Every instance with all ten fields null therefore hashes the same, and overflow
     * wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $dataSourceId = this.getDataSourceId();
        result = result * PRIME + ($dataSourceId == null ? 43 : $dataSourceId.hashCode());
        final Object $col = this.getCol();
        result = result * PRIME + ($col == null ? 43 : $col.hashCode());
        final Object $dataType = this.getDataType();
        result = result * PRIME + ($dataType == null ? 43 : $dataType.hashCode());
        final Object $comment = this.getComment();
        result = result * PRIME + ($comment == null ? 43 : $comment.hashCode());
        final Object $isPt = this.getIsPt();
        // An Integer's hash is its int value, so isPt 1 adds 1 where null would add 43.
        result = result * PRIME + ($isPt == null ? 43 : $isPt.hashCode());
        final Object $sn = this.getSn();
        result = result * PRIME + ($sn == null ? 43 : $sn.hashCode());
        final Object $isPrimaryKey = this.getIsPrimaryKey();
        result = result * PRIME + ($isPrimaryKey == null ? 43 : $isPrimaryKey.hashCode());
        final Object $selected = this.getSelected();
        result = result * PRIME + ($selected == null ? 43 : $selected.hashCode());
        final Object $sqlType = this.getSqlType();
        result = result * PRIME + ($sqlType == null ? 43 : $sqlType.hashCode());
        return result;
    }

    /**
     * Lists all ten fields with their names; nulls print as null.
     */
    @Override
    public String toString() {
        return "MetaColumnDto(id=" + this.getId() + ", dataSourceId=" + this.getDataSourceId() + ", col=" + this.getCol() + ", dataType=" + this.getDataType() + ", comment=" + this.getComment() + ", isPt=" + this.getIsPt() + ", sn=" + this.getSn() + ", isPrimaryKey=" + this.getIsPrimaryKey() + ", selected=" + this.getSelected() + ", sqlType=" + this.getSqlType() + ")";
    }
}
