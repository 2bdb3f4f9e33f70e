/*
 * Holds a private IP detail reply as strings: request id, code, message, IP, instance type,
 * instance id and status. getInstance passes the object to the unmarshaller for filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryPrivateIpDetailResponseUnmarshaller;

public class InnerVpcQueryPrivateIpDetailResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * The IP is stored as given. No format check or parsing takes place, so any text, or null, is
	 * accepted.
	 */
	private String ip;
	private String instanceType;
	private String instanceId;
	private String status;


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

	public String getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(String instanceType) {
		this.instanceType = instanceType;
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

	/**
	 * Hands this object and the context to the unmarshaller and returns that result.
	 */
	@Override
	public InnerVpcQueryPrivateIpDetailResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryPrivateIpDetailResponseUnmarshaller.unmarshall(this, context);
	}

}
