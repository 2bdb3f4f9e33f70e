/*
 * Adds setters and a copy method to NetworkLink, writing straight into the fields it inherits:
 * tenant, name, owner, VPC ids, region, status, type, times and access attributes. The setters do
 * no checks, so any value, including null, is stored as given. copy builds a new instance with the
 * same field values.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.NetworkLink;
import com.aliyun.odps.compiler.meta.PassThroughAttr;
import com.aliyun.odps.compiler.meta.ReverseAccessAttr;

public class NetworkLinkModel extends NetworkLink implements Model<NetworkLinkModel> {

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Takes a plain int, so any time conversion or unit is up to the caller.
     */
    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPassThroughAttr(PassThroughAttr ptAttr) {
        this.ptAttr = ptAttr;
    }

    public void setReverseAccessAttr(ReverseAccessAttr raAttr) {
        this.raAttr = raAttr;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStatus(LinkStatus status) {
        this.status = status;
    }

    public void setStatusResult(String statusResult) {
        this.statusResult = statusResult;
    }

    public void setType(LinkType type) {
        this.type = type;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public void setVpcId(String vpcId) {
        this.vpcId = vpcId;
    }

    public void setVpcOwnerId(String vpcOwnerId) {
        this.vpcOwnerId = vpcOwnerId;
    }

    @Override
    public NetworkLinkModel copy() {
        NetworkLinkModel m = new NetworkLinkModel();
        m.tenantId = this.tenantId;
        m.createTime = this.createTime;
        m.name = this.name;
        m.owner = this.owner;
        // The pass-through and reverse-access attribute objects are shared, not copied, so
        // changing one in place affects both the original and the copy.
        m.ptAttr = this.ptAttr;
        m.raAttr = this.raAttr;
        m.region = this.region;
        m.status = this.status;
        m.statusResult = this.statusResult;
        m.type = this.type;
        m.updateTime = this.updateTime;
        m.vpcId = this.vpcId;
        m.vpcOwnerId = this.vpcOwnerId;
        return m;
    }
}
