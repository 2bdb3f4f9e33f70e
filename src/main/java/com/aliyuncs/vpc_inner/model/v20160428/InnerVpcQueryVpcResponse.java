/*
 * Holds one page of VPC query results: a request ID, totalCount, pageNumber, pageSize and a list
 * of Vpc records. Each Vpc has IDs, region, status, name, creation and modify times, IPv4 and IPv6
 * CIDR blocks, a router ID, a description, a default flag and two string lists of vSwitch IDs and
 * user CIDRs. Nothing here checks or derives values; setters store references and getters return
 * them. getInstance passes this object and the context to the matching unmarshaller and returns
 * that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryVpcResponseUnmarshaller;

public class InnerVpcQueryVpcResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * vpcs is null until setVpcs is called, and the same list object is handed back by getVpcs.
	 */
	private List<Vpc> vpcs;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<Vpc> getVpcs() {
		return vpcs;
	}

	public void setVpcs(List<Vpc> vpcs) {
		this.vpcs = vpcs;
	}

	/**
	 * Static nested, so a Vpc record can be built by itself.
	 */
	public static class Vpc {

		private String vpcId;
		private String regionId;
		private String status;
		private String vpcName;
		private String creationTime;
		/**
		 * creationTime and modifyTime are both strings, so no time ordering between them is
		 * enforced or computed here.
		 */
		private String modifyTime;
		/**
		 * Both CIDR fields are raw text, and no parsing, overlap or format check takes place in
		 * this class.
		 */
		private String cidrBlock;
		private String ipv6CidrBlock;
		private String vRouterId;
		private String description;
		/**
		 * isDefault is a Boolean object, so null (never set) is distinct from false.
		 */
		private Boolean isDefault;
		/**
		 * vSwitchIds is stored without a copy, so later changes to the caller's list show up here;
		 * it is null when never set.
		 */
		private List<String> vSwitchIds;
		/**
		 * userCidrs follows the same rule as vSwitchIds: it is kept by reference, it is null until
		 * set, and its entries are not checked.
		 */
		private List<String> userCidrs;

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getVpcName() {
			return this.vpcName;
		}

		public void setVpcName(String vpcName) {
			this.vpcName = vpcName;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getModifyTime() {
			return this.modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		public String getCidrBlock() {
			return this.cidrBlock;
		}

		public void setCidrBlock(String cidrBlock) {
			this.cidrBlock = cidrBlock;
		}

		public String getIpv6CidrBlock() {
			return this.ipv6CidrBlock;
		}

		public void setIpv6CidrBlock(String ipv6CidrBlock) {
			this.ipv6CidrBlock = ipv6CidrBlock;
		}

		public String getVRouterId() {
			return this.vRouterId;
		}

		public void setVRouterId(String vRouterId) {
			this.vRouterId = vRouterId;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public Boolean getIsDefault() {
			return this.isDefault;
		}

		public void setIsDefault(Boolean isDefault) {
			this.isDefault = isDefault;
		}

		public List<String> getVSwitchIds() {
			return this.vSwitchIds;
		}

		public void setVSwitchIds(List<String> vSwitchIds) {
			this.vSwitchIds = vSwitchIds;
		}

		public List<String> getUserCidrs() {
			return this.userCidrs;
		}

		public void setUserCidrs(List<String> userCidrs) {
			this.userCidrs = userCidrs;
		}
	}

	/**
	 * Returns the result of InnerVpcQueryVpcResponseUnmarshaller.unmarshall called with this
	 * instance and the context.
	 */
	@Override
	public InnerVpcQueryVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
