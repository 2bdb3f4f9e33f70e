/*
 * Holds one page of an access device listing: a request ID, the Integer values pageNumber,
 * pageSize and totalCount, and a list of AccessDevice records. Each AccessDevice is a flat holder
 * of identity, vendor, time, xnet, tunnel, management, zone, ASN and BGP fields. All values start
 * null, and each getter returns exactly what its setter stored.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAccessDevicesResponseUnmarshaller;

public class InnerVpcDescribeAccessDevicesResponse extends AcsResponse {

	private String requestId;
	/**
	 * pageNumber, pageSize and totalCount are independent Integer wrappers. Nothing here checks
	 * them against the length of accessDevices, so use the list's own size to count the records
	 * that arrived. Guard each one against null before unboxing.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	private Integer totalCount;
	/**
	 * The getter returns the stored list itself, and the setter keeps the caller's list without
	 * copying, so changes through either reference affect this object. The list stays null until
	 * set.
	 */
	private List<AccessDevice> accessDevices;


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

	public List<AccessDevice> getAccessDevices() {
		return accessDevices;
	}

	public void setAccessDevices(List<AccessDevice> accessDevices) {
		this.accessDevices = accessDevices;
	}

	/**
	 * Static nested holder whose fields are all Strings except xnetEnabled, an Integer, and asn, a
	 * Long. Only those two carry a null-unboxing risk.
	 */
	public static class AccessDevice {

		private String regionNo;
		private String instanceId;
		private String name;
		private String description;
		private String accessPointId;
		private String manufacturer;
		private String model;
		private String status;
		/**
		 * createTime, modifiedTime and terminationTime are raw strings. No date parsing happens
		 * here, so callers must parse them in whatever format arrives.
		 */
		private String createTime;
		private String modifiedTime;
		private String terminationTime;
		private String location;
		private String accessMethod;
		/**
		 * An Integer, not a Boolean, so compare it as a number. Unboxing it while null throws
		 * NullPointerException.
		 */
		private Integer xnetEnabled;
		private String xnetEndpointUri;
		private String xnetDeviceId;
		/**
		 * The address fields, such as tunnelSourceCommonOuterIp, managementIp and routerBgpIp, are
		 * plain strings with no format check in this class.
		 */
		private String tunnelSourceCommonOuterIp;
		private String tunnelSourceCommonInnerMac;
		private String managementIp;
		private String availableZoneId;
		/**
		 * A Long wrapper, so it holds values beyond the int range. It may still be null, which
		 * must be checked before unboxing.
		 */
		private Long asn;
		private String routerBgpIp;

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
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

		public String getAccessPointId() {
			return this.accessPointId;
		}

		public void setAccessPointId(String accessPointId) {
			this.accessPointId = accessPointId;
		}

		public String getManufacturer() {
			return this.manufacturer;
		}

		public void setManufacturer(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public String getModel() {
			return this.model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getModifiedTime() {
			return this.modifiedTime;
		}

		public void setModifiedTime(String modifiedTime) {
			this.modifiedTime = modifiedTime;
		}

		public String getTerminationTime() {
			return this.terminationTime;
		}

		public void setTerminationTime(String terminationTime) {
			this.terminationTime = terminationTime;
		}

		public String getLocation() {
			return this.location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getAccessMethod() {
			return this.accessMethod;
		}

		public void setAccessMethod(String accessMethod) {
			this.accessMethod = accessMethod;
		}

		public Integer getXnetEnabled() {
			return this.xnetEnabled;
		}

		public void setXnetEnabled(Integer xnetEnabled) {
			this.xnetEnabled = xnetEnabled;
		}

		public String getXnetEndpointUri() {
			return this.xnetEndpointUri;
		}

		public void setXnetEndpointUri(String xnetEndpointUri) {
			this.xnetEndpointUri = xnetEndpointUri;
		}

		public String getXnetDeviceId() {
			return this.xnetDeviceId;
		}

		public void setXnetDeviceId(String xnetDeviceId) {
			this.xnetDeviceId = xnetDeviceId;
		}

		public String getTunnelSourceCommonOuterIp() {
			return this.tunnelSourceCommonOuterIp;
		}

		public void setTunnelSourceCommonOuterIp(String tunnelSourceCommonOuterIp) {
			this.tunnelSourceCommonOuterIp = tunnelSourceCommonOuterIp;
		}

		public String getTunnelSourceCommonInnerMac() {
			return this.tunnelSourceCommonInnerMac;
		}

		public void setTunnelSourceCommonInnerMac(String tunnelSourceCommonInnerMac) {
			this.tunnelSourceCommonInnerMac = tunnelSourceCommonInnerMac;
		}

		public String getManagementIp() {
			return this.managementIp;
		}

		public void setManagementIp(String managementIp) {
			this.managementIp = managementIp;
		}

		public String getAvailableZoneId() {
			return this.availableZoneId;
		}

		public void setAvailableZoneId(String availableZoneId) {
			this.availableZoneId = availableZoneId;
		}

		public Long getAsn() {
			return this.asn;
		}

		public void setAsn(Long asn) {
			this.asn = asn;
		}

		public String getRouterBgpIp() {
			return this.routerBgpIp;
		}

		public void setRouterBgpIp(String routerBgpIp) {
			this.routerBgpIp = routerBgpIp;
		}
	}

	/**
	 * Hands this object and the context to the unmarshaller and returns the object it gives back.
	 */
	@Override
	public InnerVpcDescribeAccessDevicesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAccessDevicesResponseUnmarshaller.unmarshall(this, context);
	}

}
