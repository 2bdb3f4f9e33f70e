/*
 * Holds one page of physical connection records: request id, success flag, HTTP status code text,
 * message, page, page size and total count, then a list of PhysicalConnection beans. Every class
 * is plain mutable state whose setters store values as given and whose getters return them
 * unchanged; nothing validates, defaults or copies. getInstance passes this object and a parsing
 * context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribePhysicalConnectionsResponseUnmarshaller;

public class InnerVpcDescribePhysicalConnectionsResponse extends AcsResponse {

	private String requestId;
	/**
	 * Null when unset; compare with Boolean.TRUE.equals(getSuccess()) rather than unboxing, which
	 * throws NullPointerException on null.
	 */
	private Boolean success;
	/**
	 * Text, not an int, so a numeric check needs Integer.parseInt, which throws
	 * NumberFormatException on null or non-numeric input.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * Paging here uses page rather than pageNumber; all three counts are nullable Integers and
	 * none is checked against the others or the list size, so a page of 0 or a pageSize of -1 is
	 * stored unchanged.
	 */
	private Integer page;
	private Integer pageSize;
	private Integer totalCount;
	private List<PhysicalConnection> physicalConnections;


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

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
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

	public List<PhysicalConnection> getPhysicalConnections() {
		return physicalConnections;
	}

	public void setPhysicalConnections(List<PhysicalConnection> physicalConnections) {
		this.physicalConnections = physicalConnections;
	}

	public static class PhysicalConnection {

		private Long uid;
		private String bid;
		/**
		 * uid, type and id are Long objects that may be null, and unboxing a null one into a long
		 * throws NullPointerException; compare them with equals, since == compares references and
		 * Long.valueOf only guarantees shared objects for -128 to 127, so two Long values of 1000
		 * may be distinct.
		 */
		private Long type;
		private String instanceId;
		private String status;
		private String gmtCreate;
		/**
		 * gmtCreate and gmtCreate1 have separate fields and accessors; nothing here relates them
		 * or copies one into the other, so each holds only what was set on it.
		 */
		private String gmtCreate1;
		private Long id;
		private String regionNo;
		/**
		 * Held as a String, unlike the Long fields, so arithmetic needs parsing, and
		 * Long.parseLong throws NumberFormatException on a non-numeric value.
		 */
		private String bandwidth;
		private String name;
		private String description;
		private String businessStatus;
		private String accessPointId;
		private String accessDeviceId;
		private String enabledTime;
		private String lineOperator;
		private String peerLocation;
		private String portType;
		/**
		 * Only an id string, not a reference to another PhysicalConnection, so reaching the paired
		 * record means searching for a matching instanceId.
		 */
		private String redundantPhysicalConnectionId;
		private String physicalPort;
		private String allocationId;
		private String adLocation;
		private String circuitCode;

		public Long getUid() {
			return this.uid;
		}

		public void setUid(Long uid) {
			this.uid = uid;
		}

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public Long getType() {
			return this.type;
		}

		public void setType(Long type) {
			this.type = type;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getGmtCreate() {
			return this.gmtCreate;
		}

		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}

		public String getGmtCreate1() {
			return this.gmtCreate1;
		}

		public void setGmtCreate1(String gmtCreate1) {
			this.gmtCreate1 = gmtCreate1;
		}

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

		public String getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(String bandwidth) {
			this.bandwidth = bandwidth;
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

		public String getEnabledTime() {
			return this.enabledTime;
		}

		public void setEnabledTime(String enabledTime) {
			this.enabledTime = enabledTime;
		}

		public String getLineOperator() {
			return this.lineOperator;
		}

		public void setLineOperator(String lineOperator) {
			this.lineOperator = lineOperator;
		}

		public String getPeerLocation() {
			return this.peerLocation;
		}

		public void setPeerLocation(String peerLocation) {
			this.peerLocation = peerLocation;
		}

		public String getPortType() {
			return this.portType;
		}

		public void setPortType(String portType) {
			this.portType = portType;
		}

		public String getRedundantPhysicalConnectionId() {
			return this.redundantPhysicalConnectionId;
		}

		public void setRedundantPhysicalConnectionId(String redundantPhysicalConnectionId) {
			this.redundantPhysicalConnectionId = redundantPhysicalConnectionId;
		}

		public String getPhysicalPort() {
			return this.physicalPort;
		}

		public void setPhysicalPort(String physicalPort) {
			this.physicalPort = physicalPort;
		}

		public String getAllocationId() {
			return this.allocationId;
		}

		public void setAllocationId(String allocationId) {
			this.allocationId = allocationId;
		}

		public String getAdLocation() {
			return this.adLocation;
		}

		public void setAdLocation(String adLocation) {
			this.adLocation = adLocation;
		}

		public String getCircuitCode() {
			return this.circuitCode;
		}

		public void setCircuitCode(String circuitCode) {
			this.circuitCode = circuitCode;
		}
	}

	@Override
	public InnerVpcDescribePhysicalConnectionsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribePhysicalConnectionsResponseUnmarshaller.unmarshall(this, context);
	}

}
