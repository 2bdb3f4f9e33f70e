/*
 * Models one page of a virtual border router listing in three levels: paging counters, a list of
 * VirtualBorderRouterType records, and, inside each record, lists of AssociatedPhysicalConnection
 * and AssociatedCen entries. A record keeps its own top-level physical-connection fields alongside
 * the associated list, and the class keeps no link between them. Every member is a plain accessor
 * that stores or returns a field, so unset values are null and lists are shared by reference.
 * getInstance passes decoding to InnerVpcDescribeVirtualBorderRoutersResponseUnmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVirtualBorderRoutersResponseUnmarshaller;

public class InnerVpcDescribeVirtualBorderRoutersResponse extends AcsResponse {

	private String requestId;
	/**
	 * Named pageNumber here, where the other listing responses use page, which matters to code
	 * that maps paging fields by name.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Stored as given and never compared with the size of virtualBorderRouterSet, so a page can
	 * hold fewer entries than totalCount.
	 */
	private Integer totalCount;
	/**
	 * Returned by reference without copying; null until set, which differs from an empty list for
	 * callers that test isEmpty().
	 */
	private List<VirtualBorderRouterType> virtualBorderRouterSet;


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

	public List<VirtualBorderRouterType> getVirtualBorderRouterSet() {
		return virtualBorderRouterSet;
	}

	public void setVirtualBorderRouterSet(List<VirtualBorderRouterType> virtualBorderRouterSet) {
		this.virtualBorderRouterSet = virtualBorderRouterSet;
	}

	public static class VirtualBorderRouterType {

		private String vbrId;
		/**
		 * All four time fields are text with no parsing. recoveryTime is spelled differently from
		 * recoverTime in the physical-connection variant.
		 */
		private String creationTime;
		private String activationTime;
		private String terminationTime;
		private String recoveryTime;
		private String status;
		/**
		 * An Integer here but a String in AssociatedPhysicalConnection. Integer 100 and "100" are
		 * never equal under equals(), so matching a router to its connections needs an explicit
		 * conversion.
		 */
		private Integer vlanId;
		private String circuitCode;
		private String routeTableId;
		private String vlanInterfaceId;
		private String localGatewayIp;
		private String peerGatewayIp;
		private String peeringSubnetMask;
		/**
		 * These four physical-connection fields repeat fields found in each
		 * AssociatedPhysicalConnection. Nothing in this class keeps the copies in step, so the two
		 * can differ.
		 */
		private String physicalConnectionId;
		private String physicalConnectionStatus;
		private String physicalConnectionBusinessStatus;
		/**
		 * Held as a String, while AssociatedCen.cenOwnerId is a Long, so owner ids from the two
		 * places need conversion before comparison.
		 */
		private String physicalConnectionOwnerUid;
		private String accessPointId;
		private String accessDeviceId;
		private String name;
		private String description;
		/**
		 * Stored as given; this class neither parses nor checks it.
		 */
		private String rd;
		/**
		 * Both lists hold plain strings and are returned by reference; either is null until set.
		 */
		private List<String> importRts;
		private List<String> exportRts;
		/**
		 * One record can list several physical connections. The list is null until set, so callers
		 * must check it before iterating.
		 */
		private List<AssociatedPhysicalConnection> associatedPhysicalConnections;
		/**
		 * Null until set; an empty list and null mean different things to callers that test for
		 * either.
		 */
		private List<AssociatedCen> associatedCens;

		public String getVbrId() {
			return this.vbrId;
		}

		public void setVbrId(String vbrId) {
			this.vbrId = vbrId;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getActivationTime() {
			return this.activationTime;
		}

		public void setActivationTime(String activationTime) {
			this.activationTime = activationTime;
		}

		public String getTerminationTime() {
			return this.terminationTime;
		}

		public void setTerminationTime(String terminationTime) {
			this.terminationTime = terminationTime;
		}

		public String getRecoveryTime() {
			return this.recoveryTime;
		}

		public void setRecoveryTime(String recoveryTime) {
			this.recoveryTime = recoveryTime;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public Integer getVlanId() {
			return this.vlanId;
		}

		public void setVlanId(Integer vlanId) {
			this.vlanId = vlanId;
		}

		public String getCircuitCode() {
			return this.circuitCode;
		}

		public void setCircuitCode(String circuitCode) {
			this.circuitCode = circuitCode;
		}

		public String getRouteTableId() {
			return this.routeTableId;
		}

		public void setRouteTableId(String routeTableId) {
			this.routeTableId = routeTableId;
		}

		public String getVlanInterfaceId() {
			return this.vlanInterfaceId;
		}

		public void setVlanInterfaceId(String vlanInterfaceId) {
			this.vlanInterfaceId = vlanInterfaceId;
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

		public String getPhysicalConnectionId() {
			return this.physicalConnectionId;
		}

		public void setPhysicalConnectionId(String physicalConnectionId) {
			this.physicalConnectionId = physicalConnectionId;
		}

		public String getPhysicalConnectionStatus() {
			return this.physicalConnectionStatus;
		}

		public void setPhysicalConnectionStatus(String physicalConnectionStatus) {
			this.physicalConnectionStatus = physicalConnectionStatus;
		}

		public String getPhysicalConnectionBusinessStatus() {
			return this.physicalConnectionBusinessStatus;
		}

		public void setPhysicalConnectionBusinessStatus(String physicalConnectionBusinessStatus) {
			this.physicalConnectionBusinessStatus = physicalConnectionBusinessStatus;
		}

		public String getPhysicalConnectionOwnerUid() {
			return this.physicalConnectionOwnerUid;
		}

		public void setPhysicalConnectionOwnerUid(String physicalConnectionOwnerUid) {
			this.physicalConnectionOwnerUid = physicalConnectionOwnerUid;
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

		public String getRd() {
			return this.rd;
		}

		public void setRd(String rd) {
			this.rd = rd;
		}

		public List<String> getImportRts() {
			return this.importRts;
		}

		public void setImportRts(List<String> importRts) {
			this.importRts = importRts;
		}

		public List<String> getExportRts() {
			return this.exportRts;
		}

		public void setExportRts(List<String> exportRts) {
			this.exportRts = exportRts;
		}

		public List<AssociatedPhysicalConnection> getAssociatedPhysicalConnections() {
			return this.associatedPhysicalConnections;
		}

		public void setAssociatedPhysicalConnections(List<AssociatedPhysicalConnection> associatedPhysicalConnections) {
			this.associatedPhysicalConnections = associatedPhysicalConnections;
		}

		public List<AssociatedCen> getAssociatedCens() {
			return this.associatedCens;
		}

		public void setAssociatedCens(List<AssociatedCen> associatedCens) {
			this.associatedCens = associatedCens;
		}

		/**
		 * Repeats the physical-connection and gateway fields of the enclosing record for one
		 * linked connection, all as strings, including vlanId.
		 */
		public static class AssociatedPhysicalConnection {

			private String circuitCode;
			private String vlanInterfaceId;
			private String localGatewayIp;
			private String peerGatewayIp;
			private String peeringSubnetMask;
			private String physicalConnectionId;
			private String physicalConnectionStatus;
			private String physicalConnectionBusinessStatus;
			private String physicalConnectionOwnerUid;
			/**
			 * A String here while the enclosing record's vlanId is an Integer; compare them only
			 * after converting one side.
			 */
			private String vlanId;

			public String getCircuitCode() {
				return this.circuitCode;
			}

			public void setCircuitCode(String circuitCode) {
				this.circuitCode = circuitCode;
			}

			public String getVlanInterfaceId() {
				return this.vlanInterfaceId;
			}

			public void setVlanInterfaceId(String vlanInterfaceId) {
				this.vlanInterfaceId = vlanInterfaceId;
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

			public String getPhysicalConnectionId() {
				return this.physicalConnectionId;
			}

			public void setPhysicalConnectionId(String physicalConnectionId) {
				this.physicalConnectionId = physicalConnectionId;
			}

			public String getPhysicalConnectionStatus() {
				return this.physicalConnectionStatus;
			}

			public void setPhysicalConnectionStatus(String physicalConnectionStatus) {
				this.physicalConnectionStatus = physicalConnectionStatus;
			}

			public String getPhysicalConnectionBusinessStatus() {
				return this.physicalConnectionBusinessStatus;
			}

			public void setPhysicalConnectionBusinessStatus(String physicalConnectionBusinessStatus) {
				this.physicalConnectionBusinessStatus = physicalConnectionBusinessStatus;
			}

			public String getPhysicalConnectionOwnerUid() {
				return this.physicalConnectionOwnerUid;
			}

			public void setPhysicalConnectionOwnerUid(String physicalConnectionOwnerUid) {
				this.physicalConnectionOwnerUid = physicalConnectionOwnerUid;
			}

			public String getVlanId() {
				return this.vlanId;
			}

			public void setVlanId(String vlanId) {
				this.vlanId = vlanId;
			}
		}

		/**
		 * Each entry keeps a cen id, a numeric owner id and a status; the three are set
		 * independently and any of them may be null.
		 */
		public static class AssociatedCen {

			private String cenId;
			/**
			 * A boxed Long, so unboxing it to a primitive long throws NullPointerException when it
			 * was never set.
			 */
			private Long cenOwnerId;
			private String cenStatus;

			public String getCenId() {
				return this.cenId;
			}

			public void setCenId(String cenId) {
				this.cenId = cenId;
			}

			public Long getCenOwnerId() {
				return this.cenOwnerId;
			}

			public void setCenOwnerId(Long cenOwnerId) {
				this.cenOwnerId = cenOwnerId;
			}

			public String getCenStatus() {
				return this.cenStatus;
			}

			public void setCenStatus(String cenStatus) {
				this.cenStatus = cenStatus;
			}
		}
	}

	/**
	 * Passes this instance and the context to
	 * InnerVpcDescribeVirtualBorderRoutersResponseUnmarshaller and returns its result typed as
	 * this class, so callers need no cast.
	 */
	@Override
	public InnerVpcDescribeVirtualBorderRoutersResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVirtualBorderRoutersResponseUnmarshaller.unmarshall(this, context);
	}

}
