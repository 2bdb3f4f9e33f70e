/*
 * Holds one page of global acceleration instances: a request id, totalCount, pageNumber, pageSize
 * and a list of instance records. Each GlobalAccelerationInstance carries ids, an address, status,
 * bandwidth, two charge types, two locations, name, description and two time strings. It also has
 * a list of LockReason entries and a list of BackendServer entries. Every scalar below the top
 * level is a String, including bandwidth and the times. getInstance passes this object and the
 * context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeGlobalAccelerationInstancesResponseUnmarshaller;

public class InnerVpcDescribeGlobalAccelerationInstancesResponse extends AcsResponse {

	private String requestId;
	/**
	 * A boxed Integer. From totalCount and pageSize a caller can work out the page count. For
	 * example, 45 items at pageSize 20 gives (45 + 20 - 1) / 20 = 3 pages. Nothing here computes
	 * this, and either value may be null.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<GlobalAccelerationInstance> globalAccelerationInstances;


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

	public List<GlobalAccelerationInstance> getGlobalAccelerationInstances() {
		return globalAccelerationInstances;
	}

	public void setGlobalAccelerationInstances(List<GlobalAccelerationInstance> globalAccelerationInstances) {
		this.globalAccelerationInstances = globalAccelerationInstances;
	}

	/**
	 * One instance. Its regionId is a field separate from each BackendServer's regionId, so the
	 * two strings may differ.
	 */
	public static class GlobalAccelerationInstance {

		private String regionId;
		private String globalAccelerationInstanceId;
		private String ipAddress;
		private String status;
		/**
		 * Bandwidth is a String here, unlike the Integer bandwidth of Ipv6Address in this package,
		 * so numeric use needs a parse.
		 */
		private String bandwidth;
		private String internetChargeType;
		private String chargeType;
		private String accelerationLocation;
		private String serviceLocation;
		private String name;
		private String description;
		/**
		 * expiredTime and creationTime are raw Strings. This class does no date parsing and checks
		 * no ordering between them.
		 */
		private String expiredTime;
		private String creationTime;
		/**
		 * The elements are LockReason objects while the property is named operationLocks. Each
		 * element wraps a single lockReason String.
		 */
		private List<LockReason> operationLocks;
		private List<BackendServer> backendServers;

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getGlobalAccelerationInstanceId() {
			return this.globalAccelerationInstanceId;
		}

		public void setGlobalAccelerationInstanceId(String globalAccelerationInstanceId) {
			this.globalAccelerationInstanceId = globalAccelerationInstanceId;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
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

		public String getChargeType() {
			return this.chargeType;
		}

		public void setChargeType(String chargeType) {
			this.chargeType = chargeType;
		}

		public String getAccelerationLocation() {
			return this.accelerationLocation;
		}

		public void setAccelerationLocation(String accelerationLocation) {
			this.accelerationLocation = accelerationLocation;
		}

		public String getServiceLocation() {
			return this.serviceLocation;
		}

		public void setServiceLocation(String serviceLocation) {
			this.serviceLocation = serviceLocation;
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

		public String getExpiredTime() {
			return this.expiredTime;
		}

		public void setExpiredTime(String expiredTime) {
			this.expiredTime = expiredTime;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public List<LockReason> getOperationLocks() {
			return this.operationLocks;
		}

		public void setOperationLocks(List<LockReason> operationLocks) {
			this.operationLocks = operationLocks;
		}

		public List<BackendServer> getBackendServers() {
			return this.backendServers;
		}

		public void setBackendServers(List<BackendServer> backendServers) {
			this.backendServers = backendServers;
		}

		/**
		 * A one-field wrapper whose field shares the class name, so getLockReason on a LockReason
		 * returns the text.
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

		/**
		 * One backend entry. serverType is a free String, so the kind of server is whatever text
		 * was set.
		 */
		public static class BackendServer {

			private String regionId;
			private String serverId;
			private String serverIpAddress;
			private String serverType;

			public String getRegionId() {
				return this.regionId;
			}

			public void setRegionId(String regionId) {
				this.regionId = regionId;
			}

			public String getServerId() {
				return this.serverId;
			}

			public void setServerId(String serverId) {
				this.serverId = serverId;
			}

			public String getServerIpAddress() {
				return this.serverIpAddress;
			}

			public void setServerIpAddress(String serverIpAddress) {
				this.serverIpAddress = serverIpAddress;
			}

			public String getServerType() {
				return this.serverType;
			}

			public void setServerType(String serverType) {
				this.serverType = serverType;
			}
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class, so no cast is needed.
	 */
	@Override
	public InnerVpcDescribeGlobalAccelerationInstancesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeGlobalAccelerationInstancesResponseUnmarshaller.unmarshall(this, context);
	}

}
