/*
 * Models the reply to a virtual-border-router creation call: status fields (request id, success
 * flag, HTTP status code, message) and one nested VirtualBorderRouter holding the router's
 * settings. Neither class checks or converts anything; each setter stores its argument and each
 * getter returns it unchanged. getInstance gives this object and the parse context to the matching
 * unmarshaller and returns whatever it yields.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateVirtualBorderRouterResponseUnmarshaller;

public class InnerVpcCreateVirtualBorderRouterResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Boolean that is null until set; unboxing it directly, as in if (getSuccess()), throws
	 * NullPointerException in that case.
	 */
	private Boolean success;
	/**
	 * Held as a string, so the caller parses it before any numeric test.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * Null until set, so check it before reading any nested field.
	 */
	private VirtualBorderRouter virtualBorderRouter;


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

	public VirtualBorderRouter getVirtualBorderRouter() {
		return virtualBorderRouter;
	}

	public void setVirtualBorderRouter(VirtualBorderRouter virtualBorderRouter) {
		this.virtualBorderRouter = virtualBorderRouter;
	}

	/**
	 * Static nested holder for the router's attributes; apart from id, cbnUid and the two lists,
	 * every field is a String kept exactly as given, with no parsing or validation.
	 */
	public static class VirtualBorderRouter {

		/**
		 * Boxed Long, so null is possible; unboxing an unset id to a primitive long throws
		 * NullPointerException.
		 */
		private Long id;
		private String regionNo;
		private String name;
		private String description;
		private String businessStatus;
		private String physicalConnectionId;
		/**
		 * Activation, termination and recovery times are plain strings; parse them into a date
		 * type before comparing or sorting.
		 */
		private String activationTime;
		private String accessPointId;
		private String accessDeviceId;
		private String routeTableId;
		/**
		 * The VLAN id is stored as text, so arithmetic or range checks need a conversion first.
		 */
		private String vlanId;
		private String circuitCode;
		/**
		 * Gateway addresses and the subnet mask are unvalidated strings; nothing here checks their
		 * format.
		 */
		private String localGatewayIp;
		private String peerGatewayIp;
		private String peeringSubnetMask;
		private String terminationTime;
		private String recoverTime;
		private String cbnStatus;
		private String cbnInstanceId;
		/**
		 * Boxed Long like id, and likewise null when unset.
		 */
		private Long cbnUid;
		private String rd;
		/**
		 * importRts and exportRtS hold the caller's list objects themselves, not copies.
		 */
		private List<String> importRts;
		private List<String> exportRtS;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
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

		public String getPhysicalConnectionId() {
			return this.physicalConnectionId;
		}

		public void setPhysicalConnectionId(String physicalConnectionId) {
			this.physicalConnectionId = physicalConnectionId;
		}

		public String getActivationTime() {
			return this.activationTime;
		}

		public void setActivationTime(String activationTime) {
			this.activationTime = activationTime;
		}

		public String getAccessPointId() {
			return this.accessPointId;
		}

		public void setAccessPointId(String accessPointId) {
			this.accessPointId = accessPointId;
		}

		public String getAccessDeviceId() {
			return this.accessDeviceId;
		}

		public void setAccessDeviceId(String accessDeviceId) {
			this.accessDeviceId = accessDeviceId;
		}

		public String getRouteTableId() {
			return this.routeTableId;
		}

		public void setRouteTableId(String routeTableId) {
			this.routeTableId = routeTableId;
		}

		public String getVlanId() {
			return this.vlanId;
		}

		public void setVlanId(String vlanId) {
			this.vlanId = vlanId;
		}

		public String getCircuitCode() {
			return this.circuitCode;
		}

		public void setCircuitCode(String circuitCode) {
			this.circuitCode = circuitCode;
		}

		public String getLocalGatewayIp() {
			return this.localGatewayIp;
		}

		public void setLocalGatewayIp(String localGatewayIp) {
			this.localGatewayIp = localGatewayIp;
		}

		public String getPeerGatewayIp() {
			return this.peerGatewayIp;
		}

		public void setPeerGatewayIp(String peerGatewayIp) {
			this.peerGatewayIp = peerGatewayIp;
		}

		public String getPeeringSubnetMask() {
			return this.peeringSubnetMask;
		}

		public void setPeeringSubnetMask(String peeringSubnetMask) {
			this.peeringSubnetMask = peeringSubnetMask;
		}

		public String getTerminationTime() {
			return this.terminationTime;
		}

		public void setTerminationTime(String terminationTime) {
			this.terminationTime = terminationTime;
		}

		public String getRecoverTime() {
			return this.recoverTime;
		}

		public void setRecoverTime(String recoverTime) {
			this.recoverTime = recoverTime;
		}

		public String getCbnStatus() {
			return this.cbnStatus;
		}

		public void setCbnStatus(String cbnStatus) {
			this.cbnStatus = cbnStatus;
		}

		public String getCbnInstanceId() {
			return this.cbnInstanceId;
		}

		public void setCbnInstanceId(String cbnInstanceId) {
			this.cbnInstanceId = cbnInstanceId;
		}

		public Long getCbnUid() {
			return this.cbnUid;
		}

		public void setCbnUid(Long cbnUid) {
			this.cbnUid = cbnUid;
		}

		public String getRd() {
			return this.rd;
		}

		public void setRd(String rd) {
			this.rd = rd;
		}

		public List<String> getImportRts() {
			return this.importRts;
		}

		/**
		 * Keeps a reference to the given list, so changes the caller makes to it afterwards appear
		 * through getImportRts.
		 */
		public void setImportRts(List<String> importRts) {
			this.importRts = importRts;
		}

		public List<String> getExportRtS() {
			return this.exportRtS;
		}

		/**
		 * The accessor names keep the capital S of exportRtS, unlike importRts, so callers must
		 * use getExportRtS and setExportRtS exactly; the list is stored by reference here too.
		 */
		public void setExportRtS(List<String> exportRtS) {
			this.exportRtS = exportRtS;
		}
	}

	@Override
	public InnerVpcCreateVirtualBorderRouterResponse getInstance(UnmarshallerContext context) {
		// Delegates to the matching unmarshaller with this instance and the context, returning its
		// result.
		return InnerVpcCreateVirtualBorderRouterResponseUnmarshaller.unmarshall(this, context);
	}

}
