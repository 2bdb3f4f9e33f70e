/*
 * Holds the answer to an ECS lookup by IP address: a request id, a code and message, one eip
 * string and one instance id. All of them are Strings with plain accessors. getInstance passes
 * this object and the context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeEcsByIpAddressesResponseUnmarshaller;

public class InnerVpcDescribeEcsByIpAddressesResponse extends AcsResponse {

	private String requestId;
	/**
	 * code and message are stored exactly as set. This class never inspects them, so callers
	 * decide what counts as success.
	 */
	private String code;
	private String message;
	private String eip;
	private String instanceId;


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

	public String getEip() {
		return eip;
	}

	public void setEip(String eip) {
		this.eip = eip;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public InnerVpcDescribeEcsByIpAddressesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeEcsByIpAddressesResponseUnmarshaller.unmarshall(this, context);
	}

}
