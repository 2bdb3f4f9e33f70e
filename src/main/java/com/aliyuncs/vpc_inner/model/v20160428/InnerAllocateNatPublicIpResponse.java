/*
 * Holds a request identifier and four string fields about an allocated address, with no logic
 * besides accessors. getInstance passes this object and the parsing context to
 * InnerAllocateNatPublicIpResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerAllocateNatPublicIpResponseUnmarshaller;

public class InnerAllocateNatPublicIpResponse extends AcsResponse {

	private String requestId;
	private String natPublicIp;
	/**
	 * bandwidth and inKbpsBandwidth are strings, so a caller that needs numbers must parse them
	 * with Long.parseLong or similar and handle NumberFormatException.
	 */
	private String bandwidth;
	private String businessType;
	private String inKbpsBandwidth;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getNatPublicIp() {
		return natPublicIp;
	}

	public void setNatPublicIp(String natPublicIp) {
		this.natPublicIp = natPublicIp;
	}

	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getInKbpsBandwidth() {
		return inKbpsBandwidth;
	}

	public void setInKbpsBandwidth(String inKbpsBandwidth) {
		this.inKbpsBandwidth = inKbpsBandwidth;
	}

	/**
	 * Returns the unmarshaller's result as this class, so no cast is needed.
	 */
	@Override
	public InnerAllocateNatPublicIpResponse getInstance(UnmarshallerContext context) {
		return InnerAllocateNatPublicIpResponseUnmarshaller.unmarshall(this, context);
	}

}
