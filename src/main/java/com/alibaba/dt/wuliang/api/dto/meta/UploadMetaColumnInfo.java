/*
 * Holds one column's metadata as a plain mutable bean: name, data type, description, position, and
 * two Integer flags whose annotations describe 0 as no and 1 as yes. The Swagger annotations only
 * document the fields for API descriptions, and nothing here validates the 0/1 convention or any
 * other range. Equality and hashing are value-based over all six fields, so instances with the
 * same values match in sets or as map keys. Changing a field after insertion changes the hash.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "UploadMetaColumnInfo", description = "字段信息")
public class UploadMetaColumnInfo {

    @ApiModelProperty("字段名称")
    private String columnName;

    @ApiModelProperty("字段类型")
    private String columnDataType;

    @ApiModelProperty("字段描述")
    private String columnDesc;

    /**
     * Boxed Integer, so an unset position stays null rather than 0, and equals and hashCode treat
     * that null as its own value distinct from any number.
     */
    @ApiModelProperty("字段顺序")
    private Integer columnSn;

    /**
     * Kept as an Integer rather than a boolean; the setter stores any value unchanged, including
     * null or 2.
     */
    @ApiModelProperty("是否是分区字段0否1是")
    private Integer isPt;

    @ApiModelProperty("是否是主键0否1是")
    private Integer isPrimaryKey;

    public String getColumnName() {
        return columnName;
    }

    public String getColumnDataType() {
        return columnDataType;
    }

    public String getColumnDesc() {
        return columnDesc;
    }

    public Integer getColumnSn() {
        return columnSn;
    }

    public Integer getIsPt() {
        return isPt;
    }

    public Integer getIsPrimaryKey() {
        return isPrimaryKey;
    }

    public void setColumnName(final String columnName) {
        this.columnName = columnName;
    }

    public void setColumnDataType(final String columnDataType) {
        this.columnDataType = columnDataType;
    }

    public void setColumnDesc(final String columnDesc) {
        this.columnDesc = columnDesc;
    }

    public void setColumnSn(final Integer columnSn) {
        this.columnSn = columnSn;
    }

    public void setIsPt(final Integer isPt) {
        this.isPt = isPt;
    }

    public void setIsPrimaryKey(final Integer isPrimaryKey) {
        this.isPrimaryKey = isPrimaryKey;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares fields in declaration order and returns false at the first mismatch; a pair of
        // fields matches when both are null or equals holds, so null matches only null.
        if (o == this) return true;
        if (!(o instanceof UploadMetaColumnInfo)) return false;
        UploadMetaColumnInfo other = (UploadMetaColumnInfo) o;
        // Calling the other object's canEqual lets a subclass that narrows canEqual refuse
        // equality from both sides, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$columnName = this.getColumnName();
        Object other$columnName = other.getColumnName();
        if (this$columnName == null ? other$columnName != null : !this$columnName.equals(other$columnName))
            return false;
        Object this$columnDataType = this.getColumnDataType();
        Object other$columnDataType = other.getColumnDataType();
        if (this$columnDataType == null ? other$columnDataType != null : !this$columnDataType.equals(other$columnDataType))
            return false;
        Object this$columnDesc = this.getColumnDesc();
        Object other$columnDesc = other.getColumnDesc();
        if (this$columnDesc == null ? other$columnDesc != null : !this$columnDesc.equals(other$columnDesc))
            return false;
        Object this$columnSn = this.getColumnSn();
        Object other$columnSn = other.getColumnSn();
        if (this$columnSn == null ? other$columnSn != null : !this$columnSn.equals(other$columnSn))
            return false;
        Object this$isPt = this.getIsPt();
        Object other$isPt = other.getIsPt();
        if (this$isPt == null ? other$isPt != null : !this$isPt.equals(other$isPt)) return false;
        Object this$isPrimaryKey = this.getIsPrimaryKey();
        Object other$isPrimaryKey = other.getIsPrimaryKey();
        if (this$isPrimaryKey == null ? other$isPrimaryKey != null : !this$isPrimaryKey.equals(other$isPrimaryKey))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof UploadMetaColumnInfo;
    }

    @Override
    public int hashCode() {
        // Folds each field into result as result*59 plus that field's hash, using 43 for a null
        // field; with all six null the chain runs 1, 102, 6061, 357642, 21100921, 1244954382, and
        // the last step overflows int and wraps to 437864549, which int arithmetic allows.
        final int PRIME = 59;
        int result = 1;
        Object $columnName = this.getColumnName();
        result = result * PRIME + ($columnName == null ? 43 : $columnName.hashCode());
        Object $columnDataType = this.getColumnDataType();
        result = result * PRIME + ($columnDataType == null ? 43 : $columnDataType.hashCode());
        Object $columnDesc = this.getColumnDesc();
        result = result * PRIME + ($columnDesc == null ? 43 : $columnDesc.hashCode());
        Object $columnSn = this.getColumnSn();
        result = result * PRIME + ($columnSn == null ? 43 : $columnSn.hashCode());
        Object $isPt = this.getIsPt();
        result = result * PRIME + ($isPt == null ? 43 : $isPt.hashCode());
        Object $isPrimaryKey = this.getIsPrimaryKey();
        result = result * PRIME + ($isPrimaryKey == null ? 43 : $isPrimaryKey.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Reads through the getters, so a null field prints as the text null; the order here
        // affects only this text, not equality or hashing.
        return "UploadMetaColumnInfo(columnName=" + this.getColumnName() + ", columnDataType=" + this.getColumnDataType() + ", columnDesc=" + this.getColumnDesc() + ", columnSn=" + this.getColumnSn() + ", isPt=" + this.getIsPt() + ", isPrimaryKey=" + this.getIsPrimaryKey() + ")";
    }
}
