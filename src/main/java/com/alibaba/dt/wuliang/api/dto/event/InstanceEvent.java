/*
 * Wraps one job instance DTO as an Event subclass whose equality, hash and text form depend only
 * on that single field. equals does not call the parent's equals, and the canEqual handshake keeps
 * comparisons with subclasses symmetric.
 */
package com.alibaba.dt.wuliang.api.dto.event;

import com.alibaba.dt.wuliang.api.dto.job.SdfJobInstanceDto;

/**
 * 任务实例事件
 */
public class InstanceEvent extends Event {

    private SdfJobInstanceDto sdfJobInstanceDto;

    public SdfJobInstanceDto getSdfJobInstanceDto() {
        return sdfJobInstanceDto;
    }

    public void setSdfJobInstanceDto(SdfJobInstanceDto sdfJobInstanceDto) {
        this.sdfJobInstanceDto = sdfJobInstanceDto;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InstanceEvent)) {
            return false;
        }
        InstanceEvent other = (InstanceEvent) o;
        // If a subclass overrides canEqual to refuse plain InstanceEvent objects, this check makes
        // equality false in both directions.
        if (!other.canEqual(this)) {
            return false;
        }
        Object this$sdfJobInstanceDto = getSdfJobInstanceDto();
        Object other$sdfJobInstanceDto = other.getSdfJobInstanceDto();
        return this$sdfJobInstanceDto == null ? other$sdfJobInstanceDto == null : this$sdfJobInstanceDto.equals(other$sdfJobInstanceDto);
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof InstanceEvent;

    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $sdfJobInstanceDto = getSdfJobInstanceDto();
        // With the DTO null the result is 1*59+43 = 102; otherwise it is 59 plus the DTO's own
        // hash code.
        result = result * PRIME + ($sdfJobInstanceDto == null ? 43 : $sdfJobInstanceDto.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "InstanceEvent(sdfJobInstanceDto=" + getSdfJobInstanceDto() + ")";

    }
}
