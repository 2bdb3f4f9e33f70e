/*
 * Holds a flat reply describing one IP: request id, address, type, instance id, status, a numeric
 * uid, bid and region id. No nested records or lists are involved. getInstance passes the object
 * to the unmarshaller for filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryIpInfoResponseUnmarshaller;

public class InnerVpcQueryIpInfoResponse extends AcsResponse {

	private String requestId;
	private String ipAddress;
	private String ipType;
	private String instanceId;
	private String status;
	/**
	 * The only numeric field here is a Long. It is null when absent, and unboxing a null value to
	 * long throws NullPointerException.
	 */
	private Long aliUid;
	private String bid;
	private String regionId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpType() {
		return ipType;
	}

	public void setIpType(String ipType) {
		this.ipType = ipType;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getAliUid() {
		return aliUid;
	}

	public void setAliUid(Long aliUid) {
		this.aliUid = aliUid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	/**
	 * Returns the unmarshaller's result for this object and the given context.
	 */
	@Override
	public InnerVpcQueryIpInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryIpInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
