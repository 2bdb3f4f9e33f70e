/*
 * Wraps one nullable Long, lsccTableId, in a request that extends CommonRequest; equals, hashCode
 * and toString are built from lsccTableId alone.
 */
package com.alibaba.dt.wuliang.api.dto.meta;

import com.alibaba.dt.wuliang.api.dto.job.CommonRequest;

import io.swagger.annotations.ApiModel;

@ApiModel(value = "DeleteMetaRequest", description = "删除元数据")
public class DeleteMetaRequest extends CommonRequest {
    private Long lsccTableId;

    public Long getLsccTableId() {
        return lsccTableId;
    }

    public void setLsccTableId(Long lsccTableId) {
        this.lsccTableId = lsccTableId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof DeleteMetaRequest)) return false;
        DeleteMetaRequest other = (DeleteMetaRequest) o;
        // canEqual overrides the supertype's method, so the other object's class has the final say
        // before the field is compared.
        if (!other.canEqual((Object) this)) return false;
        Object this$lsccTableId = this.getLsccTableId();
        Object other$lsccTableId = other.getLsccTableId();
        if (this$lsccTableId == null ? other$lsccTableId != null : !this$lsccTableId.equals(other$lsccTableId))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof DeleteMetaRequest;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $lsccTableId = this.getLsccTableId();
        // With lsccTableId null the hash is 1*59+43 = 102; with 5L it is 1*59+5 = 64.
        result = result * PRIME + ($lsccTableId == null ? 43 : $lsccTableId.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "DeleteMetaRequest(lsccTableId=" + this.getLsccTableId() + ")";
    }
}
