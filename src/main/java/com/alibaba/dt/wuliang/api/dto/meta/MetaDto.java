/*
 * Bundles one table's metadata with its column list and sync details into a single request that
 * extends CommonRequest. The table and column objects are held by reference, so changes made to
 * them, or to the list, after setting are seen through this object. equals, hashCode and toString
 * reach into the nested objects, comparing tableDto with its own equals and the column list
 * element by element.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
*
* meta dto
*
*
 */
@ApiModel(value = "MetaDto", description = "元数据")
public class MetaDto extends CommonRequest {
    @ApiModelProperty("元数据-表")
    private MetaTableDto tableDto;
    @ApiModelProperty("元数据-字段-列表")
    private List<MetaColumnDto> columnDtos;
    /**
     * Primitive boolean, so it defaults to false and can never be null; its accessors are isSync
     * and setSync rather than a get-prefixed pair.
     */
    @ApiModelProperty("数据类型")
    private boolean isSync;
    @ApiModelProperty("最后同步-用户ID")
    private Long lastSyncUserId;
    @ApiModelProperty("最后同步-用户名称")
    private String lastSyncUserName;

    public MetaTableDto getTableDto() {
        return this.tableDto;
    }

    public List<MetaColumnDto> getColumnDtos() {
        return this.columnDtos;
    }

    public boolean isSync() {
        return this.isSync;
    }

    public Long getLastSyncUserId() {
        return this.lastSyncUserId;
    }

    public String getLastSyncUserName() {
        return this.lastSyncUserName;
    }

    public void setTableDto(final MetaTableDto tableDto) {
        this.tableDto = tableDto;
    }

    public void setColumnDtos(final List<MetaColumnDto> columnDtos) {
        this.columnDtos = columnDtos;
    }

    public void setSync(final boolean isSync) {
        this.isSync = isSync;
    }

    public void setLastSyncUserId(final Long lastSyncUserId) {
        this.lastSyncUserId = lastSyncUserId;
    }

    public void setLastSyncUserName(final String lastSyncUserName) {
        this.lastSyncUserName = lastSyncUserName;
    }


    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof MetaDto)) {
            return false;
        }
        final MetaDto other = (MetaDto) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$tableDto = this.getTableDto();
        final Object other$tableDto = other.getTableDto();
        if (this$tableDto == null ? other$tableDto != null : !this$tableDto.equals(other$tableDto)) {
            return false;
        }
        // List.equals compares elements in order with MetaColumnDto.equals, so the same columns in
        // a different order make two objects unequal, and a null list differs from an empty one.
        final Object this$columnDtos = this.getColumnDtos();
        final Object other$columnDtos = other.getColumnDtos();
        if (this$columnDtos == null ? other$columnDtos != null : !this$columnDtos.equals(other$columnDtos)) {
            return false;
        }
        // Compared directly, because the primitive cannot be null.
        if (this.isSync() != other.isSync()) {
            return false;
        }
        final Object this$lastSyncUserId = this.getLastSyncUserId();
        final Object other$lastSyncUserId = other.getLastSyncUserId();
        if (this$lastSyncUserId == null ? other$lastSyncUserId != null : !this$lastSyncUserId.equals(other$lastSyncUserId)) {
            return false;
        }
        final Object this$lastSyncUserName = this.getLastSyncUserName();
        final Object other$lastSyncUserName = other.getLastSyncUserName();
        if (this$lastSyncUserName == null ? other$lastSyncUserName != null : !this$lastSyncUserName.equals(other$lastSyncUserName)) {
            return false;
        }
        return true;
    }

    /**
     * Overrides the supertype's canEqual and narrows it to MetaDto, so the other side's class
     * decides.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof MetaDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $tableDto = this.getTableDto();
        result = result * PRIME + ($tableDto == null ? 43 : $tableDto.hashCode());
        final Object $columnDtos = this.getColumnDtos();
        result = result * PRIME + ($columnDtos == null ? 43 : $columnDtos.hashCode());
        // A boolean adds 79 for true and 97 for false instead of a hash. With tableDto and
        // columnDtos both null the result is 1*59+43 = 102 for the first field and the same 102
        // for the list, then 102*59+79 = 6097 when true or 102*59+97 = 6115 when false.
        result = result * PRIME + (this.isSync() ? 79 : 97);
        final Object $lastSyncUserId = this.getLastSyncUserId();
        result = result * PRIME + ($lastSyncUserId == null ? 43 : $lastSyncUserId.hashCode());
        final Object $lastSyncUserName = this.getLastSyncUserName();
        result = result * PRIME + ($lastSyncUserName == null ? 43 : $lastSyncUserName.hashCode());
        return result;
    }

    /**
     * Embeds the toString of tableDto and of the column list, so the text grows with the number of
     * columns.
     */
    @Override
    public String toString() {
        return "MetaDto(tableDto=" + this.getTableDto() + ", columnDtos=" + this.getColumnDtos() + ", isSync=" + this.isSync() + ", lastSyncUserId=" + this.getLastSyncUserId() + ", lastSyncUserName=" + this.getLastSyncUserName() + ")";
    }
}
