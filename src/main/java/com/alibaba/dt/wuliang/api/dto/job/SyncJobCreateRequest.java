/*
 * Holds one request's values: a table DDL string in sqliteCreateTable, four Long identifiers, and
 * three further strings ds1, ds2 and cipher. Every field starts null and is filled and read only
 * through setters and getters, with no checks or links between fields. equals, hashCode and
 * toString follow the same field order, treat null as an ordinary value and have no superclass
 * state to include.
 */
package com.alibaba.dt.wuliang.api.dto.job;

public class SyncJobCreateRequest {
    /**
     * 表DDL
     */
    private String sqliteCreateTable;

    /**
     * 同步id
     */
    private Long syncId;

    /**
     * 会员ID
     */
    private Long memberId;

    /**
     * 策略id
     */
    private Long policyId;

    /**
     * CSCC表ID
     */
    private Long csccTableId;

    /**
     * Like ds2 and cipher, a plain string with no check here; it takes part in equals, hashCode
     * and toString like every other field.
     */
    private String ds1;

    private String ds2;

    private String cipher;

    public String getSqliteCreateTable() {
        return sqliteCreateTable;
    }

    public Long getSyncId() {
        return syncId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public Long getCsccTableId() {
        return csccTableId;
    }

    public String getDs1() {
        return ds1;
    }

    public String getDs2() {
        return ds2;
    }

    public String getCipher() {
        return cipher;
    }

    public void setSqliteCreateTable(final String sqliteCreateTable) {
        this.sqliteCreateTable = sqliteCreateTable;
    }

    public void setSyncId(final Long syncId) {
        this.syncId = syncId;
    }

    public void setMemberId(final Long memberId) {
        this.memberId = memberId;
    }

    public void setPolicyId(final Long policyId) {
        this.policyId = policyId;
    }

    public void setCsccTableId(final Long csccTableId) {
        this.csccTableId = csccTableId;
    }

    public void setDs1(final String ds1) {
        this.ds1 = ds1;
    }

    public void setDs2(final String ds2) {
        this.ds2 = ds2;
    }

    public void setCipher(final String cipher) {
        this.cipher = cipher;
    }

    /**
     * Eight null-safe comparisons in declaration order, and the first differing field ends the
     * method with false. Strings compare by exact content, so a DDL that differs only in spacing
     * or case makes two requests unequal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SyncJobCreateRequest)) {
            return false;
        }
        final SyncJobCreateRequest other = (SyncJobCreateRequest) o;
        // The other side's canEqual must also accept this object, which keeps equals symmetric for
        // subclasses.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$sqliteCreateTable = this.getSqliteCreateTable();
        final Object other$sqliteCreateTable = other.getSqliteCreateTable();
        if (this$sqliteCreateTable == null ? other$sqliteCreateTable != null : !this$sqliteCreateTable.equals(other$sqliteCreateTable)) {
            return false;
        }
        final Object this$syncId = this.getSyncId();
        final Object other$syncId = other.getSyncId();
        if (this$syncId == null ? other$syncId != null : !this$syncId.equals(other$syncId)) {
            return false;
        }
        final Object this$memberId = this.getMemberId();
        final Object other$memberId = other.getMemberId();
        if (this$memberId == null ? other$memberId != null : !this$memberId.equals(other$memberId)) {
            return false;
        }
        final Object this$policyId = this.getPolicyId();
        final Object other$policyId = other.getPolicyId();
        if (this$policyId == null ? other$policyId != null : !this$policyId.equals(other$policyId)) {
            return false;
        }
        final Object this$csccTableId = this.getCsccTableId();
        final Object other$csccTableId = other.getCsccTableId();
        if (this$csccTableId == null ? other$csccTableId != null : !this$csccTableId.equals(other$csccTableId)) {
            return false;
        }
        final Object this$ds1 = this.getDs1();
        final Object other$ds1 = other.getDs1();
        if (this$ds1 == null ? other$ds1 != null : !this$ds1.equals(other$ds1)) {
            return false;
        }
        final Object this$ds2 = this.getDs2();
        final Object other$ds2 = other.getDs2();
        if (this$ds2 == null ? other$ds2 != null : !this$ds2.equals(other$ds2)) {
            return false;
        }
        final Object this$cipher = this.getCipher();
        final Object other$cipher = other.getCipher();
        if (this$cipher == null ? other$cipher != null : !this$cipher.equals(other$cipher)) {
            return false;
        }
        return true;
    }

    /**
     * Not an override, since the class extends Object; a subclass can narrow it to refuse equality
     * with plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SyncJobCreateRequest;
    }

    /**
     * Uses the 59/43 fold: with only syncId set to 7L, the null DDL gives 1*59+43 = 102, then
     * 102*59 + Long.hashCode(7L) = 6018+7 = 6025, and so on through the remaining six fields.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $sqliteCreateTable = this.getSqliteCreateTable();
        result = result * PRIME + ($sqliteCreateTable == null ? 43 : $sqliteCreateTable.hashCode());
        final Object $syncId = this.getSyncId();
        result = result * PRIME + ($syncId == null ? 43 : $syncId.hashCode());
        final Object $memberId = this.getMemberId();
        result = result * PRIME + ($memberId == null ? 43 : $memberId.hashCode());
        final Object $policyId = this.getPolicyId();
        result = result * PRIME + ($policyId == null ? 43 : $policyId.hashCode());
        final Object $csccTableId = this.getCsccTableId();
        result = result * PRIME + ($csccTableId == null ? 43 : $csccTableId.hashCode());
        final Object $ds1 = this.getDs1();
        result = result * PRIME + ($ds1 == null ? 43 : $ds1.hashCode());
        final Object $ds2 = this.getDs2();
        result = result * PRIME + ($ds2 == null ? 43 : $ds2.hashCode());
        final Object $cipher = this.getCipher();
        result = result * PRIME + ($cipher == null ? 43 : $cipher.hashCode());
        return result;
    }

    /**
     * Lists all eight fields in declaration order, the full DDL and cipher included, with null
     * printed literally.
     */
    @Override
    public String toString() {
        return "SyncJobCreateRequest(sqliteCreateTable=" + this.getSqliteCreateTable() + ", syncId=" + this.getSyncId() + ", memberId=" + this.getMemberId() + ", policyId=" + this.getPolicyId() + ", csccTableId=" + this.getCsccTableId() + ", ds1=" + this.getDs1() + ", ds2=" + this.getDs2() + ", cipher=" + this.getCipher() + ")";
    }
}
