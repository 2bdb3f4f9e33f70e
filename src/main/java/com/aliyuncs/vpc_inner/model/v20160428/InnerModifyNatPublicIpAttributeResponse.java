/*
 * Holds the reply to the NAT public-IP attribute change: a request id, the address, two bandwidth
 * values and a business type, all as Strings. getInstance defers to
 * InnerModifyNatPublicIpAttributeResponseUnmarshaller, passing this object and the context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerModifyNatPublicIpAttributeResponseUnmarshaller;

public class InnerModifyNatPublicIpAttributeResponse extends AcsResponse {

	private String requestId;
	private String natPublicIp;
	/**
	 * bandwidth and inKbpsBandwidth are Strings, not numbers. Any arithmetic needs the caller to
	 * parse them and to handle null or non-numeric text.
	 */
	private String bandwidth;
	private String inKbpsBandwidth;
	private String businessType;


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

	public String getInKbpsBandwidth() {
		return inKbpsBandwidth;
	}

	public void setInKbpsBandwidth(String inKbpsBandwidth) {
		this.inKbpsBandwidth = inKbpsBandwidth;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	/**
	 * Returns the unmarshaller's result for this instance, typed as this class.
	 */
	@Override
	public InnerModifyNatPublicIpAttributeResponse getInstance(UnmarshallerContext context) {
		return InnerModifyNatPublicIpAttributeResponseUnmarshaller.unmarshall(this, context);
	}

}
