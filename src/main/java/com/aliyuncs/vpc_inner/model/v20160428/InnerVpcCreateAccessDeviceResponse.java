/*
 * Response bean describing an access device as twenty properties. Most are Strings; xnetEnabled is
 * an Integer and asn is a Long. Each setter stores its argument as given and each getter returns
 * it, so any property the response lacks stays null. getInstance hands this object and the
 * UnmarshallerContext to InnerVpcCreateAccessDeviceResponseUnmarshaller and returns that call's
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateAccessDeviceResponseUnmarshaller;

public class InnerVpcCreateAccessDeviceResponse extends AcsResponse {

	private String requestId;
	private String instanceId;
	private String regionNo;
	private String name;
	private String description;
	private String accessPointId;
	private String manufacturer;
	private String model;
	private String status;
	private String location;
	private String accessMethod;
	/**
	 * xnetEnabled is an Integer rather than a Boolean, and the class sets no allowed values for
	 * it. A caller testing it must handle null and compare numbers:
	 * Integer.valueOf(1).equals(getXnetEnabled()) returns false when the value is unset instead of
	 * throwing.
	 */
	private Integer xnetEnabled;
	/**
	 * The xnet endpoint, the device id and the two tunnel source fields are opaque Strings. No
	 * URI, MAC or IP parsing is done on them here.
	 */
	private String xnetEndpointUri;
	private String xnetDeviceId;
	private String tunnelSourceCommonOuterIp;
	private String tunnelSourceCommonInnerMac;
	private String managementIp;
	/**
	 * asn is a Long, so a value above Integer.MAX_VALUE (2147483647) fits without overflow.
	 * Unboxing it to a long while it is unset throws NullPointerException.
	 */
	private Long asn;
	private String routerBgpIp;
	/**
	 * availableZoneId and regionNo are independent Strings. Nothing here checks that the zone
	 * belongs to the region.
	 */
	private String availableZoneId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAccessPointId() {
		return accessPointId;
	}

	public void setAccessPointId(String accessPointId) {
		this.accessPointId = accessPointId;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAccessMethod() {
		return accessMethod;
	}

	public void setAccessMethod(String accessMethod) {
		this.accessMethod = accessMethod;
	}

	public Integer getXnetEnabled() {
		return xnetEnabled;
	}

	public void setXnetEnabled(Integer xnetEnabled) {
		this.xnetEnabled = xnetEnabled;
	}

	public String getXnetEndpointUri() {
		return xnetEndpointUri;
	}

	public void setXnetEndpointUri(String xnetEndpointUri) {
		this.xnetEndpointUri = xnetEndpointUri;
	}

	public String getXnetDeviceId() {
		return xnetDeviceId;
	}

	public void setXnetDeviceId(String xnetDeviceId) {
		this.xnetDeviceId = xnetDeviceId;
	}

	public String getTunnelSourceCommonOuterIp() {
		return tunnelSourceCommonOuterIp;
	}

	public void setTunnelSourceCommonOuterIp(String tunnelSourceCommonOuterIp) {
		this.tunnelSourceCommonOuterIp = tunnelSourceCommonOuterIp;
	}

	public String getTunnelSourceCommonInnerMac() {
		return tunnelSourceCommonInnerMac;
	}

	public void setTunnelSourceCommonInnerMac(String tunnelSourceCommonInnerMac) {
		this.tunnelSourceCommonInnerMac = tunnelSourceCommonInnerMac;
	}

	public String getManagementIp() {
		return managementIp;
	}

	public void setManagementIp(String managementIp) {
		this.managementIp = managementIp;
	}

	public Long getAsn() {
		return asn;
	}

	public void setAsn(Long asn) {
		this.asn = asn;
	}

	public String getRouterBgpIp() {
		return routerBgpIp;
	}

	public void setRouterBgpIp(String routerBgpIp) {
		this.routerBgpIp = routerBgpIp;
	}

	public String getAvailableZoneId() {
		return availableZoneId;
	}

	public void setAvailableZoneId(String availableZoneId) {
		this.availableZoneId = availableZoneId;
	}

	/**
	 * The unmarshaller gets this instance as its first argument, so the values it stores are held
	 * in this object. The declared return type is this class, so callers need no cast.
	 */
	@Override
	public InnerVpcCreateAccessDeviceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateAccessDeviceResponseUnmarshaller.unmarshall(this, context);
	}

}
