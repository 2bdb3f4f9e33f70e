/*
 * Holds four Long identifiers, an OssTransportConfig and a string iv as a plain mutable bean with
 * no validation. Every field starts null and is filled only through its setter. equals, hashCode
 * and toString each walk all six fields in declaration order. Whether two transport configs match
 * is decided by OssTransportConfig's own equals and hashCode.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import com.alibaba.dt.wuliang.common.entity.transport.OssTransportConfig;

/**
 * @Description: 同步任务创建后的数据对象
 */
public class SyncJobCreateDto {
    /**
     * CSCC任务id
     */
    private Long csccSyncId;

    /**
     * CSCC表id
     */
    private Long csccTableId;

    /**
     * 同步记录id
     */
    private Long syncRecordId;

    /**
     * 策略id
     */
    private Long syncPolicyId;

    /**
     * OSS传输配置
     */
    private OssTransportConfig ossTransportConfig;

    /**
     * iv
     */
    private String iv;

    /**
     * Getters return the stored boxed Longs; unboxing one that was never set into a long throws
     * NullPointerException.
     */
    public Long getCsccSyncId() {
        return csccSyncId;
    }

    public Long getCsccTableId() {
        return csccTableId;
    }

    public Long getSyncRecordId() {
        return syncRecordId;
    }

    public Long getSyncPolicyId() {
        return syncPolicyId;
    }

    public OssTransportConfig getOssTransportConfig() {
        return ossTransportConfig;
    }

    public String getIv() {
        return iv;
    }

    public void setCsccSyncId(final Long csccSyncId) {
        this.csccSyncId = csccSyncId;
    }

    public void setCsccTableId(final Long csccTableId) {
        this.csccTableId = csccTableId;
    }

    public void setSyncRecordId(final Long syncRecordId) {
        this.syncRecordId = syncRecordId;
    }

    public void setSyncPolicyId(final Long syncPolicyId) {
        this.syncPolicyId = syncPolicyId;
    }

    public void setOssTransportConfig(final OssTransportConfig ossTransportConfig) {
        this.ossTransportConfig = ossTransportConfig;
    }

    public void setIv(final String iv) {
        this.iv = iv;
    }

    /**
     * Ids are compared with Long.equals, so two separately boxed 1000L values match where == could
     * fail; a null on only one side makes the objects unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SyncJobCreateDto)) {
            return false;
        }
        final SyncJobCreateDto other = (SyncJobCreateDto) o;
        // Checking the other side's canEqual keeps equality symmetric if a subclass narrows it.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$csccSyncId = this.getCsccSyncId();
        final Object other$csccSyncId = other.getCsccSyncId();
        if (this$csccSyncId == null ? other$csccSyncId != null : !this$csccSyncId.equals(other$csccSyncId)) {
            return false;
        }
        final Object this$csccTableId = this.getCsccTableId();
        final Object other$csccTableId = other.getCsccTableId();
        if (this$csccTableId == null ? other$csccTableId != null : !this$csccTableId.equals(other$csccTableId)) {
            return false;
        }
        final Object this$syncRecordId = this.getSyncRecordId();
        final Object other$syncRecordId = other.getSyncRecordId();
        if (this$syncRecordId == null ? other$syncRecordId != null : !this$syncRecordId.equals(other$syncRecordId)) {
            return false;
        }
        final Object this$syncPolicyId = this.getSyncPolicyId();
        final Object other$syncPolicyId = other.getSyncPolicyId();
        if (this$syncPolicyId == null ? other$syncPolicyId != null : !this$syncPolicyId.equals(other$syncPolicyId)) {
            return false;
        }
        // Delegates to OssTransportConfig.equals; if that type kept Object's identity equality,
        // two configs with the same contents would still differ here.
        final Object this$ossTransportConfig = this.getOssTransportConfig();
        final Object other$ossTransportConfig = other.getOssTransportConfig();
        if (this$ossTransportConfig == null ? other$ossTransportConfig != null : !this$ossTransportConfig.equals(other$ossTransportConfig)) {
            return false;
        }
        final Object this$iv = this.getIv();
        final Object other$iv = other.getIv();
        if (this$iv == null ? other$iv != null : !this$iv.equals(other$iv)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof SyncJobCreateDto;
    }

    /**
     * Same 59/43 fold as equals' field order. With all six fields null the running value goes 102,
     * 6061, 357642, 21100921, 1244954382, and the sixth step exceeds int range and wraps; all-null
     * instances therefore share one hash, consistent with their being equal.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $csccSyncId = this.getCsccSyncId();
        result = result * PRIME + ($csccSyncId == null ? 43 : $csccSyncId.hashCode());
        final Object $csccTableId = this.getCsccTableId();
        result = result * PRIME + ($csccTableId == null ? 43 : $csccTableId.hashCode());
        final Object $syncRecordId = this.getSyncRecordId();
        result = result * PRIME + ($syncRecordId == null ? 43 : $syncRecordId.hashCode());
        final Object $syncPolicyId = this.getSyncPolicyId();
        result = result * PRIME + ($syncPolicyId == null ? 43 : $syncPolicyId.hashCode());
        final Object $ossTransportConfig = this.getOssTransportConfig();
        result = result * PRIME + ($ossTransportConfig == null ? 43 : $ossTransportConfig.hashCode());
        final Object $iv = this.getIv();
        result = result * PRIME + ($iv == null ? 43 : $iv.hashCode());
        return result;
    }

    /**
     * Prints every field in order, including iv and the transport config's own toString text, with
     * null printed literally.
     */
    @Override
    public String toString() {
        return "SyncJobCreateDto(csccSyncId=" + this.getCsccSyncId() + ", csccTableId=" + this.getCsccTableId() + ", syncRecordId=" + this.getSyncRecordId() + ", syncPolicyId=" + this.getSyncPolicyId() + ", ossTransportConfig=" + this.getOssTransportConfig() + ", iv=" + this.getIv() + ")";
    }
}
