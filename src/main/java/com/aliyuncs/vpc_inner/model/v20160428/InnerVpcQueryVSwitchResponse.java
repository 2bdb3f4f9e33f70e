/*
 * Holds one page of VSwitch query results: a request ID, totalCount, pageNumber, pageSize and a
 * list of VSwitch records. Each VSwitch carries IDs, status, IPv4 and IPv6 CIDR blocks, zone, a
 * count of available addresses, a description, a name, a resource group, a creation time and a
 * default flag. Both classes only store and return values, with no validation or computed fields.
 * getInstance passes this object and the UnmarshallerContext to the matching unmarshaller and
 * returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryVSwitchResponseUnmarshaller;

public class InnerVpcQueryVSwitchResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The list is neither copied on set nor on get, so callers share one mutable list; it is null
	 * until setVSwitches runs.
	 */
	private List<VSwitch> vSwitches;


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

	public List<VSwitch> getVSwitches() {
		return vSwitches;
	}

	public void setVSwitches(List<VSwitch> vSwitches) {
		this.vSwitches = vSwitches;
	}

	/**
	 * Static nested, so a VSwitch record needs no enclosing response instance.
	 */
	public static class VSwitch {

		private String vSwitchId;
		private String vpcId;
		private String status;
		/**
		 * cidrBlock and ipv6CidrBlock are unparsed strings, so no address arithmetic or format
		 * checking happens here.
		 */
		private String cidrBlock;
		private String ipv6CidrBlock;
		private String zoneId;
		/**
		 * availableIpAddressCount is a Long object, so an unset count reads as null, and unboxing
		 * it to long before setAvailableIpAddressCount throws NullPointerException.
		 */
		private Long availableIpAddressCount;
		private String description;
		private String vSwitchName;
		private String resourceGroupId;
		/**
		 * creationTime is text, and this class never converts it to a date type.
		 */
		private String creationTime;
		/**
		 * isDefault is a Boolean object, and the getter is named getIsDefault rather than
		 * isIsDefault, so java.beans sees a property named "isDefault"; a null value means the
		 * flag was never set, which differs from false.
		 */
		private Boolean isDefault;

		public String getVSwitchId() {
			return this.vSwitchId;
		}

		public void setVSwitchId(String vSwitchId) {
			this.vSwitchId = vSwitchId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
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

		public String getZoneId() {
			return this.zoneId;
		}

		public void setZoneId(String zoneId) {
			this.zoneId = zoneId;
		}

		public Long getAvailableIpAddressCount() {
			return this.availableIpAddressCount;
		}

		public void setAvailableIpAddressCount(Long availableIpAddressCount) {
			this.availableIpAddressCount = availableIpAddressCount;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getVSwitchName() {
			return this.vSwitchName;
		}

		public void setVSwitchName(String vSwitchName) {
			this.vSwitchName = vSwitchName;
		}

		public String getResourceGroupId() {
			return this.resourceGroupId;
		}

		public void setResourceGroupId(String resourceGroupId) {
			this.resourceGroupId = resourceGroupId;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public Boolean getIsDefault() {
			return this.isDefault;
		}

		public void setIsDefault(Boolean isDefault) {
			this.isDefault = isDefault;
		}
	}

	/**
	 * Passes this instance and the context to InnerVpcQueryVSwitchResponseUnmarshaller and returns
	 * its result as this response type.
	 */
	@Override
	public InnerVpcQueryVSwitchResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryVSwitchResponseUnmarshaller.unmarshall(this, context);
	}

}
