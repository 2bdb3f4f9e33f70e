/*
 * Holds one page of router interface records: request id, page number, page size and total count,
 * then routerInterfaceSet, a list of RouterInterfaceType beans. Each entry describes a local
 * interface and its opposite end side by side, pairing fields such as routerId with
 * oppositeRouterId and status with oppositeInterfaceStatus. Accessors store and return values
 * unchanged, with no validation, defaults or copying, and getInstance passes this object and a
 * parsing context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeRouterInterfacesResponseUnmarshaller;

public class InnerVpcDescribeRouterInterfacesResponse extends AcsResponse {

	private String requestId;
	/**
	 * Nullable Integers with no link to the list: a totalCount of 25 with a pageSize of 10 can sit
	 * beside a routerInterfaceSet of any length, because nothing here checks one against another.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	private Integer totalCount;
	/**
	 * Despite the name it is a List, so duplicates and order are kept exactly as set, and the
	 * reference is stored without copying.
	 */
	private List<RouterInterfaceType> routerInterfaceSet;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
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

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<RouterInterfaceType> getRouterInterfaceSet() {
		return routerInterfaceSet;
	}

	public void setRouterInterfaceSet(List<RouterInterfaceType> routerInterfaceSet) {
		this.routerInterfaceSet = routerInterfaceSet;
	}

	/**
	 * No equals or hashCode override, so two entries with the same routerInterfaceId still compare
	 * unequal; removing duplicates means comparing ids by hand.
	 */
	public static class RouterInterfaceType {

		private String routerInterfaceId;
		/**
		 * Local and opposite fields are set one by one and nothing keeps them consistent, so an
		 * entry with oppositeInterfaceId set and oppositeRegionId still null is accepted.
		 */
		private String oppositeRegionId;
		private String role;
		private String spec;
		private String name;
		private String description;
		private String routerId;
		private String routerType;
		/**
		 * creationTime, endTime and connectedTime are unparsed strings, so sorting them as text
		 * matches time order only when their format happens to sort that way.
		 */
		private String creationTime;
		private String endTime;
		private String chargeType;
		/**
		 * status and businessStatus are two independent strings; neither is derived from the
		 * other.
		 */
		private String status;
		private String businessStatus;
		private String connectedTime;
		private String oppositeInterfaceId;
		private String oppositeInterfaceSpec;
		private String oppositeInterfaceStatus;
		private String oppositeInterfaceBusinessStatus;
		private String oppositeRouterId;
		private String oppositeRouterType;
		/**
		 * Held as a String, while globalTunnelId is a Long, so comparing an id across the two
		 * types needs a conversion.
		 */
		private String oppositeInterfaceOwnerId;
		private String accessPointId;
		private String oppositeAccessPointId;
		/**
		 * Both health check addresses are plain text with no format check, so empty or malformed
		 * values are kept as given.
		 */
		private String healthCheckSourceIp;
		private String healthCheckTargetIp;
		private String oppositeVpcInstanceId;
		private String vpcInstanceId;
		private String tunnelNextHopIp;
		/**
		 * The only numeric field: null when unset, and unboxing it then throws
		 * NullPointerException; compare with equals, since == on Long is only dependable for
		 * values Long.valueOf guarantees to cache, -128 to 127.
		 */
		private Long globalTunnelId;

		public String getRouterInterfaceId() {
			return this.routerInterfaceId;
		}

		public void setRouterInterfaceId(String routerInterfaceId) {
			this.routerInterfaceId = routerInterfaceId;
		}

		public String getOppositeRegionId() {
			return this.oppositeRegionId;
		}

		public void setOppositeRegionId(String oppositeRegionId) {
			this.oppositeRegionId = oppositeRegionId;
		}

		public String getRole() {
			return this.role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getSpec() {
			return this.spec;
		}

		public void setSpec(String spec) {
			this.spec = spec;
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

		public String getRouterId() {
			return this.routerId;
		}

		public void setRouterId(String routerId) {
			this.routerId = routerId;
		}

		public String getRouterType() {
			return this.routerType;
		}

		public void setRouterType(String routerType) {
			this.routerType = routerType;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getEndTime() {
			return this.endTime;
		}

		public void setEndTime(String endTime) {
			this.endTime = endTime;
		}

		public String getChargeType() {
			return this.chargeType;
		}

		public void setChargeType(String chargeType) {
			this.chargeType = chargeType;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getBusinessStatus() {
			return this.businessStatus;
		}

		public void setBusinessStatus(String businessStatus) {
			this.businessStatus = businessStatus;
		}

		public String getConnectedTime() {
			return this.connectedTime;
		}

		public void setConnectedTime(String connectedTime) {
			this.connectedTime = connectedTime;
		}

		public String getOppositeInterfaceId() {
			return this.oppositeInterfaceId;
		}

		public void setOppositeInterfaceId(String oppositeInterfaceId) {
			this.oppositeInterfaceId = oppositeInterfaceId;
		}

		public String getOppositeInterfaceSpec() {
			return this.oppositeInterfaceSpec;
		}

		public void setOppositeInterfaceSpec(String oppositeInterfaceSpec) {
			this.oppositeInterfaceSpec = oppositeInterfaceSpec;
		}

		public String getOppositeInterfaceStatus() {
			return this.oppositeInterfaceStatus;
		}

		public void setOppositeInterfaceStatus(String oppositeInterfaceStatus) {
			this.oppositeInterfaceStatus = oppositeInterfaceStatus;
		}

		public String getOppositeInterfaceBusinessStatus() {
			return this.oppositeInterfaceBusinessStatus;
		}

		public void setOppositeInterfaceBusinessStatus(String oppositeInterfaceBusinessStatus) {
			this.oppositeInterfaceBusinessStatus = oppositeInterfaceBusinessStatus;
		}

		public String getOppositeRouterId() {
			return this.oppositeRouterId;
		}

		public void setOppositeRouterId(String oppositeRouterId) {
			this.oppositeRouterId = oppositeRouterId;
		}

		public String getOppositeRouterType() {
			return this.oppositeRouterType;
		}

		public void setOppositeRouterType(String oppositeRouterType) {
			this.oppositeRouterType = oppositeRouterType;
		}

		public String getOppositeInterfaceOwnerId() {
			return this.oppositeInterfaceOwnerId;
		}

		public void setOppositeInterfaceOwnerId(String oppositeInterfaceOwnerId) {
			this.oppositeInterfaceOwnerId = oppositeInterfaceOwnerId;
		}

		public String getAccessPointId() {
			return this.accessPointId;
		}

		public void setAccessPointId(String accessPointId) {
			this.accessPointId = accessPointId;
		}

		public String getOppositeAccessPointId() {
			return this.oppositeAccessPointId;
		}

		public void setOppositeAccessPointId(String oppositeAccessPointId) {
			this.oppositeAccessPointId = oppositeAccessPointId;
		}

		public String getHealthCheckSourceIp() {
			return this.healthCheckSourceIp;
		}

		public void setHealthCheckSourceIp(String healthCheckSourceIp) {
			this.healthCheckSourceIp = healthCheckSourceIp;
		}

		public String getHealthCheckTargetIp() {
			return this.healthCheckTargetIp;
		}

		public void setHealthCheckTargetIp(String healthCheckTargetIp) {
			this.healthCheckTargetIp = healthCheckTargetIp;
		}

		public String getOppositeVpcInstanceId() {
			return this.oppositeVpcInstanceId;
		}

		public void setOppositeVpcInstanceId(String oppositeVpcInstanceId) {
			this.oppositeVpcInstanceId = oppositeVpcInstanceId;
		}

		public String getVpcInstanceId() {
			return this.vpcInstanceId;
		}

		public void setVpcInstanceId(String vpcInstanceId) {
			this.vpcInstanceId = vpcInstanceId;
		}

		public String getTunnelNextHopIp() {
			return this.tunnelNextHopIp;
		}

		public void setTunnelNextHopIp(String tunnelNextHopIp) {
			this.tunnelNextHopIp = tunnelNextHopIp;
		}

		public Long getGlobalTunnelId() {
			return this.globalTunnelId;
		}

		public void setGlobalTunnelId(Long globalTunnelId) {
			this.globalTunnelId = globalTunnelId;
		}
	}

	/**
	 * Returns whatever the unmarshaller returns, typed as this class, so callers should use the
	 * returned object rather than assume it is this instance.
	 */
	@Override
	public InnerVpcDescribeRouterInterfacesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeRouterInterfacesResponseUnmarshaller.unmarshall(this, context);
	}

}
