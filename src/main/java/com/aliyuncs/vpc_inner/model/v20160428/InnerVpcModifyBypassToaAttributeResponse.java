/*
 * Holds the reply to InnerVpcModifyBypassToaAttribute: a request id, an asynToken string and a
 * list of FailInstance entries, each pairing an instance id with a reason. getInstance passes this
 * object to the unmarshaller, which fills it through the setters.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyBypassToaAttributeResponseUnmarshaller;

import java.util.List;

public class InnerVpcModifyBypassToaAttributeResponse extends AcsResponse {

	private String requestId;
	private String asynToken;
	private List<FailInstance> failInstances;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAsynToken() {
		return asynToken;
	}

	public void setAsynToken(String asynToken) {
		this.asynToken = asynToken;
	}

	public List<FailInstance> getFailInstances() {
		return failInstances;
	}

	/**
	 * The list is stored and returned by reference with no copy, so changes made through the
	 * getter's result show in this response. It is null if never set, so callers should check
	 * before iterating.
	 */
	public void setFailInstances(List<FailInstance> failInstances) {
		this.failInstances = failInstances;
	}

	public static class FailInstance {

		private String instanceId;
		private String reason;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getReason() {
			return this.reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}

	@Override
	public InnerVpcModifyBypassToaAttributeResponse getInstance(UnmarshallerContext context) {
		return InnerVpcModifyBypassToaAttributeResponseUnmarshaller.unmarshall(this, context);
	}

}
