/*
 * Response bean of eight String properties: a request id, a code and message, and network values
 * such as ip, gateway and mask. Setters store values as given and getters return them, so absent
 * values stay null. getInstance fills the bean through
 * InnerVpcCreateEcsInnerInstanceResponseUnmarshaller, passing this object and the
 * UnmarshallerContext.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateEcsInnerInstanceResponseUnmarshaller;

public class InnerVpcCreateEcsInnerInstanceResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String ip;
	/**
	 * asynToken is an opaque String. Nothing in this class reads it.
	 */
	private String asynToken;
	private String vSwitchId;
	/**
	 * gateway, mask and ip are separate text values. No address arithmetic or consistency check
	 * between them happens here.
	 */
	private String gateway;
	private String mask;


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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getAsynToken() {
		return asynToken;
	}

	public void setAsynToken(String asynToken) {
		this.asynToken = asynToken;
	}

	public String getVSwitchId() {
		return vSwitchId;
	}

	public void setVSwitchId(String vSwitchId) {
		this.vSwitchId = vSwitchId;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	@Override
	public InnerVpcCreateEcsInnerInstanceResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateEcsInnerInstanceResponseUnmarshaller.unmarshall(this, context);
	}

}
