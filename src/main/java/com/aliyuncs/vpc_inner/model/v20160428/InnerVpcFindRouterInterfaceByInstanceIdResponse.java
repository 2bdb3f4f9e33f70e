/*
 * Holds the result of a router-interface lookup as plain data. The SDK calls getInstance with an
 * UnmarshallerContext, and the unmarshaller fills the top-level fields and the nested
 * RouterInterface through their setters; callers then read them back through the getters. No field
 * is checked, defaulted or derived here, so each getter returns exactly what was last set, or null
 * if nothing was. The object is mutable and unsynchronized, so it is filled once and then read.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcFindRouterInterfaceByInstanceIdResponseUnmarshaller;

public class InnerVpcFindRouterInterfaceByInstanceIdResponse extends AcsResponse {

	/**
	 * Set by the unmarshaller from the payload; no format is checked here.
	 */
	private String requestId;
	/**
	 * Boxed Boolean, so it may be null when the payload has no such value. An if (getSuccess())
	 * test would then throw NullPointerException, while Boolean.TRUE.equals(getSuccess()) treats
	 * null as false.
	 */
	private Boolean success;
	/**
	 * Kept as a String rather than a number, so comparing it with a status such as 200 needs
	 * "200".equals(getHttpStatusCode()) or Integer.parseInt. Integer.parseInt throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private String httpStatusCode;
	/**
	 * Free text stored as received; nothing in this class ties it to the value of success.
	 */
	private String message;
	/**
	 * A single nested object rather than a list, so the response carries at most one interface. It
	 * stays null until setRouterInterface is called, so callers should test it before reading its
	 * fields.
	 */
	private RouterInterface routerInterface;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(String httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public RouterInterface getRouterInterface() {
		return routerInterface;
	}

	public void setRouterInterface(RouterInterface routerInterface) {
		this.routerInterface = routerInterface;
	}

	/**
	 * Static nested holder for the interface's attributes, so it keeps no link to the enclosing
	 * response and can be built or passed around on its own. Its setters take values as given, so
	 * only the fields the unmarshaller sets are filled and the rest stay null.
	 */
	public static class RouterInterface {

		/**
		 * The Long fields (id, bandWidth, oppositeInterfaceOwnerId, globalTunnelId) may be
		 * null. Unboxing one into a long throws NullPointerException.
		 */
		private Long id;
		private String routerId;
		private String routerType;
		private String role;
		private String regionNo;
		private String oppositeRegionNo;
		private String spec;
		private String name;
		private String description;
		private String businessStatus;
		/**
		 * No unit is attached to this Long in this class; the value is passed through untouched
		 * and, like the other Long fields, may be null.
		 */
		private Long bandWidth;
		/**
		 * connectedTime and deletedTime are raw Strings, with no parsing or time-zone handling
		 * here. Callers must parse them in whatever format the payload carries and must allow for
		 * null.
		 */
		private String connectedTime;
		private String deletedTime;
		private String oppositeInterfaceId;
		private String oppositeInterfaceSpec;
		private String oppositeInterfaceStatus;
		private String oppositeInterfaceBusinessStatus;
		private String oppositeRouterId;
		private String oppositeRouterType;
		private Long oppositeInterfaceOwnerId;
		private String localVgwGroupDataIP;
		private String remoteVgwGroupDataIP;
		private String allocationId;
		private Long globalTunnelId;
		private String tunnelNextHopIp;
		/**
		 * Boxed like success, so a null here must not be unboxed into a primitive boolean.
		 */
		private Boolean skipInventoryCheck;
		private String accessPointId;
		private String oppositeAccessPointId;
		private String healthCheckSourceIp;
		private String healthCheckTargetIp;
		private String vpcInstanceId;
		private String oppositeVpcInstanceId;
		/**
		 * This field is a String, while InnerVpcGetCommodityResponse in the same package has a
		 * chargeType stored as Integer. Moving a value between the two needs an explicit
		 * conversion.
		 */
		private String chargeType;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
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

		public String getRole() {
			return this.role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getOppositeRegionNo() {
			return this.oppositeRegionNo;
		}

		public void setOppositeRegionNo(String oppositeRegionNo) {
			this.oppositeRegionNo = oppositeRegionNo;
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

		public String getBusinessStatus() {
			return this.businessStatus;
		}

		public void setBusinessStatus(String businessStatus) {
			this.businessStatus = businessStatus;
		}

		public Long getBandWidth() {
			return this.bandWidth;
		}

		public void setBandWidth(Long bandWidth) {
			this.bandWidth = bandWidth;
		}

		public String getConnectedTime() {
			return this.connectedTime;
		}

		public void setConnectedTime(String connectedTime) {
			this.connectedTime = connectedTime;
		}

		public String getDeletedTime() {
			return this.deletedTime;
		}

		public void setDeletedTime(String deletedTime) {
			this.deletedTime = deletedTime;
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

		public Long getOppositeInterfaceOwnerId() {
			return this.oppositeInterfaceOwnerId;
		}

		public void setOppositeInterfaceOwnerId(Long oppositeInterfaceOwnerId) {
			this.oppositeInterfaceOwnerId = oppositeInterfaceOwnerId;
		}

		public String getLocalVgwGroupDataIP() {
			return this.localVgwGroupDataIP;
		}

		public void setLocalVgwGroupDataIP(String localVgwGroupDataIP) {
			this.localVgwGroupDataIP = localVgwGroupDataIP;
		}

		public String getRemoteVgwGroupDataIP() {
			return this.remoteVgwGroupDataIP;
		}

		public void setRemoteVgwGroupDataIP(String remoteVgwGroupDataIP) {
			this.remoteVgwGroupDataIP = remoteVgwGroupDataIP;
		}

		public String getAllocationId() {
			return this.allocationId;
		}

		public void setAllocationId(String allocationId) {
			this.allocationId = allocationId;
		}

		public Long getGlobalTunnelId() {
			return this.globalTunnelId;
		}

		public void setGlobalTunnelId(Long globalTunnelId) {
			this.globalTunnelId = globalTunnelId;
		}

		public String getTunnelNextHopIp() {
			return this.tunnelNextHopIp;
		}

		public void setTunnelNextHopIp(String tunnelNextHopIp) {
			this.tunnelNextHopIp = tunnelNextHopIp;
		}

		public Boolean getSkipInventoryCheck() {
			return this.skipInventoryCheck;
		}

		public void setSkipInventoryCheck(Boolean skipInventoryCheck) {
			this.skipInventoryCheck = skipInventoryCheck;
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

		public String getVpcInstanceId() {
			return this.vpcInstanceId;
		}

		public void setVpcInstanceId(String vpcInstanceId) {
			this.vpcInstanceId = vpcInstanceId;
		}

		public String getOppositeVpcInstanceId() {
			return this.oppositeVpcInstanceId;
		}

		public void setOppositeVpcInstanceId(String oppositeVpcInstanceId) {
			this.oppositeVpcInstanceId = oppositeVpcInstanceId;
		}

		public String getChargeType() {
			return this.chargeType;
		}

		public void setChargeType(String chargeType) {
			this.chargeType = chargeType;
		}
	}

	/**
	 * Overrides the AcsResponse hook by handing this object and the context to the unmarshaller
	 * and returning its result. The return type is narrowed to this class, so callers need no
	 * cast.
	 */
	@Override
	public InnerVpcFindRouterInterfaceByInstanceIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcFindRouterInterfaceByInstanceIdResponseUnmarshaller.unmarshall(this, context);
	}

}
