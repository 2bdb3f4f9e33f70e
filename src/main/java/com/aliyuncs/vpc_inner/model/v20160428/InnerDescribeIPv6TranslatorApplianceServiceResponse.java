/*
 * Flat response model for an IPv6 translator appliance service: status fields (code, success,
 * message) next to a region id, a translator instance id, one Slb instance id and two Ids fields.
 * No field is nested or initialized, and getInstance hands this object and the context to the
 * unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeIPv6TranslatorApplianceServiceResponseUnmarshaller;

public class InnerDescribeIPv6TranslatorApplianceServiceResponse extends AcsResponse {

	private String requestId;
	private String code;
	/**
	 * A boxed Boolean, so an unset success is null, and unboxing it in a condition throws
	 * NullPointerException.
	 */
	private Boolean success;
	private String message;
	private String regionId;
	private String ipv6TranslatorInstanceId;
	private String slbInstanceId;
	/**
	 * eipInstanceIds and ecsInstanceIds are each one String rather than a list; this class does
	 * not split them or count the ids.
	 */
	private String eipInstanceIds;
	private String ecsInstanceIds;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getIpv6TranslatorInstanceId() {
		return ipv6TranslatorInstanceId;
	}

	public void setIpv6TranslatorInstanceId(String ipv6TranslatorInstanceId) {
		this.ipv6TranslatorInstanceId = ipv6TranslatorInstanceId;
	}

	public String getSlbInstanceId() {
		return slbInstanceId;
	}

	public void setSlbInstanceId(String slbInstanceId) {
		this.slbInstanceId = slbInstanceId;
	}

	public String getEipInstanceIds() {
		return eipInstanceIds;
	}

	public void setEipInstanceIds(String eipInstanceIds) {
		this.eipInstanceIds = eipInstanceIds;
	}

	public String getEcsInstanceIds() {
		return ecsInstanceIds;
	}

	public void setEcsInstanceIds(String ecsInstanceIds) {
		this.ecsInstanceIds = ecsInstanceIds;
	}

	/**
	 * Returns the result of the static unmarshall call, which receives this instance and the
	 * context.
	 */
	@Override
	public InnerDescribeIPv6TranslatorApplianceServiceResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeIPv6TranslatorApplianceServiceResponseUnmarshaller.unmarshall(this, context);
	}

}
