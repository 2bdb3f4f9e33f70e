/*
 * Carries the reply to a batch VIP setting call: a request id, a code, a message, a token and the
 * failed instances, all held as strings. getInstance passes this object and the
 * UnmarshallerContext to its unmarshaller and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcBatchSetCloudInstanceLvsgwVipResponseUnmarshaller;

public class InnerVpcBatchSetCloudInstanceLvsgwVipResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * Kept as an opaque string.
	 */
	private String token;
	/**
	 * Despite the name it is one String, not a List; this class does not split it into entries.
	 */
	private String failInstanceList;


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

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFailInstanceList() {
		return failInstanceList;
	}

	public void setFailInstanceList(String failInstanceList) {
		this.failInstanceList = failInstanceList;
	}

	@Override
	public InnerVpcBatchSetCloudInstanceLvsgwVipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcBatchSetCloudInstanceLvsgwVipResponseUnmarshaller.unmarshall(this, context);
	}

}
