/*
 * Models a paged EIP address query reply: a request id, three paging counts and a list of
 * EipAddress records. Each record holds its own list of LockReason entries. Data nests top-down,
 * with the outer list holding addresses and each address holding its locks, all kept by reference.
 * getInstance passes this object and a parse context to the unmarshaller and returns that call's
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryEipResponseUnmarshaller;

public class InnerVpcQueryEipResponse extends AcsResponse {

	private String requestId;
	/**
	 * The three paging counts are Integer, so each can be null. Code that multiplies or compares
	 * them, such as pageNumber * pageSize, throws NullPointerException on unboxing when any one is
	 * missing.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<EipAddress> eipAddresses;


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

	public List<EipAddress> getEipAddresses() {
		return eipAddresses;
	}

	public void setEipAddresses(List<EipAddress> eipAddresses) {
		this.eipAddresses = eipAddresses;
	}

	public static class EipAddress {

		private String regionId;
		private String ipAddress;
		private String allocationId;
		private String status;
		private String instanceId;
		/**
		 * Bandwidth is kept as a String, so no number parsing happens here. Comparing two such
		 * values as strings is textual: "10".compareTo("9") is negative, so convert to a number
		 * before ordering by size.
		 */
		private String bandwidth;
		private String internetChargeType;
		/**
		 * allocationTime and modifyTime are plain strings. Nothing in this class parses or checks
		 * their format.
		 */
		private String allocationTime;
		private String modifyTime;
		/**
		 * Boolean with three states; the getter is named getIsPortable after the field. Unboxing a
		 * null value throws NullPointerException.
		 */
		private Boolean isPortable;
		private String instanceType;
		private String name;
		private String description;
		private String isp;
		private String bandwidthPackageId;
		/**
		 * Each address owns its own list reference. A null list and an empty list are both
		 * possible and behave differently, so check for null before iterating.
		 */
		private List<LockReason> operationLocks;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getAllocationId() {
			return this.allocationId;
		}

		public void setAllocationId(String allocationId) {
			this.allocationId = allocationId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(String bandwidth) {
			this.bandwidth = bandwidth;
		}

		public String getInternetChargeType() {
			return this.internetChargeType;
		}

		public void setInternetChargeType(String internetChargeType) {
			this.internetChargeType = internetChargeType;
		}

		public String getAllocationTime() {
			return this.allocationTime;
		}

		public void setAllocationTime(String allocationTime) {
			this.allocationTime = allocationTime;
		}

		public String getModifyTime() {
			return this.modifyTime;
		}

		public void setModifyTime(String modifyTime) {
			this.modifyTime = modifyTime;
		}

		public Boolean getIsPortable() {
			return this.isPortable;
		}

		public void setIsPortable(Boolean isPortable) {
			this.isPortable = isPortable;
		}

		public String getInstanceType() {
			return this.instanceType;
		}

		public void setInstanceType(String instanceType) {
			this.instanceType = instanceType;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getIsp() {
			return this.isp;
		}

		public void setIsp(String isp) {
			this.isp = isp;
		}

		public String getBandwidthPackageId() {
			return this.bandwidthPackageId;
		}

		public void setBandwidthPackageId(String bandwidthPackageId) {
			this.bandwidthPackageId = bandwidthPackageId;
		}

		public List<LockReason> getOperationLocks() {
			return this.operationLocks;
		}

		public void setOperationLocks(List<LockReason> operationLocks) {
			this.operationLocks = operationLocks;
		}

		/**
		 * Nested two levels deep and static, so it can be created as new
		 * InnerVpcQueryEipResponse.EipAddress.LockReason() with no enclosing instance. Its only
		 * field shares its name with the class.
		 */
		public static class LockReason {

			private String lockReason;

			public String getLockReason() {
				return this.lockReason;
			}

			public void setLockReason(String lockReason) {
				this.lockReason = lockReason;
			}
		}
	}

	/**
	 * Returns the unmarshaller's result for this object and context.
	 */
	@Override
	public InnerVpcQueryEipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryEipResponseUnmarshaller.unmarshall(this, context);
	}

}
