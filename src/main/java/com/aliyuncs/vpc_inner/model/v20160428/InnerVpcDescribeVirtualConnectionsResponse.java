/*
 * Holds one page of virtual connection records from a describe call, plus the request id and the
 * paging numbers the reply carries. The SDK calls getInstance with an unmarshaller context. That
 * method passes this object and the context to the matching unmarshaller and returns its result.
 * Each VirtualConnection is a plain holder of string ids, status text and one Boolean flag, set
 * field by field through its setters. No field has a default, so every getter returns null until
 * something sets it.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVirtualConnectionsResponseUnmarshaller;

public class InnerVpcDescribeVirtualConnectionsResponse extends AcsResponse {

	private String requestId;
	/**
	 * Integer rather than int, so a reply without the count leaves null, and unboxing that null
	 * into an int throws NullPointerException.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The setter stores the list it is given and the getter returns that same reference with no
	 * copy, so a caller that edits the list changes this response.
	 */
	private List<VirtualConnection> virtualConnections;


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

	public List<VirtualConnection> getVirtualConnections() {
		return virtualConnections;
	}

	public void setVirtualConnections(List<VirtualConnection> virtualConnections) {
		this.virtualConnections = virtualConnections;
	}

	/**
	 * Static nested, so an instance needs no enclosing response object to be created.
	 */
	public static class VirtualConnection {

		private String vconId;
		private String conId;
		private String type;
		private String status;
		private String description;
		private String mgwGroupId;
		private String vpcId;
		private String vlanId;
		private String vlanGatewayIp;
		private String userVlanGatewayIp;
		/**
		 * Boxed Boolean with three states, null when never set, so test it with
		 * Boolean.TRUE.equals rather than unboxing it in a condition.
		 */
		private Boolean isHcIpEnabled;
		private String hcIp;
		private String userVlanId;
		private String hcStatus;

		public String getVconId() {
			return this.vconId;
		}

		public void setVconId(String vconId) {
			this.vconId = vconId;
		}

		public String getConId() {
			return this.conId;
		}

		public void setConId(String conId) {
			this.conId = conId;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getMgwGroupId() {
			return this.mgwGroupId;
		}

		public void setMgwGroupId(String mgwGroupId) {
			this.mgwGroupId = mgwGroupId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getVlanId() {
			return this.vlanId;
		}

		public void setVlanId(String vlanId) {
			this.vlanId = vlanId;
		}

		public String getVlanGatewayIp() {
			return this.vlanGatewayIp;
		}

		public void setVlanGatewayIp(String vlanGatewayIp) {
			this.vlanGatewayIp = vlanGatewayIp;
		}

		public String getUserVlanGatewayIp() {
			return this.userVlanGatewayIp;
		}

		public void setUserVlanGatewayIp(String userVlanGatewayIp) {
			this.userVlanGatewayIp = userVlanGatewayIp;
		}

		public Boolean getIsHcIpEnabled() {
			return this.isHcIpEnabled;
		}

		public void setIsHcIpEnabled(Boolean isHcIpEnabled) {
			this.isHcIpEnabled = isHcIpEnabled;
		}

		public String getHcIp() {
			return this.hcIp;
		}

		public void setHcIp(String hcIp) {
			this.hcIp = hcIp;
		}

		public String getUserVlanId() {
			return this.userVlanId;
		}

		public void setUserVlanId(String userVlanId) {
			this.userVlanId = userVlanId;
		}

		public String getHcStatus() {
			return this.hcStatus;
		}

		public void setHcStatus(String hcStatus) {
			this.hcStatus = hcStatus;
		}
	}

	/**
	 * Overrides the AcsResponse hook by delegating to the unmarshaller with this object and the
	 * context, returning what it gives back typed as this class.
	 */
	@Override
	public InnerVpcDescribeVirtualConnectionsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVirtualConnectionsResponseUnmarshaller.unmarshall(this, context);
	}

}
